package com.bralador.asq.client.service.site;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.util.List;

/**
 * Service that contains methods for storing created customers in database and
 * for retrieving information about created customers.
 */
public interface CustomerService extends EntityWithSequenceService {

    /***
     * Deletes all records from the table.
     *
     * @throws ServiceException
     *             if error occurs.
     */
    void deleteAllRecords() throws ServiceException;

    /***
     * Deletes customers of user with given identifier.
     *
     * @param userId
     *            user identifier which customers need to be deleted.
     * @throws ServiceException
     *             if error occurs.
     */
    void deleteCustomers(Long userId) throws ServiceException;

    /**
     * Creates a new record.
     *
     * @param record
     *            new record to add into table.
     * @throws ServiceException
     *             if error occurs.
     */
    void create(Customer record) throws ServiceException;

    /***
     * Returns customer's short info (no contacts or farms) identified by the
     * given identifier.
     *
     * @param id
     *            the customer identifier.
     * @return customer with identifier {@code id} or {@code null} if customer
     *         not found.
     * @throws ServiceException
     *             if error occurs.
     */
    Customer getCustomer(Long id) throws ServiceException;

    /***
     * Returns customer's full info (contacts and farms included) identified by
     * the given identifier.
     *
     * @param id
     *            the customer identifier.
     * @return customer with identifier {@code id} or {@code null} if customer
     *         not found.
     * @throws ServiceException
     *             if error occurs.
     */
    Customer getFullCustomer(Long id) throws ServiceException;

    /**
     * Updates the record.
     *
     * @param record
     *            record to update.
     * @throws ServiceException
     *             if error occurs.
     */
    void update(Customer record) throws ServiceException;

    /**
     * Updates the transfer identifier of the record.
     *
     * @param transferId
     *            the new transfer identifier.
     * @param id
     *            record identifier which get transfer identifier.
     * @throws ServiceException
     *             if error occurs.
     */
    void updateTransferId(Long transferId, Long id) throws ServiceException;

    /**
     * Returns customer's short info (no contacts or farms) identified by the
     * given transfer identifier.
     * 
     * @param transferId
     *            the customer transfer identifier.
     * @return customer with the given transfer identifier or {@code null} if
     *         customer not found.
     * @throws ServiceException
     *             if error occurs.
     */
    Customer getByTransferId(Long transferId) throws ServiceException;

    /***
     * Returns list of customers records with the given transfer identifier.
     * 
     * @param transferId
     *            the customer transfer identifier.
     * @return list of customers.
     * @throws ServiceException
     *             if error occurs.
     */
    List<Customer> getAllByTransferId(Long transferId) throws ServiceException;

    /**
     * Transfers customer ownership to the given user.
     *
     * @param customer
     *            customer that should be transferred.
     * @param newOwner
     *            new customer owner.
     * @throws ServiceException
     *             if error occurs.
     */
    void changeOwner(Customer customer, TeamUser newOwner) throws ServiceException;
}
