package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ReleaseEntity;

import java.util.List;

/** Business Service for Release. */
public interface ReleaseService
{
    /**
     * Creates or updates a Release object.
     *
     * @param release
     *            The Release object to create or update.
     * @return Long id of the inserted or updated Release.
     * @throws ServiceException
     *             depending on the raised exception.
     */
    Long create(ReleaseEntity release) throws ServiceException;

    /**
     * Gets a List of all Release entities.
     *
     * @return List<ReleaseEntity>.
     */
    List<ReleaseEntity> getReleases();

    /**
     * Gets the latest Release.
     *
     * @return Latest release.
     * @throws ServiceException
     *             when an error occurred.
     */
    ReleaseEntity getLatestRelease() throws ServiceException;

    /** Deletes all the Releases. */
    void deleteReleases();
}
