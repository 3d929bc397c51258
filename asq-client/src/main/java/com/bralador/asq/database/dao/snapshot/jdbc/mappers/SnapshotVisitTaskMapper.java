/*
 * Rebuilds a SnapshotVisitTask, one planned task of a snapshot visit, from one row. The row
 * carries the task's keys, its part with quantity, price and currency, recommended and agreed
 * intervals with their units, ordering numbers, status text and transfer data. A Spring
 * JdbcTemplate calls mapRow once per row. Ids go through SqlUtils.getLong, while counts, intervals
 * and ordnums use rs.getInt.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot visit task row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotVisitTaskMapper implements RowMapper<SnapshotVisitTask> {

    @Override
    public SnapshotVisitTask mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotVisitTask snapshotVisitTask = new SnapshotVisitTask();
        snapshotVisitTask.setId(getLong(rs, "id"));
        snapshotVisitTask.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotVisitTask.setVisitId(getLong(rs, "visit_id"));
        snapshotVisitTask.setComponentId(getLong(rs, "component_id"));
        snapshotVisitTask.setTaskId(getLong(rs, "task_id"));
        snapshotVisitTask.setPartId(getLong(rs, "part_id"));
        // rs.getInt turns a NULL part_quantity into 0, so a task without a part shows a quantity
        // of 0.
        snapshotVisitTask.setPartQuantity(rs.getInt("part_quantity"));
        snapshotVisitTask.setPartPrice(rs.getBigDecimal("part_price"));
        snapshotVisitTask.setPartCurrencyId(getLong(rs, "part_currency_id"));
        // The group id is read from the column named grouping_id, not group_id.
        snapshotVisitTask.setGroupId(getLong(rs, "grouping_id"));
        snapshotVisitTask.setSubsystemId(getLong(rs, "subsystem_id"));
        // Each interval is paired with its frequency unit id; the interval becomes 0 on NULL while
        // the unit id goes through SqlUtils.getLong.
        snapshotVisitTask.setRecommendedInterval(rs.getInt("recommended_interval"));
        snapshotVisitTask.setRecommendedFrequencyUnitId(getLong(rs, "recommended_frequency_unit_id"));
        snapshotVisitTask.setAgreedInterval(rs.getInt("agreed_interval"));
        snapshotVisitTask.setAgreedFrequencyUnitId(getLong(rs, "agreed_frequency_unit_id"));
        // The group, subsystem and asset ordnums all read 0 when NULL.
        snapshotVisitTask.setGroupOrdnum(rs.getInt("group_ordnum"));
        snapshotVisitTask.setSubsystemOrdnum(rs.getInt("subsystem_ordnum"));
        snapshotVisitTask.setAssetOrdnum(rs.getInt("asset_ordnum"));
        // ref_task_id is read as an int through SqlUtils.getInt, unlike task_id above, which is a
        // long.
        snapshotVisitTask.setRefTaskId(getInt(rs, "ref_task_id"));
        snapshotVisitTask.setTaskModule(rs.getString("task_module"));
        snapshotVisitTask.setTaskStatus(rs.getString("task_status"));
        // A NULL task_priority reads as 0.
        snapshotVisitTask.setTaskPriority(rs.getInt("task_priority"));
        snapshotVisitTask.setDone(rs.getBoolean("done"));
        snapshotVisitTask.setTransferred(rs.getBoolean("transferred"));
        snapshotVisitTask.setTransferredComments(rs.getString("transferred_comments"));
        // task_updated keeps its time of day as a Timestamp, unlike the date-only columns of the
        // other snapshot rows.
        snapshotVisitTask.setTaskUpdated(rs.getTimestamp("task_updated"));
        return snapshotVisitTask;
    }
}
