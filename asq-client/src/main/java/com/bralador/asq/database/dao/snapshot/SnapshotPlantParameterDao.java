/*
 * Declares data access for snapshot plant parameters. It adds to the inherited snapshot and
 * sequence contracts a findByDataPk lookup that takes only an id.
 */
package com.bralador.asq.database.dao.snapshot;

import com.bralador.asq.database.dao.EntityWithSequenceDao;
import com.bralador.asq.database.dao.SnapshotGenericDao;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;

import java.util.List;

public interface SnapshotPlantParameterDao extends SnapshotGenericDao<SnapshotPlantParameter>, EntityWithSequenceDao<SnapshotPlantParameter> {

    List<SnapshotPlantParameter> findByDataPk(Long id);
}
