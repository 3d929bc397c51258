/*
 * Thin Spring service over ReleaseDao that inserts a release and returns the DAO's Long result,
 * lists all releases, fetches the latest one and deletes all of them. Only create and
 * getLatestRelease wrap exceptions into ServiceException through ExceptionFactory. The list and
 * delete-all calls let DAO exceptions propagate unchanged.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.ReleaseService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ReleaseDao;
import com.bralador.asq.database.entities.ReleaseEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link ReleaseService} interface.
 * 
 * @see ReleaseService
 */
@Service("releaseService")
@DependsOn("releaseDao")
public class ReleaseServiceImpl implements ReleaseService {

    @Autowired
    private ReleaseDao releaseDao;

    /**
     * Returns whatever insert returns. On failure, the record is handed to ExceptionFactory along
     * with the exception.
     */
    @Override
    public Long create(final ReleaseEntity record) throws ServiceException {
        try {
            return releaseDao.insert(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public List<ReleaseEntity> getReleases() {
        return releaseDao.getAllRecords();
    }

    /**
     * ReleaseDao.getLatest decides which release counts as latest. Any failure is wrapped without
     * a record.
     */
    @Override
    public ReleaseEntity getLatestRelease() throws ServiceException {
        try {
            return releaseDao.getLatest();
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public void deleteReleases() {
        releaseDao.deleteAllRecords();
    }

}
