/*
 * Declares data access for snapshot assets. It extends the inherited snapshot and sequence
 * contracts with findByDataPk, a list lookup keyed on id, snapshot, quotation, site, active flag
 * and sequence.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;

import java.util.List;

public interface SnapshotAssetDao extends SnapshotGenericDao<SnapshotAsset>, EntityWithSequenceDao<SnapshotAsset> {

    List<SnapshotAsset> findByDataPk(Long id, Integer snapshotId, Long quotationId, Long siteId, Boolean active, Integer sequence);
}
