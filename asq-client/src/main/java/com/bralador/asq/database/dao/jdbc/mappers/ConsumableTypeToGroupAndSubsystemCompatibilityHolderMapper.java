/*
 * Maps each compatibility row into a holder that links a source consumable type id to a target
 * group-and-subsystem key.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ConsumableTypeToGroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ConsumableTypeToGroupAndSubsystemCompatibilityHolderMapper implements
        RowMapper<ConsumableTypeToGroupAndSubsystemCompatibilityHolder> {

    @Override
    public ConsumableTypeToGroupAndSubsystemCompatibilityHolder mapRow(ResultSet rs, int rowNum) throws SQLException {
        ConsumableTypeToGroupAndSubsystemCompatibilityHolder holder = new ConsumableTypeToGroupAndSubsystemCompatibilityHolder();
        holder.setCompatibleFrom(SqlUtils.getLong(rs, "FROM_CONSUMABLE_TYPE_ID"));
        // The group id and subsystem id are combined into one GroupAndSubsystemKey in that
        // argument order, so the target is held as a single key.
        GroupAndSubsystemKey compatibleTo = new GroupAndSubsystemKey(SqlUtils.getLong(rs, "TO_GROUP_ID"),
                SqlUtils.getLong(rs, "TO_SUBSYSTEM_ID"));
        holder.setCompatibleTo(compatibleTo);
        return holder;
    }

}
