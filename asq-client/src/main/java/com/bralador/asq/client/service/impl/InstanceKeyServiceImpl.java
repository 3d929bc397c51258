/*
 * Manages instance keys, each mapping a string key to an entity instance id. Create, update and
 * lookup by id go through InstanceKeyDao and wrap failures via ExceptionFactory. The key-based
 * queries instead read the key map of the InstanceKeyMapFactoryBean held by the ApplicationCache
 * singleton and never touch the DAO. The cache bean is fetched again on each call, so the map it
 * holds at that moment is used.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.InstanceKeyMapFactoryBean;
import com.bralador.asq.database.dao.InstanceKeyDao;
import com.bralador.asq.database.entities.InstanceKey;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of service interface to manage InstanceKey
 */
@Service("instanceKeyService")
@DependsOn("instanceKeyDao")
public class InstanceKeyServiceImpl implements InstanceKeyService {
	
	/**
	 * Logs under the InstanceKeyService interface name rather than under this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(InstanceKeyService.class);

	@Autowired
	private InstanceKeyDao instanceKeyDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.InstanceKeyService#create(com.bralador.asq.
	 * database.entities.InstanceKey)
	 */
	@Override
	public void create(InstanceKey record) throws ServiceException {
		// Logs the record at debug level before the insert, so it appears even when the insert
		// fails.
		LOGGER.debug("create({})", record);
		try {
			instanceKeyDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.InstanceKeyService#update(com.bralador.asq.
	 * database.entities.InstanceKey)
	 */
	@Override
	public void update(InstanceKey record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			instanceKeyDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.InstanceKeyService#getInstanceKey(java.
	 * lang.Long)
	 */
	@Override
	public InstanceKey getInstanceKey(Long id) throws ServiceException {
		try {
			return instanceKeyDao.findById(id);
		} catch (Exception e) {
			// Unlike create and update, only the cause is passed to the factory, not the id.
			throw ExceptionFactory.createServiceException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.InstanceKeyService#
	 * isInstanceKeyFound(java.lang.String, java.lang.Long)
	 */
	@Override
	public boolean isInstanceKeyFound(String instanceKey, Long id) {
		InstanceKeyMapFactoryBean instanceKeyMapFactoryBean = ApplicationCache
				.getInstance().getCacheBean(InstanceKeyMapFactoryBean.class);
		Map<String, InstanceKey> keyMap = instanceKeyMapFactoryBean.getInstanceKeyMap();
		// A key missing from the map gives null here and leads to false.
		InstanceKey key = keyMap.get(instanceKey);
		if (key != null) {
			// True only if the stored instance id equals id; a null id gives false, since
			// Long.equals(null) is false.
			return key.getEntityInstanceId().equals(id);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.InstanceKeyService#getInstanceId(java.lang.
	 * String)
	 */
	@Override
	public Long getInstanceId(String instanceKey) {
		InstanceKeyMapFactoryBean instanceKeyMapFactoryBean = ApplicationCache
				.getInstance().getCacheBean(InstanceKeyMapFactoryBean.class);
		Map<String, InstanceKey> keyMap = instanceKeyMapFactoryBean.getInstanceKeyMap();
		InstanceKey key = keyMap.get(instanceKey);
		if (key != null) {
			return key.getEntityInstanceId();
		}
		// A missing key yields null rather than an exception.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.InstanceKeyService#getSystemInstanceName(java.
	 * lang.Long)
	 */
	@Override
	public String getSystemInstanceName(Long systemId) {
		InstanceKeyMapFactoryBean instanceKeyMapFactoryBean = ApplicationCache
				.getInstance().getCacheBean(InstanceKeyMapFactoryBean.class);
		Map<String, InstanceKey> keyMap = instanceKeyMapFactoryBean.getInstanceKeyMap();
		// Tests three fixed system keys in order and returns the first whose instance id equals
		// systemId; e.g. if "System Feeding" maps to 7 and "System Milking" does not, systemId 7
		// yields "System Feeding".
		InstanceKey key = keyMap.get("System Milking");
		if (key != null && key.getEntityInstanceId().equals(systemId)) {
			return "System Milking";
		}
		key = keyMap.get("System Feeding");
		if (key != null && key.getEntityInstanceId().equals(systemId)) {
			return "System Feeding";
		}
		key = keyMap.get("System Cooling");
		if (key != null && key.getEntityInstanceId().equals(systemId)) {
			return "System Cooling";
		}
		// Reached when none of the three keys is present with an instance id equal to systemId.
		return null;
	}
}
