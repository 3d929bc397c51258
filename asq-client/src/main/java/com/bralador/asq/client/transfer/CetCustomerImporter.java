/*
 * Reads a CET export XML file into a proposed new customer. doImportFile unmarshals the file with
 * JAXB through a SAX reader that has external entities and external DTD loading turned off, keeps
 * the export's property list, and maps the top panel's data items onto a CetCustomer through a
 * table of setters keyed by item type. When the project name is present it builds customerCriteria
 * from a freshly created customer, fills its address and first contact, and marks the import
 * successful. Callers read the results through the two Optional getters after importing;
 * validation always succeeds.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.cet.CetCustomer;
import com.bralador.asq.client.model.cet.CetExport;
import com.bralador.asq.client.model.cet.DataItemTypeEnum;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CetCustomerImporter extends FileImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CetCustomerImporter.class);

    /**
     * The service is fetched from the application context when the importer is constructed.
     */
    private final SiteService siteService = ApplicationContext.getBean(SiteService.class);

    /**
     * Stays null until an import finds a non-empty project name, so getCustomerCriteria returns an
     * empty Optional before that.
     */
    private Customer customerCriteria;

    /**
     * Set as soon as the file is unmarshalled, even when no customer name is found.
     */
    private CetExport.PropertyList propertyListCriteria;

    public CetCustomerImporter(File file) {
        super(file);
    }

    @Override
    protected void doValidation() {
        // Perform any validations here, otherwise just mark as successful
        validationResult.setSuccessful(true);
    }

    /**
     * Success is set only when a project name is present; with a missing or empty name
     * importResult is left unchanged here.
     */
    @Override
    protected void doImportFile() {
        try {
            JAXBContext context = JAXBContext.newInstance(CetExport.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // parse with external entities and external DTDs disabled
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // JAXB parses through this configured reader because it is passed inside the
            // SAXSource, so the feature settings above apply; the file is opened through its URI
            // string.
            SAXSource source = new SAXSource(xmlReader, new InputSource(file.toURI().toString()));
            CetExport cetExport = (CetExport) unmarshaller.unmarshal(source);

            List<CetExport.DataItem> items = getDataItems(cetExport);
            propertyListCriteria = cetExport.getPropertyList();
            CetCustomer cetCustomer = extractCustomer(items);

            String cetCustomerName = cetCustomer.getName();
            if (cetCustomerName != null && !cetCustomerName.isEmpty()) {
                populateCustomerCriteria(cetCustomer);
                importResult.setNotification(customerCriteria.getCustomerName());
                importResult.setSuccessful(true);
            }
        } catch (JAXBException | ParserConfigurationException | SAXException exception) {
            LOGGER.error(exception.getMessage(), exception);
            importResult.setSuccessful(false);
        }
    }

    public Optional<Customer> getCustomerCriteria() {
        return Optional.ofNullable(customerCriteria);
    }

    public Optional<CetExport.PropertyList> getPropertyListCriteria() {
        return Optional.ofNullable(propertyListCriteria);
    }

    private List<CetExport.DataItem> getDataItems(CetExport cetExport) {
        return cetExport.getPropertyList().getTopPanelPropertyList().getItems();
    }

    /**
     * Items whose type DataItemTypeEnum does not recognise are filtered out, and recognised types
     * without an entry in the setter map are ignored. A type that appears twice has its setter
     * called twice, in list order.
     */
    private CetCustomer extractCustomer(List<CetExport.DataItem> items) {
        final CetCustomer cetCustomer = CetCustomer.of();
        Map<DataItemTypeEnum, Consumer<String>> cetCustomerConsumerMap = iniCetCustomerConsumerMap(cetCustomer);

        items.stream()
                .filter(item -> DataItemTypeEnum.getByType(item.getType()).isPresent())
                .forEach(item -> {
                    final Optional<DataItemTypeEnum> type = DataItemTypeEnum.getByType(item.getType());
                    if (type.isPresent()) {
                        Optional<Consumer<String>> setter = Optional.ofNullable(cetCustomerConsumerMap.get(type.get()));
                        setter.ifPresent(consumer -> consumer.accept(item.getValue()));
                    }
                });
        return cetCustomer;
    }

    /**
     * Five item types are mapped to CetCustomer setters; reading another field from the file means
     * adding its type and setter here.
     */
    private Map<DataItemTypeEnum, Consumer<String>> iniCetCustomerConsumerMap(CetCustomer cetCustomer) {
        Map<DataItemTypeEnum, Consumer<String>> setters = new EnumMap<>(DataItemTypeEnum.class);
        setters.put(DataItemTypeEnum.ECLOUD_PROJECTNAME, cetCustomer::setName);
        setters.put(DataItemTypeEnum.SET_ADDRESSSTREET, cetCustomer::setStreet);
        setters.put(DataItemTypeEnum.ADDRESSCITY, cetCustomer::setCity);
        setters.put(DataItemTypeEnum.CUSTOMERCONFN, cetCustomer::setContactFirstName);
        setters.put(DataItemTypeEnum.CUSTOMERCONLN, cetCustomer::setContactLastName);
        return setters;
    }

    /**
     * The active user's country becomes both the country and the legal country of the address.
     * City, street and contact names replace the defaults only when the file supplied non-empty
     * values.
     */
    private void populateCustomerCriteria(CetCustomer cetCustomer) {
        initCustomerCriteria();

        customerCriteria.setCustomerName(cetCustomer.getName());

        Address address = customerCriteria.getAddress();
        if (address != null) {
            Country country = UserSession.getInstance().getActiveUser().getCountry();
            address.setCountry(country);
            address.setLegalCountry(country);
            String city = cetCustomer.getCity();
            if (!city.isEmpty()) {
                address.setCity(city);
            }
            String street = cetCustomer.getStreet();
            if (!street.isEmpty()) {
                address.setStreetAddress(street);
            }
        }

        // Reads the first entry of the contact list; initCustomerCriteria adds a contact just
        // before this.
        Contact contact = customerCriteria.getContactList().get(0);
        String contactFirstName = cetCustomer.getContactFirstName();
        if (!contactFirstName.isEmpty()) {
            contact.setContactFirstName(contactFirstName);
        }

        String contactLastName = cetCustomer.getContactLastName();
        if (!contactLastName.isEmpty()) {
            contact.setContactLastName(contactLastName);
        }
    }

    /**
     * Initializes the customer which needs specific initialization
     */
    private void initCustomerCriteria() {
        // Each call replaces any customer built by an earlier import with a new one from the site
        // service.
        customerCriteria = siteService.createCustomer();
        Contact contact = customerCriteria.addContact();
        if (contact != null) {
            contact.setContactFirstName(
                    resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
            contact.setContactLastName(
                    resourceBundle.getString("ContactEditPane.text.newContactLastName"));
        }
    }
}
