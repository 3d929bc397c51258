/*
 * Attaches model links to subsystem group holders that were loaded earlier. Each row's
 * subsystem_group_key_id is wrapped in a probe holder and searched for in the shared list given to
 * the constructor. A holder that is found gets a new SubsystemModelLink carrying the key id and
 * model id, and rows with no matching holder are dropped.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SubsystemGroupHolder;
import com.bralador.asq.database.entities.SubsystemGroupKey;
import com.bralador.asq.database.entities.SubsystemModelLink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemGroupModelMapper implements RowMapper<Void> {
    private final List<SubsystemGroupHolder> cache;

    public SubsystemGroupModelMapper(List<SubsystemGroupHolder> cache) {
        this.cache = cache;
    }

    // adds the model link to the matching holder in the cache; rows produce no result of their own
    @Override
    public Void mapRow(ResultSet rs, int rowNum) throws SQLException {
        SubsystemGroupKey subsystemGroupKey = new SubsystemGroupKey();
        subsystemGroupKey.setId(getLong(rs,"subsystem_group_key_id"));

        SubsystemGroupHolder seekSubsystemGroupHolder = new SubsystemGroupHolder();
        seekSubsystemGroupHolder.setSubsystemGroupKey(subsystemGroupKey);

        // List.indexOf scans linearly and compares with SubsystemGroupHolder.equals, so a match
        // depends on that equals looking at the key id the probe carries.
        int index = cache.indexOf(seekSubsystemGroupHolder);
        if (index >= 0) {
            SubsystemGroupHolder compatibleSubsystemGroupHolder = cache.get(index);
            SubsystemModelLink link = compatibleSubsystemGroupHolder.addSubsystemModelLink();
            link.setSubsystemGroupKeyId(getLong(rs,"subsystem_group_key_id"));
            link.setModelId(getLong(rs,"model_id"));
        }

        return null;
    }
}
