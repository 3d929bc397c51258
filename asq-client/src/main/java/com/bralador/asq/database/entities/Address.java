/*
 * Describes a postal address and a separate legal address, each with its own country, plus the
 * contacts attached to it. Country ids come from the linked Country object when one is set and
 * from the stored id field otherwise, and toString reports these resolved values. Contacts live in
 * a transient in-memory list. The add methods stamp each contact with this address's id as it is
 * at the time of the call.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Address extends SyncEntity implements Serializable {

	private static final long serialVersionUID = 7310448206404184492L;
	
	private Long transferId;
	
	private Long addressCountryId;
	
	private Long addressFormatId;
	
	private Country country;
	
	private String streetAddress;
	
	private String streetAddress2;
	
	private String city;
	
	private String zipCode;
	
	private Long addressLegalCountryId;
	
	private Country legalCountry;
	
	private String legalStreetAddress;
	
	private String legalStreetAddress2;
	
	private String legalCity;
	
	private String legalZipCode;
	
	private boolean sameAsLegalAddress;
	
	/**
	 * Final, so the list object is never replaced; its contents change only through
	 * getContactList, addContact, addContacts and removeContact.
	 */
	private final transient List<Contact> contactList = new ArrayList<>();

	public Long getTransferId() {
		return transferId;
	}
	
	public void setTransferId(Long transferId) {
		this.transferId = transferId;
	}
	
	public final Country getCountry() {
		return country;
	}

	public final void setCountry(Country country) {
		this.country = country;
	}
	
	public final Long getAddressFormatId() {
		return addressFormatId;
	}

	/**
	 * A linked Country takes precedence over addressCountryId, so setAddressCountryId has no
	 * visible effect while a Country is set. For example, a stored id of 5 with a Country whose id
	 * is 7 returns 7.
	 */
	public final Long getAddressCountryId() {
		if(null == country) {
			return addressCountryId;
		} else {
			return country.getCountryId();
		}
	}

	public final void setAddressCountryId(Long addressCountryId) {
		this.addressCountryId = addressCountryId;
	}

	public Country getLegalCountry() {
		return legalCountry;
	}
	
	public void setLegalCountry(Country legalCountry) {
		this.legalCountry = legalCountry;
	}
	
	/**
	 * Same rule as getAddressCountryId, applied to legalCountry and addressLegalCountryId.
	 */
	public final Long getAddressLegalCountryId() {
		if(null == legalCountry) {
			return addressLegalCountryId;
		} else {
			return legalCountry.getCountryId();
		}
	}
	
	public void setAddressLegalCountryId(Long addressLegalCountryId) {
		this.addressLegalCountryId = addressLegalCountryId;
	}

	public final void setAddressFormatId(Long addressFormatId) {
		this.addressFormatId = addressFormatId;
	}

	@Override
	public String toString() {
		return "Address{" +
			"addressId=" + id +
			", transferId=" + transferId +
			", addressCountryId=" + getAddressCountryId() +
			", streetAddress=" + streetAddress +
			", streetAddress2=" + streetAddress2 +
			", city=" + city +
			", zipCode=" + zipCode +
			", addressLegalCountryId=" + getAddressLegalCountryId() +
			", legalStreetAddress=" + legalStreetAddress +
			", legalStreetAddress2=" + legalStreetAddress2 +
			", legalCity=" + legalCity +
			", legalZipCode=" + legalZipCode +
			", sameAsLegalAddress=" + sameAsLegalAddress +
			'}';
	}

	public String getStreetAddress() {
		return streetAddress;
	}
	
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getZipCode() {
		return zipCode;
	}
	
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Returns the field itself, not a copy, so changes a caller makes show up in this address.
	 */
	public final List<Contact> getContactList() {
		return contactList;
	}

	/**
	 * Null for an empty list, otherwise whatever element sits at index 0.
	 */
	public final Contact getFirstContact() {
		if (contactList.isEmpty()) {
			return null;
		}
		return contactList.get(0);
	}
	
	public String getLegalStreetAddress() {
		return legalStreetAddress;
	}
	
	public void setLegalStreetAddress(String legalStreetAddress) {
		this.legalStreetAddress = legalStreetAddress;
	}

	public String getLegalStreetAddress2() {
		return legalStreetAddress2;
	}

	public void setLegalStreetAddress2(String legalStreetAddress2) {
		this.legalStreetAddress2 = legalStreetAddress2;
	}
	
	public String getLegalCity() {
		return legalCity;
	}
	
	public void setLegalCity(String legalCity) {
		this.legalCity = legalCity;
	}
	
	public String getLegalZipCode() {
		return legalZipCode;
	}
	
	public void setLegalZipCode(String legalZipCode) {
		this.legalZipCode = legalZipCode;
	}
	
	public boolean isSameAsLegalAddress() {
		return sameAsLegalAddress;
	}

	public void setSameAsLegalAddress(boolean sameAsLegalAddress) {
		this.sameAsLegalAddress = sameAsLegalAddress;
	}
	/**
	 * List.remove(Object) drops only the first element that Contact.equals matches, and does
	 * nothing when there is no match.
	 */
	public final void removeContact(Contact rec) {
		contactList.remove(rec);
	}

	public final Contact addContact() {
		Contact rec = new Contact();
		// The id is read now. A contact added before this address has an id keeps that null or old
		// value, since nothing here updates contacts later.
		rec.setAddressId(id);
		contactList.add(rec);
		return rec;
	}
	
	/**
	 * Each element gets this address's id and is appended. A null argument or a null element
	 * throws NullPointerException.
	 */
	public final void addContacts(List<Contact> contactList) {
		for(Contact rec : contactList) {
			rec.setAddressId(id);
			this.contactList.add(rec);
		}
	}
	
	/**
	 * Joins contact strings with a newline plus nine spaces and writes #NULL# for null entries.
	 * Two contacts A and B give "\nContacts:A\n         B", and an empty list gives just
	 * "\nContacts:".
	 */
	public final String contactListString(){
		String separator = "\n         ";
	    String result = "";
	    for (Iterator<Contact> it = getContactList().iterator(); it.hasNext();) {
	        Contact o = it.next();
	        result += (o != null ? o.toString() : "#NULL#");
	        if(it.hasNext()){
	        	result += separator;
	        }
	    }
	    return "\nContacts:" + result;
	}
}
