/*
 * Typed snapshot service for SnapshotDosage records. It adds an unfiltered read and a lookup by an
 * id and a snapshotId, with the id passed first, to the generic contract.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;

import java.util.List;

public interface SnapshotDosageService extends EntitySnapshotService<SnapshotDosage>, EntityWithSequenceService {
	
	List<SnapshotDosage> getSnapshotData() throws ServiceException;
	
	List<SnapshotDosage> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException;
}
