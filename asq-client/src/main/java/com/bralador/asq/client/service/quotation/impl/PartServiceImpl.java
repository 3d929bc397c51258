/*
 * Gives the client one entry point for reading and writing Part records, with each method logging
 * its argument at debug level and then making exactly one PartDao call. No caching or shared state
 * exists beyond the injected DAO, so each call goes straight to the database layer. Every method
 * wraps any exception as a ServiceException through ExceptionFactory, and the methods that take a
 * part, id or article also pass that value to the factory, except getPartId. The
 * predefined-service lists and the labor-type list are separate DAO queries that all return Part
 * lists, told apart only by which DAO method is called.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.PartDao;
import com.bralador.asq.database.entities.Part;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of part service.
 */
@Service("partService")
public class PartServiceImpl implements PartService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PartServiceImpl.class);

    /**
     * Injected by Spring; the only state the service holds.
     */
    @Autowired
    private PartDao partDao;

    /**
     * Create a new record.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(Part part) throws ServiceException {
        LOGGER.debug("create({})", part);

        try {
            partDao.insert(part);
        } catch (Exception e) {
            // The part being inserted travels with the cause, so the resulting ServiceException
            // can refer to it.
            throw ExceptionFactory.createServiceException(e, part);
        }

    }

    /**
     * Update a record.
     * 
     * @throws ServiceException
     */
    @Override
    public void update(Part part) throws ServiceException {
        LOGGER.debug("update({})", part);

        try {
            partDao.update(part);
        } catch (Exception e) {
            // Same wrapping as create, with the part handed to the factory on failure.
            throw ExceptionFactory.createServiceException(e, part);
        }

    }

    /**
     * Get part by identifier.
     * 
     * @throws ServiceException
     */
    @Override
    public Part getPart(Long idPart) throws ServiceException {
        LOGGER.debug("getPart({})", idPart);

        try {
            // The overload is chosen at compile time by argument type: a Long selects this id
            // lookup, and a String selects the article lookup below.
            return partDao.findById(idPart);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, idPart);
        }
    }

    /**
     * Get part by article.
     * 
     * @throws ServiceException
     */
    @Override
    public Part getPart(String article) throws ServiceException {
        LOGGER.debug("getPart({})", article);

        try {
            // Returns the whole Part matched by article, while getPartId below returns only its
            // id.
            return partDao.getPart(article);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, article);
        }
    }

    /**
     * Get part identifier by article.
     * 
     * @throws ServiceException
     */
    @Override
    public Long getPartId(String article) throws ServiceException {
        LOGGER.debug("getPartId({})", article);

        try {
            return partDao.getPartId(article);
        } catch (Exception e) {
            // Unlike the getPart overloads, the article is not passed to the factory, so only the
            // cause is available to it.
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Get the list of predefined technical services.
     * 
     * @throws ServiceException
     */
    @Override
    public List<Part> getPredefinedAdvisoryTechnicalServices() throws ServiceException {
        LOGGER.debug("getPredefinedAdvisoryTechnicalServices()");

        try {
            return partDao.getPredefinedAdvisoryTechnicalServices();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Get the list of predefined contract services.
     * 
     * @throws ServiceException
     */
    @Override
    public List<Part> getPredefinedAdvisoryContractServices() throws ServiceException {
        LOGGER.debug("getPredefinedAdvisoryContractServices()");

        try {
            return partDao.getPredefinedAdvisoryContractServices();
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
     * Get the list of predefined digital services.
     * 
     * @throws ServiceException
     */
    @Override
    public List<Part> getPredefinedDigitalServices() throws ServiceException {
        LOGGER.debug("getPredefinedDigitalServices()");

        try {
            return partDao.getPredefinedDigitalServices();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Get the list of labor types.
     * 
     * @throws ServiceException
     */
    @Override
    public List<Part> getLaborTypes() throws ServiceException {
        LOGGER.debug("getLaborTypes()");

        try {
            // Labor types come back as Part records, the same type as the predefined services.
            return partDao.getLaborTypes();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Get all parts.
     * 
     * @throws ServiceException
     */
    @Override
    public List<Part> getParts() throws ServiceException {
        LOGGER.debug("getParts()");

        try {
            // Returns every Part the DAO holds, with no filter or paging applied here.
            return partDao.getAllRecords();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

}
