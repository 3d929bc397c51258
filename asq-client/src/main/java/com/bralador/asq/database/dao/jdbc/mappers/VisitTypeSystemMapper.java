/*
 * Maps a row linking a visit type to a system and a model into a VisitTypeSystem, reading three
 * Long ids.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.VisitTypeSystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class VisitTypeSystemMapper implements RowMapper<VisitTypeSystem> {

    @Override
    public VisitTypeSystem mapRow(ResultSet rs, int rowNum) throws SQLException {
        VisitTypeSystem visitTypeSystem = new VisitTypeSystem();
        // All three ids go through SqlUtils.getLong, so a NULL column can leave the id null
        // instead of 0.
        visitTypeSystem.setVisitTypeId(SqlUtils.getLong(rs, "VISIT_TYPE_ID"));
        visitTypeSystem.setSystemId(SqlUtils.getLong(rs, "SYSTEM_ID"));
        visitTypeSystem.setModelId(SqlUtils.getLong(rs, "MODEL_ID"));

        return visitTypeSystem;
    }

}
