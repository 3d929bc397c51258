/*
 * Generic DAO for ReleaseEntity that redeclares getAllRecords and adds a latest-entry lookup and a
 * full deletion.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ReleaseEntity;

import java.util.List;

public interface ReleaseDao extends GenericDao<ReleaseEntity> {

    @Override
    List<ReleaseEntity> getAllRecords();

    ReleaseEntity getLatest();

    void deleteAllRecords();
}
