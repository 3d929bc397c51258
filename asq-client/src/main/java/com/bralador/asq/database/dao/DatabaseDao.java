/*
 * Declares database-level operations: setting a named property, and reading, advancing or
 * recreating a named sequence from a new base value.
 */
package com.bralador.asq.database.dao;

public interface DatabaseDao {
    void setDatabaseProperty(String name, String value);

    public Long nextSequenceId(String name);
    public Long currentSequenceId(String name);
    public void recreateSequence(String name, long newSequenceBase);
}
