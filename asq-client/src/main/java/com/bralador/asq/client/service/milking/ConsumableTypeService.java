/*
 * Service contract for creating, updating and fetching ConsumableType records by id.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.List;
import java.util.ResourceBundle;

/**
 * The Interface ConsumableTypeService.
 */
public interface ConsumableTypeService
{
	public abstract void create(final ConsumableType record) throws ServiceException;

	public abstract void update(final ConsumableType record) throws ServiceException;

	public abstract ConsumableType getConsumableType(final Long id) throws ServiceException;

	/**
	 * The only method here that takes a ResourceBundle and returns a list of strings rather than
	 * ConsumableType records.
	 */
	List<String> removeWashTubes(final ResourceBundle bundle) throws ServiceException;
}
