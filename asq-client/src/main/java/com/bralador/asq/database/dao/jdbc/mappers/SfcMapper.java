/*
 * Maps an sfc row to an Sfc, either directly through mapRow or through the static fetchSfc.
 * fetchSfc puts a prefix in front of every column label, so the same field list can read a joined
 * query whose sfc columns share an alias prefix. mapRow passes an empty prefix, which leaves every
 * label as written.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SfcMapper implements RowMapper<Sfc> {
    @Override
    public Sfc mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchSfc(rs,"");
    }

    /**
     * For example, with prefix "s_" the first reads use s_id and s_component_id, and sfc_status
     * becomes s_sfc_status. Fields read with rs.getInt and rs.getBoolean yield 0 and false on SQL
     * NULL, while task_status_id and task_module_id go through SqlUtils.getInt.
     */
    public static Sfc fetchSfc(ResultSet rs, String prefix) throws SQLException {
        Sfc sfc = new Sfc();
        sfc.setId(SqlUtils.getLong(rs, columnNameWithPrefix("id",prefix)));
        sfc.setComponentId(SqlUtils.getLong(rs, columnNameWithPrefix("component_id",prefix)));
        sfc.setServiceTaskId(SqlUtils.getLong(rs, columnNameWithPrefix("service_task_id",prefix)));
        sfc.setPartId(SqlUtils.getLong(rs, columnNameWithPrefix("part_id",prefix)));
        sfc.setQuantityProduct(rs.getInt(columnNameWithPrefix("qty_product",prefix)));
        sfc.setQuantityFormula(rs.getString(columnNameWithPrefix("qty_formula",prefix)));
        sfc.setFrequency(rs.getInt(columnNameWithPrefix("frequency",prefix)));
        sfc.setInterval(rs.getInt(columnNameWithPrefix("interval",prefix)));
        sfc.setFrequencyUnitId(SqlUtils.getLong(rs, columnNameWithPrefix("frequency_unit_id",prefix)));
        sfc.setSfcStatus(rs.getInt(columnNameWithPrefix("sfc_status",prefix)));
        sfc.setTaskId(rs.getInt(columnNameWithPrefix("task_id",prefix)));
        sfc.setTaskPriority(rs.getInt(columnNameWithPrefix("task_priority",prefix)));
        sfc.setTaskStatusId(SqlUtils.getInt(rs, columnNameWithPrefix("task_status_id",prefix)));
        sfc.setOneTime(rs.getBoolean(columnNameWithPrefix("one_time", prefix)));
        sfc.setFixedSchedule(rs.getBoolean(columnNameWithPrefix("fixed_schedule", prefix)));
        sfc.setVisitSchedule(rs.getString(columnNameWithPrefix("visit_schedule", prefix)));
        sfc.setTaskModuleId(SqlUtils.getInt(rs, columnNameWithPrefix("task_module_id", prefix)));
        sfc.setOptional(rs.getBoolean(columnNameWithPrefix("optional", prefix)));
        return sfc;
    }

    /**
     * Plain concatenation with no separator, so the caller's prefix must include any underscore. A
     * null prefix produces labels such as nullid.
     */
    private static String columnNameWithPrefix(String originalColumn, String prefix) {
        return prefix + originalColumn;
    }
}
