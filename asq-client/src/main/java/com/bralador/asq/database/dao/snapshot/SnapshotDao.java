/*
 * Declares data access for snapshots themselves. findById is narrowed to return a single Snapshot.
 * Further methods list snapshots by data id and an amendment flag or by key, collect snapshot keys
 * for a list of quotations, and set a transfer id on one snapshot.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.Snapshot;

import java.util.List;

public interface SnapshotDao extends SnapshotGenericDao<Snapshot>, EntityWithSequenceDao<Snapshot> {

    @Override
    Snapshot findById(Long id);

    List<Snapshot> findByDataIdByAmendmentCount(Long id, boolean amendmentCount);

    List<Long> getQuotationSnapshotPks(List<Long> quotationIds);


    List<Snapshot> findByDataPk(Long id);

    void updateTransferId(Long snapshotId, Long transferMasterId);
}
