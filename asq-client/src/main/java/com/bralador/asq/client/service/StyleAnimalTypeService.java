package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.StyleAnimalType;

import java.util.List;

/** Business Service for StylesAnimalTypes. */
public interface StyleAnimalTypeService
{
    /**
     * Creates a StyleAnimalType record.
     *
     * @param record
     *            The data of the new record.
     * @throws ServiceException
     *             when no record is found.
     */
    void create(StyleAnimalType record) throws ServiceException;

    /**
     * Gets the list of StylesAnimalTypes.
     *
     * @return List<StyleAnimalType>.
     */
    List<StyleAnimalType> getStylesAnimalTypes();

    /** Deletes all the stored records in the database. */
    void deleteStylesAnimalTypes();
}
