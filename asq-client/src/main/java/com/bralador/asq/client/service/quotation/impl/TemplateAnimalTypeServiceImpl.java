/*
 * Spring service bean for TemplateAnimalType records. It sends each call to TemplateAnimalTypeDao,
 * and DatabaseDao is used only when rebuilding the id sequence. The three single-record methods
 * wrap DAO failures using ExceptionFactory. The two list overloads and the two delete overloads
 * are plain one-line delegations with no error handling.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAnimalTypeDao;
import com.bralador.asq.database.entities.TemplateAnimalType;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateAnimalTypeService")
@DependsOn("templateAnimalTypeDao")
public class TemplateAnimalTypeServiceImpl implements TemplateAnimalTypeService {

	@Autowired
	private TemplateAnimalTypeDao templateAnimalTypeDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateAnimalType record) throws ServiceException {

		try {
			// The id or other Long from insert is returned to the caller. On failure,
			// ExceptionFactory gets the record for context.
			return templateAnimalTypeDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateAnimalType record) throws ServiceException {

		try {
			templateAnimalTypeDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateAnimalType> getTemplateAnimalTypes() {
		return templateAnimalTypeDao.getAllRecords();
	}

	@Override
	public List<TemplateAnimalType> getTemplateAnimalTypes(Long templateId) {
		return templateAnimalTypeDao.getAllRecords(templateId);
	}

	@Override
	public TemplateAnimalType getTemplateAnimalType(Long id) throws ServiceException {

		try {
			return templateAnimalTypeDao.findById(id);
		} catch (Exception exception) {
			// Only the id is handed to ExceptionFactory here, since there is no record yet.
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateAnimalTypes() {
		templateAnimalTypeDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateAnimalTypes(Long templateId) {
		// Calls the deleteAllRecords overload with the template id. The no-argument version above
		// calls it without one.
		templateAnimalTypeDao.deleteAllRecords(templateId);
	}

	@Override
	public void adjustSequence() {

		// Both arguments are built before the call: the enum supplies the sequence name, and the
		// DAO supplies the value read by findNextValidId.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_ANIMAL_TYPES.getSequenceName(),
				templateAnimalTypeDao.findNextValidId());
	}
}
