/*
 * Contract for liner parameter values: create, update, fetch one by id, or read all values at
 * once. The bulk read is a two-level map from Long keys to BigDecimal values.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LinerParameterValue;

import java.math.BigDecimal;
import java.util.Map;

public interface LinerParameterValueService {
    void create(final LinerParameterValue record) throws ServiceException;

    void update(final LinerParameterValue record) throws ServiceException;

    LinerParameterValue getLinerParameterValue(final Long linerParameterValueId) throws ServiceException;

    Map<Long, Map<Long, BigDecimal>> getAllValuesMappedByLiner() throws ServiceException;
}
