package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.InstanceKey;

/**
 * Instance keys are matched as strings. isInstanceKeyFound checks a key against one system id,
 * getInstanceId maps a key to its numeric id, and getSystemInstanceName reads a name by system id.
 * Only create, update and getInstanceKey declare ServiceException.
 */
public interface InstanceKeyService {

    /**
     * Creates a system record in the database.
     *
     * @param record the system to create
     * @throws ServiceException
     */
    void create(InstanceKey record) throws ServiceException;

    /**
     * Updates a system in the database.
     *
     * @param record the system to update
     * @throws ServiceException
     */
    void update(InstanceKey record) throws ServiceException;

    /**
     * Gets a system with the given id.
     *
     * @param id id of the instance key
     * @return the system found
     */
    InstanceKey getInstanceKey(Long id) throws ServiceException;

    /**
     * Checks if the instance key is found for the given system id.
     *
     * @param instanceKey
     * @param systemId
     * @return true if instance key is found for the given system id, otherwise false.
     */
    boolean isInstanceKeyFound(String instanceKey, Long systemId);

    /**
     * Gets the instance identifier for a given instance key.
     *
     * @param instanceKey the instance key
     * @return the instance identifier
     */
    Long getInstanceId(String instanceKey);

    /**
     * Gets the name of the system with the given id.
     *
     * @param systemId the system id
     * @return the system name
     */
    String getSystemInstanceName(Long systemId);
}
