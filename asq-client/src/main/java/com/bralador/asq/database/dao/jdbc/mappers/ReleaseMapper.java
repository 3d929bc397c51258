/*
 * Reads one release row into a ReleaseEntity: its id, version text, description, release date, and
 * the latest and mandatory flags.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ReleaseEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ReleaseMapper implements RowMapper<ReleaseEntity> {
    @Override
    public ReleaseEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        ReleaseEntity releaseEntity = new ReleaseEntity();
        releaseEntity.setId(SqlUtils.getInt(rs, "id"));
        releaseEntity.setReleaseVersion(rs.getString("release_version"));
        releaseEntity.setReleaseDescription(rs.getString("release_description"));
        releaseEntity.setReleaseDate(rs.getDate("release_date"));
        // rs.getBoolean returns false for SQL NULL, so a release with no value in either flag
        // column is treated as neither latest nor mandatory.
        releaseEntity.setLatest(rs.getBoolean("latest"));
        releaseEntity.setMandatory(rs.getBoolean("mandatory"));
        return releaseEntity;
    }
}
