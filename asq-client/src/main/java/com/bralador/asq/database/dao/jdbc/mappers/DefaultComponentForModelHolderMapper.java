package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.DefaultComponentForModelHolder;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper for default_component_for_model_holder table
 *
 */
public class DefaultComponentForModelHolderMapper implements RowMapper<DefaultComponentForModelHolder> {
    /**
     * {@inheritDoc}
     */
    @Override
    public DefaultComponentForModelHolder mapRow(ResultSet rs, int rowNum) throws SQLException {
        DefaultComponentForModelHolder compatibilityHolder = new DefaultComponentForModelHolder();
        // Constructor order is id, component id, group id. JDBC column labels are
        // case-insensitive, so the upper-case names match lower-case columns too.
        ComponentCompatibilityKey compatibilityKey = new ComponentCompatibilityKey(SqlUtils.getLong(rs, "ID"),
                SqlUtils.getLong(rs, "COMPONENT_ID"),
                SqlUtils.getLong(rs, "GROUP_ID"));
        compatibilityHolder.setComponentCompatibilityKey(compatibilityKey);
        compatibilityHolder.setModelId(SqlUtils.getLong(rs, "MODEL_ID"));
        return compatibilityHolder;
    }
}
