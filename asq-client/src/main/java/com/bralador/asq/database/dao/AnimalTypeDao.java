/*
 * Declares access to AnimalType records using only the operations inherited from GenericDao.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.AnimalType;

public interface AnimalTypeDao extends GenericDao<AnimalType> {
}
