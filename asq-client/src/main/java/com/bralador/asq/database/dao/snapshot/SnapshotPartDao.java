/*
 * Declares data access for snapshot parts. It adds a findByDataPk lookup whose seven keys run from
 * id and snapshot down through asset, group, visit index, task and item.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;

import java.util.List;

public interface SnapshotPartDao extends SnapshotGenericDao<SnapshotPart>, EntityWithSequenceDao<SnapshotPart> {

    List<SnapshotPart> findByDataPk(Long id, Long snapshotId, Long assetId, Long groupId, Integer visitIndex, Integer taskId, Integer itemId);

}
