/*
 * Builds and persists Address records and renders them as a single display line. New addresses
 * take their country from the logged-in user through UserSession, or from CountryService when the
 * user has none. Formatting picks either the plain or the legal set of fields based on
 * isSameAsLegalAddress, and substitutes a localized placeholder when nothing is filled in, which
 * isFormattedAddressEmpty then recognizes. The CRUD methods forward to AddressDao and wrap
 * failures with ExceptionFactory. verifyAddress combines lookup, placeholder creation and sequence
 * recreation through DatabaseDao.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AddressDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.StringUtils;

import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the service responsible for working with records from
 * ADDRESS table.
 * 
 * @see AddressService
 */
@Service("addressService")
@DependsOn({"userDao", "userPreferenceDao"})
public class AddressServiceImpl implements AddressService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AddressServiceImpl.class);

    @Autowired
    private AddressDao addressDao;

    // Used only by adjustSequence.
    @Autowired
    private DatabaseDao databaseDao;

    public AddressServiceImpl() {
        // nothing to do here
    }

    @Override
    public Address createEmptyAddress() {
        final User activeUser = UserSession.getInstance().getActiveUser();

        // Using default country in case user's country is empty.
        Country defaultCountry = activeUser.getCountry();
        // When the lookup throws, the error is logged and defaultCountry stays null, so the
        // address below is built with a null country; the warning is logged in either case.
        if (activeUser.getCountry() == null) {
            try {
                final CountryService countryService = new CountryService();
                defaultCountry = countryService.getDefaultCountry();
            } catch (ServiceException e) {
                LOGGER.error(e.getMessage(), e);
            }
            LOGGER.warn("User country is empty. Using default country {} instead.", defaultCountry);
        }

        final Address address = new Address();
        address.setCountry(defaultCountry);
        address.setLegalCountry(defaultCountry);
        // Both country fields get the same value and the flag is set to true, so
        // createFormattedAddress reads the plain street, city and zip fields of a fresh address.
        address.setSameAsLegalAddress(true);

        return address;
    }

    public static final String DELIMITER = ", ";

    public static final String EMPTY_VALUE = "";

    @Override
    public String getFormattedAddress(final Address address) {
        final String formattedAddress = createFormattedAddress(address);
        // createFormattedAddress returns an empty string when the joined text fields are empty,
        // for example when all four are null; otherwise the text already ends with the country
        // name.
        if (!formattedAddress.isEmpty()) {
            return formattedAddress;
        }
        // Address is empty case
        final ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        return resourceBundle.getString("AddressService.warning.addressNotEntered");
    }

    @Override
    public boolean isFormattedAddressEmpty(final String formattedAddress) {
        boolean result = false;
        // Address is empty case
        final ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        // The result is true for both outputs getFormattedAddress can give for an address with no
        // text: a value StringUtils.isEmpty accepts, or the localized placeholder read from the
        // same bundle key.
        if (StringUtils.isEmpty(formattedAddress) || formattedAddress.equals(resourceBundle.getString("AddressService.warning.addressNotEntered"))) {
            result = true;
        }
        return result;
    }

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            addressDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteAddresses(Long customerId) throws ServiceException {
        LOGGER.debug("deleteAddresses({})", customerId);
        try {
            addressDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    // Returns whatever Long AddressDao.insert produces for the new row.
    @Override
    public Long create(final Address record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            return addressDao.insert(record);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }

    @Override
    public Address getAddress(final Long id) throws ServiceException {
        LOGGER.debug("getAddress({})", id);
        try {
            return addressDao.getAddress(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public void update(final Address record) throws ServiceException{
        LOGGER.debug("update({})", record);
        try {
            addressDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void updateTransferId(final Long transferId, final Long id) throws ServiceException {
        LOGGER.debug("updateTransferId({}, {})", transferId, id);
        try {
            addressDao.updateTransferId(transferId, id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, transferId);
        }
    }

    // Recreates the ADDRESSES sequence through DatabaseDao, passing the fixed value 1000000000L
    // along with the sequence name.
    @Override
    public void adjustSequence() {
        databaseDao.recreateSequence(SequenceEnum.ADDRESSES.getSequenceName(), 1000000000L);
    }

    @Override
    public void verifyAddress(Long addressId) throws ServiceException {
        // getAddress wraps DAO failures in ServiceException, which propagates out of this method
        // before anything is created.
        Address address = getAddress(addressId);
        // Only a missing row triggers work: a placeholder with the requested id and the street
        // text Imported is inserted, then the sequence is recreated. An existing address is left
        // untouched and the sequence is not recreated.
        if (address == null) {
            address = createEmptyAddress();
            address.setId(addressId);
            address.setStreetAddress("Imported");
            create(address);
            adjustSequence();
        }
    }

    /**
     * Creates and returns formatted address based on the parameters of some
     * address.
     *
     * @param address
     *            the address with information about street address, city, etc.
     * @return the formatted string with information about the provided address.
     */
    private String createFormattedAddress(final Address address) {
        final boolean sameAsLegalAddress = address.isSameAsLegalAddress();

        final String streetAddress;
        final String streetAddress2;
        final String city;
        final String zipCode;
        // True selects the plain fields and false the legal ones; the country appended further
        // down follows the same choice.
        if (sameAsLegalAddress) {
            streetAddress = address.getStreetAddress();
            streetAddress2 = address.getStreetAddress2();
            city = address.getCity();
            zipCode = address.getZipCode();
        }
        else {
            streetAddress = address.getLegalStreetAddress();
            streetAddress2 = address.getLegalStreetAddress2();
            city = address.getLegalCity();
            zipCode = address.getLegalZipCode();
        }

        // Merge all fields with text data and text data delimiters into one string
        final String formattedAddress = Stream.of(streetAddress, streetAddress2, city, zipCode)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(DELIMITER));

        // Only null parts are dropped, so an empty string still gets a delimiter. Example: street
        // Main 1, street2 null, city Town and zip 123 give Main 1, Town, 123, then the country
        // name after one more delimiter.
        if (!formattedAddress.isEmpty()) {
            if (sameAsLegalAddress) {
                return formattedAddress + DELIMITER + address.getCountry().getName();
            }
            else {
                return formattedAddress + DELIMITER + address.getLegalCountry().getName();
            }
        }

        // Reached when the joined text is empty, for example when all four fields are null; the
        // country is not read in that case.
        return EMPTY_VALUE;
    }
}
