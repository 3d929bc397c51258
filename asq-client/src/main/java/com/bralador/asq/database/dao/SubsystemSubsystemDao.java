/*
 * Generic DAO for SubsystemSubsystem adding a method that deletes all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SubsystemSubsystem;

public interface SubsystemSubsystemDao extends GenericDao<SubsystemSubsystem> {

    void deleteAllRecord();

}
