/*
 * Maintains app2dets rows, which link a detergent to an application method and carry a default
 * consumption, a measurement unit and a status. Rows are keyed by the pair of detergent id and
 * application method id. update and the two-argument findById therefore match on both columns,
 * while deactivateByDetergentId changes every row of one detergent. All work runs through
 * JdbcTemplate with positional parameters.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.App2DetDao;
import com.bralador.asq.database.dao.jdbc.mappers.App2detBasicMapper;
import com.bralador.asq.database.entities.App2Det;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("app2DetDao")
public class JdbcApp2DetDao implements App2DetDao {

    private static final String INSERT_SQL =
        "INSERT INTO app2dets " +
            "(app2det_detergent_id, " +
            "app2det_appmethod_id, " +
            "app2det_default_consumption, " +
            "app2det_measurement_unit_id, " +
            "app2det_status) " +
            "VALUES (?, ?, ?, ?, ?)";

    private static final String UPDATE_SQL =
        "UPDATE app2dets " +
            "SET app2det_default_consumption = ?, " +
            "app2det_measurement_unit_id = ?, " +
            "app2det_status = ? " +
            "WHERE app2det_detergent_id = ? AND app2det_appmethod_id = ?";

    private static final String UPDATE_STATUS_SQL =
        "UPDATE app2dets " +
            "SET app2det_status = ? " +
            "WHERE app2det_detergent_id = ?";


    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM app2dets";

    private static final String SELECT_BY_ID_SQL =
        "SELECT * " +
            "FROM app2dets " +
            "WHERE app2det_detergent_id = ? AND app2det_appmethod_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Writes the consumable id into app2det_detergent_id, and the array order follows the column
     * list of INSERT_SQL. The returned value is the constant 0L, not a key of the row.
     */
    @Override
    public Long insert(App2Det record) {

        Object[] objects = new Object[]{
            record.getConsumableId(),
            record.getDetergentApplicationMethodId(),
            record.getDefaultConsumptionPerCow(),
            record.getMeasurementUnitId(),
            record.getStatus()
        };

        jdbcTemplate.update(INSERT_SQL, objects);

        return 0L;
    }

    /**
     * Changes only consumption, unit and status of the row matched by both keys, and returns the
     * changed-row count, which is 0 if the pair does not exist.
     */
    @Override
    public int update(App2Det record) {
        return jdbcTemplate.update(
            UPDATE_SQL,
            record.getDefaultConsumptionPerCow(),
            record.getMeasurementUnitId(),
            record.getStatus(),
            record.getConsumableId(),
            record.getDetergentApplicationMethodId());
    }

    @Override
    public List<App2Det> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new App2detBasicMapper());
    }

    @Override
    public App2Det findById(Long id) {
        return null;
    }

    /**
     * Returns null on any DataAccessException, which covers a missing pair and also other database
     * failures; the cause is logged at debug level.
     */
    @Override
    public App2Det findById(Long consumableId, Long appmethodId) {
        try {
            return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new App2detBasicMapper(),
                consumableId, appmethodId);

        } catch (DataAccessException e) {
            log.debug("Failed to fetch App2Det with CONSUMABLE_ID: {} and APPMETHOD_ID: {}", consumableId, appmethodId, e);
            return null;
        }
    }

    /**
     * Sets app2det_status to 2 on every row of the detergent, whatever its application method, and
     * returns how many rows changed; for example a detergent linked to three methods gives 3.
     */
    @Override
    public int deactivateByDetergentId(Long detergentId) {
        return jdbcTemplate.update(
            UPDATE_STATUS_SQL,
            2,
            detergentId);
    }
}
