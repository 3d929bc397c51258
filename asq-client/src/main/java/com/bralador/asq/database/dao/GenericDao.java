/*
 * Shared base contract with a Long-returning insert, an int-returning update, full listing, and
 * lookup by a Long id.
 */
package com.bralador.asq.database.dao;

import java.util.List;

public interface GenericDao<T> {

    public Long insert(T item);

    public int update(T item);

    public List<T> getAllRecords();

    public T findById(Long id);

}
