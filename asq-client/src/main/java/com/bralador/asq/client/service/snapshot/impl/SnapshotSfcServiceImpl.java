/*
 * Exposes snapshot SFC records through a Spring service bean that forwards each call to
 * SnapshotSfcDao, with DatabaseDao used only to recreate the SFC id sequence. Create and the read
 * methods turn any DAO exception into a ServiceException via ExceptionFactory, while the two
 * delete methods let DAO exceptions propagate unchanged. The bean holds only its injected DAOs,
 * and @DependsOn makes Spring initialise snapshotSfcDao before this bean.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotSfcService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotSfcDao;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotSfcService")
@DependsOn("snapshotSfcDao")
public class SnapshotSfcServiceImpl implements SnapshotSfcService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotSfcServiceImpl.class);

    @Autowired
    private SnapshotSfcDao snapshotSfcDao;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Adjust sfc id's sequence.
     */
    @Override
    public void adjustSequence() {
        // Recreates the SNAPSHOT_SFC sequence with the same fixed value 1000000000 used by the
        // sibling snapshot services.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_SFC.getSequenceName(), 1000000000L);
    }

    @Override
    public Long create(SnapshotSfc record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            // On failure the record is given to the exception factory together with the cause.
            return snapshotSfcDao.insert(record);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void deleteAllRecords() {
        // No try block, so DAO exceptions surface as they are, not as ServiceException.
        snapshotSfcDao.deleteAllRecords();
    }

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotSfc deleteByCustomer(customerId: {})", customerId);
		this.snapshotSfcDao.deleteByCustomer(customerId);
	}

    @Override
    public List<SnapshotSfc> getSnapshotData(Long id) throws ServiceException {
        LOGGER.debug("calling SnapshotSfc getSnapshotData(id: {})", id);
        try {
            return snapshotSfcDao.findByDataId(id);
        }
        catch (Exception exception){
            // The id accompanies the cause so the error identifies the requested key.
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotSfc> getSnapshotData() throws ServiceException {
    	LOGGER.debug("calling SnapshotSfc getSnapshotData()");
    	
        try {
            return snapshotSfcDao.getAllRecords();
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public List<SnapshotSfc> getSnapshotDataByPk(Long snapshotId, Long sfcId, Long groupId, Integer assetOrdnum) throws ServiceException {
        LOGGER.debug("calling SnapshotSfc getSnapshotDataByPk(snapshotId: {}, sfcId: {}, groupId: {}, assetOrdnum: {})", snapshotId, sfcId, groupId, assetOrdnum);
        try {
            // The four key parts go to findByDataPk in the order they are declared. On failure no
            // key value reaches the exception factory, only the debug log.
            return snapshotSfcDao.findByDataPk(snapshotId, sfcId, groupId, assetOrdnum);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
