/*
 * Spring service that forwards custom notification operations to CustomNotificationDao, logging
 * each call at debug level. Create, update and delete turn any exception into a ServiceException
 * that holds the record. Reads, deleteAllRecords and setInactive let DAO exceptions propagate
 * unchanged. adjustSequence rebuilds the notification id sequence through DatabaseDao, starting
 * from the next id the DAO reports as valid.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CustomNotificationDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("customNotificationService")
@DependsOn({ "customNotificationDao" })
public class CustomNotificationServiceImpl implements CustomNotificationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomNotificationServiceImpl.class);

	@Autowired
	private DatabaseDao databaseDao;

	@Autowired
	private CustomNotificationDao customNotificationDao;

	@Override
	public void adjustSequence() {
		// The DAO supplies the restart value, so the rebuilt sequence follows the ids already
		// stored.
		databaseDao.recreateSequence(SequenceEnum.CUSTOM_NOTIFICATIONS.getSequenceName(), customNotificationDao.findNextValidId());
	}

	@Override
	public Long create(CustomNotification record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			// Returns the id the DAO gives the new row; failures are wrapped together with the
			// record.
			return customNotificationDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(CustomNotification record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			customNotificationDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void delete(CustomNotification record) throws ServiceException {
		LOGGER.debug("delete({})", record);
		try {
			customNotificationDao.delete(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public CustomNotification getByCustomNotificationId(Long CustomNotificationId) {
		LOGGER.debug("getByCustomNotificationId({})", CustomNotificationId);
		return customNotificationDao.getByCustomNotificationId(CustomNotificationId);
	}

	@Override
	public List<CustomNotification> getAllRecords() {
		LOGGER.debug("getAllRecords()");
		return customNotificationDao.getAllRecords();
	}

	@Override
	public List<CustomNotification> getAllActiveRecords() {
		LOGGER.debug("getAllActiveRecords()");
		// Active status is judged against a timestamp taken at call time, so two calls can return
		// different sets as time passes even if no row has changed.
		return customNotificationDao.getAllActiveRecords(new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void deleteAllRecords() {
		LOGGER.debug("getAllRecords()");
		// Removes every notification through the DAO but leaves the id sequence alone;
		// adjustSequence is a separate call.
		customNotificationDao.deleteAll();
	}

	@Override
	public void setInactive(CustomNotification record) {
		LOGGER.debug("setInactive()");
		// Passes the whole record to the DAO, which decides how it is marked inactive; unlike
		// update, failures here are not wrapped.
		customNotificationDao.setInactive(record);
	}
}
