/*
 * Spring service that wraps ComponentDao for creating, updating and reading components. Almost
 * every call converts any exception from the DAO into a ServiceException through ExceptionFactory,
 * passing the argument as context where there is one. It also builds a set of all component ids
 * and groups each model's default component keys by model id. The DependsOn annotation makes
 * Spring initialise the componentDao bean before this one.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.DefaultComponentForModelHolder;
import com.bralador.asq.utils.NumericUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("componentService")
@DependsOn("componentDao")
public class ComponentServiceImpl implements ComponentService {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentServiceImpl.class);

    @Autowired
    private ComponentDao componentDao;

    @Override
    public void create(Component record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {

            componentDao.insert(record);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void update(Component record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {

            componentDao.update(record);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public Component getComponent(Long id) throws ServiceException {
        LOGGER.debug("getComponent({})", id);
        try {

            return componentDao.findById(id);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    @Override
    public List<Component> getComponents() throws ServiceException {
        LOGGER.debug("getComponents()");
        try {

            return componentDao.getComponents();
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public Set<Integer> getAllComponentIds() throws ServiceException {
        LOGGER.debug("getAllComponentIds()");
        final Set<Integer> ids = new HashSet<>();

        try {

            for (Component component : componentDao.getComponents()) {
                ids.add(NumericUtils.getInt(component.getComponentId()));
            }
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }

        return ids;
    }

    @Override
    public Map<Long, Set<ComponentCompatibilityKey>> fetchDefaultComponentsForModel() throws ServiceException {
        LOGGER.debug("fetchDefaultComponentsForModel()");

        final List<DefaultComponentForModelHolder> defaultComponentForModelsList = componentDao
                .fetchDefaultComponentsForModel();
        Map<Long, Set<ComponentCompatibilityKey>> defaultComponentForModelsMap = new HashMap<>();

        for (DefaultComponentForModelHolder item : defaultComponentForModelsList) {
            // Creates a model's set the first time its id appears, so the add below always finds a
            // set.
            if (!defaultComponentForModelsMap.containsKey(item.getModelId())) {
                defaultComponentForModelsMap.put(item.getModelId(), new HashSet<>());
            }
            defaultComponentForModelsMap.get(item.getModelId()).add(item.getComponentCompatibilityKey());
        }

        return defaultComponentForModelsMap;
    }

}
