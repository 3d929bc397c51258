/*
 * Data access for MaintenanceVisitTypeLabourTime records, keyed by a model id and a maintenance
 * visit type id, with listing per quotation.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;

import java.util.List;

public interface MaintenanceVisitTypeLabourTimeDao extends BackupRestoreExtendedDao<MaintenanceVisitTypeLabourTime> {

    void update(MaintenanceVisitTypeLabourTime item);

    /**
     * Identifies a record by two Long ids rather than one, so the lookup needs both the model id
     * and the visit type id.
     */
    MaintenanceVisitTypeLabourTime findById(Long modelId, Long maintenanceVisitTypeId);

    List<MaintenanceVisitTypeLabourTime> getAllByQuotation(Long quotationId);
}
