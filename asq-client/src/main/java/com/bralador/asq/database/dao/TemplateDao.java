package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Template;

import java.util.List;

/**
 * getAllRecords(boolean) overloads the inherited no-argument form. The three-argument
 * findByNameAndSystemId also matches the parent country template pk, so a name and system pair
 * alone may not pick one local template. The unfiltered deleteAllRecords and
 * deleteCountryTemplates come from TemplateGenericDao.
 */
public interface TemplateDao extends TemplateGenericDao<Template>, EntityWithSequenceDao<Template> {

    /**
     * Get all local templates.
     *
     * @return list containing local templates.
     */
    List<Template> getAllRecords(boolean includeChild);

    /**
     * Get all country templates.
     *
     * @return list containing country templates.
     */
    List<Template> getCountryTemplates();

    /**
     * Delete a template.
     *
     * @param id the primary key of the template to be deleted.
     */
    void delete(Long id);

    /**
     * Find the template by name and system primary key.
     *
     * @param name      the template name.
     * @param systemPk  the system primary key.
     * @return the template having given name and system.
     */
    Template findByNameAndSystemId(String name, Long systemPk);

    /**
     * Find the template by name, system primary key, and parent template primary key.
     *
     * <p>The parent template is always a country template.</p>
     *
     * @param name             the template name.
     * @param systemPk         the system primary key.
     * @param countryTemplatePk the parent template primary key.
     * @return the template having given criteria.
     */
    Template findByNameAndSystemId(String name, Long systemPk, Long countryTemplatePk);

    /**
     * Find all templates for given system primary key.
     *
     * @param systemPk the system primary key.
     * @return the templates having given system primary key.
     */
    List<Template> getTemplatesBySystemId(Long systemPk);

}
