/*
 * Turns each result-set row into a ConsumableComponentCompatibility link. The link pairs a
 * consumable id with a component compatibility key id. Both are read through SqlUtils.getLong, and
 * no cache is consulted.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ConsumableComponentCompatibilityMapper implements
        RowMapper<ConsumableComponentCompatibility> {
    @Override
    public ConsumableComponentCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
        ConsumableComponentCompatibility consumableComponentCompatibility = new ConsumableComponentCompatibility();
        // The row number is ignored, so each row maps on its own regardless of its position in the
        // result.
        consumableComponentCompatibility.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
        consumableComponentCompatibility
                .setComponentCompatibilityKeyId(SqlUtils.getLong(rs, "component_compatibility_key_id"));
        return consumableComponentCompatibility;
    }

}
