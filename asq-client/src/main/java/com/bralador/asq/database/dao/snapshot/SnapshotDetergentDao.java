/*
 * Declares data access for snapshot detergents. It adds to the inherited contracts a findByDataPk
 * list lookup keyed on id, snapshot, asset, detergent item and detergent product.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;

import java.util.List;

public interface SnapshotDetergentDao extends SnapshotGenericDao<SnapshotDetergent>, EntityWithSequenceDao<SnapshotDetergent> {

    List<SnapshotDetergent> findByDataPk(Long id, Long snapshotId, Long assetId, Long detergentItemId, Long detergentProductId);
}
