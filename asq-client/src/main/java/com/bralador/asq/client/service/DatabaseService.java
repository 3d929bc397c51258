/*
 * Passes database property writes and sequence calls unchanged to a JdbcDatabaseDao taken from
 * ApplicationContext at construction. It neither logs nor catches anything, so any DAO failure
 * reaches the caller exactly as thrown.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.database.dao.jdbc.JdbcDatabaseDao;

/**
 * Service class to write database properties and manage sequences
 */
public class DatabaseService {

    private final JdbcDatabaseDao databaseDao;

    public DatabaseService() {
        this.databaseDao = ApplicationContext.getBean(JdbcDatabaseDao.class);
    }

    public void setDatabaseProperty(String key, String value) {
        this.databaseDao.setDatabaseProperty(key, value);
    }

    public Long nextSequenceId(String seq) {
        return this.databaseDao.nextSequenceId(seq);
    }

    public void recreateSequence(String seq, long initialValue) {
        this.databaseDao.recreateSequence(seq, initialValue);
    }
}
