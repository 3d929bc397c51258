/*
 * Declares data access for snapshot visit tasks and offers two list lookups. One matches a data id
 * together with a visit id. The other, findByDataPk, takes ten key values running from id and
 * snapshot down to visit task item sequence.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;

import java.util.List;

public interface SnapshotVisitTaskDao extends SnapshotGenericDao<SnapshotVisitTask>, EntityWithSequenceDao<SnapshotVisitTask> {

    List<SnapshotVisitTask> findByDataIdAndVisitId(Long id, Long visitId);

    List<SnapshotVisitTask> findByDataPk(Long id, Long snapshotId, Long assetId, Long partId, Long visitId, Long taskId, Long visitTaskId, Long visitTaskGroupId, Long visitTaskItem, Long visitTaskItemSequence);


}
