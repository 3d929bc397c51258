/*
 * Service contract that adds DetergentDilutionRate records one at a time and removes every rate
 * belonging to one detergent id; both operations may throw ServiceException.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.DetergentDilutionRate;

/**
 * The Interface DetergentDilutionRateService.
 */
public interface DetergentDilutionRateService
{
	public abstract void create(final DetergentDilutionRate record) throws ServiceException;

	public abstract void deleteByDetergentId(final Long detergentId) throws ServiceException;

}
