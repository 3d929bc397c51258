/*
 * Maps a row tying a template asset, found by its position number and subsystem, to a VMS instance
 * position into a TemplateAssetVmsInstance, with a flag excluding the subsystem.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateAssetVmsInstance;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateAssetVmsInstanceMapper implements RowMapper<TemplateAssetVmsInstance> {

	@Override
	public TemplateAssetVmsInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateAssetVmsInstance templateAssetVmsInstance = new TemplateAssetVmsInstance();

		templateAssetVmsInstance.setId(SqlUtils.getLong(rs, "id"));
		templateAssetVmsInstance.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		// Positions and subsystem id are read as primitive ints, so NULL becomes 0, unlike other
		// mappers reading subsystem_id through SqlUtils.getLong.
		templateAssetVmsInstance.setAssetOrdnum(rs.getInt("asset_ordnum"));
		templateAssetVmsInstance.setSubsystemId(rs.getInt("subsystem_id"));
		templateAssetVmsInstance.setVmsInstanceOrdnum(rs.getInt("vms_instance_ordnum"));
		templateAssetVmsInstance.setExcludeSubSystem(rs.getBoolean("exclude_sub_system"));
		return templateAssetVmsInstance;
	}
}
