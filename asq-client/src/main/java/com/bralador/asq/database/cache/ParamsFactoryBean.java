/*
 * Reads every row of the params table through the injected JdbcTemplate and ParamMapper on first
 * access and indexes the rows by param id. The map is kept until resetCache sets it to null.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.database.dao.jdbc.mappers.ParamMapper;
import com.bralador.asq.database.entities.Param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * FactoryBean for Long Param ParamID  Map
 */
@Component
public class ParamsFactoryBean extends AbstractCacheBean<Long, Param> {

    /**
     * Field-injected by Spring, so getSystemParams works only on the container-managed bean, not
     * on an instance created with new.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private Map<Long, Param> systemParams;
    
    @Override
    public Map<Long, Param> getObject() {
        return getSystemParams();
    }

    public Map<Long, Param> getSystemParams() {

        if (systemParams == null) {
            // The map is assigned before the query runs. If the query throws, the exception
            // reaches the caller and the empty map stays cached until the next reset.
            systemParams = new HashMap<>();
            String sql = "SELECT * FROM params ";
            final List<Param> paramList = jdbcTemplate.query(sql, new ParamMapper());

            for (Param param : paramList) {
                // If the same param id comes back twice, the later row wins.
                systemParams.put(param.getParamId(), param);
            }
        }
        return systemParams;
    }

    @Override
    public Class<Map> getObjectType() {
        return Map.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void resetCache() {
        systemParams = null;
    }

    @Override
    public void reInitCache() {
        getSystemParams();
    }
}
