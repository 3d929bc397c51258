/*
 * Mix-in contract for DAOs whose entities draw their next id as a primitive long from
 * findNextValidId.
 */
package com.bralador.asq.database.dao;

public interface EntityWithSequenceDao<T> {

    public long findNextValidId();
}
