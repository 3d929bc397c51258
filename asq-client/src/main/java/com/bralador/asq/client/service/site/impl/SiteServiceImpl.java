/*
 * Coordinates the customer, farm and barn hierarchy for the client. It builds new in-memory
 * entities stamped with the active user and the current time, saves or updates them through the
 * matching DAO, and lists children of a parent entity. Removing a farm or barn is a soft delete:
 * its quotations are first moved up to the parent, then the entity is marked inactive and updated.
 * Writes that change data run in Spring transactions that roll back on ServiceException. The
 * saveImported methods instead write an address and then the entity row, and only log failures.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.BarnDao;
import com.bralador.asq.database.dao.CustomerDao;
import com.bralador.asq.database.dao.FarmDao;
import com.bralador.asq.database.dao.SiteCommonDao;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The implementation of SiteService interface
 */
@Service("siteService")
@DependsOn({"customerDao", "farmDao", "barnDao", "siteCommonDao"})
public class SiteServiceImpl implements SiteService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SiteServiceImpl.class);

    // Starting modification number given to every entity built by the create methods.
    private static final int DEFAULT_MODIFICATION_NUM = 0;


    @Autowired
    private CustomerDao customerDao;
    @Autowired
    private FarmDao farmDao;
    @Autowired
    private BarnDao barnDao;
    @Autowired
    private SiteCommonDao siteCommonDao;

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getMyCustomers()
     */
    @Override
    public List<Customer> getMyCustomers() {
        LOGGER.debug("getMyCustomers()");
        // The DAO must return a non-null list, because its size is logged on the next line.
        List<Customer> customers = customerDao.getMyCustomers();
        LOGGER.debug("Customer list of local user was obtained. {} customer(s) found", customers.size());
        return customers;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getMyActiveCustomers(boolean)
     */
    @Override
    public List<Customer> getMyActiveCustomers(boolean showActive) {
        LOGGER.debug("getMyActiveCustomers({})", showActive);
        // The flag is passed straight through; its filtering meaning is left to the DAO.
        return customerDao.getMyActiveCustomers(showActive);
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getTeamCustomers()
     */
    @Override
    public List<Customer> getTeamCustomers() {
        LOGGER.debug("getTeamCustomers()");
        List<Customer> customers = customerDao.getTeamCustomers();
        LOGGER.debug("Customer list of my team was obtained. {} customer(s) found", customers.size());
        return customers;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getTeamCustomers(com.bralador.asq.database.entities.TeamUser,
     *          java.lang.String)
     */
    @Override
    public List<Customer> getTeamCustomers(TeamUser teamUser, String filterCustomerName) {
        LOGGER.debug("getTeamCustomers({}, {})", teamUser, filterCustomerName);
        // The raw filter text is first turned into a key by StringUtils.getFilterCustomerNameKey,
        // and that key, not the original text, is what the DAO receives.
        List<Customer> customers = customerDao.getTeamCustomers(teamUser, StringUtils.getFilterCustomerNameKey(filterCustomerName));
        LOGGER.debug("Customer list of team user {} was obtained. {} customer(s) found",
                teamUser.getUsername(), customers.size());
        return customers;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#createCustomer()
     */
    @Override
    public Customer createCustomer() {
        // The no-argument form always produces a validated customer.
        return createCustomer(true);
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#createCustomer(boolean)
     */
    @Override
    public Customer createCustomer(boolean validated) {
        // The AddressService is fetched from the application context on each call rather than
        // injected, and supplies the empty address the new entity starts with.
        AddressService service = ApplicationContext.getBean(AddressService.class);
        // A single clock reading feeds both timestamps, so created and updated are identical on a
        // new entity; a reading of 1700000000000 would give the same Timestamp for both fields.
        long created = System.currentTimeMillis();
        Customer customer = new Customer(service.createEmptyAddress());
        customer.setCreated(new Timestamp(created));
        // An active user must be present in the session, otherwise getActiveUser().getUsername()
        // fails; that user is recorded as both creator and last updater.
        customer.setCreatedBy(UserSession.getInstance().getActiveUser().getUsername());
        customer.setUpdated(new Timestamp(created));
        customer.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());
        customer.setModificationNum(DEFAULT_MODIFICATION_NUM);
        // Only the flag is stored; nothing is persisted here, as the returned customer exists only
        // in memory until saved.
        customer.setValidated(validated);
        return customer;

    }

    @Override
    public Farm createFarm(Customer customer) {
        AddressService service = ApplicationContext.getBean(AddressService.class);
        long created = System.currentTimeMillis();
        // Builds the farm in memory only, tied to the given customer, with the same audit stamping
        // as createCustomer.
        Farm farm= new Farm(service.createEmptyAddress(), customer);
        farm.setCreated(new Timestamp(created));
        farm.setCreatedBy(UserSession.getInstance().getActiveUser().getUsername());
        farm.setUpdated(new Timestamp(created));
        farm.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());
        farm.setModificationNum(DEFAULT_MODIFICATION_NUM);
        return farm;
    }

    @Override
    public Barn createBarn(Farm farm) {
        AddressService service = ApplicationContext.getBean(AddressService.class);
        long created = System.currentTimeMillis();
        // Same pattern for a barn under the given farm; the entity is not saved here.
        Barn barn = new Barn(service.createEmptyAddress(), farm);
        barn.setCreated(new Timestamp(created));
        barn.setCreatedBy(UserSession.getInstance().getActiveUser().getUsername());
        barn.setUpdated(new Timestamp(created));
        barn.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());
        barn.setModificationNum(DEFAULT_MODIFICATION_NUM);
        return barn;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#insertOrUpdateCustomer(com.bralador.asq.database.entities.Customer)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void insertOrUpdateCustomer(Customer customer) throws ServiceException {
        // Runs in a transaction with a 1800 second timeout; because ServiceException is checked,
        // the rollbackFor setting is what makes Spring roll back when it is thrown. A null id
        // selects the insert branch and any other id the update branch.
        if (customer.getId() == null) {
            try {
                //Set the user information
                UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
                // The remote user from the session supplies the owner id, converted to a long by
                // NumericUtils.getLong.
                customer.setUserId(NumericUtils.getLong(remoteUser.getId()));
                // The full name is built as first name, a space, then last name, so "Ana" and
                // "Silva" give "Ana Silva"; a null session user or name part throws inside the try
                // and is rethrown as a ServiceException.
                customer.setUserFullName(remoteUser.getFirstName().concat(" ").concat(remoteUser.getLastName()));
                //create a new entry in the database.
                customerDao.insert(customer);
                // The id is read after insert, so it is expected to be set on the customer by the
                // DAO.
                LOGGER.debug("New customer with id {} was added", customer.getId());
            }catch (Exception ex) {
                LOGGER.error("Exception while adding new customer {} {}", customer, ex.getMessage());
                throw ExceptionFactory.createServiceException(ex);
            }
        } else {
            //update Customer data in the database
            try {
                // An existing id means the row is updated in place; the user fields set in the
                // insert branch are not touched.
                customerDao.update(customer);
                LOGGER.debug("Customer with id {} was updated", customer.getId());
            }catch (Exception ex) {
                LOGGER.error("Exception while updating customer {} {}",customer, ex.getMessage());
                throw ExceptionFactory.createServiceException(ex);
            }
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getFarms(com.bralador.asq.database.entities.Customer)
     */
    @Override
    public List<Farm> getFarms(Customer customer) {
        // The list must be non-null for the size to be logged.
        List<Farm> farms = farmDao.getCustomerFarms(customer);
        LOGGER.debug("Farm list of customer was obtained. {} farm(s) found", farms.size());
        return farms;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#addNewFarm(com.bralador.asq.database.entities.Farm)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void addNewFarm(Farm farm) throws ServiceException {
        try {
            // Wrapped failures roll back the transaction, so a partly written farm is not
            // committed.
            farmDao.insert(farm);
            LOGGER.debug("New farm with id {} was added", farm.getId());
        }catch (Exception ex) {
            LOGGER.error("Exception while adding new farm {} {}",farm, ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#updateFarm(com.bralador.asq.database.entities.Farm)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void updateFarm(Farm farm) throws ServiceException {
        try {
            // Same transaction rules as addNewFarm, but for an existing farm.
            farmDao.update(farm);
            LOGGER.debug("Farm with id {} was updated", farm.getId());
        } catch (Exception ex) {
            LOGGER.error("Exception while updating new farm {} {}",farm,ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getBarns(com.bralador.asq.database.entities.Farm)
     */
    @Override
    public List<Barn> getBarns(Farm farm) {
        // Returns the DAO's barns for the farm; a null list would fail at the logging step.
        List<Barn> barns = barnDao.getFarmBarns(farm);
        LOGGER.debug("Barn list of farm was obtained. {} barn(s) found", barns.size());
        return barns;
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#addNewBarn(com.bralador.asq.database.entities.Barn)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void addNewBarn(Barn barn)  throws ServiceException {
        try {
            // Failure here is logged, wrapped and rolls back the transaction.
            barnDao.insert(barn);
            LOGGER.debug("New barn with id {} was added", barn.getId());
        } catch (Exception ex) {
            LOGGER.error("Exception while adding new barn {} {}", barn,ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }

    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#updateBarn(com.bralador.asq.database.entities.Barn)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void updateBarn(Barn barn) throws ServiceException {
        try {
            // Updates an existing barn under the same rollback rule.
            barnDao.update(barn);
            LOGGER.debug("Barn with id {} was updated", barn.getId());
        } catch (Exception ex) {
            LOGGER.error("Exception while updating barn {} {}", barn,ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#removeCustomer(com.bralador.asq.database.entities.Customer)
     */
    @Override
    public void removeCustomer(Customer customer) {
        LOGGER.debug("Attempt to remove customer with id {}", customer.getId());
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#removeFarm(com.bralador.asq.database.entities.Farm)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void removeFarm(Farm farm) throws ServiceException {
        // The quotation move runs outside the try, so its own failures are not wrapped or logged
        // by this method.
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Quotations are reassigned to the farm's customer before the farm is deactivated, so they
        // stay reachable after the farm drops out of active listings.
        quotationService.moveQuotationsToCustomer(farm, farm.getCustomer());
        // The farm is not deleted; it is kept and flagged inactive, and that change is only
        // persisted by the update below.
        farm.setActive(false);
        try {
            // If this update fails, the ServiceException rolls back the work done in this
            // transaction.
            farmDao.update(farm);
            LOGGER.debug("Farm with id {} was inactivated", farm.getId());
        } catch (Exception ex) {
            LOGGER.error("Exception while inactivating farm {} {}", farm,ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#removeBarn(com.bralador.asq.database.entities.Barn)
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void removeBarn(Barn barn) throws ServiceException {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // The barn's quotations move up to its farm first, mirroring removeFarm one level down.
        quotationService.moveQuotationsToFarm(barn, barn.getFarm());
        // Soft delete: the barn is flagged inactive and then written with a normal update.
        barn.setActive(false);
        try {
            barnDao.update(barn);
            LOGGER.debug("Barn with id {} was inactivated", barn.getId());
        } catch (Exception ex) {
            LOGGER.error("Exception while inactivating barn {} {}", barn,ex.getMessage());
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getCustomerFarmPks(com.bralador.asq.database.entities.Customer)
     */
    @Override
    public List<Long> getCustomerFarmPks(Customer customer) {
        // Returns only the primary keys of the customer's farms, not the farm entities.
        return siteCommonDao.getCustomerFarmPks(customer);
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getCustomerBarnPks(com.bralador.asq.database.entities.Customer)
     */
    @Override
    public List<Long> getCustomerBarnPks(Customer customer) {
        // Barn keys for the whole customer, as computed by the DAO.
        return siteCommonDao.getCustomerBarnPks(customer);
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#getValidatedCustomerCount
     */
    @Override
    public int getValidatedCustomerCount(boolean showActive) {
        // The showActive flag is forwarded unchanged to the DAO count.
        return customerDao.getValidatedCustomerCount(showActive);
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#saveImportedCustomer(com.bralador.asq.database.entities.Customer)
     */
    @Override
    public void saveImportedCustomer(Customer customer) {
        try {
            // The address row is written before the customer row, and this order has to be kept.
            siteCommonDao.insertSiteAddress(customer, customer.getAddress());
            // Only the customer row itself is inserted here, not any child sites.
            customerDao.insertCustomerItself(customer);
            LOGGER.debug("New temporary customer with id {} was added", customer.getId());
        } catch (Exception ex) {
            // Failures are logged but not rethrown, and the method has no transaction, so an
            // address written before a failed customer insert stays in place and the caller sees
            // no error.
            LOGGER.error("Exception while adding new customer {} {}",customer, ex.getMessage());
        }

    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#saveImportedFarm(com.bralador.asq.database.entities.Farm)
     */
    @Override
    public void saveImportedFarm(Farm farm) {
        try {
            // Address first, then the farm row, as for imported customers.
            siteCommonDao.insertSiteAddress(farm, farm.getAddress());
            farmDao.insertFarmItself(farm);
            LOGGER.debug("New temporary farm with id {} was added", farm.getId());
        } catch (Exception ex) {
            // Errors are logged only; the caller continues as if the save succeeded.
            LOGGER.error("Exception while adding new farm {} {}", farm,ex.getMessage());
        }
    }

    /**
     * @see com.bralador.asq.client.service.site.SiteService#saveImportedBarn(com.bralador.asq.database.entities.Barn)
     */
    @Override
    public void saveImportedBarn(Barn barn) {
        try {
            // Same two-step write for a barn: its address, then the barn row.
            siteCommonDao.insertSiteAddress(barn, barn.getAddress());
            barnDao.insertBarnItself(barn);
            LOGGER.debug("New temporary barn with id {} was added", barn.getId());
        } catch (Exception ex) {
            // As with the other imports, no exception leaves this method.
            LOGGER.error("Exception while adding new barn {} {}", barn,ex.getMessage());
        }
    }

    @Override
    public int getValidQuotationsCount(Customer customer) {
        // The count comes straight from the customer DAO.
        return customerDao.getValidQuotationsCount(customer);
    }
}
