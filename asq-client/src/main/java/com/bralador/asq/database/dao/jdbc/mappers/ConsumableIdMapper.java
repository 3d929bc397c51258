/*
 * Maps a row to a Consumable that carries only its id, for queries that need identities without
 * loading the other fields.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Consumable;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ConsumableIdMapper implements
        RowMapper<Consumable> {

    @Override
    public Consumable mapRow(ResultSet rs, int rowNum) throws SQLException {
        Consumable consumable = new Consumable();
        // Plain ResultSet.getLong returns 0 for SQL NULL, so a null consumable_id gives an id of 0
        // rather than null.
        consumable.setConsumableId(rs.getLong("consumable_id"));
        return consumable;
    }

}
