/*
 * Maps one translation row to an MdTranslation holding the language id, the translation key id and
 * the translated text. A key translated into several languages therefore arrives as several rows
 * and yields several records.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.MdTranslation;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MdTranslationMapper implements RowMapper<MdTranslation> {
    @Override
    public MdTranslation mapRow(ResultSet rs, int rowNum) throws SQLException {
        MdTranslation record = new MdTranslation();

        record.setId(SqlUtils.getLong(rs, "id"));
        record.setLanguageId(SqlUtils.getLong(rs, "language_id"));
        record.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        record.setTranslationValue(rs.getString("translation_value"));

        return record;
    }
}
