/*
 * Generic DAO for SubsystemModelLink adding a method that deletes all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SubsystemModelLink;

public interface SubsystemModelLinkDao extends GenericDao<SubsystemModelLink> {

    void deleteAllRecords();

}
