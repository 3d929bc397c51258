/*
 * Declares data access for additional articles stored with a snapshot. It adds to the inherited
 * snapshot and sequence contracts a list lookup that matches both a row id and a snapshot id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;

import java.util.List;

public interface SnapshotAdditionalArticleDao extends SnapshotGenericDao<SnapshotAdditionalArticle>, EntityWithSequenceDao<SnapshotAdditionalArticle> {

    List<SnapshotAdditionalArticle> findByDataPk(Long id, Long snapshotId);
}
