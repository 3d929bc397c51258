/*
 * Declares data access for snapshot maintenance visits. It adds to the inherited contracts a
 * findByDataPk lookup keyed on id, snapshot, asset, group and visit index.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;

import java.util.List;

public interface SnapshotMaintenanceVisitDao extends SnapshotGenericDao<SnapshotMaintenanceVisit>, EntityWithSequenceDao<SnapshotMaintenanceVisit> {

    List<SnapshotMaintenanceVisit> findByDataPk(Long id, Long snapshotId, Long assetId, Integer groupId, Integer visitIndex);
}
