/*
 * Service for labour-time records keyed by quotation and maintenance visit type; it delegates each
 * call to MaintenanceVisitTypeLabourTimeDao and logs most calls at debug level. Create, update,
 * lookup and listing by quotation let DAO exceptions pass through unchanged. The two delete
 * methods wrap failures via ExceptionFactory, passing only the cause. Records can be removed all
 * at once or for one customer.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.MaintenanceVisitTypeLabourTimeDao;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * This Class is a Service implementation for MaintenanceVisitTypeLabourTime
 * entities.
 * 
 */
@Service("maintenanceVisitTypeLabourTimeService")
@DependsOn("maintenanceVisitTypeLabourTimeDao")
public class MaintenanceVisitTypeLabourTimeServiceImpl implements MaintenanceVisitTypeLabourTimeService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MaintenanceVisitTypeLabourTimeServiceImpl.class);

	@Autowired
	private MaintenanceVisitTypeLabourTimeDao maintenanceVisitTypeLabourTimeDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * create(com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime)
	 */
	@Override
	public void create(MaintenanceVisitTypeLabourTime maintenanceVisitTypeLabourTime) {

		// Only the method name is logged, not the record contents.
		LOGGER.debug("insert()");

		// Persist
		maintenanceVisitTypeLabourTimeDao.insert(maintenanceVisitTypeLabourTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * update(com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime)
	 */
	@Override
	public void update(MaintenanceVisitTypeLabourTime maintenanceVisitTypeLabourTime) {

		LOGGER.debug("update()");

		// Update
		maintenanceVisitTypeLabourTimeDao.update(maintenanceVisitTypeLabourTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * findById(java.lang.Long, java.lang.Long)
	 */
	@Override
	public MaintenanceVisitTypeLabourTime findById(Long quotationId, Long visitTypeId) {

		LOGGER.debug("findById({}, {})", quotationId, visitTypeId);

		// Both ids together form the lookup key; the DAO's result is returned unchanged.
		return maintenanceVisitTypeLabourTimeDao.findById(quotationId, visitTypeId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * getAllByQuotation(com.bralador.asq.database.entities.Quotation)
	 */
	@Override
	public List<MaintenanceVisitTypeLabourTime> getAllByQuotation(Quotation quotation) {
		// The quotation must not be null, because its id is read here; only that id reaches the
		// DAO.
		return maintenanceVisitTypeLabourTimeDao.getAllByQuotation(quotation.getId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * deleteAllRecords()
	 */
	@Override
	public void deleteAllRecords() throws ServiceException {

		LOGGER.debug("deleteAllRecords()");

		try {
			// Removes labour-time records for every quotation, not just one; a failure becomes a
			// service exception carrying only the cause.
			maintenanceVisitTypeLabourTimeDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService#
	 * deleteMaintenanceVisitTypeLabourTimes(java.lang.Long)
	 */
	@Override
	public void deleteMaintenanceVisitTypeLabourTimes(Long customerId) throws ServiceException {

		LOGGER.debug("deleteMaintenanceVisitTypeLabourTimes({})", customerId);

		try {
			// Deletes the records the DAO links to this customer; the customer id is logged but
			// not passed to the factory on failure.
			maintenanceVisitTypeLabourTimeDao.deleteByCustomer(customerId);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}
}
