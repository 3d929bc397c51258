/*
 * Spring service for VmsSupportContractType records that logs each call at debug level and
 * delegates to VmsSupportContractTypeDao. Create, update and lookup by id wrap any DAO exception
 * in a ServiceException built together with the argument. The list of all records is returned
 * straight from the DAO without wrapping.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.VmsSupportContractTypeDao;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("vmsSupportContractTypeService")
@DependsOn("vmsSupportContractTypeDao")
public class VmsSupportContractTypeServiceImpl implements VmsSupportContractTypeService
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VmsSupportContractTypeServiceImpl.class);

	@Autowired
	private VmsSupportContractTypeDao vmsSupportContractTypeDao;

	@Override
	public void create(VmsSupportContractType record) throws ServiceException
	{
		LOGGER.debug("create({})", record);
		try
		{
			this.vmsSupportContractTypeDao.insert(record);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public boolean update(VmsSupportContractType record) throws ServiceException
	{
		LOGGER.debug("update({})", record);
		// Starts at 0 so that the result is false unless the DAO reports a changed row.
		int updatedRecordCount = 0;
		try
		{
			updatedRecordCount = this.vmsSupportContractTypeDao.update(record);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.createServiceException(e, record);
		}
		// True only when exactly one row was updated: a count of 0, meaning no matching record, or
		// a count of 2 both give false.
		return (updatedRecordCount == 1);
	}

	@Override
	public VmsSupportContractType getVmsSupportContractType(Long id) throws ServiceException
	{
		LOGGER.debug("getVmsSupportContractType({})", id);
		// Whatever the DAO returns, including null, is passed back unchanged.
		VmsSupportContractType record = null;
		try
		{
			record = this.vmsSupportContractTypeDao.findById(id);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.createServiceException(e, id);
		}
		return record;
	}

	@Override
	public List<VmsSupportContractType> getVmsSupportContractTypes()
	{
		return this.vmsSupportContractTypeDao.getAllRecords();
	}

}
