/*
 * Flattens the customers returned by SiteService into two export tables: site rows, where each
 * customer is followed depth-first by its farms and each farm by its barns, and contact rows.
 * retrieveData fills both lists and must run before the getters are read; CustomerListExporter
 * writes those lists into its Sites and Contacts sheets. Site ids come from one running counter,
 * and each contact points to its site by that counter value.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.site.RoleService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Role;

import java.util.ArrayList;
import java.util.List;

public class CustomerData {
	
	private final List<SiteRow> sites = new ArrayList<>();
	
	private final List<ContactRow> contacts = new ArrayList<>();
	
	/**
	 * Stays null until retrieveData loads every role; addContactList reads it to turn a contact's
	 * role id into a role name.
	 */
	private List<Role> roles = null;

	/**
	 * Ids are numbered from 1 in visit order. For example, a customer with farm F holding barns B1
	 * and B2, then farm G, yields ids 1, 2, 3, 4, 5, and B1 and B2 get parent 2. The lists are
	 * only appended to, so a second call adds rows after the first call's rows.
	 */
	public void retrieveData(boolean showActive) throws ServiceException {
		
		final SiteService siteService = ApplicationContext.getBean(SiteService.class);
		
		final List<Customer> customerList = siteService.getMyActiveCustomers(showActive);
	
		// Roles must be loaded before the loop, because addContactList resolves role names from
		// them.
		final RoleService roleService = new RoleService();
		roles = roleService.getAllRecords();
		
		int cptSite = 1;
		for (Customer customer : customerList) {
			final SiteRow customerRow = new SiteRow(cptSite, "CustomerList.excel.type.customer");
			customerRow.setName(customer.getCustomerName());
			addAddress(customerRow, customer.getAddress());
			customerRow.setMainPhone(customer.getCustomerMainPhone());
			customerRow.setMobilePhone(customer.getCustomerMobilePhone());
			customerRow.setLatitude(customer.getSiteLatitude());
			customerRow.setLongitude(customer.getSiteLongitude());

			customerRow.setOrganisationCode(customer.getOrganisationCode());
			customerRow.setCustomerVatNo(customer.getCustomerVatNo());
			customerRow.setCustomerEmail(customer.getCustomerEmail());
			customerRow.setCustomerSapId(customer.getCustomerSapId());

			sites.add(customerRow);
			// Contacts get the id this row was built with, before the counter moves on.
			addContactList(cptSite, customer.getContactList());
			cptSite++;

			{
				final List<Farm> farmList = siteService.getFarms(customer);

				for (Farm farm : farmList) {
					final SiteRow farmRow = new SiteRow(cptSite, "CustomerList.excel.type.farm");
					farmRow.setName(farm.getFarmName());
					// Farm rows link upward to their customer's id, and the barns below link to
					// their farm.
					farmRow.setParentId(customerRow.getId());
					addAddress(farmRow, farm.getAddress());
					farmRow.setMainPhone(farm.getFarmMainPhone());
					farmRow.setMobilePhone(farm.getFarmMobilePhone());
					farmRow.setLatitude(farm.getSiteLatitude());
					farmRow.setLongitude(farm.getSiteLongitude());

					sites.add(farmRow);
					addContactList(cptSite, farm.getContactList());
					cptSite++;
					{
						final List<Barn> barnList = siteService.getBarns(farm);

						for (Barn barn : barnList) {
							final SiteRow barnRow = new SiteRow(cptSite, "CustomerList.excel.type.barn");
							barnRow.setName(barn.getBarnName());
							barnRow.setParentId(farmRow.getId());
							addAddress(barnRow, barn.getAddress());
							barnRow.setLocation(barn.getBarnLocation());
							barnRow.setLatitude(barn.getSiteLatitude());
							barnRow.setLongitude(barn.getSiteLongitude());

							sites.add(barnRow);
							addContactList(cptSite, barn.getContactList());
							cptSite++;
						}
					}
				}
			}
		}
	}

	/**
	 * A contact with a null role id, or an id that matches no role, gets no role. If several roles
	 * compare equal to the id, the last match wins.
	 */
	private void addContactList(int currentIndex, List<Contact> contactList) {
		
		for (Contact contact : contactList) {
			final ContactRow contactRow = new ContactRow();
			contactRow.setParentId(currentIndex);
			contactRow.setFirstName(contact.getContactFirstName());
			contactRow.setLastName(contact.getContactLastName());
			contactRow.setMainPhone(contact.getContactMainPhone());
			contactRow.setMobilePhone(contact.getContactMobilePhone());
			contactRow.setEmail(contact.getContactEmail());
			if (contact.getContactRoleId() != null) {
				for (Role role : roles) {
					if (role.getRoleId().compareTo(contact.getContactRoleId()) == 0) {
						contactRow.setRole(role.getName());
					}
				}
			}
			contactRow.setComments(contact.getContactComments());

			contacts.add(contactRow);
		}
	}
	
	/**
	 * The address must not be null. When it is flagged as same as legal address, the plain fields
	 * are copied, otherwise the legal ones. The country code is set only when the chosen country
	 * is present.
	 */
	private void addAddress(SiteRow row, Address address) {
		
		final boolean sameAsLegalAddress = address.isSameAsLegalAddress();

		if (sameAsLegalAddress) {
			if (address.getCountry() != null) {
				row.setCountryCode(address.getCountry().getCountryCode());
			}
		} else {
			if (address.getLegalCountry() != null) {
				row.setCountryCode(address.getLegalCountry().getCountryCode());
			}
		}

		final String streetAddr = (sameAsLegalAddress)
				? address.getStreetAddress()
				: address.getLegalStreetAddress();
		final String streetAddr2 = (sameAsLegalAddress) 
				? address.getStreetAddress2()
				: address.getLegalStreetAddress2();
		final String city = (sameAsLegalAddress) 
				? address.getCity() 
				: address.getLegalCity();
		final String zipcode = (sameAsLegalAddress)
				? address.getZipCode()
				: address.getLegalZipCode();
                
            row.setCity(city);
            row.setStreetAddr(streetAddr);
            row.setStreetAddr2(streetAddr2);
            row.setZipCode(zipcode);
	}

	/**
	 * @return the sites
	 */
	public final List<SiteRow> getSites() {
		// Returns the field itself, so callers see and can change the same list.
		return sites;
	}

	/**
	 * @return the contacts
	 */
	public final List<ContactRow> getContacts() {
		return contacts;
	}
}
