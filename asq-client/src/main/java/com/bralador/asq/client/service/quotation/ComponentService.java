/*
 * Contract for component master data: insert, update, fetch one or all, collect all component ids,
 * and build a map from Long keys to sets of default ComponentCompatibilityKey entries through
 * fetchDefaultComponentsForModel.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ComponentService {

	void create(Component component) throws ServiceException;

	void update(Component component) throws ServiceException;

	Component getComponent(Long componentId) throws ServiceException;

	List<Component> getComponents() throws ServiceException;

	Set<Integer> getAllComponentIds() throws ServiceException;

	Map<Long, Set<ComponentCompatibilityKey>> fetchDefaultComponentsForModel() throws ServiceException;
}
