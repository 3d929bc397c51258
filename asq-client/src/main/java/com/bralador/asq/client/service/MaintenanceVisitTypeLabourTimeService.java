package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

/**
 * Records are keyed by the pair of visit type id and quotation id, since findById takes both.
 * create and update declare no checked exception, while both deletes declare ServiceException.
 * deleteAllRecords clears the entries of every quotation, while
 * deleteMaintenanceVisitTypeLabourTimes limits removal to one quotation id.
 */
public interface MaintenanceVisitTypeLabourTimeService {

    /**
     * Creates a maintenance visit type and labour time record in the database.
     *
     * @param record the maintenance visit type labour time
     */
    void create(MaintenanceVisitTypeLabourTime record);

    /***
     * Updates a maintenance visit type labour time record in the database.
     *
     * @param record the maintenance visit type labour time
     */
    void update(MaintenanceVisitTypeLabourTime record);

    /**
     * Gets a maintenance visit type labour time record.
     *
     * @param visitTypeId the visit type id
     * @param quotationId the quotation id
     * @return the maintenance visit type labour time record
     */
    MaintenanceVisitTypeLabourTime findById(Long visitTypeId, Long quotationId);

    /**
     * Gets all the maintenance visit type labour time for the given quotation.
     *
     * @param quotation the quotation
     * @return the list of maintenance visit type labour time
     */
    List<MaintenanceVisitTypeLabourTime> getAllByQuotation(Quotation quotation);

    /**
     * Delete all maintenance visit type and labour times
     *
     * @throws ServiceException
     */
    void deleteAllRecords() throws ServiceException;

    /**
     * Delete all the maintenance visit type labour times for the given quotation.
     * @param quotationId quotation id
     * @throws ServiceException
     */
    void deleteMaintenanceVisitTypeLabourTimes(Long quotationId) throws ServiceException;

}
