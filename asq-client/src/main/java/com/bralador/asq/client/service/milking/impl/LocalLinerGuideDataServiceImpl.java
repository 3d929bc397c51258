/*
 * Spring service bean for locally stored liner guide data. It reads rows by parameter type or in
 * full, inserts single rows, deletes all rows, and replaces the rows of one parameter type. Only
 * the full read, full delete and single create catch exceptions and throw what ExceptionFactory
 * builds. The two methods keyed by parameter type let exceptions from the DAO, or from a null
 * enum, reach the caller unchanged.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.LocalLinerGuideDataService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.LocalLinerGuideDataDao;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "localLinerGuideDataService")
@DependsOn("localLinerGuideDataDao")
public class LocalLinerGuideDataServiceImpl implements LocalLinerGuideDataService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalLinerGuideDataServiceImpl.class);

    @Autowired
    private LocalLinerGuideDataDao localLinerGuideDataDao;

    @Override
    public List<LocalLinerGuideData> getLocalLinerGuideData(final LinerGuideParameterTypeEnum parameterTypeEnum) {
        LOGGER.debug("getLocalLinerGuideData({})", parameterTypeEnum);
        // The DAO is queried by the enum's type value. A null enum fails here with a
        // NullPointerException.
        return localLinerGuideDataDao.findByParameterType(parameterTypeEnum.getType());
    }

    @Override
    public void saveLocalLinerGuideData(final LinerGuideParameterTypeEnum parameterTypeEnum,
            final List<LocalLinerGuideData> quotationLinerGuideDataList) {
        // Because size() is called here, a null list fails before anything is deleted.
        LOGGER.debug("saveLocalLinerGuideData({}, {})", parameterTypeEnum, quotationLinerGuideDataList.size());
        // Existing rows of this type are deleted first, and the list is then inserted one row at a
        // time, so the stored rows for the type end up matching the list. A failed insert stops
        // the loop and leaves the rows inserted so far; this method does no rollback of its own.
        localLinerGuideDataDao.deleteByParameterType(parameterTypeEnum.getType());
        for (LocalLinerGuideData localLinerGuideData : quotationLinerGuideDataList) {
            localLinerGuideDataDao.insert(localLinerGuideData);
        }
    }

    @Override
    public List<LocalLinerGuideData> getLocalLinerGuideData() throws ServiceException {
        LOGGER.debug("getLocalLinerGuideData()");
        try {
            // Returns every stored row regardless of parameter type.
            return localLinerGuideDataDao.getAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteLocalLinerGuideData() throws ServiceException {
        LOGGER.debug("deleteLocalLinerGuideData()");
        try {
            localLinerGuideDataDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(final LocalLinerGuideData localLinerGuideData) throws ServiceException {
        LOGGER.debug("create({})", localLinerGuideData);
        try {
            localLinerGuideDataDao.insert(localLinerGuideData);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, localLinerGuideData);
        }
    }

}
