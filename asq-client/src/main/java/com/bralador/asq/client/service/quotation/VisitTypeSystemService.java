/*
 * Declares how visit type system records are created, updated and looked up; a lookup is keyed by
 * visit type and parlor code ids, and an overload also takes a quotation id.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.VisitTypeSystem;

public interface VisitTypeSystemService {
	void create(VisitTypeSystem record) throws ServiceException;

	void update(VisitTypeSystem record) throws ServiceException;

	VisitTypeSystem getVisitTypeSystem(Long visitTypeId, Long parlorCodeId) throws ServiceException;
	VisitTypeSystem getVisitTypeSystem(Long quotationId, Long visitTypeId, Long parlorCodeId) throws ServiceException;
}
