/*
 * Contract for liner guide parameters: create, update, fetch one by id, or list all parameters of
 * one LinerGuideParameterTypeEnum. Every method declares ServiceException.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

public interface LinerGuideParameterService {
    void create(final LinerGuideParameter record) throws ServiceException;

    void update(final LinerGuideParameter record) throws ServiceException;

    LinerGuideParameter getLinerGuideParameter(final Long linerGuideParameterId) throws ServiceException;

    List<LinerGuideParameter> getLinerGuideParameters(final LinerGuideParameterTypeEnum linerGuideParameterType) throws ServiceException;
}
