/*
 * Spring service for EntityType records backed by EntityTypeDao. It handles inserts, updates, and
 * lookups by id, by type name or by a list of type names. All methods except getEntityType surface
 * DAO failures as a ServiceException. getEntityTypeIdsForPrice builds on the list lookup to return
 * the ids of a fixed pair of type names.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.EntityTypeDao;
import com.bralador.asq.database.entities.EntityType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("entityTypeService")
@DependsOn({ "entityTypeDao" })
public class EntityTypeServiceImpl implements EntityTypeService {

	@Autowired
	private EntityTypeDao entityTypeDao;

	@Override
	public void create(EntityType entityType) throws ServiceException {
		try {
			entityTypeDao.insert(entityType);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, entityType);
		}
	}

	@Override
	public void update(EntityType entityType) throws ServiceException {
		try {
			entityTypeDao.update(entityType);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, entityType);
		}
	}

	@Override
	public EntityType getEntityType(Long entityTypeId) {
		return entityTypeDao.findById(entityTypeId);
	}

	@Override
	public EntityType getEntityTypeByType(String type) throws ServiceException {
		try {
			return entityTypeDao.findByType(type);
		} catch (Exception e) {
			// Wrapped without an entity, since only the type name was given.
			throw ExceptionFactory.createServiceException(e);
		}
	}
	
	@Override
	public List<EntityType> getEntityTypesByTypes(List<String> types) throws ServiceException {
		try {
			return entityTypeDao.findByTypes(types);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public List<Long> getEntityTypeIdsForPrice()  throws ServiceException{
		// The type names that count for pricing are fixed here; adding another one means editing
		// this list.
		List<String> entityTypeNamesForPrice = Arrays.asList("Consumable", "Part");
		// Ids come back in the order in which the DAO returns the types, and a DAO failure arrives
		// as the ServiceException thrown by getEntityTypesByTypes.
		return getEntityTypesByTypes(entityTypeNamesForPrice).stream().map(EntityType::getId).collect(Collectors.toList());
	}

}
