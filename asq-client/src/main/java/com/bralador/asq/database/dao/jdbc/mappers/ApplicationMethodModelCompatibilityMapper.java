/*
 * Maps one row into a DetergentModelCompatibility holding a detergent id and a model id, one
 * compatible pairing per row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DetergentModelCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ApplicationMethodModelCompatibilityMapper implements RowMapper<DetergentModelCompatibility> {

    @Override
    public DetergentModelCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
        DetergentModelCompatibility detergentModelCompatibility = new DetergentModelCompatibility();
        // Both ids are read through SqlUtils.getLong from the unprefixed columns detergent_id and
        // model_id.
        detergentModelCompatibility.setDetergentId(SqlUtils.getLong(rs, "detergent_id"));
        detergentModelCompatibility.setModelId(SqlUtils.getLong(rs, "model_id"));
        return detergentModelCompatibility;
    }
}
