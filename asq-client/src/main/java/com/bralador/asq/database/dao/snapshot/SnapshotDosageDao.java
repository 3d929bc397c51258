/*
 * Declares data access for SnapshotDosage rows. It adds a list lookup by id and snapshot id to the
 * inherited snapshot and sequence contracts.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;

import java.util.List;

public interface SnapshotDosageDao extends SnapshotGenericDao<SnapshotDosage>, EntityWithSequenceDao<SnapshotDosage> {

    List<SnapshotDosage> findByDataPk(Long id, Long snapshotId);
}
