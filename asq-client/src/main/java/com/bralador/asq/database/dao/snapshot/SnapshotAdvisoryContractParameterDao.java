/*
 * Declares data access for advisory contract parameters of a snapshot. Besides the inherited
 * snapshot and sequence contracts, findByDataPk lists the rows matching both a row id and a
 * snapshot id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;

import java.util.List;

public interface SnapshotAdvisoryContractParameterDao extends SnapshotGenericDao<SnapshotAdvisoryContractParameter>, EntityWithSequenceDao<SnapshotAdvisoryContractParameter> {

    List<SnapshotAdvisoryContractParameter> findByDataPk(Long id, Long snapshotId);
}
