/*
 * Rewrites the system reference numbers of renewal quotations in LOCAL.ASQ_QUOTATIONS as a
 * Liquibase custom task. It replaces the -R- marker with -C- when the contract counts as signed
 * and with -Q- otherwise. execute loads the matching quotations into the shared renewalQuotations
 * list and reads the VMS model id into vmsModelId. It then rewrites every number in memory and
 * writes each one back with its own update. The signed check compares against vmsModelId, so the
 * model id must be loaded before any number is rewritten. A failure while loading aborts the task,
 * while a failure updating one row is only logged.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.QuotationEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for replacing the renewal marker in the system reference numbers of
 * renewal quotations with the signed or unsigned contract marker.
 */
public class QuotationSystemReferenceNumberChange implements CustomTaskChange {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuotationSystemReferenceNumberChange.class);

	/**
	 * The renewal marker is the text being replaced, and the other two markers are the
	 * replacements chosen by isContractSigned.
	 */
	private static final String UNSIGNED_CONTRACT = "-Q-";
	private static final String SIGNED_CONTRACT = "-C-";
	private static final String RENEWAL_CONTRACT = "-R-";
	
	private static final String SELECT_VMS_MODEL_ID_SQL =
			"SELECT " + "MODEL.MODEL_ID "
				+ "from LOCAL.MODELS AS MODEL "
				+ "LEFT JOIN LOCAL.ASQ_MD_TRANSLATIONS AS AMT ON MODEL.TRANSLATION_KEY_ID = AMT.TRANSLATION_KEY_ID "
				+ "WHERE AMT.TRANSLATION_VALUE = 'VMS'";
	
	/**
	 * Only renewal quotations linked to an original contract quotation are picked up, and the LIKE
	 * matches -R- anywhere in the number.
	 */
	private static final String SELECT_RENEWAL_QUOTATIONS_SQL =
			"SELECT "
				+ "* "
			+ "FROM LOCAL.ASQ_QUOTATIONS "
			+ "WHERE SYSTEM_REFERENCE_NUMBER LIKE '%-R-%' "
			+ "AND ORIGINAL_CONTRACT_QUOTATION_ID IS NOT NULL";

	private static final String UPDATE_RENEWAL_QUOTATION_SQL = "UPDATE LOCAL.ASQ_QUOTATIONS SET SYSTEM_REFERENCE_NUMBER = ? WHERE QUOTATION_ID = ?";
	

	/**
	 * Only the presence of a row matters: a VMS quotation counts as signed if at least one of its
	 * instances is signed and has a sign date.
	 */
	private static final String SELECT_RENEWAL_VMS_INSTANCES_SQL =
			"SELECT * "
			+ "FROM LOCAL.ASQ_VMS_INSTANCES "
			+ "WHERE QUOTATION_ID = ? "
			+ "AND CONTRACT_SIGNED = true "
			+ "AND CONTRACT_SIGN_DATE IS NOT NULL";

	private ResourceAccessor resourceAccessor;
	private JdbcConnection connection;

	/**
	 * Filled by preparedQuotations, changed in place by modifySystemReferenceNumber and then read
	 * by the update pass, in that order.
	 */
	private List<QuotationEntity> renewalQuotations;
	/**
	 * Decides per quotation whether signing is judged from VMS instances or from the quotation's
	 * own columns.
	 */
	private long vmsModelId;


	/**
	 * Empty constructor.
	 */
	public QuotationSystemReferenceNumberChange() {
		// empty constructor
	}

	@Override
	public void execute(Database database) throws CustomChangeException {
		LOGGER.info("QuotationSystemReferenceNumberChange.execute()");
		// Reset at each run so that rows from an earlier execute on the same instance are not
		// written again.
		this.renewalQuotations = new ArrayList<>();
		try {
			connection = (JdbcConnection) database.getConnection();
			preparedQuotations();
			initVmsModelId();
			// Every number is rewritten in memory before the first update runs, and both passes
			// walk the same list in the same order.
			this.renewalQuotations.forEach(this::modifySystemReferenceNumber);
			this.renewalQuotations.forEach(this::updateLinerParameterValueEntity);
		} catch (SQLException|DatabaseException exception) {
			// Wrapping the error in CustomChangeException lets Liquibase see the loading step as
			// failed.
			throw new CustomChangeException(exception.getMessage(), exception);
		}
	}

	@Override
	public String getConfirmationMessage() {
		return "QuotationSystemReferenceNumberChange " +
				"task executed successfully.";
	}

	@Override
	public void setUp() throws SetupException {
		// nothing to do
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {
		setResourceAccessor(resourceAccessor);
	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}

	/**
	 * Default getter.
	 *
	 * @return ResourceAccessor the {@link ResourceAccessor}.
	 */
	public ResourceAccessor getResourceAccessor() {
		return resourceAccessor;
	}

	/**
	 * Sets {@link ResourceAccessor}.
	 *
	 * @param resourceAccessor {@link ResourceAccessor}
	 */
	public void setResourceAccessor(ResourceAccessor resourceAccessor) {
		this.resourceAccessor = resourceAccessor;
	}

	private void initVmsModelId() throws DatabaseException, SQLException {
		try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_VMS_MODEL_ID_SQL);
				ResultSet resultSet = preparedStmt.executeQuery();) {
			// Only the first row is read; when no model matches, the field keeps its previous
			// value, which is 0 on a fresh instance.
			if (resultSet.next()) {
				this.vmsModelId = resultSet.getLong(1);
			}
		}
	}
	
	private void preparedQuotations() throws DatabaseException, SQLException {
		try (
				PreparedStatement preparedStmt = connection.prepareStatement(SELECT_RENEWAL_QUOTATIONS_SQL);
				ResultSet resultSet = preparedStmt.executeQuery();) {
			while (resultSet.next()) {
				long quotationId = resultSet.getLong("QUOTATION_ID");
				// getLong returns 0 for a SQL NULL, so a quotation without a model id matches
				// vmsModelId whenever vmsModelId is still 0.
				long modelId = resultSet.getLong("QUOTATION_MODEL_ID");
				String systemReferenceNumber = resultSet.getString("SYSTEM_REFERENCE_NUMBER");
				boolean contractSigned = resultSet.getBoolean("QUOTATION_CONTRACT_SIGNED");
				Date contractSignDate = resultSet.getDate("QUOTATION_CONTRACT_SIGN_DATE");
				this.renewalQuotations.add(new QuotationEntity(quotationId, modelId, systemReferenceNumber, contractSigned, contractSignDate));
			}
		}
	}
	
	private void modifySystemReferenceNumber(QuotationEntity quotationEntity) {
		String systemReferenceNumber = quotationEntity.getSystemReferenceNumber();
		boolean contractSigned = isContractSigned(quotationEntity);
		// String.replace swaps every occurrence; for example, ABC-R-17 becomes ABC-C-17 when
		// signed and ABC-Q-17 when not.
		String newSystemReferenceNumber = quotationEntity.getSystemReferenceNumber().replace(RENEWAL_CONTRACT, contractSigned ? SIGNED_CONTRACT : UNSIGNED_CONTRACT);
		LOGGER.info("modify systemReferenceNumber: {} to newSystemReferenceNumber: {}, isContractSigned: {}", systemReferenceNumber, newSystemReferenceNumber, contractSigned );
		quotationEntity.setSystemReferenceNumber(newSystemReferenceNumber);
	}
	
	private void updateLinerParameterValueEntity(QuotationEntity quotationEntity) {
		LOGGER.info("Update ASQ_QUOTATIONS: ID {}, and updated SYSTEM_REFERENCE_NUMBER: {}.",
				quotationEntity.getQuotationId(), quotationEntity.getSystemReferenceNumber());
		try (PreparedStatement updatedStmt =
				connection.prepareStatement(UPDATE_RENEWAL_QUOTATION_SQL);) {
			// Placeholder 1 takes the new reference number and placeholder 2 takes the quotation
			// id, matching the UPDATE text.
			int index = 1;
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getSystemReferenceNumber(), index);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getQuotationId(), 2);
			updatedStmt.executeUpdate();
		} catch (SQLException|DatabaseException exception) {
			// The error is logged and not rethrown, so the forEach goes on to the next quotation
			// and the task still succeeds.
			LOGGER.error(exception.getMessage(), exception);
		}
	}
	
	private boolean isContractSigned(QuotationEntity quotationEntity) {
		if (quotationEntity.getModelId() == this.vmsModelId) {
			return isVmsQuotationSigned(quotationEntity.getQuotationId());
		}
		// A non-VMS quotation needs both the signed flag and a sign date; either one alone gives
		// the unsigned marker.
		return quotationEntity.isContractSigned() && quotationEntity.getContractSignDate() != null;
	}

	private boolean isVmsQuotationSigned(long quotationId) {
		try {
			try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_RENEWAL_VMS_INSTANCES_SQL);) {
				preparedStmt.setLong(1, quotationId);
				try (ResultSet resultSet = preparedStmt.executeQuery();) {
					if (resultSet.next()) {
						return true;
					}
				}
			}
		} catch (SQLException | DatabaseException exception) {
			// A query failure is treated as not signed, so that quotation gets -Q-.
			LOGGER.error(exception.getMessage(), exception);
		}
		return false;
	}

}
