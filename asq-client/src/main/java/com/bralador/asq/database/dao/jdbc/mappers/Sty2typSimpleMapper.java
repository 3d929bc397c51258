/*
 * Reads the type id, parent style id and order number of a style-to-type row into a flat Sty2typ,
 * without resolving the parent style, the type or any translated name.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Sty2typ;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class Sty2typSimpleMapper implements RowMapper<Sty2typ> {
    @Override
    public Sty2typ mapRow(ResultSet rs, int rowNum) throws SQLException {
        Sty2typ record = new Sty2typ();
        record.setTypeId(getLong(rs, "STY2TYP_TYPE_ID"));
        record.setParentStyleId(getLong(rs, "STY2TYP_PARENT_STYLE_ID"));
        record.setSty2typOrdnum(getInt(rs, "STY2TYP_ORDNUM"));
        return record;
    }
}
