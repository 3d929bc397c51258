/*
 * Holds immutable search criteria that the customer search applies in two stages. The customer
 * name goes to the query through getCustomerName, and each candidate's address and contacts are
 * then tested with isAlikeAddress and isAlikeContact. Both tests come down to isAlike, which does
 * a case-insensitive substring match in which an empty criterion always passes.
 */
package com.bralador.asq.database.search;

import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * What a customer search looks for. The customer name is matched by the query itself; the address
 * and contact criteria are matched here. An empty criterion matches everything, and a non-empty one
 * matches when the field contains it, ignoring case.
 */
public class CustomerSearchParameter implements Serializable {

	private static final long serialVersionUID = -2318290437461275530L;

	private final String customerName;
	private final String city;
	private final String zipCode;
	private final String contactName;

	/**
	 * @param customerName part of the customer name, never null
	 * @param city part of the city of the customer's address, or empty
	 * @param zipCode part of the zip code of the customer's address, or empty
	 * @param contactName part of the first or last name of one of the customer's contacts, or empty
	 */
	public CustomerSearchParameter(String customerName, String city, String zipCode, String contactName) {
		this.customerName = customerName;
		this.city = city;
		this.zipCode = zipCode;
		this.contactName = contactName;
	}

	public String getCustomerName() {
		return customerName;
	}

	/**
	 * A customer without an address matches only when no address criterion is given.
	 */
	public boolean isAlikeAddress(Address address) {
		if (address == null) {
			return StringUtils.isEmpty(city) && StringUtils.isEmpty(zipCode);
		}
		// Both criteria must hold. For example, city "ams" with zip "1011" rejects an address in
		// Amsterdam with zip 2000.
		return isAlike(address.getCity(), city) && isAlike(address.getZipCode(), zipCode);
	}

	public boolean isAlikeContact(Contact contact) {
		// Without a contact criterion every customer passes, even one whose contact is null.
		if (StringUtils.isEmpty(contactName)) {
			return true;
		}
		// A match on either name is enough: criterion "jan" accepts first name "Jan" or last name
		// "Jansen".
		return contact != null
				&& (isAlike(contact.getContactFirstName(), contactName) || isAlike(contact.getContactLastName(), contactName));
	}

	private static boolean isAlike(String value, String criterion) {
		if (StringUtils.isEmpty(criterion)) {
			return true;
		}
		// Only the criterion is trimmed: " dam " becomes "DAM" and matches "Amsterdam", and
		// Locale.ROOT keeps the case mapping independent of the user's locale. A null value never
		// matches a non-empty criterion. A criterion of only spaces that gets this far trims to an
		// empty string and matches every non-null value.
		return value != null && value.toUpperCase(Locale.ROOT).contains(criterion.trim().toUpperCase(Locale.ROOT));
	}

	@Override
	public String toString() {
		return "CustomerSearchParameter{" + "customerName=" + customerName + ", city=" + city + ", zipCode=" + zipCode
				+ ", contactName=" + contactName + '}';
	}
}
