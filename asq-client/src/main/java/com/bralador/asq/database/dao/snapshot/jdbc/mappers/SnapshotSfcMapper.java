/*
 * Rebuilds a SnapshotSfc row of a stored snapshot. The row holds its keys, its requested service
 * interval with the frequency unit, a one-time flag, a maximum interval and an asset ordnum. A
 * Spring JdbcTemplate calls mapRow once per row.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotSfc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot SFC row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotSfcMapper implements RowMapper<SnapshotSfc> {

    @Override
    public SnapshotSfc mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotSfc snapshotSfc = new SnapshotSfc();
        snapshotSfc.setId(getLong(rs, "id"));
        snapshotSfc.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotSfc.setSfcId(getLong(rs, "sfc_id"));
        snapshotSfc.setGroupId(getLong(rs, "group_id"));
        // The requested interval goes through SqlUtils.getInt, whereas the maximum interval and
        // ordnum below use rs.getInt.
        snapshotSfc.setRequestedServiceInterval(getInt(rs, "requested_service_interval"));
        snapshotSfc.setFrequencyUnitId(getLong(rs, "frequency_unit_id"));
        // rs.getBoolean reads a NULL requested_one_time as false.
        snapshotSfc.setRequestedOneTime(rs.getBoolean("requested_one_time"));
        // A NULL in requested_max_interval or asset_ordnum becomes 0.
        snapshotSfc.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
        snapshotSfc.setAssetOrdnum(rs.getInt("asset_ordnum"));
        return snapshotSfc;
    }
}
