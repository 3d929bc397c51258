/*
 * Builds an SfcPicture through its builder from one picture row: the picture and sfc ids, file
 * name, size, content type and active value.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SfcPicture;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SfcPictureMapper implements RowMapper<SfcPicture> {
    @Override
    public SfcPicture mapRow(ResultSet rs, int rowNum) throws SQLException {
        // picture_size and picture_active are read with rs.getLong, so SQL NULL in either column
        // becomes 0.
        return SfcPicture.builder()
                .id(SqlUtils.getLong(rs, "id"))
                .sfcId(SqlUtils.getLong(rs, "sfc_id"))
                .fileName(rs.getString("file_name"))
                .pictureSize(rs.getLong("picture_size"))
                .contentType(rs.getString("content_type"))
                .pictureActive(rs.getLong("picture_active"))
                .build();
    }
}
