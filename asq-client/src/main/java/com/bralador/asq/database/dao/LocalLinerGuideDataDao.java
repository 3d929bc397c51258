/*
 * Data access for LocalLinerGuideData records, with listing and deletion by an Integer parameter
 * type and deletion of every record.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.LocalLinerGuideData;

import java.util.List;

public interface LocalLinerGuideDataDao extends GenericDao<LocalLinerGuideData> {

    List<LocalLinerGuideData> findByParameterType(Integer type);

    void deleteByParameterType(Integer type);

    void deleteAllRecords();
}
