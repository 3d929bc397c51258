/*
 * Spring service over DiscountInterestDao that reads discount/interest records, either all of them
 * or those of one quotation, and that deletes them all or by customer and inserts new ones. Each
 * call wraps any DAO exception in a ServiceException through ExceptionFactory. The DependsOn
 * annotation makes Spring initialise the DAO bean first.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.DiscountService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DiscountInterestDao;
import com.bralador.asq.database.entities.DiscountInterest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("discountService")
@DependsOn("discountInterestDao")
public class DiscountServiceImpl implements DiscountService {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(DiscountServiceImpl.class);

    @Autowired
    private DiscountInterestDao discountInterestDao;

    @Override
    public List<DiscountInterest> getQuotationDiscountsInterests() throws ServiceException {
        try {

            return discountInterestDao.getAllRecords();
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public List<DiscountInterest> getQuotationDiscountsInterests(Long quotationId) throws ServiceException {
        try {

            return discountInterestDao.getDiscounts(quotationId);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {

            discountInterestDao.deleteAllRecords();
        }
        catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteQuotationDiscountsInterests(Long customerId) throws ServiceException {
        LOGGER.debug("deleteQuotationDiscountsInterests({})", customerId);
        try {

            discountInterestDao.deleteByCustomer(customerId);
        }
        catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(DiscountInterest record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {

            discountInterestDao.insert(record);
        }
        catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

}
