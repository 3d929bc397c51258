/*
 * Contract for dosages tied to a quotation: list or delete them by quotation id, create one, or
 * delete every record regardless of quotation. It also takes on the EntityWithSequenceService
 * contract.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Dosage;

import java.util.List;

public interface DosageService extends EntityWithSequenceService {
    List<Dosage> getDosages(final Long quotationId) throws ServiceException;

    void deleteAllRecords() throws ServiceException;

    void deleteDosages(final Long quotationId) throws ServiceException;

    void create(final Dosage record) throws ServiceException;
}
