package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Region;

/** Business Service for Regions. */
public interface RegionService
{
    /**
     * Gets a Region.
     *
     * @param regionId
     *            The id of the Region to retrieve.
     * @return Region object.
     */
    Region getRegion(Long regionId);

    /**
     * Creates a Region.
     *
     * @param newRegion
     *            The Region to create.
     * @throws ServiceException
     *             when no record is found.
     */
    void create(Region newRegion) throws ServiceException;

    /**
     * Updates a Region.
     *
     * @param region
     *            The Region to update.
     * @throws ServiceException
     *             when no record is found.
     */
    void update(Region region) throws ServiceException;

}
