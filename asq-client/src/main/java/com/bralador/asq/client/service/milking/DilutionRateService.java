/*
 * Contract for creating, updating and fetching a dilution rate by its id. Each operation declares
 * ServiceException on failure.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.DilutionRate;

public interface DilutionRateService {
    void create(final DilutionRate record) throws ServiceException;

    void update(final DilutionRate record) throws ServiceException;

    DilutionRate getDilutionRate(final Long dilutionRateId) throws ServiceException;
}
