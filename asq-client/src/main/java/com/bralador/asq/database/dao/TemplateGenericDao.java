package com.bralador.asq.database.dao;

/**
 * Base for template DAOs. Both deletes take no argument, so neither is limited to one template.
 */
public interface TemplateGenericDao<T> extends GenericDao<T> {

    /**
     * Delete all sql records.
     */
    void deleteAllRecords();

    /**
     * Delete all country template records.
     */
    void deleteCountryTemplates();

}
