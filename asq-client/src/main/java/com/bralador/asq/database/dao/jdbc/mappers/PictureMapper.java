/*
 * Maps a picture metadata row to a Picture with its ids, file name, size, content type, type and
 * active flag; no image bytes are read.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Picture;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PictureMapper implements RowMapper<Picture> {

    @Override
    public Picture mapRow(ResultSet rs, int rowNum) throws SQLException {
        final Picture picture = new Picture();
        picture.setId(SqlUtils.getLong(rs, "id"));
        picture.setComponentId(SqlUtils.getLong(rs, "component_id"));
        picture.setFileName(rs.getString("file_name"));
        // Size, type and active flag go through rs.getLong, so SQL NULL becomes 0 there, while
        // both ids go through SqlUtils.
        picture.setPictureSize(rs.getLong("picture_size"));
        picture.setContentType(rs.getString("content_type"));
        picture.setPictureType(rs.getLong("picture_type"));
        picture.setPictureActive(rs.getLong("picture_active"));
        return picture;
    }
}
