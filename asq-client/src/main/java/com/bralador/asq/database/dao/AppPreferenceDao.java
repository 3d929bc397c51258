/*
 * Declares access to AppPreference records without extending GenericDao: list all, fetch by id,
 * update returning an int, and insert returning nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.AppPreference;

import java.util.List;

public interface AppPreferenceDao {
    List<AppPreference> getAppPreferences();

    AppPreference findById(Long id);

    int update(AppPreference preference);

    void insert(AppPreference preference);
}
