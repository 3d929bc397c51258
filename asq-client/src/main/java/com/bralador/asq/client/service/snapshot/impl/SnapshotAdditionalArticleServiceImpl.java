/*
 * Spring-managed implementation that forwards each SnapshotAdditionalArticle operation to
 * SnapshotAdditionalArticleDao and sequence maintenance to DatabaseDao. Every read and create logs
 * the call at debug level and makes one DAO call. Any Exception from that call is converted into a
 * ServiceException through ExceptionFactory. The two delete methods call the DAO without that
 * conversion. No state is held beyond the two injected DAOs.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotAdditionalArticleService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAdditionalArticleDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotAdditionalArticleService")
@DependsOn(value={"snapshotAdditionalArticleDao"})
public class SnapshotAdditionalArticleServiceImpl implements SnapshotAdditionalArticleService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotAdditionalArticleServiceImpl.class);
	
	@Autowired
	private SnapshotAdditionalArticleDao snapshotAdditionalArticleDao;
	
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Recreates the sequence named by SequenceEnum.SNAPSHOT_ADDITIONAL_ARTICLE, always passing
		// the fixed value 1000000000L.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_ADDITIONAL_ARTICLE.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotAdditionalArticle record) throws ServiceException {
		LOGGER.debug("calling SnapshotAdditionalArticle create({})", record);
        // Returns whatever Long the DAO insert yields. Any Exception, checked or not, is rethrown
        // as a ServiceException built from that exception and the record.
        try {
            return snapshotAdditionalArticleDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
	}

	@Override
	public void deleteAllRecords() {
		// There is no try/catch here, so a DAO failure leaves this method as an unchecked
		// exception rather than a ServiceException. deleteByCustomer below behaves the same way.
		snapshotAdditionalArticleDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long custId) {
		LOGGER.debug("calling SnapshotAdditionalArticle deleteByCustomer(customerId: {})", custId);
		snapshotAdditionalArticleDao.deleteByCustomer(custId);
	}

	@Override
	public List<SnapshotAdditionalArticle> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotAdditionalArticle getSnapshotData(id: {})", id);
		// On failure the requested id is handed to ExceptionFactory together with the cause.
		try {
			return snapshotAdditionalArticleDao.findByDataId(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}
	
	@Override
	public List<SnapshotAdditionalArticle> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotAdditionalArticle getSnapshotData()");
		try {
			return snapshotAdditionalArticleDao.getAllRecords();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public List<SnapshotAdditionalArticle> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException {
		LOGGER.debug("calling SnapshotAdditionalArticle getSnapshotDataByPk(id: {}, snapshotId: {})", id, snapshotId);
		// Unlike the single-id read, the failure is wrapped without the key values. Only the debug
		// line above records which id and snapshotId were requested.
		try {
			return snapshotAdditionalArticleDao.findByDataPk(id, snapshotId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
