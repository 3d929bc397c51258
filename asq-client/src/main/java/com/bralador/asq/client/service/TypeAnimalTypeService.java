package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TypeAnimalType;

import java.util.List;

/** Business Service for TypesAnimalTypes. */
public interface TypeAnimalTypeService
{
    /**
     * Creates a TypeAnimalType record.
     *
     * @param record
     *            The data of the new record.
     * @throws ServiceException
     *             when no record is found.
     */
    void create(TypeAnimalType record) throws ServiceException;

    /**
     * Gets the list of TypesAnimalTypes.
     *
     * @return List<TypeAnimalType>.
     */
    List<TypeAnimalType> getTypesAnimalTypes();

    /** Deletes all the stored records in the database. */
    void deleteTypesAnimalTypes();
}
