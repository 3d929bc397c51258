package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Template;

import java.util.List;

public interface TemplateService extends EntityWithSequenceService {

	Long create(Template record) throws ServiceException;

	void update(Template record) throws ServiceException;
	
	/**
	 * Deletes by template id and, unlike the list methods, declares ServiceException.
	 */
	void delete(Long templateId) throws ServiceException;

	/**
	 * The three list methods declare no ServiceException, unlike the lookups by id or by name, so
	 * callers are not forced to handle failure.
	 */
	List<Template> getTemplates();

	/**
	 * Filters on the enabled flag; the overload above takes no flag.
	 */
	List<Template> getTemplates(boolean isEnabled);
        
        List<Template> getCountryTemplates();

	Template getTemplate(Long id) throws ServiceException;

	/**
	 * Two lookups by name and system id; the second also takes a country id.
	 */
	Template getTemplateByNameAndSystemId(String name, Long systemId) throws ServiceException;
	
	Template getTemplateByNameAndSystemId(String name, Long systemId, Long countryId) throws ServiceException;

	/**
	 * Resets quotation with given id to its initial state before initializing it with a template.
	 * @param quotationId
	 * @throws ServiceException
	 */
	void clearTemplateData(Long quotationId) throws ServiceException;

	/**
	 * Copy current quotation entries to template tables so that this new entries can be re-inserted into
	 * a new quotation when using the new template created from here.
	 * @param templateId
	 * @param model
	 * @throws ServiceException
	 */
	void insertTemplateDataFromQuotation(Long templateId, QuotationModel model) throws ServiceException;

	/**
	 * Fill quotation with data from given template.
	 * @param templateId
	 * @param quotation
	 * @throws ServiceException
	 */
	void fillQuotationWithTemplateData(Long templateId, Quotation quotation) throws ServiceException;

	/**
	 * Returns list of templates that are related to given system name.
	 * @param systemName the name of the selected system
	 * @throws ServiceException
	 */
	List<Template> getTemplatesForSystem(String systemName) throws ServiceException;

}
