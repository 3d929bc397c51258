package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.District;

/**
 * getDistrict declares no ServiceException while create and update do, so callers of the lookup
 * have no checked failure to handle.
 */
public interface DistrictService {

    /**
     * Gets a district by the given id.
     *
     * @param id id of the district
     * @return the read district
     */
    District getDistrict(Long id);


    /**
     * Creates a district record in the database.
     *
     * @param district the district
     * @throws ServiceException
     */
    void create(District district) throws ServiceException;


    /**
     * Updates a district in the database.
     *
     * @param district the district
     * @throws ServiceException
     */
    void update(District district) throws ServiceException;
}
