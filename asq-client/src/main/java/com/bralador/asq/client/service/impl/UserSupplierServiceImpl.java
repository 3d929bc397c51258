/*
 * Spring service that passes UserSupplier records to and from UserSupplierDao and turns them into
 * UI wrapper objects. Insert and update wrap any DAO exception in a ServiceException, while the
 * finder and delete methods let exceptions propagate unchanged.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.UserSupplierDao;
import com.bralador.asq.database.entities.UserSupplier;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The Class UserSupplierServiceImpl.
 */
@Service("userSupplierService")
@DependsOn("userSupplierDao")
public class UserSupplierServiceImpl implements UserSupplierService
{

	@Autowired
	private UserSupplierDao userSupplierDao;

	@Override
	public Long insert(UserSupplier userSupplier) throws ServiceException
	{
		try
		{
			return this.userSupplierDao.insert(userSupplier);
		}
		catch (Exception exception)
		{
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public void update(UserSupplier userSupplier) throws ServiceException
	{
		try
		{
			this.userSupplierDao.update(userSupplier);
		}
		catch (Exception exception)
		{
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public UserSupplier findById(Integer id)
	{
		// The Integer id is widened to long for the DAO; a null id throws NullPointerException on
		// unboxing.
		return this.userSupplierDao.findById(id.longValue());
	}

	@Override
	public List<UserSupplier> findByUserId(Integer userId)
	{
		return this.userSupplierDao.findByUserId(userId);
	}

	@Override
	public void deleteByUserId(Integer userId)
	{
		this.userSupplierDao.deleteByUserId(userId);
	}

	@Override
	public List<UserSupplierWrapper> getWrapperList(Integer userId)
	{
		List<UserSupplierWrapper> list = new ArrayList<>();
		// Goes through this class's own findByUserId, so the DAO is queried once and each
		// UserSupplier becomes one UserSupplierWrapper in the same order; no suppliers gives an
		// empty list.
		for (UserSupplier item : this.findByUserId(userId))
		{
			list.add(new UserSupplierWrapper(item));
		}
		return list;
	}

}
