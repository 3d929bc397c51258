package com.bralador.asq.client.service.site;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.TeamUser;

import java.util.List;

/**
 * Service that contains methods for retrieving information about sites from DB.
 */
public interface SiteService {

    /**
     * Returns list of customer records which are related to the active user.
     *
     * @return site items.
     */
    List<Customer> getMyCustomers();

    /**
     * Returns list of sites in a structured format, for import/export purposes.
     *
     * @param setLastExportDate
     *            whether the export date should be updated.
     * @return site items.
     */
    List<Customer> getMyActiveCustomers(final boolean setLastExportDate);

    /**
     * Returns number of customer records which are related to the active user
     * and have necessary data for the success export.
     *
     * @param validationRequired
     *            whether duplicate items should be checked.
     *
     * @return number of customers with data for the success export.
     */
    int getValidatedCustomerCount(final boolean validationRequired);

    /**
     * Returns list of customer records which are related to the team members of
     * current active user.
     *
     * @return site items.
     */
    List<Customer> getTeamCustomers();

    /**
     * Returns list of customer records which are related to the team member.
     *
     * @param teamUser
     *            The team user
     * @param filter
     *            the search filter
     * @return site items or empty list if no customers were found.
     */
    List<Customer> getTeamCustomers(final TeamUser teamUser, final String filter);

    /**
     * Creates new customer.
     * 
     * @param initializeFarms
     *            whether customer should be initialized with default farm.
     *
     * @return newly created customer.
     */
    Customer createCustomer(boolean initializeFarms);

    /**
     * Creates new customer.
     *
     * @return newly created customer.
     */
    Customer createCustomer();

    /**
     * Creates and returns new farm for the given customer.
     *
     * @param customer
     *            the customer for which should be created farm.
     * @return newly created farm.
     */
    Farm createFarm(Customer customer);

    /**
     * Creates and returns new barn for the given farm.
     *
     * @param farm
     *            the farm for which should be created barn.
     * @return newly created barn.
     */
    Barn createBarn(Farm farm);

    /**
     * Adds new customer or updates existing one.
     *
     * @param customer
     *            the customer.
     * @throws ServiceException
     *             if error occurs.
     */
    void insertOrUpdateCustomer(Customer customer) throws ServiceException;

    /**
     * Retrieves a list of farms associated with the given customer.
     *
     * @param customer
     *            the customer for which farms should be retrieved.
     * @return associated farms.
     */
    List<Farm> getFarms(Customer customer);

    /**
     * Adds the new farm.
     *
     * @param farm
     *            farm which need to be added.
     * @throws ServiceException
     *             if error occurs.
     */
    void addNewFarm(final Farm farm) throws ServiceException;

    /**
     * Updates the farm.
     *
     * @param farm
     *            the farm which need to be updated.
     * @throws ServiceException
     *             if error occurs.
     */
    void updateFarm(final Farm farm) throws ServiceException;

    /**
     * Retrieves a list of barns associated with the given farm.
     *
     * @param farm
     *            the farm for which barns should be retrieved.
     * @return associated barns.
     */
    List<Barn> getBarns(Farm farm);

    /**
     * Adds the new barn.
     *
     * @param barn
     *            barn which need to be added.
     * @throws ServiceException
     *             if error occurs.
     */
    void addNewBarn(Barn barn) throws ServiceException;

    /**
     * Updates the barn.
     *
     * @param barn
     *            the barn which need to be updated.
     * @throws ServiceException
     *             if error occurs.
     */
    void updateBarn(final Barn barn) throws ServiceException;

    /**
     * Removes customer and all it's farms and barns from DB.
     * 
     * @param customer
     *            the customer which need to be removed.
     */
    void removeCustomer(Customer customer);

    /**
     * Removes farm and it's barns from DB.
     * 
     * @param farm
     *            the farm which need to be removed.
     * @throws ServiceException
     *             if error occurs.
     */
    void removeFarm(Farm farm) throws ServiceException;

    /**
     * Removes barn from DB.
     * 
     * @param barn
     *            the barn which need to be removed.
     * @throws ServiceException
     *             if error occurs.
     */
    void removeBarn(Barn barn) throws ServiceException;

    /**
     * Returns all farms pks which are related to the given customer (including
     * defaultFarm).
     *
     * @param customer
     *            the customer.
     * @return list of farm primary key values or empty list if customer has no
     *         farms.
     */
    List<Long> getCustomerFarmPks(Customer customer);

    /**
     * Returns all barns pks which are related to the farms of given customer.
     *
     * @param customer
     *            the customer.
     * @return list of barn primary key values or empty list if customer has no
     *         barns.
     */
    List<Long> getCustomerBarnPks(Customer customer);

    /**
     * Saves the imported customer to a database.
     *
     * @param customer
     *            the imported customer with all children.
     */
    void saveImportedCustomer(Customer customer);

    /**
     * Saves the imported farm and default barn to a database.
     *
     * @param newFarm
     *            the imported farm with all children.
     */
    void saveImportedFarm(Farm newFarm);

    /**
     * Saves the imported barn to a database.
     *
     * @param barn
     *            the imported barn with all children.
     */
    void saveImportedBarn(Barn barn);

    /***
     * Returns the number of available quotations for specified customer (which
     * are not participated in any open orders).
     *
     * @param customer
     *            the customer.
     *
     * @return number of available quotations.
     */
    int getValidQuotationsCount(Customer customer);
}
