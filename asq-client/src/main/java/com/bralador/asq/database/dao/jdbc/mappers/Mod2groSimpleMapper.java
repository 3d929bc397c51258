/*
 * Maps one model-to-grouping link row to a bare Mod2gro holding the grouping id, order number and
 * parent model id, without building Grouping or Model objects as Mod2groMapper does.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Mod2gro;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class Mod2groSimpleMapper implements RowMapper<Mod2gro> {

	@Override
	public Mod2gro mapRow(ResultSet rs, int rowNum) throws SQLException {
		Mod2gro mod2gro = new Mod2gro();

		mod2gro.setGroupingId(SqlUtils.getLong(rs, "mod2gro_grouping_id"));
		mod2gro.setMod2groOrdnum(SqlUtils.getInt(rs, "mod2gro_ordnum"));
		mod2gro.setParentModelId(SqlUtils.getLong(rs, "mod2gro_parent_model_id"));

		return mod2gro;
	}
}
