/*
 * Declares data access for snapshot groups. It adds a list lookup by id and snapshot id to the
 * inherited snapshot and sequence contracts.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;

import java.util.List;

public interface SnapshotGroupDao extends SnapshotGenericDao<SnapshotGroup>, EntityWithSequenceDao<SnapshotGroup> {

    List<SnapshotGroup> findByDataPk(Long id, Long snapshotId);
}
