/*
 * Rebuilds a SnapshotPart, one part line of a stored snapshot, from one row. The row carries its
 * keys, its requested service interval and schedule, a discount price and ordering data. A Spring
 * JdbcTemplate calls mapRow once per row. Nullable ids and the interval go through SqlUtils, while
 * the ordnum, maximum interval and flags use plain ResultSet getters.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotPart;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot part row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotPartMapper implements RowMapper<SnapshotPart> {

    @Override
    public SnapshotPart mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotPart snapshotPart = new SnapshotPart();
        snapshotPart.setId(getLong(rs, "id"));
        snapshotPart.setSnapshotId(getLong(rs, "snapshot_id"));
        // Snapshot, part, group, component and frequency unit ids are read as longs through
        // SqlUtils.getLong.
        snapshotPart.setPartId(getLong(rs, "part_id"));
        snapshotPart.setRequestedServiceInterval(getInt(rs, "requested_service_interval"));
        snapshotPart.setDiscountPrice(rs.getBigDecimal("discount_price"));
        snapshotPart.setGroupId(getLong(rs, "group_id"));
        snapshotPart.setComponentId(getLong(rs, "component_id"));
        // rs.getInt turns a NULL asset_ordnum into 0.
        snapshotPart.setAssetOrdnum(rs.getInt("asset_ordnum"));
        // subsystem_id and service_task_id are read as ints through SqlUtils.getInt, unlike the
        // long ids around them.
        snapshotPart.setSubsystemId(getInt(rs, "subsystem_id"));
        snapshotPart.setServiceTaskId(getInt(rs, "service_task_id"));
        snapshotPart.setFrequencyUnitId(getLong(rs, "frequency_unit_id"));
        // The fixed schedule is kept as raw text; the mapper does not parse it.
        snapshotPart.setRequestedFixedSchedule(rs.getString("requested_fixed_schedule"));
        snapshotPart.setRequestedOneTime(rs.getBoolean("requested_one_time"));
        // A NULL requested_max_interval becomes 0, and the two requested flags become false on
        // NULL.
        snapshotPart.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
        snapshotPart.setRequestedOptional(rs.getBoolean("requested_optional"));
        return snapshotPart;
    }
}
