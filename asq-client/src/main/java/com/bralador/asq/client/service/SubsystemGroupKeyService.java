package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SubsystemGroupKey;

/** Business Service for Subsystem groups keys. */
public interface SubsystemGroupKeyService
{
    /**
     * Creates a SubsystemGroupKey.
     *
     * @param newSubsystemGroupKey
     *            The SubsystemGroupKey to create.
     * @throws ServiceException
     *             when no record is found.
     */
    void create(SubsystemGroupKey newSubsystemGroupKey) throws ServiceException;

    /**
     * Updates a SubsystemGroupKey.
     *
     * @param subsystemGroupKey
     *            The subsystemGroupKey to update.
     * @throws ServiceException
     *             when no record is found.
     */
    void update(SubsystemGroupKey subsystemGroupKey) throws ServiceException;

    /**
     * Gets a SubsystemGroupKey.
     *
     * @param subsystemGroupKeyId
     *            The id of the SubsystemGroupKey to retrieve.
     * @return SubsystemGroupKey object.
     */
    SubsystemGroupKey getSubsystemGroupKey(Long subsystemGroupKeyId) throws ServiceException;

}
