package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.MilkingSupportContractType;

import java.util.List;

/**
 * Handles all operations related to {@link MilkingSupportContractType} entities
 */
public interface MilkingSupportContractTypeService {

    /**
     * Persists a new {@link MilkingSupportContractType} in the persistent storage.
     *
     * @param milkingSupportContractType - {@link MilkingSupportContractType}
     * @throws ServiceException
     */
    void create(MilkingSupportContractType milkingSupportContractType) throws ServiceException;

    /**
     * Updates the details of {@link MilkingSupportContractType} entity identified by milking support contract type id.
     *
     * @param milkingSupportContractType - {@link MilkingSupportContractType}
     * @return
     * @throws ServiceException
     */
    boolean update(MilkingSupportContractType milkingSupportContractType) throws ServiceException;

    /**
     * Finds the milking support contract type identified by milking support contract type id.
     *
     * @param milkingSupportContractTypeId
     * @return an instance of {@link MilkingSupportContractType} if found, or else null
     * @throws ServiceException
     */
    MilkingSupportContractType getMilkingSupportContractType(Long milkingSupportContractTypeId) throws ServiceException;

    /**
     * Finds all available instances of {@link MilkingSupportContractType}.
     *
     * @return the list of {@link MilkingSupportContractType}
     */
    List<MilkingSupportContractType> getMilkingSupportContractTypes();

    /**
     * Finds the milking support contract type defined as default.
     *
     * @return an instance of {@link MilkingSupportContractType} if found, or else null
     */
    MilkingSupportContractType getDefaultMilkingSupportContractType();
}
