/*
 * Maps each row of a consumable-to-consumable compatibility query into a
 * ConsumableConsumableCompatibility that holds the two consumable ids, with no cache lookups.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ConsumableConsumableCompatibilityMapper implements
        RowMapper<ConsumableConsumableCompatibility> {

    @Override
    public ConsumableConsumableCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
        ConsumableConsumableCompatibility consumableConsumableCompatibility = new ConsumableConsumableCompatibility();
        // The ids are copied in column order, so the pair keeps whatever direction the query gives
        // it, and swapping the two aliases swaps the pair.
        consumableConsumableCompatibility.setConsumableId1(SqlUtils.getLong(rs, "consumable_id_1"));
        consumableConsumableCompatibility.setConsumableId2(SqlUtils.getLong(rs, "consumable_id_2"));
        return consumableConsumableCompatibility;
    }

}
