/*
 * Generic DAO for UserSupplier adding lookup and deletion by user id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.UserSupplier;

import java.util.List;

public interface UserSupplierDao extends GenericDao<UserSupplier> {

    /**
     * The user id here is an Integer, not the Long used for keys elsewhere.
     */
    List<UserSupplier> findByUserId(Integer userId);

    void deleteByUserId(Integer userId);

}
