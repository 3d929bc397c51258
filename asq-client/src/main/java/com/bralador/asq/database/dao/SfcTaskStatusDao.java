/*
 * Binds the generic DAO contract to SfcTaskStatus with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SfcTaskStatus;

public interface SfcTaskStatusDao extends GenericDao<SfcTaskStatus> {

}
