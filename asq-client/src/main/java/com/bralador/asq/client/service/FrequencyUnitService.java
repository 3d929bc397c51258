package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.FrequencyUnit;

/**
 * All three operations declare ServiceException, including getFrequencyUnit. Callers must handle a
 * checked failure even when they only read.
 */
public interface FrequencyUnitService {

    /**
     * Creates an frequency unit record in the database.
     *
     * @param record the frequency unit
     * @throws ServiceException
     */
    void create(FrequencyUnit record) throws ServiceException;

    /**
     * Updates a frequency unit in the database.
     *
     * @param record the frequency unit
     * @throws ServiceException
     */
    void update(FrequencyUnit record) throws ServiceException;

    /**
     * Get the frequency unit with given id.
     *
     * @param id the given frequency unit id
     * @return the frequency unit with given id.
     * @throws ServiceException
     */
    FrequencyUnit getFrequencyUnit(Long id) throws ServiceException;
}
