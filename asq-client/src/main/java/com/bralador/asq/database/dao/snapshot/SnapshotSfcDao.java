/*
 * Declares data access for SnapshotSfc rows. It adds to the inherited contracts a list lookup
 * keyed on id, snapshot id, VMS instance id and master index.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;

import java.util.List;

public interface SnapshotSfcDao extends SnapshotGenericDao<SnapshotSfc>, EntityWithSequenceDao<SnapshotSfc> {

    List<SnapshotSfc> findByDataPk(Long id, Long snapshotId, Long vmsInstanceId, Integer masterIndex);


}
