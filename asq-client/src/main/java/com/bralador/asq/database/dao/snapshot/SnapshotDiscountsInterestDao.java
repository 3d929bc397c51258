/*
 * Declares data access for SnapshotDiscountsInterest rows. It adds to the inherited snapshot and
 * sequence contracts a list lookup by record id and snapshot id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;

import java.util.List;

public interface SnapshotDiscountsInterestDao extends SnapshotGenericDao<SnapshotDiscountsInterest>, EntityWithSequenceDao<SnapshotDiscountsInterest> {

    List<SnapshotDiscountsInterest> findByDataPk(Long id, Integer snapshotId);
}
