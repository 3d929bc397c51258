/*
 * Declares a read of all CustomerMigration records; it extends no other DAO contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.CustomerMigration;

import java.util.List;

public interface CustomerMigrationDao {
    public List<CustomerMigration> getAll();
}
