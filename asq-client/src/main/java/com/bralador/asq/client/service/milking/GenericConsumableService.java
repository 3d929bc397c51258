/*
 * Generic create, update and fetch-by-id contract for any Consumable subtype T. Each method
 * declares ServiceException.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Consumable;

public interface GenericConsumableService<T extends Consumable> {
    void create(final T record) throws ServiceException;

    void update(final T record) throws ServiceException;

    T getObject(final Long id) throws ServiceException;
}
