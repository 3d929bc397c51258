package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SubsystemSubsystem;

/** Business Service for SubsystemSubsystems. */
public interface SubsystemSubsystemService
{
    /**
     * Creates a SubsystemSubsystem.
     *
     * @param newSubsystemSubsystem
     *            The SubsystemSubsystem to create.
     * @throws ServiceException
     *             when no record is found.
     */
    void create(SubsystemSubsystem newSubsystemSubsystem) throws ServiceException;

    /**
     * Deletes all the subsystem subsystems.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void deleteAll() throws ServiceException;
}
