/*
 * Contract for part-to-part links: store one link, or list or remove all links under a parent id.
 * Every method declares ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.PartPart;

import java.util.List;

public interface PartPartService {

	void create(PartPart record) throws ServiceException;

	List<PartPart> getChildren(Long parentId) throws ServiceException;

	void deleteChildren(Long parentId) throws ServiceException;
}
