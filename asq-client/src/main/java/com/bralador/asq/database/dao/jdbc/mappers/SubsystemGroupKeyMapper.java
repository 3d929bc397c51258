/*
 * Copies the id, subsystem id and group id of a subsystem-group key row into a SubsystemGroupKey;
 * no translation or nesting is involved, so the mapper holds no state.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SubsystemGroupKey;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemGroupKeyMapper implements RowMapper<SubsystemGroupKey> {

    @Override
    public SubsystemGroupKey mapRow(ResultSet rs, int rowNum) throws SQLException {
        SubsystemGroupKey subsystemGroupKey = new SubsystemGroupKey();

        subsystemGroupKey.setId(getLong(rs, "id"));
        subsystemGroupKey.setSubsystemId(getLong(rs, "subsystem_id"));
        subsystemGroupKey.setGroupId(getLong(rs, "group_id"));

        return subsystemGroupKey;
    }
}
