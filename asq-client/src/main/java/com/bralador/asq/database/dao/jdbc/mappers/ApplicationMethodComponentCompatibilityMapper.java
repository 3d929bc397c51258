/*
 * Maps one row into a DetergentComponentCompatibility holding a detergent id and a component id,
 * one compatible pairing per row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DetergentComponentCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ApplicationMethodComponentCompatibilityMapper implements RowMapper<DetergentComponentCompatibility> {

    @Override
    public DetergentComponentCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
        DetergentComponentCompatibility detergentComponentCompatibility = new DetergentComponentCompatibility();
        // Both ids are read through SqlUtils.getLong from the unprefixed columns detergent_id and
        // component_id.
        detergentComponentCompatibility.setDetergentId(SqlUtils.getLong(rs, "detergent_id"));
        detergentComponentCompatibility.setComponentId(SqlUtils.getLong(rs, "component_id"));
        return detergentComponentCompatibility;
    }
}
