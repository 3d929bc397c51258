/*
 * Maps a subsystem model link row into a standalone SubsystemModelLink with its group key id and
 * model id; unlike SubsystemGroupModelMapper, it attaches the link to no holder and returns it.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SubsystemModelLink;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemModelLinkMapper implements RowMapper<SubsystemModelLink> {
    @Override
    public SubsystemModelLink mapRow(ResultSet rs, int rowNum) throws SQLException {
        SubsystemModelLink rec = new SubsystemModelLink();
        rec.setSubsystemGroupKeyId(getLong(rs, "subsystem_group_key_id"));
        rec.setModelId(getLong(rs, "model_id"));
        return rec;
    }
}
