package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SubsystemModelLink;

/** Business Service for SubsystemModelLinks. */
public interface SubsystemModelLinkService
{
    /**
     * Creates a subsystem group key model link.
     *
     * @param newSubsystemModelLink
     *            The SubsystemModelLink to create.
     * @throws ServiceException
     *             when an error occurred.
     */
    void create(SubsystemModelLink newSubsystemModelLink) throws ServiceException;

    /**
     * Deletes all the group key model links.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void deleteAll() throws ServiceException;

}
