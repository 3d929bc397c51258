/*
 * Deletes duplicate rows from LOCAL.ASQ_CUSTOM_ADDITIONAL_ARTICLES as a Liquibase custom task. It
 * keeps one row per distinct combination of entity type, article number, name, price and active
 * flag. preparedCustomAdditionalArticleEntities loads every row, groups the rows by a string key,
 * and stores the id of the first row of each group as a comma-joined list.
 * removingDuplicateCustomAdditionalArticles then deletes every row whose id is not in that list.
 * Database errors are logged and not rethrown, so the task reports success even when nothing was
 * deleted.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.liquibase.entity.CustomAdditionalArticleEntity;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
 * Task for removing duplicate custom additional articles.
 */
public class RemovingDuplicateCustomAdditionalArticle implements CustomTaskChange {

	private static final Logger LOGGER = LoggerFactory.getLogger(RemovingDuplicateCustomAdditionalArticle.class);

	private static final String DELIMITER = ":";
	private static final String SEPARATOR = ",";
	
	private static final String SELECT_CUSTOM_ADDITIONAL_ARTICLE_SQL =
			"SELECT ID, ARTICLE_NUMBER, ARTICLE_NAME, ENTITY_TYPE_ID, ARTICLE_PRICE, ACTIVE FROM LOCAL.ASQ_CUSTOM_ADDITIONAL_ARTICLES ";

	private static final String DELETE_CUSTOM_ADDITIONAL_ARTICLE_SQL =
			"DELETE FROM LOCAL.ASQ_CUSTOM_ADDITIONAL_ARTICLES WHERE ID NOT IN (%s)";

	private ResourceAccessor resourceAccessor;
	private JdbcConnection connection;


	/**
	 * Comma-joined ids of the rows to keep, such as 1,2. It is set by the loading step and read by
	 * the delete, so loading must run first.
	 */
	private String originalCustomAdditionalArticleIds;


	/**
	 * Empty constructor.
	 */
	public RemovingDuplicateCustomAdditionalArticle() {
		// empty constructor
	}

	@Override
	public void execute(Database database) throws CustomChangeException {
		LOGGER.info("RemovingDuplicateCustomAdditionalArticle.execute()");
		connection = (JdbcConnection) database.getConnection();
		try {
			preparedCustomAdditionalArticleEntities();
			// A table with no rows joins to an empty string; this guard skips the delete in that
			// case, so no NOT IN () statement is built.
			if (!StringUtils.isEmpty(this.originalCustomAdditionalArticleIds)) {
				removingDuplicateCustomAdditionalArticles();
			}
		} catch (SQLException|DatabaseException exception) {
			// Errors are swallowed here, so Liquibase still records the change as executed.
			LOGGER.error(exception.getMessage(), exception);
		}
	}

	@Override
	public String getConfirmationMessage() {
		return "RemovingDuplicateCustomAdditionalArticle " +
				"task executed successfully.";
	}

	@Override
	public void setUp() throws SetupException {
		// nothing to do
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {
		this.resourceAccessor = resourceAccessor;
	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}

	/**
	 * Default getter.
	 *
	 * @return the resource accessor
	 */
	public ResourceAccessor getResourceAccessor() {
		return resourceAccessor;
	}

	private void preparedCustomAdditionalArticleEntities() throws DatabaseException, SQLException {
		LOGGER.info("preparedCustomAdditionalArticleEntities()");
		List<CustomAdditionalArticleEntity> customAdditionalArticleEntities = new ArrayList<>();
		try (
				PreparedStatement preparedStmt = connection.prepareStatement(SELECT_CUSTOM_ADDITIONAL_ARTICLE_SQL);
				ResultSet resultSet = preparedStmt.executeQuery();) {
			while (resultSet.next()) {
				long id = resultSet.getLong("ID");
				long entityTypeId = resultSet.getLong("ENTITY_TYPE_ID");
				String articleNumber = resultSet.getString("ARTICLE_NUMBER");
				String articleName = resultSet.getString("ARTICLE_NAME");
				BigDecimal articlePrice = resultSet.getBigDecimal("ARTICLE_PRICE");
				Boolean active = resultSet.getBoolean("ACTIVE");
				customAdditionalArticleEntities.add(new CustomAdditionalArticleEntity(id, entityTypeId, articleNumber, articleName, articlePrice, active));
			}
		}
		// group by, and select id of first element of each group
		this.originalCustomAdditionalArticleIds =
				customAdditionalArticleEntities.stream().collect(Collectors.groupingBy(this::getCustomAdditionalArticleKey))
				.values().stream().map(articles -> getCustomAdditionalArticleId(articles.get(0)))
				.collect(Collectors.joining(SEPARATOR));
	}

	/**
	 * The key uses each value's string form. Nulls therefore group together as the text null, and
	 * prices 1.0 and 1.00 give different keys, so those rows are not merged.
	 */
	private String getCustomAdditionalArticleKey(CustomAdditionalArticleEntity customAdditionalArticle) {
		return customAdditionalArticle.getEntityTypeId() + DELIMITER + customAdditionalArticle.getArticleNumber()
				+ DELIMITER + customAdditionalArticle.getArticleName() + DELIMITER + customAdditionalArticle.getArticlePrice() + DELIMITER
				+ customAdditionalArticle.getActive();
	}

	private String getCustomAdditionalArticleId(CustomAdditionalArticleEntity customAdditionalArticle) {
		return String.valueOf(customAdditionalArticle.getId());
	}
	private Integer getCustomAdditionalArticleId1(CustomAdditionalArticleEntity customAdditionalArticle) {
		return (int) customAdditionalArticle.getId();
	}

	private void removingDuplicateCustomAdditionalArticles() throws DatabaseException, SQLException {
		LOGGER.info("removingDuplicateCustomAdditionalArticles()");
		// The ids come from getLong, so the formatted list holds only digits and commas, giving
		// for example NOT IN (1,2).
		String query = String.format(DELETE_CUSTOM_ADDITIONAL_ARTICLE_SQL, this.originalCustomAdditionalArticleIds);
		try (PreparedStatement updatedStmt = connection.prepareStatement(query)) {
			updatedStmt.executeUpdate();
		} catch (SQLException|DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}
}
