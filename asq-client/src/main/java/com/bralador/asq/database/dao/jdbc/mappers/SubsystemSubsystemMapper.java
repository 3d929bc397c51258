/*
 * Reads a subsystem-in-group row into a SubsystemSubsystem holding subsystem id, group key id and
 * order number, without building the nested Subsystem; order_number uses rs.getInt, so NULL
 * becomes 0.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SubsystemSubsystem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemSubsystemMapper implements RowMapper<SubsystemSubsystem> {
    @Override
    public SubsystemSubsystem mapRow(ResultSet rs, int rowNum) throws SQLException {
        SubsystemSubsystem subsystem = new SubsystemSubsystem();
        subsystem.setSubsystemId(getLong(rs, "subsystem_id"));
        subsystem.setSubsystemGroupKeyId(getLong(rs, "subsystem_group_key_id"));
        subsystem.setOrderNumber(rs.getInt("order_number"));
        return subsystem;
    }
}
