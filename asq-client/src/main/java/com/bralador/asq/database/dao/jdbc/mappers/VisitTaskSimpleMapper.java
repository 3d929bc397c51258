/*
 * Reads a visit task row as flat foreign-key ids and plain values. It joins nothing, builds no
 * nested component, part, grouping, subsystem or currency objects, and does not attach the task to
 * a Visit.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class VisitTaskSimpleMapper implements RowMapper<VisitTask> {

  @Override
  public VisitTask mapRow(ResultSet rs, int rowNum) throws SQLException {
    VisitTask visitTask = new VisitTask();
    // Ids come back as Long from SqlUtils.getLong, so a missing id can remain null, whereas the
    // int columns below read NULL as 0.
    visitTask.setVisitId(SqlUtils.getLong(rs, "visit_id"));
    visitTask.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
    visitTask.setComponentId(SqlUtils.getLong(rs, "component_id"));
    visitTask.setTaskId(SqlUtils.getLong(rs, "task_id"));
    visitTask.setPartId(SqlUtils.getLong(rs, "part_id"));

    // getInt maps a NULL quantity to 0, so a task with no part still reports quantity 0, while a
    // NULL price stays null.
    visitTask.setPartQuantity(rs.getInt("part_quantity"));
    visitTask.setPartPrice(rs.getBigDecimal("part_price"));
    visitTask.setPartCurrencyId(SqlUtils.getLong(rs, "part_currency_id"));

    visitTask.setGroupId(SqlUtils.getLong(rs, "grouping_id"));
    visitTask.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
    visitTask.setRecommendedInterval(rs.getInt("recommended_interval"));
    visitTask.setAgreedInterval(rs.getInt("agreed_interval"));
    // Group and subsystem ordnums are read only in this flat mapping; VisitTaskMapper reads just
    // task_asset_ordnum.
    visitTask.setGroupOrdnum(rs.getInt("group_ordnum"));
    visitTask.setSubsystemOrdnum(rs.getInt("subsystem_ordnum"));

    visitTask.setAssetOrdnum(rs.getInt("asset_ordnum"));

    visitTask.setRecommendedFrequencyUnitId(SqlUtils.getLong(rs, "recommended_frequency_unit_id"));
    visitTask.setAgreedFrequencyUnitId(SqlUtils.getLong(rs, "agreed_frequency_unit_id"));

    visitTask.setRefTaskId(rs.getInt("ref_task_id"));
    visitTask.setTaskModule(rs.getString("task_module"));
    visitTask.setTaskStatus(rs.getString("task_status"));
    visitTask.setTaskPriority(rs.getInt("task_priority"));
    // done and transferred read as false when the column is NULL.
    visitTask.setDone(rs.getBoolean("done"));
    visitTask.setComments(rs.getString("comments"));

    visitTask.setTransferred(rs.getBoolean("transferred"));
    visitTask.setTransferredComments(rs.getString("transferred_comments"));
    visitTask.setTaskUpdated(rs.getTimestamp("task_updated"));

    return visitTask;
  }

}
