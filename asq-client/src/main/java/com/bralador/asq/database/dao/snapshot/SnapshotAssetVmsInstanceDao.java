/*
 * Declares data access for SnapshotAssetVmsInstance rows. On top of the inherited contracts,
 * findByDataPk looks rows up by id, snapshot id, asset id and VMS instance id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;

import java.util.List;

public interface SnapshotAssetVmsInstanceDao extends SnapshotGenericDao<SnapshotAssetVmsInstance>, EntityWithSequenceDao<SnapshotAssetVmsInstance> {

    List<SnapshotAssetVmsInstance> findByDataPk(Long id, Long snapshotId, Integer assetId, Integer vmsInstanceId);
}
