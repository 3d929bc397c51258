/*
 * Exposes snapshot visit task records through a Spring service bean that delegates to
 * SnapshotVisitTaskDao, and to DatabaseDao for the task id sequence. Create and all four read
 * methods wrap any DAO exception into a ServiceException through ExceptionFactory, while the two
 * deletes let DAO exceptions escape unchanged. Lookups can go by snapshot data id, by a ten-part
 * key, or by data id combined with a snapshot visit id. The only state is the injected DAOs, and
 * @DependsOn makes Spring create snapshotVisitTaskDao before this bean.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotVisitTaskService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotVisitTaskDao;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotVisitTaskService")
@DependsOn("snapshotVisitTaskDao")
public class SnapshotVisitTaskServiceImpl implements SnapshotVisitTaskService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotVisitTaskServiceImpl.class);

   @Autowired
   private SnapshotVisitTaskDao snapshotVisitTaskDao;
   
   @Autowired
   private DatabaseDao databaseDao;

   /**
    * Adjust task id's sequence.
    */
   @Override
   public void adjustSequence() {
       // Recreates the SNAPSHOT_VISIT_TASK sequence with the same fixed value 1000000000 as the
       // other snapshot services.
       databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_VISIT_TASK.getSequenceName(), 1000000000L);
   }

    @Override
    public Long create(SnapshotVisitTask record) throws ServiceException {
        LOGGER.debug( "calling SnapshotVisitTask create({})", record);
        try {
            // If the insert throws, the record is passed with the cause so the ServiceException
            // carries the rejected input.
            return snapshotVisitTaskDao.insert(record);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }
    
    @Override
    public void deleteAllRecords() {
    	// DAO exceptions are not caught, so the caller sees the original exception.
    	snapshotVisitTaskDao.deleteAllRecords();
    }

    @Override
    public void deleteByCustomer(Long customerId) {
    	LOGGER.debug("calling SnapshotVisitTask deleteByCustomer(customerId: {})", customerId);
    	// Forwards the customer id unchanged. DAO exceptions here are likewise not converted to
    	// ServiceException.
    	this.snapshotVisitTaskDao.deleteByCustomer(customerId);
    }

    @Override
    public List<SnapshotVisitTask> getSnapshotData(Long id) throws ServiceException {
        LOGGER.debug( "calling SnapshotVisitTask getSnapshotData(id: {})", id);
        try {
            // Only the id goes to the exception factory on failure.
            return snapshotVisitTaskDao.findByDataId(id);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
	public List<SnapshotVisitTask> getSnapshotData() throws ServiceException {
    	LOGGER.debug( "calling SnapshotVisitTask getSnapshotData()");
        try {
            // Returns every visit task record with no filter. The exception factory receives just
            // the cause.
            return snapshotVisitTaskDao.getAllRecords();
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
	}

	@Override
    public List<SnapshotVisitTask> getSnapshotDataByPk(Long snapshotId, Long visitId, Long componentId, Long taskId, 
    		Long partId, Long partCurrencyId, Long groupId, Long subsystemId, 
    		Long recommendedFrequencyUnitId, Long agreedFrequencyUnitId) throws ServiceException {
        LOGGER.debug( "calling SnapshotVisitTask getSnapshotDataByPk(snapshotId: {}, visitId: {}, "
        		+ "componentId: {}, taskId: {}, partId: {}, partCurrencyId: {}, groupId: {}, subsystemId: {}, "
        		+ "recommendedFrequencyUnitId: {}, agreedFrequencyUnitId: {}, installationId: {})",
        		snapshotId, visitId, componentId, taskId, partId, partCurrencyId, groupId, subsystemId,
    	        recommendedFrequencyUnitId, agreedFrequencyUnitId);
        
        try { 
            // All ten key values are passed through in declaration order. On failure none of them
            // reaches the exception factory, so they are recorded only in the debug log above.
            return snapshotVisitTaskDao.findByDataPk(snapshotId, visitId, componentId, taskId, 
            		partId, partCurrencyId, groupId, subsystemId, recommendedFrequencyUnitId, agreedFrequencyUnitId);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public List<SnapshotVisitTask> getSnapshotDataByVisitId(Long id, Long snapshotVisitId) throws ServiceException {
    	LOGGER.debug( "calling SnapshotVisitTask getSnapshotDataByVisitId(id: {}, snapshotVisitId: {})", id, snapshotVisitId);
        try {
            // Filters by both the data id and the snapshot visit id. On failure only the data id
            // is forwarded to the exception factory, not snapshotVisitId.
            return snapshotVisitTaskDao.findByDataIdAndVisitId(id, snapshotVisitId);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }
}
