/*
 * Service contract for App2Det records, which are fetched by a detergent id and application method
 * id pair and can be deactivated per detergent.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.App2Det;

public interface App2DetService
{
	public void create(App2Det record) throws ServiceException;

	public void update(App2Det record) throws ServiceException;

	public App2Det getApp2Det(Long detergentId, Long appMethodId) throws ServiceException;

	public void deactivateByDetergentId(Long detergentId) throws ServiceException;

}
