/*
 * Service for group consumable type records that forwards each call to GroupConsumableTypeDao. It
 * inserts records, looks them up by id, by group, or by group and consumable type, and deletes a
 * group's records. Only create and the single-id lookup wrap DAO exceptions through
 * ExceptionFactory; the other methods let them propagate unchanged.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.GroupConsumableTypeDao;
import com.bralador.asq.database.entities.GroupConsumableType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("groupConsumableTypeService")
@DependsOn("groupConsumableTypeDao")
public class GroupConsumableTypeServiceImpl implements GroupConsumableTypeService {

	@Autowired
	private GroupConsumableTypeDao groupConsumableTypeDao;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.GroupConsumableTypeService#create(com.bralador
	 * .asq.database.entities.GroupConsumableType)
	 */
	@Override
	public Long create(GroupConsumableType record) throws ServiceException {
		try {
			// Returns the Long produced by the DAO insert straight to the caller.
			return groupConsumableTypeDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.GroupConsumableTypeService#
	 * getGroupConsumableTypes()
	 */
	@Override
	public List<GroupConsumableType> getGroupConsumableTypes() {
		// Returns the records of all groups, in the order the DAO lists them.
		return groupConsumableTypeDao.getAllRecords();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.GroupConsumableTypeService#
	 * getGroupConsumableTypes(java.lang.Long)
	 */
	@Override
	public List<GroupConsumableType> getGroupConsumableTypes(Long groupId) {
		// Limits the DAO listing to the given group.
		return groupConsumableTypeDao.getAllRecords(groupId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.GroupConsumableTypeService#
	 * getGroupConsumableType(java.lang.Long)
	 */
	@Override
	public GroupConsumableType getGroupConsumableType(Long id) throws ServiceException {
		try {
			return groupConsumableTypeDao.findById(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.GroupConsumableTypeService#
	 * getGroupConsumableType(java.lang.Long, java.lang.Long)
	 */
	@Override
	public GroupConsumableType getGroupConsumableType(Long groupId, Long consumableTypeId) throws ServiceException {
		// Declares ServiceException but wraps nothing: any exception from the DAO reaches the
		// caller as thrown.
		return groupConsumableTypeDao.getRecordForGroupAndConsumableType(groupId, consumableTypeId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.GroupConsumableTypeService#
	 * deleteGroupConsumableTypes(java.lang.Long)
	 */
	@Override
	public void deleteGroupConsumableTypes(Long groupId) {
		// Removes every record of the given group through the DAO, without wrapping failures.
		groupConsumableTypeDao.deleteAllRecords(groupId);
	}
}
