/*
 * Declares access to ComponentCompatibilityKey records through the inherited GenericDao operations
 * alone.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ComponentCompatibilityKey;

public interface ComponentCompatibilityKeyDao extends GenericDao<ComponentCompatibilityKey> {
}
