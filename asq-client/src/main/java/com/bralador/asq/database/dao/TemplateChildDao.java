package com.bralador.asq.database.dao;

import java.util.List;

/**
 * Adds per-template overloads. The no-argument deleteAllRecords from TemplateGenericDao is not
 * limited to one template, so pass the template pk when only one is meant.
 */
public interface TemplateChildDao<T> extends TemplateGenericDao<T> {

    /**
     * Get all sql records for given template pk.
     *
     * @param templatePk the template pk.
     * @return the list of sql records, empty list otherwise.
     */
    List<T> getAllRecords(Long templatePk);

    /**
     * Delete all sql records for given template pk.
     *
     * @param templatePk the template pk.
     */
    void deleteAllRecords(Long templatePk);
}
