/*
 * Maps one group row into a new SnapshotGroup, holding per-group sums for parts, consumables and
 * services as BigDecimal values that stay null on NULL.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotGroup;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotGroupMapper implements RowMapper<SnapshotGroup> {

    @Override
    public SnapshotGroup mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotGroup snapshotGroup = new SnapshotGroup();
        snapshotGroup.setId(getLong(rs, "id"));
        snapshotGroup.setSnapshotId(getLong(rs, "snapshot_id"));
        // grouping_id is read through the SqlUtils getLong helper.
        snapshotGroup.setGroupingId(getLong(rs, "grouping_id"));
        snapshotGroup.setPartSum(rs.getBigDecimal("part_sum"));
        snapshotGroup.setConsumableSum(rs.getBigDecimal("consumable_sum"));
        snapshotGroup.setServicesSum(rs.getBigDecimal("services_sum"));
        // rs.getBoolean turns a NULL force flag into false.
        snapshotGroup.setForceRequestedInterval(rs.getBoolean("force_requested_interval"));
        return snapshotGroup;
    }
}
