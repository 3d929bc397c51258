package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.util.List;

/** Business Service for Support Contract Types. */
public interface VmsSupportContractTypeService
{
    /**
     * Creates a Support Contract Type record.
     *
     * @param record
     *            The data of the record to be created.
     * @throws ServiceException
     *             depending on the error.
     */
    void create(VmsSupportContractType record) throws ServiceException;

    /**
     * Updates a Support Contract Type record.
     *
     * @param record
     *            The data of the record to be updated.
     * @return True when successful, false when not.
     * @throws ServiceException
     *             depending on the error.
     */
    boolean update(VmsSupportContractType record) throws ServiceException;

    /**
     * Gets the Support Contract Type object.
     *
     * @param recordId
     *            The id for the requested object.
     * @return VmsSupportContractType.
     * @throws ServiceException
     *             depending on the error.
     */
    VmsSupportContractType getVmsSupportContractType(Long recordId) throws ServiceException;

    /**
     * Gets the list of all Support Contract Types.
     *
     * @return List<VmsSupportContractType>.
     */
    List<VmsSupportContractType> getVmsSupportContractTypes();
}
