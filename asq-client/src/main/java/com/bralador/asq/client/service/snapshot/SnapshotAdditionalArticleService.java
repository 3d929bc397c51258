/*
 * Typed snapshot service for SnapshotAdditionalArticle records. It adds two reads to the generic
 * create, load-by-data-id and delete contract: one returns every record, and the other looks
 * records up by an id together with a snapshotId.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;

import java.util.List;

public interface SnapshotAdditionalArticleService extends EntitySnapshotService<SnapshotAdditionalArticle>, EntityWithSequenceService {

	List<SnapshotAdditionalArticle> getSnapshotData() throws ServiceException;
	
	List<SnapshotAdditionalArticle> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException;
}
