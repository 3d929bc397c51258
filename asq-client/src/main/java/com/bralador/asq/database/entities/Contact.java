package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Entity modeling one contact.
 *
 */
public class Contact implements Serializable {

	/** Serial UID. */
	private static final long serialVersionUID = -6463552895466826135L;

	private Integer contactOrdnum;

	private String contactFirstName;

	private String contactLastName;

	private String contactMainPhone;

	private String contactMobilePhone;

	private String contactEmail;

	private String contactComments;

	/**
	 * A new contact is active by default; the setter can still make it false or null.
	 */
	private Boolean contactActive = true;

	/**
	 * Optional foreign key to table of Addresses.
	 */
	private Long addressId;
	

	// Optional contact role
	private Long contactRoleId;

	// Optional contact role object
	private Role role;



	// --------------------------------------------------
	// BUSINESS FEATURES
	// --------------------------------------------------


	public final Integer getContactOrdnum() {
		return contactOrdnum;
	}

	/**
	 * @param contactOrdnum
	 *            the contactOrdnum to set
	 */
	public final void setContactOrdnum(Integer contactOrdnum) {
		this.contactOrdnum = contactOrdnum;
	}

	public final String getContactFirstName() {
		return contactFirstName;
	}

	/**
	 * @param contactFirstName
	 *            the contactFirstName to set
	 */
	public final void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}

	public final String getContactLastName() {
		return contactLastName;
	}

	/**
	 * @param contactLastName
	 *            the contactLastName to set
	 */
	public final void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}

	public final String getContactMainPhone() {
		return contactMainPhone;
	}

	/**
	 * @param contactMainPhone
	 *            the contactMainPhone to set
	 */
	public final void setContactMainPhone(String contactMainPhone) {
		this.contactMainPhone = contactMainPhone;
	}

	public final String getContactMobilePhone() {
		return contactMobilePhone;
	}

	/**
	 * @param contactMobilePhone
	 *            the contactMobilePhone to set
	 */
	public final void setContactMobilePhone(String contactMobilePhone) {
		this.contactMobilePhone = contactMobilePhone;
	}

	public final String getContactEmail() {
		return contactEmail;
	}

	/**
	 * @param contactEmail
	 *            the contactEmail to set
	 */
	public final void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public final String getContactComments() {
		return contactComments;
	}

	/**
	 * @param contactComments
	 *            the contactComments to set
	 */
	public final void setContactComments(String contactComments) {
		this.contactComments = contactComments;
	}

	public final Long getAddressId() {
		return addressId;
	}

	/**
	 * @param addressId
	 *            the addressId to set
	 */
	public final void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	/**
	 * This does not update contactRoleId. Setting the role back to null makes getContactRoleId
	 * return the stored id again.
	 */
	public final void setRole(Role role) {
		this.role = role;
	}

	/**
	 * @return the role
	 */
	public Role getRole() {
		return role;
	}

	/**
	 * @return the contactRoleId
	 */
	public final Long getContactRoleId() {
		// A set role object wins over the stored id. With a role of id 4 and contactRoleId 7, this
		// returns 4, and setContactRoleId has no visible effect while a role is set.
		return role == null ? contactRoleId : role.getRoleId();
	}

	/**
	 * @param contactRoleId
	 *            the contactRoleId to set
	 */
	public final void setContactRoleId(Long contactRoleId) {
		this.contactRoleId = contactRoleId;
	}

	/**
	 * @return the contactActive
	 */
	public final Boolean isContactActive() {
		// Returns the wrapper, so callers get null if null was set.
		return contactActive;
	}

	/**
	 * @param contactActive
	 *            the contactActive to set
	 */
	public final void setContactActive(Boolean contactActive) {
		this.contactActive = contactActive;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Includes the names, phone numbers, email and comments, but not contactRoleId. Contact
		// has no equals or hashCode, so instances compare by identity.
		return "Contact{" + "contactOrdnum=" + contactOrdnum + ", contactFirstName=" + contactFirstName
				+ ", contactLastName=" + contactLastName + ", contactMainPhone=" + contactMainPhone
				+ ", contactMobilePhone=" + contactMobilePhone + ", contactComments=" + contactComments
				+ ", contactEmail=" + contactEmail + ", contactActive=" + contactActive + ", addressId=" + addressId
				+ ", role=" + role + "}";
	}

}
