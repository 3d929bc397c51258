/*
 * Maps a translation key row to an MdTranslationKey, copying just its id and entity type id, so
 * the query must select columns named id and entity_type_id.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.MdTranslationKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MdTranslationKeyMapper implements RowMapper<MdTranslationKey> {
    @Override
    public MdTranslationKey mapRow(ResultSet rs, int rowNum) throws SQLException {
        MdTranslationKey record = new MdTranslationKey();

        record.setId(SqlUtils.getLong(rs, "id"));
        record.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));

        return record;
    }
}
