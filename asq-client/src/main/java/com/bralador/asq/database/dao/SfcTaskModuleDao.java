/*
 * Binds the generic DAO contract to SfcTaskModule with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SfcTaskModule;

public interface SfcTaskModuleDao extends GenericDao<SfcTaskModule> {

}
