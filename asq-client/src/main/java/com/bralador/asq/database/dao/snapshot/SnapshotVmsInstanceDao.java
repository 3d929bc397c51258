/*
 * Declares data access for snapshot VMS instances. It adds to the inherited contracts a list
 * lookup by VMS instance id and snapshot id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;

import java.util.List;

public interface SnapshotVmsInstanceDao extends SnapshotGenericDao<SnapshotVmsInstance>, EntityWithSequenceDao<SnapshotVmsInstance> {


    List<SnapshotVmsInstance> findByDataPk(Long vmsInstanceId, Integer snapshotId);
}
