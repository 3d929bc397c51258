/*
 * Data access for Part records, with id or entity lookup by an item string and lists, taking no
 * arguments, of predefined service and labour Part sets.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Part;

import java.util.List;

public interface PartDao extends GenericDao<Part> {

    /**
     * getPartId returns only the Long id for an item string, while getPart below returns the whole
     * Part for the same string.
     */
    public Long getPartId(String itemString);

    public Part getPart(String itemString);

    public List<Part> getPredefinedAdvisoryTechnicalServices();

    public List<Part> getPredefinedAdvisoryContractServices();

    public List<Part> getPredefinedDigitalServices();

    public List<Part> getLaborTypes();

	
}
