/*
 * Contract for creating, updating and fetching a detergent by its id. Each operation declares
 * ServiceException on failure.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Detergent;

public interface DetergentService {
    void create(final Detergent record) throws ServiceException;

    void update(final Detergent record) throws ServiceException;

    Detergent getDetergent(final Long detergentId) throws ServiceException;
}
