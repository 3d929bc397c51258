/*
 * Turns instance-key rows into InstanceKey objects in one of two ways: mapRow reads plain
 * lowercase column names and leaves the entity type unset, while the static fetchInstanceKey reads
 * upper-case aliased columns and, when an entity type id is present, also builds the EntityType
 * from the same row through EntityTypeMapper.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.InstanceKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class InstanceKeyMapper implements RowMapper<InstanceKey> {

	@Override
	public InstanceKey mapRow(ResultSet rs, int rowNum) throws SQLException {
		InstanceKey instanceKey = new InstanceKey();
		instanceKey.setId(SqlUtils.getLong(rs, "id"));
		instanceKey.setName(rs.getString("name"));
		instanceKey.setInstanceKey(rs.getString("instance_key"));
		instanceKey.setEntityInstanceId(SqlUtils.getLong(rs, "entity_instance_id"));
		instanceKey.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));
		return instanceKey;
	}

	/**
	 * The translation map is used only for the nested EntityType, so a query using this must also
	 * select ENTITY_TYPE and ENTITY_TRANSLATION_KEY_ID.
	 */
	public static InstanceKey fetchInstanceKey(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		InstanceKey instanceKey = new InstanceKey();
		instanceKey.setId(SqlUtils.getLong(rs, "INSTANCE_KEY_ID"));
		instanceKey.setName(rs.getString("INSTANCE_KEY_NAME"));
		instanceKey.setInstanceKey(rs.getString("INSTANCE_KEY"));
		instanceKey.setEntityInstanceId(SqlUtils.getLong(rs, "ENTITY_INSTANCE_ID"));
		instanceKey.setEntityTypeId(SqlUtils.getLong(rs, "ENTITY_TYPE_ID"));

		// Without an entity type id, no EntityType is built and the field stays unset.
		if (instanceKey.getEntityTypeId() != null) {
			final EntityType entityType = EntityTypeMapper.fillEntityType(
					translationMap, rs, "ENTITY_TYPE_ID", "ENTITY_TYPE", "ENTITY_TRANSLATION_KEY_ID");
			instanceKey.setEntityType(entityType);
		}
		return instanceKey;
	}
}
