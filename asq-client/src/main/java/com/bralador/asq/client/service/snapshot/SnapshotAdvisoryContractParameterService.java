/*
 * Typed snapshot service for SnapshotAdvisoryContractParameter records. It declares no no-argument
 * read of all records. Its only addition to the generic contract is a lookup by an id and a
 * snapshotId.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;

import java.util.List;

public interface SnapshotAdvisoryContractParameterService
		extends EntitySnapshotService<SnapshotAdvisoryContractParameter>, EntityWithSequenceService {

	List<SnapshotAdvisoryContractParameter> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException;
}
