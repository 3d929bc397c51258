/*
 * Removes duplicate rows from the assets table as a Liquibase custom task. Rows count as
 * duplicates when they share type, component, grouping and parent quotation, since AssetRow.equals
 * ignores ordnum. execute reads every row, keeps the first row per key in the assets list, and
 * leaves later non-consumable copies in duplicates. It then batches one delete per copy, removing
 * rows with that key but a different ordnum from the kept row. A consumable asset is never treated
 * as a duplicate. Database errors become a CustomChangeException, and the result set and statement
 * are closed in finally.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Asset;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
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
 * Liquibase change task implementation for removing duplicate assets.
 */
public class RemoveAssetDuplicatesChange implements CustomTaskChange {

	private static final Logger LOGGER = LoggerFactory.getLogger(RemoveAssetDuplicatesChange.class);

	private ResourceAccessor resourceAccessor;

	/**
	 * Empty constructor.
	 */
	public RemoveAssetDuplicatesChange() {
		// empty constructor
	}

	@Override
	public void execute(Database database) throws CustomChangeException {

		JdbcConnection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			connection = (JdbcConnection) database.getConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT * FROM assets");

			// Starts out holding every row; the loop below removes each row it keeps, so only the
			// later copies remain here.
			List<AssetRow> duplicates = new ArrayList<>();

			while (rs.next()) {

				AssetRow asset = new AssetRow();
				asset.assetType = rs.getInt("asset_type");
				asset.componentId = rs.getLong("asset_component_id");
				asset.quotationId = rs.getLong("asset_parent_quotation_id");
				asset.groupId = rs.getLong("asset_grouping_id");
				asset.ordNum = rs.getInt("asset_ordnum");
				duplicates.add(asset);
			}

			// Remove all but one set
			Iterator<AssetRow> iterator = duplicates.iterator();
			List<AssetRow> assets = new ArrayList<>();
			while (iterator.hasNext()) {
				AssetRow o = iterator.next();
				// A row is skipped only if an equal row was already kept and it is not consumable.
				// For example, with two rows of type 1, component 5, grouping 2 and quotation 9 at
				// ordnum 0 and 3, the ordnum 0 row is kept and the ordnum 3 row stays as a
				// duplicate.
				if (assets.contains(o) && !o.assetType.equals(Asset.ASSET_TYPE_CONSUMABLE)) {
					continue;
				}
				assets.add(o);
				iterator.remove();
			}

			// With no copies left, no delete statement is prepared.
			if (!duplicates.isEmpty()) {
				String sql =
						"DELETE FROM assets " + "WHERE asset_type = ? " + "AND asset_component_id = ? "
								+ "AND asset_grouping_id = ?" + "AND asset_parent_quotation_id = ? "
								+ "AND asset_ordnum <> ?";
	
				PreparedStatement ps = connection.prepareStatement(sql);
	
				for (AssetRow asset : duplicates) {
	
					LOGGER.debug("duplicate row found {}", asset);
	
					int psIndex = 1;
					// Parameter order must match the placeholders: type, component, grouping,
					// quotation, then the ordnum of the row kept, so that row and any copy of it
					// with the same ordnum stay. The helper returns the next index.
					psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, asset.assetType, psIndex);
					psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, asset.componentId, psIndex);
					psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, asset.groupId, psIndex);
					psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, asset.quotationId, psIndex);
					// indexOf uses AssetRow.equals, so it finds the first kept row with the same
					// four key values; that row's ordnum is the one spared.
					DatabaseHelper.addParameterToPreparedStatement(ps, assets.get(assets.indexOf(asset)).ordNum, psIndex);
	
					ps.addBatch();
				}
				// Three rows with one key leave two identical batch entries, and the second one
				// deletes nothing more.
				ps.executeBatch();
			}

		} catch (DatabaseException | SQLException ex) {

			LOGGER.error("Exception while deleting duplicate assets: {} ", ex.getMessage());
			// Any read or delete failure aborts the change, so Liquibase does not record it as
			// run.
			throw new CustomChangeException(ex);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					LOGGER.error("Error closing result set", ex.getMessage());
					LOGGER.debug(ex.getMessage(), ex);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					LOGGER.error("Error closing statement", ex.getMessage());
					LOGGER.debug(ex.getMessage(), ex);
				}
			}
		}

	}

	@Override
	public String getConfirmationMessage() {
		return null;
	}

	@Override
	public void setUp() throws SetupException {
		// nothing to do
	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {

		setResourceAccessor(resourceAccessor);
	}

	/**
	 * Default getter.
	 *
	 * @return the resource accessor
	 */
	public ResourceAccessor getResourceAccessor() {
		return resourceAccessor;
	}

	/**
	 * Sets the {@link ResourceAccessor}
	 *
	 * @param resourceAccessor the resource accessor to set
	 */
	public void setResourceAccessor(ResourceAccessor resourceAccessor) {
		this.resourceAccessor = resourceAccessor;
	}

	/**
	 * Inner class to hold the result set.
	 */
	class AssetRow {

		private Long componentId;
		private Long groupId;
		private Long quotationId;
		private Integer assetType;
		private Integer ordNum;

		@Override
		public int hashCode() {

			// Summing the hashes of the same four fields that equals compares keeps equal rows at
			// equal hash codes.
			int hash = 0;
			hash += (componentId != null ? componentId.hashCode() : 0);
			hash += (groupId != null ? groupId.hashCode() : 0);
			hash += (quotationId != null ? quotationId.hashCode() : 0);
			hash += (assetType != null ? assetType.hashCode() : 0);
			return hash;
		}

		@Override
		public boolean equals(Object object) {

			if (!(object instanceof AssetRow)) {
				return false;
			}

			AssetRow other = (AssetRow) object;
			if ((componentId == null && other.componentId != null)
					|| (componentId != null && !componentId.equals(other.componentId))) {
				return false;
			}
			if ((groupId == null && other.groupId != null) || (groupId != null && !groupId.equals(other.groupId))) {
				return false;
			}
			if ((quotationId == null && other.quotationId != null)
					|| (quotationId != null && !quotationId.equals(other.quotationId))) {
				return false;
			}
			if ((assetType == null && other.assetType != null)
					|| (assetType != null && !assetType.equals(other.assetType))) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {

			return "Asset [quotationId = " + this.quotationId + ", componentId = " + this.componentId + ", groupId = "
					+ this.groupId + ", assetType = " + this.assetType + "]";
		}
	}
}
