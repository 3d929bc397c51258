/*
 * Contract for part records. It covers create and update, lookup by id or by article, and lists of
 * all parts or of the predefined advisory, digital and labor type groups. Every method declares
 * ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Part;

import java.util.List;

public interface PartService {

	void create(Part part) throws ServiceException;

	void update(Part part) throws ServiceException;

	Part getPart(Long idPart) throws ServiceException;

	Part getPart(String article) throws ServiceException;

	Long getPartId(String article) throws ServiceException;

	List<Part> getPredefinedAdvisoryTechnicalServices() throws ServiceException;

	List<Part> getPredefinedAdvisoryContractServices() throws ServiceException;

	List<Part> getPredefinedDigitalServices() throws ServiceException;

	List<Part> getLaborTypes() throws ServiceException;

	List<Part> getParts() throws ServiceException;
}
