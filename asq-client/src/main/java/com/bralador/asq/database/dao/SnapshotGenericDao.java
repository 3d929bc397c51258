/*
 * Generic DAO contract extended with a lookup by data id, a deletion by customer key and a full
 * deletion.
 */
package com.bralador.asq.database.dao;

import java.util.List;

public interface SnapshotGenericDao<T> extends GenericDao<T> {

    List<T> findByDataId(Long dataId);

    void deleteByCustomer(Long customerPk);

    void deleteAllRecords();
}
