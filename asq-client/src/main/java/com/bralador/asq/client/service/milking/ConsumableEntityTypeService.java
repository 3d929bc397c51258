/*
 * Service contract for ConsumableEntityType records: create, update, lookup by id or by name, and
 * listing all of them. Each method is declared to throw ServiceException.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ConsumableEntityType;

import java.util.List;

public interface ConsumableEntityTypeService
{
	public void create(ConsumableEntityType record) throws ServiceException;

	public void update(ConsumableEntityType record) throws ServiceException;

	public ConsumableEntityType getConsumableEntityType(Long id) throws ServiceException;

	/**
	 * Overloads the id lookup with a String name parameter.
	 */
	public abstract ConsumableEntityType getConsumableEntityType(String name) throws ServiceException;

	public abstract List<ConsumableEntityType> getConsumableEntityTypes() throws ServiceException;

}
