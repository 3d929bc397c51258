/*
 * Reads, inserts and updates a single external dealership price version row through a Spring
 * JdbcTemplate. Statement parameters are bound in order by DatabaseHelper. Reading expects at
 * least one row and turns an empty table into an exception rather than null.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.dao.ExternalDealershipPriceVersionDao;
import com.bralador.asq.database.entities.ExternalDealershipPriceVersionEntity;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcExternalDealershipPriceVersionDao implements ExternalDealershipPriceVersionDao {
	// @formatter:off
	private static final String INSERT_SQL = "INSERT INTO ASQ_EXT_DEALERSHIP_PRICE_VERSIONS (ID, PRICE_VERSION) VALUES (?, ?)";
	private static final String UPDATE_SQL = "UPDATE ASQ_EXT_DEALERSHIP_PRICE_VERSIONS SET PRICE_VERSION = ? WHERE ID = ?";
	private static final String GET_SQL = "SELECT ID, PRICE_VERSION FROM ASQ_EXT_DEALERSHIP_PRICE_VERSIONS";
	// @formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public void insert(ExternalDealershipPriceVersionEntity entity) {
		// The cast selects the PreparedStatementSetter overload of update for the lambda.
		jdbcTemplate.update(INSERT_SQL, (PreparedStatementSetter) ps -> {
			int psIndex = 1;
			// The helper returns the index for the next parameter, so the id binds to 1 and the
			// price version to 2.
			psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, entity.getId(), psIndex);
			DatabaseHelper.addParameterToPreparedStatement(ps, entity.getPriceVersion(), psIndex);
		});
	}

	@Override
	public ExternalDealershipPriceVersionEntity getPriceVersionEntity() {
		// Only the first row is read. GET_SQL has no ORDER BY, so if the table holds several rows,
		// which one is returned is not fixed.
		return jdbcTemplate.query(GET_SQL, (ResultSetExtractor<ExternalDealershipPriceVersionEntity>) rs -> {
			try {
				if (rs.next()) {
					// Columns are read by position: 1 is ID and 2 is PRICE_VERSION, following
					// GET_SQL's select list.
					return ExternalDealershipPriceVersionEntity.create(rs.getInt(1), rs.getInt(2));
				}
				// An empty table raises an exception rather than returning null. Because that
				// exception is thrown inside the try, it is caught by the SQLException handler
				// only if it is itself an SQLException.
				throw ExceptionFactory.createExternalDealershipPriceVersionException("pricelist version not found");
			} catch (SQLException e) {
				throw ExceptionFactory.createPersistenceException(e);
			}
		});
	}

	@Override
	public int update(ExternalDealershipPriceVersionEntity entity) {
		return jdbcTemplate.update(UPDATE_SQL, (PreparedStatementSetter) ps -> {
			int psIndex = 1;
			// The price version binds first and the id second, matching UPDATE_SQL. The result is
			// the affected row count, 0 when no row has that id.
			psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, entity.getPriceVersion(), psIndex);
			DatabaseHelper.addParameterToPreparedStatement(ps, entity.getId(), psIndex);
		});
	}

}
