/*
 * Imports customers, farms, barns and their contacts from an Excel workbook in two phases.
 * doValidation reads sheet 0 (sites) and sheet 1 (contacts), turns each data row into a row
 * object, checks it, and builds unsaved Customer, Farm and Barn entities in three maps keyed by
 * the sheet's id column, linking each child to its parent through a parent id. Contacts are read
 * only after all sites, so they can refer to any site, and are copied down to all descendants.
 * Validation messages and errorCount gather across all these checks, and a summary is put at the
 * top of the log. doImportFile then saves the collected entities through SiteService and opens a
 * synchronize progress window.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.site.RoleService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.PoiHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Role;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@Slf4j
public class CustomerListImporter extends FileImporter {
	
	/**
	 * Used by doImportFile for the online check, the current stage and the resource bundle of the
	 * progress window.
	 */
	private final ApplicationService applicationService;

	/**
	 * Entities built during validation, keyed by the integer in the sheet's id column; the three
	 * maps are separate, so a customer and a farm may share an id.
	 */
	private final Map<Integer, Customer> customers = new HashMap<>();
	private final Map<Integer, Farm> farms = new HashMap<>();
	private final Map<Integer, Barn> barns = new HashMap<>();

	/**
	 * Parent ids that a farm, barn or contact row referred to but that were not in the matching
	 * map when the row was read; any id still here at the end fails validation.
	 */
	private final Set<Integer> notFoundParentIds = new HashSet<>();

	/**
	 * Roles, countries and the user's existing customers are loaded once in the constructor and
	 * then only searched, never changed.
	 */
	private final List<Role> roles;
	private final List<Country> countries;
	private final List<Customer> myCustomers;

	private final SiteService siteService;

	private Workbook workbook;

	/**
	 * Rows per site type, counted as soon as the type matches, so rows that then fail a check are
	 * still counted.
	 */
	private int customerCount;
	private int farmCount;
	private int barnCount;
	
	/**
	 * Incremented by every failing check; validation passes only if this stays zero.
	 */
	private int errorCount;

	/**
	 * Loads every lookup list up front, so a ServiceException from any service stops construction
	 * before any file is read.
	 */
	public CustomerListImporter(final File file) throws ServiceException {
		super(file);

		applicationService = ApplicationContext.getBean(ApplicationService.class);

		RoleService roleService = new RoleService();
		roles = roleService.getAllRecords();

		CountryService countryService = new CountryService();		
		countries = countryService.getAllCountries();

		siteService = ApplicationContext.getBean(SiteService.class);
		myCustomers = siteService.getMyCustomers();
	}

	@Override
	protected void doValidation() {
		
		try {
			boolean result = true;
			
			// Progress is tracked as the row number reached; the contact loop adds the site
			// sheet's last row index so progress keeps going up across both sheets.
			done = 0;
			try (FileInputStream input = new FileInputStream(file)) {
				workbook = new XSSFWorkbook(input);
			}

			// A template needs at least a site sheet and a contact sheet; these messages are
			// appended, and createValidationLog is not reached on this path.
			if (workbook.getNumberOfSheets() < 2) {
				// file is not valid template of Excel data
				validationResult.addMessage(resourceBundle.getString("CustomersImportDialog.caption.log"));
				validationResult.addMessage("-----------");				
				validationResult.addMessage(resourceBundle.getString("CustomersImportDialog.warning.invalidTemplate"));
				validationResult.setSuccessful(false);

				return;
			}

			Sheet siteSheet = workbook.getSheetAt(0);
			// The total below adds the two last row indices, which are zero-based; a site sheet
			// with rows 0 to 10 and a contact sheet with rows 0 to 5 give 10 + 5 = 15, the value
			// done reaches on the last contact row.
			Sheet contactSheet = workbook.getSheetAt(1);

			// get total rows counter
			total = siteSheet.getLastRowNum() + contactSheet.getLastRowNum();
			
			// check and save site rows
			log.debug("doValidation() Sheet: {}", siteSheet.getSheetName());
			log.debug("doValidation() found {} rows", siteSheet.getLastRowNum());

			for (Row row : siteSheet) {
				log.debug("doValidation() Rownum: {}", row.getRowNum());

				done = row.getRowNum();
				
				// Header rows are detected by the inherited isHeaderRow and give no progress
				// update.
				if (isHeaderRow(row)) {
					continue;
				}

				SiteRow siteRow = getSiteRow(siteSheet.getSheetName(), row);

				if (siteRow != null) {
					// The check is written first in the conjunction so it runs for every row even
					// after result has turned false, which lets all errors be reported in one
					// pass.
					result = checkSiteRow(siteSheet.getSheetName(), row.getRowNum(), siteRow) && result;
				}

				updateProgress();
			}

			// check and save contact rows
			log.debug("doValidation() Sheet: {}", contactSheet.getSheetName());
			log.debug("doValidation() found {} rows", contactSheet.getLastRowNum());
			
			for (Row row : contactSheet) {
				log.debug("doValidation() Rownum: {}", row.getRowNum());

				done = siteSheet.getLastRowNum() + row.getRowNum();
				
				if (isHeaderRow(row)) {
					continue;
				}

				ContactRow contactRow = getContactRow(contactSheet.getSheetName(), row);

				if (contactRow != null) {
					result = checkContactRow(contactSheet.getSheetName(), row.getRowNum(), contactRow) && result;
				}

				updateProgress();
			}
			
			// Runs only after both sheets, because a parent id can only be judged missing once
			// every site and contact row has been seen.
			result = checkNotFoundParentIds() && result;

			// Both flags are needed: a row that failed to parse returns null and never reaches a
			// check, so it shows up only in errorCount.
			validationResult.setSuccessful(result && errorCount == 0);
			
			// Must follow setSuccessful, since the summary it writes depends on isSuccessful().
			createValidationLog();
			
		} catch (final IOException ex) {
			log.error(ex.getMessage(), ex);

			validationResult.setSuccessful(false);
		}
	}

	/**
	 * Returns null for rows with a blank id or type, which are skipped silently with no message
	 * and no count, and also returns null after a number-format error, which is reported.
	 */
	private SiteRow getSiteRow(String sheetName, final Row row) {

		final Cell siteIdCell = row.getCell(SiteColumnEnum.ID.getIndex());
		final Cell typeCell = row.getCell(SiteColumnEnum.TYPE.getIndex());

		if (siteIdCell == null || typeCell == null || StringUtils.isEmpty(siteIdCell.toString()) || StringUtils.isEmpty(typeCell.toString())) {
			return null;
		}
		
		// colName follows the column being read, so a NumberFormatException is reported with the
		// header of the last column named before the failing read.
		String colName = resourceBundle.getString(SiteColumnEnum.ID.getName());
		
		try {

			final Integer idCellValue = PoiHelper.getIntegerCellValue(siteIdCell);
			final String typeCellValue = PoiHelper.getStringCellValue(typeCell);
	
			SiteRow siteRow = new SiteRow(idCellValue, typeCellValue);

			colName = resourceBundle.getString(SiteColumnEnum.PARENT_ID.getName());
			siteRow.setParentId(PoiHelper.getIntegerCellValue(row.getCell(SiteColumnEnum.PARENT_ID.getIndex())));
			siteRow.setName(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.NAME.getIndex())));
			siteRow.setCountryCode(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.COUNTRY.getIndex())));
			siteRow.setStreetAddr(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.STREET_ADDR.getIndex())));
			siteRow.setStreetAddr2(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.STREET_ADDR2.getIndex())));
			siteRow.setCity(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.CITY.getIndex())));
			siteRow.setZipCode(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.ZIP_CODE.getIndex())));
			siteRow.setMainPhone(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.MAIN_PHONE.getIndex())));
			siteRow.setMobilePhone(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.MOBILE_PHONE.getIndex())));
			siteRow.setLocation(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.LOCATION.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.LATITUDE.getName());
			siteRow.setLatitude(PoiHelper.getBigDecimalCellValue(row.getCell(SiteColumnEnum.LATITUDE.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.LONGITUDE.getName());
			siteRow.setLongitude(PoiHelper.getBigDecimalCellValue(row.getCell(SiteColumnEnum.LONGITUDE.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.ORGANISATION_CODE.getName());
			siteRow.setOrganisationCode(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.ORGANISATION_CODE.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.CUSTOMER_VATNO.getName());
			siteRow.setCustomerVatNo(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.CUSTOMER_VATNO.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.CUSTOMER_EMAIL.getName());
			siteRow.setCustomerEmail(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.CUSTOMER_EMAIL.getIndex())));

			colName = resourceBundle.getString(SiteColumnEnum.CUSTOMER_SAPID.getName());
			siteRow.setCustomerSapId(PoiHelper.getStringCellValue(row.getCell(SiteColumnEnum.CUSTOMER_SAPID.getIndex())));

			return siteRow;

		} catch (final NumberFormatException nfe) {
			// The row is reported and counted here; doValidation sees null and skips checkSiteRow
			// for it.
			log.warn("Wrong number format in file on line #{}. Message: {}.", row.getRowNum(), nfe.getMessage());

			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.invalidNumberFormat"), sheetName, row.getRowNum(), colName));
			
			errorCount += 1;
			validationResult.setSuccessful(false);
			
			return null;
		}
	}

	/**
	 * checking site fields
	 * @param siteRow Site row
	 * @return true, if row ok
	 */
	private boolean checkSiteRow(String sheetName, int rowNum, SiteRow siteRow) {

		log.debug("checkSiteRow({})", siteRow);		

		// The type is upper-cased before comparing, so a type bundle value matches only if it is
		// itself upper case.
		String siteType = siteRow.getSiteType().toUpperCase();		
		boolean rowValid = true;

		// check for mandatory
		
		rowValid = rowValid && !isMandatoryColumnEmpty(sheetName, rowNum, resourceBundle.getString(SiteColumnEnum.NAME.getName()), siteRow.getName());	
		rowValid = rowValid && !isMandatoryColumnEmpty(sheetName, rowNum, resourceBundle.getString(SiteColumnEnum.COUNTRY.getName()), siteRow.getCountryCode());		

		// Each check joined by && runs only if all earlier ones passed, so a row gets at most one
		// message from this chain; the existing-name and SAP id checks against the user's
		// customers apply to farm and barn rows too.
		rowValid = rowValid && !isCustomerExists(sheetName, rowNum, siteRow.getName());		
		rowValid = rowValid && !isCustomerSAPIdExists(sheetName, rowNum, siteRow.getCustomerSapId());

		// Unknown types get their own message in the else branch; a row with a failed earlier
		// check still raises its type counter but never reaches addCustomer, addFarm or addBarn.
		if (resourceBundle.getString("CustomerList.excel.type.customer").equals(siteType)) {
			
			customerCount += 1;
			rowValid = rowValid && addCustomer(sheetName, rowNum, siteRow);
			
		} else if (resourceBundle.getString("CustomerList.excel.type.farm").equals(siteType)) {
			
			farmCount += 1;
						
			// Farms and barns also need a parent id; customers do not read it.
			rowValid = rowValid && !isMandatoryColumnNull(sheetName, rowNum, resourceBundle.getString(SiteColumnEnum.PARENT_ID.getName()), siteRow.getParentId());
			rowValid = rowValid && addFarm(sheetName, rowNum, siteRow);
			
		} else if (resourceBundle.getString("CustomerList.excel.type.barn").equals(siteType)) {
			
			barnCount += 1;
			
			rowValid = rowValid && !isMandatoryColumnNull(sheetName, rowNum, resourceBundle.getString(SiteColumnEnum.PARENT_ID.getName()), siteRow.getParentId());
			rowValid = rowValid && addBarn(sheetName, rowNum, siteRow);
			
		} else {
			
			rowValid = false;
			
			errorCount += 1;
			validationResult.addMessage(String.format(resourceBundle.getString("CustomersImportDialog.warning.invalidSiteType"), sheetName, rowNum, siteType));
		}

		log.debug("rowValid = {}", rowValid);
		
		return rowValid;
	}

	/**
	 * Returns true when the value is missing, after logging the message and counting the error, so
	 * callers negate the result.
	 */
	private boolean isMandatoryColumnNull(String sheetName, int rowNum, String colName, Object value) {

		if (value == null) {
			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.mandatoryColumnIsEmpty"), sheetName, rowNum, colName));
			
			errorCount += 1;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same as isMandatoryColumnNull but for strings, where StringUtils.isEmpty also treats an
	 * empty value as missing.
	 */
	private boolean isMandatoryColumnEmpty(String sheetName, int rowNum, String colName, String value) {

		if (StringUtils.isEmpty(value)) {
			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.mandatoryColumnIsEmpty"), sheetName, rowNum, colName));
			
			errorCount += 1;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches names against the user's existing customers ignoring case, so "Acme" in the sheet
	 * clashes with a stored "ACME".
	 */
	private boolean isCustomerExists(String sheetName, int rowNum, String customerName) {		
		
		for (Customer myCustomer : myCustomers) {
			if (myCustomer.getCustomerName().equalsIgnoreCase(customerName)) {
				validationResult.addMessage(String.format(resourceBundle.getString("CustomersImportDialog.warning.suchCustomerExists"), sheetName, rowNum, customerName));
				
				errorCount += 1;
				
				return true;
			}
		}		
		
		return false;
	}

	private boolean isCustomerSAPIdExists(String sheetName, int rowNum, String customerSapId) {		
		
		for (Customer myCustomer : myCustomers) {
			// Customers without a SAP id are skipped; a blank or missing id in the sheet also
			// never matches, since equalsIgnoreCase(null) is false.
			if (myCustomer.getCustomerSapId() == null) {
			
			} else if (myCustomer.getCustomerSapId().equalsIgnoreCase(customerSapId)) {
				validationResult.addMessage(String.format(resourceBundle.getString("CustomersImportDialog.warning.suchCustomerSapIdExists"), sheetName, rowNum, customerSapId));
				
				errorCount += 1;
				
				return true;
			}
		}		
		
		return false;
	}
	
	
	/**
	 * Builds or refreshes the Customer for this row and stores it in customers under the row id;
	 * returns false only for a duplicate id.
	 */
	private boolean addCustomer(String sheetName, int rowNum, SiteRow siteRow) {
		
		Customer customer = customers.get(siteRow.getId());			
		if (customer != null) {
			
			// An id already in the map is accepted again only if it is also listed as a missing
			// parent; then it is taken off that list and the existing customer is overwritten with
			// this row's values.
			if (!notFoundParentIds.contains(siteRow.getId())) {
				validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.duplicateFound"), sheetName, rowNum, siteRow.getId()));
				
				errorCount += 1;
				
				return false;
			}
			
			notFoundParentIds.remove(siteRow.getId());

		} else {
			// customers created by a LinerGuide user start unvalidated
			boolean validated = !UserSession.getInstance().getActiveUser().isLinerGuideUser();
			customer = siteService.createCustomer(validated);
		}

		// The postal and legal addresses are both filled from the same columns, and
		// sameAsLegalAddress marks them as one.
		final Address address = customer.getAddress();			

		setAddressCountry(siteRow, address);
		setLegalAddressCountry(siteRow, address);
		
		address.setCity(siteRow.getCity());
		address.setStreetAddress(siteRow.getStreetAddr());
		address.setStreetAddress2(siteRow.getStreetAddr2());			
		address.setZipCode(siteRow.getZipCode());
		address.setLegalCity(siteRow.getCity());
		address.setLegalStreetAddress(siteRow.getStreetAddr());
		address.setLegalStreetAddress2(siteRow.getStreetAddr2());			
		address.setLegalZipCode(siteRow.getZipCode());
		address.setSameAsLegalAddress(true);

		customer.setCustomerName(siteRow.getName());
		customer.setCustomerMainPhone(siteRow.getMainPhone());
		customer.setCustomerMobilePhone(siteRow.getMobilePhone()); 
		customer.setSiteLatitude(siteRow.getLatitude());
		customer.setSiteLongitude(siteRow.getLongitude()); 

		customer.setOrganisationCode(siteRow.getOrganisationCode());
		customer.setCustomerVatNo(siteRow.getCustomerVatNo());
		customer.setCustomerEmail(siteRow.getCustomerEmail());                               
		customer.setCustomerSapId(siteRow.getCustomerSapId());

		customers.put(siteRow.getId(), customer);

		return true;
	}

	/**
	 * Customers must come before their farms in the sheet, since the parent is looked up in the
	 * map as it stands at this row.
	 */
	private boolean addFarm(String sheetName, int rowNum, SiteRow siteRow) {
				
		Customer parentCustomer = customers.get(siteRow.getParentId());
		// A missing parent is recorded and a new customer is created for the farm to hang on; that
		// customer is not put in the customers map, so it is not saved by prepareImport.
		if (parentCustomer == null) {
			notFoundParentIds.add(siteRow.getParentId());

			boolean validated = !UserSession.getInstance().getActiveUser().isLinerGuideUser();
			parentCustomer = siteService.createCustomer(validated);
		}

		// Duplicate farm ids follow the same rule as in addCustomer.
		Farm farm = farms.get(siteRow.getId());			
		if (farm != null) {

			if (!notFoundParentIds.contains(siteRow.getId())) {
				validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.duplicateFound"), sheetName, rowNum, siteRow.getId()));
				
				errorCount += 1;
				
				return false;
			}
				
			notFoundParentIds.remove(siteRow.getId());

		} else {
			farm = siteService.createFarm(parentCustomer);
		}

		final Address address = farm.getAddress();

		setAddressCountry(siteRow, address);
		
		address.setCity(siteRow.getCity());
		address.setStreetAddress(siteRow.getStreetAddr());
		address.setStreetAddress2(siteRow.getStreetAddr2());			
		address.setZipCode(siteRow.getZipCode());
		address.setSameAsLegalAddress(true);

		farm.setFarmName(siteRow.getName());                                    
		farm.setFarmMainPhone(siteRow.getMainPhone());
		farm.setFarmMobilePhone(siteRow.getMobilePhone());
		farm.setSiteLatitude(siteRow.getLatitude());
		farm.setSiteLongitude(siteRow.getLongitude());

		farms.put(siteRow.getId(), farm);

		return true;
	}
	
	/**
	 * Unlike customers and farms, a repeated barn id is always a duplicate error.
	 */
	private boolean addBarn(String sheetName, int rowNum, SiteRow siteRow) {
		
		Farm parentFarm = farms.get(siteRow.getParentId());
		if (parentFarm == null) {
			notFoundParentIds.add(siteRow.getParentId());
			// A missing parent farm is recorded and the barn is attached to a new farm that has no
			// customer and is not stored in the farms map.
			parentFarm = siteService.createFarm(null);
		}

		Barn barn = barns.get(siteRow.getId());
		if (barn != null) {
			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.duplicateFound"), sheetName, rowNum, siteRow.getId()));
			
			errorCount += 1;
			
			return false;
		}

		barn = siteService.createBarn(parentFarm);
		barn.setBarnName(siteRow.getName());
		barn.setBarnLocation(siteRow.getLocation());
		barn.setSiteLatitude(siteRow.getLatitude());
		barn.setSiteLongitude(siteRow.getLongitude());

		barns.put(siteRow.getId(), barn);
		
		return true;
	}

	/**
	 * Searches every country and keeps the last case-insensitive code match; with no match the
	 * address country stays as createCustomer or createFarm left it.
	 */
	private void setAddressCountry(SiteRow siteRow, Address address) {
		
		for (Country country : countries) {
			if (country.getCountryCode().equalsIgnoreCase(siteRow.getCountryCode())) {
				address.setCountry(country);
				address.setAddressCountryId(country.getCountryId());
			}
		}
	}
	
	private void setLegalAddressCountry(SiteRow siteRow, Address address) {
		
		for (Country country : countries) {
			if (country.getCountryCode().equalsIgnoreCase(siteRow.getCountryCode())) {
				address.setLegalCountry(country);
				address.setAddressLegalCountryId(country.getCountryId());
			}
		}
	}
	
	private ContactRow getContactRow(String sheetName, final Row row) {
		
		final Cell siteIdCell = row.getCell(ContactColumnEnum.PARENT_ID.getIndex());
		// Rows with no parent id are skipped without a message, like blank site rows.
		if (siteIdCell == null || StringUtils.isEmpty(siteIdCell.toString())) {
			return null;
		}

		String colName = resourceBundle.getString(ContactColumnEnum.PARENT_ID.getName());
		
		try {
			ContactRow contactRow = new ContactRow();
			
			contactRow.setParentId(PoiHelper.getIntegerCellValue(siteIdCell));			
			contactRow.setFirstName(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.FIRST_NAME.getIndex())));
			contactRow.setLastName(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.LAST_NAME.getIndex())));
			contactRow.setMainPhone(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.MAIN_PHONE.getIndex())));
			contactRow.setMobilePhone(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.MOBILE_PHONE.getIndex())));
			contactRow.setEmail(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.EMAIL.getIndex())));
			contactRow.setRole(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.ROLE.getIndex())));
			contactRow.setComments(PoiHelper.getStringCellValue(row.getCell(ContactColumnEnum.COMMENTS.getIndex())));
	
			return contactRow;
	
		} catch (final NumberFormatException nfe) {
			log.warn("Wrong number format in file on line #{}. Message: {}.", row.getRowNum(), nfe.getMessage());
			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.invalidNumberFormat"), sheetName, row.getRowNum(), colName));
			
			errorCount += 1;			
			validationResult.setSuccessful(false);
			
			return null;
		}
		
	}
	
	/**
	 * checking contact fields
	 * @param contactRow Contact row
	 * @return true, if row ok
	 */
	private boolean checkContactRow(String sheetName, int rowNum, ContactRow contactRow) {

		log.debug("checkContactRow({})", contactRow);		

		boolean rowValid = true;		
		
		rowValid = rowValid && !isMandatoryColumnEmpty(sheetName, rowNum, resourceBundle.getString(ContactColumnEnum.FIRST_NAME.getName()), contactRow.getFirstName());		
		rowValid = rowValid && !isMandatoryColumnEmpty(sheetName, rowNum, resourceBundle.getString(ContactColumnEnum.LAST_NAME.getName()), contactRow.getLastName());		
		
		// The parent id is looked up in customers first, then farms, then barns, so when a
		// customer and a farm share an id the contact goes to the customer.
		if (rowValid) {
		
			Customer parentCustomer = customers.get(contactRow.getParentId());
			if (parentCustomer != null) {
				
				addContact(contactRow, parentCustomer.getContactList());
				
				// Descendants are found by object identity; a contact for a customer with two
				// farms, each with one barn, is added five times: once to the customer, twice to
				// farms, twice to barns.
				for (Farm farm : farms.values()) {
					if (parentCustomer == farm.getCustomer()) {
						
						addContact(contactRow, farm.getContactList());
						
						for (Barn barn : barns.values()) {
							if (farm == barn.getFarm()) {
								
								addContact(contactRow, barn.getContactList());
							}
						}
					}
				}
				
			} else {
				Farm parentFarm = farms.get(contactRow.getParentId());
				if (parentFarm != null) {
					
					addContact(contactRow, parentFarm.getContactList());
					
					for (Barn barn : barns.values()) {
						if (parentFarm == barn.getFarm()) {
							
							addContact(contactRow, barn.getContactList());
						}
					}

				} else {
					Barn parentBarn = barns.get(contactRow.getParentId());
					if (parentBarn != null) {
						
						addContact(contactRow, parentBarn.getContactList());
						
					} else {
						// No message or error count here; the id is reported once, together with
						// the others, by checkNotFoundParentIds.
						rowValid = false;
						
						notFoundParentIds.add(contactRow.getParentId());
					}
				}
			}
		}

		log.debug("rowValid = {}", rowValid);		
		
		return rowValid;
	}

	/**
	 * Appends a new Contact built from the row to the given list.
	 */
	private void addContact(ContactRow contactRow, List<Contact> contactList) {
		
		Contact contact = new Contact();
		// Order numbers are 1-based and follow the list's current size, so the third contact added
		// to a list gets 3.
		contact.setContactOrdnum(contactList.size() + 1);

		contact.setContactFirstName(contactRow.getFirstName());
		contact.setContactLastName(contactRow.getLastName());
		contact.setContactMainPhone(contactRow.getMainPhone());
		contact.setContactMobilePhone(contactRow.getMobilePhone());
		contact.setContactEmail(contactRow.getEmail());
		
		// Role names are matched ignoring case and the last match wins; with no match, or no role
		// in the row, the role id is left unset.
		for (Role role : roles) {
			if (role.getName().equalsIgnoreCase(contactRow.getRole())) {
				contact.setContactRoleId(role.getRoleId());
			}
		}

		contact.setContactComments(contactRow.getComments());

		contactList.add(contact);
	}

	/**
	 * Joins every missing id into one message, such as "3, 8", in HashSet order, and counts it as
	 * a single error no matter how many ids are listed.
	 */
	private boolean checkNotFoundParentIds() {
		
		if (!notFoundParentIds.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			
			for (Iterator<Integer> iterator = notFoundParentIds.iterator(); iterator.hasNext();) {
				int id = iterator.next();
				builder.append(Integer.toString(id));
				
				if (iterator.hasNext()) {
					builder.append(", ");
				}
			}

			validationResult.addMessage(String.format(resourceBundle.getString("Excel.warning.parentIdNotFound"), builder.toString()));
			log.debug("Not found parent ids: {}", builder.toString());
			
			errorCount += 1;
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does nothing when offline; otherwise saves all entities, then hands a progress window with
	 * the imported customers to PlatformHelper.run.
	 */
	@Override
	protected void doImportFile() {

		if (!applicationService.checkOnline())
			return;

		try {
			prepareImport();

			// The window gets a copy of the customers map's values, built when the lambda runs.
			PlatformHelper.run(() ->
				AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(),
					22, new ArrayList<>(customers.values()))
						.withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
						.show());

		} catch (final ServiceException ex) {
			log.error(ex.getMessage(), ex);

			importResult.setSuccessful(false);
		}
	}

	/**
	 * Resets progress to count entities, not rows, for the save phase.
	 */
	@Override
	protected void prepareImport() throws ServiceException {

		done = 0;
		total = customers.values().size() + farms.values().size() + barns.values().size();
		
		// Customers are saved first, then farms, then barns, so parents go before the children
		// built against them; a ServiceException from any save ends the method before importResult
		// is set.
		for (Customer customer : customers.values()) {
			
			insertDefaultContacts(customer.getContactList(), customer.getAddress());
			
			log.debug("customer.getContactList().size()= {}", customer.getContactList().size());
			
			siteService.insertOrUpdateCustomer(customer);

			done += 1;
			updateProgress();
		}

		for (Farm farm : farms.values()) {
			
			insertDefaultContacts(farm.getContactList(), farm.getAddress());

			log.debug("farm.getContactList().size()= {}", farm.getContactList().size());
			
			siteService.addNewFarm(farm);
			
			done += 1;
			updateProgress();
		}

		for (Barn barn : barns.values()) {
			
			insertDefaultContacts(barn.getContactList(), barn.getAddress());

			log.debug("barn.getContactList().size()= {}", barn.getContactList().size());
			
			siteService.addNewBarn(barn);
			
			done += 1;
			updateProgress();
		}
		
		// Reached only if every save returned without an exception.
		importResult.setSuccessful(true);
	}

	/**
	 * A site that got no contacts from the sheet gets one through address.addContact, with the
	 * default first and last name from the resource bundle.
	 */
	private void insertDefaultContacts(List<Contact> contactList, Address address) {
		
		if (contactList.isEmpty()) {
			Contact contact = address.addContact();
			contact.setContactFirstName(resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
			contact.setContactLastName(resourceBundle.getString("ContactEditPane.text.newContactLastName"));
		}
	}
	
	/**
	 * Inserts the summary at indices from 0 upwards, so it comes before the per-row warnings added
	 * during validation.
	 */
	private void createValidationLog() {
		
		int index = 0;
		
		validationResult.addMessage(index, resourceBundle.getString("CustomersImportDialog.caption.log"));
		index +=1;
		validationResult.addMessage(index, "-----------");
		index +=1;
		validationResult.addMessage(index, String.format(resourceBundle.getString("CustomersImportDialog.message.foundCustomersCount"), customerCount));
		index +=1;
		validationResult.addMessage(index, String.format(resourceBundle.getString("CustomersImportDialog.message.foundFarmsCount"), farmCount));
		index +=1;
		validationResult.addMessage(index, String.format(resourceBundle.getString("CustomersImportDialog.message.foundBarnsCount"), barnCount));
		index +=1;
		validationResult.addMessage(index, "-----------");
		index +=1;
		// Failure adds the error count and a pointer to the row messages below; success adds a
		// single passed line.
		if (!validationResult.isSuccessful()) {
			validationResult.addMessage(index, String.format(resourceBundle.getString("CustomersImportDialog.message.foundValidationErrorsCount"), errorCount));
			index +=1;
			validationResult.addMessage(index, "\n");
			index +=1;
			validationResult.addMessage(index, resourceBundle.getString("CustomersImportDialog.message.invalidRows"));
			index +=1;
		} else {
			validationResult.addMessage(index, resourceBundle.getString("CustomersImportDialog.message.validationPassed"));				
			index +=1;
		}
		
	}

	/**
	 * The counters hold values from the last doValidation run and stay zero before it.
	 */
	public final int getCustomerCount() {
		return customerCount;
	}

	public final int getFarmCount() {
		return farmCount;
	}

	public final int getBarnCount() {
		return barnCount;
	}

	public final int getErrorCount() {
		return errorCount;
	}
	
}
