/*
 * Serves snapshot maintenance visit records as a Spring bean that delegates storage work to
 * SnapshotMaintenanceVisitDao and sequence recreation to DatabaseDao. The insert and lookups
 * convert DAO exceptions into ServiceException through ExceptionFactory, and the deletes do not.
 * It also resolves a VisitType by id through a VisitTypeService that each call constructs itself.
 * That method reports lookup failure by returning null rather than by throwing.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.quotation.VisitTypeService;
import com.bralador.asq.client.service.snapshot.SnapshotMaintenanceVisitService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotMaintenanceVisitDao;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotMaintenanceVisitService")
@DependsOn("snapshotMaintenanceVisitDao")
public class SnapshotMaintenanceVisitServiceImpl implements SnapshotMaintenanceVisitService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotMaintenanceVisitServiceImpl.class);

    /**
     * Injected DAO for all maintenance visit record operations.
     */
    @Autowired
    private SnapshotMaintenanceVisitDao snapshotMaintenanceVisitDao;

    @Autowired
    private DatabaseDao databaseDao;


    @Override
    public void adjustSequence() {
        // Recreates the SNAPSHOT_MAINTENANCE_VISIT sequence with the shared fixed value
        // 1000000000L.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_MAINTENANCE_VISIT.getSequenceName(),1000000000L);
    }

    @Override
    public Long create(SnapshotMaintenanceVisit record) throws ServiceException{
        LOGGER.debug("calling SnapshotMaintenanceVisit create({})", record);
        try {
            // Returns the Long from the DAO insert; the record is passed to ExceptionFactory if it
            // throws.
            return snapshotMaintenanceVisitDao.insert(record);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public void deleteAllRecords() {
    	// DAO exceptions propagate without translation.
    	snapshotMaintenanceVisitDao.deleteAllRecords();
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        LOGGER.debug("calling SnapshotMaintenanceVisit deleteByCustomer(customerId: {})", customerId);
        // customerId goes to the DAO as given.
        snapshotMaintenanceVisitDao.deleteByCustomer(customerId);
    }

    @Override
    public List<SnapshotMaintenanceVisit> getSnapshotData(Long id) throws ServiceException{
        LOGGER.debug("calling SnapshotPart getSnapshotData(id: {})", id);
        try {
            // The id serves as both query value and exception context.
            return snapshotMaintenanceVisitDao.findByDataId(id);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotMaintenanceVisit> getSnapshotData() throws ServiceException {
        LOGGER.debug("calling SnapshotPart getSnapshotData()");
        try {
            // All maintenance visit records are returned as a List.
            return snapshotMaintenanceVisitDao.getAllRecords();
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
    
    @Override
    public List<SnapshotMaintenanceVisit> getSnapshotDataByPk(Long snapshotId, Long visitId, Long visitTypeId, Integer subsystemId, Integer assetOrdnum) throws ServiceException {
        // Five values exceed SLF4J's two-argument overloads, so they travel in an Object array.
        LOGGER.debug("calling SnapshotPart getSnapshotDataByPk(snapshotId: {}, visitId: {}, visitTypeId: {}, subsystemId: {}, assetOrdnum: {})", 
        		new Object[]{snapshotId, visitId, visitTypeId, subsystemId, assetOrdnum});
        try {
            // The lookup combines snapshot, visit, visit type, subsystem and asset ordnum, with
            // the last two typed as Integer.
            return snapshotMaintenanceVisitDao.findByDataPk(snapshotId, visitId, visitTypeId, subsystemId, assetOrdnum);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
    
    /**
     * Unlike the other methods, this one declares no checked exception and signals failure with a
     * null return, so callers must check for null.
     */
    @Override
    public VisitType getVisitType(Long id){
       	VisitTypeService service;
       	try {
       		// A new VisitTypeService is constructed on every call with its no-argument constructor
       		// instead of being injected by Spring.
       		service = new VisitTypeService();
       	return service.getVisitType(id);   
       	}catch( ServiceException ex) {
           	// The id is logged first, then the exception message with its stack trace, before null
           	// is returned.
           	LOGGER.error("Exception while fetching visitType with id {}", id);
        	LOGGER.error(ex.getMessage(), ex);
        	return null;
       	}
    }
    
}
