/*
 * Contract for local liner guide data: read all of it or only one parameter type's entries, save a
 * list under a type, create one entry, or delete all of it. The typed read and the save declare no
 * checked exception.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

public interface LocalLinerGuideDataService {
    List<LocalLinerGuideData> getLocalLinerGuideData() throws ServiceException;

    List<LocalLinerGuideData> getLocalLinerGuideData(final LinerGuideParameterTypeEnum linerGuideParameterType);

    void saveLocalLinerGuideData(final LinerGuideParameterTypeEnum linerGuideParameterType, final List<LocalLinerGuideData> localLinerGuideData);

    void deleteLocalLinerGuideData() throws ServiceException;

    void create(final LocalLinerGuideData localLinerGuideData) throws ServiceException;
}
