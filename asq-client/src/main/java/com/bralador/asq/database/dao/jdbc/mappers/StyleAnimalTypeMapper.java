/*
 * Maps a style-to-animal-type pair into a StyleAnimalType; both ids are read with rs.getLong, so a
 * SQL NULL in either column becomes 0 instead of null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.StyleAnimalType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StyleAnimalTypeMapper implements RowMapper<StyleAnimalType> {
    @Override
    public StyleAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
        StyleAnimalType styleAnimalType = new StyleAnimalType();
        styleAnimalType.setStyleId(rs.getLong("style_id"));
        styleAnimalType.setAnimalTypeId(rs.getLong("animal_type_id"));
        return styleAnimalType;
    }
}
