/*
 * Site subtype describing a farm with a name, phones, a transfer id and its owning customer. When
 * a customer is attached, its id overrides the stored customerId. Equality and hashing use only
 * the inherited id. Two string forms exist: toString gives a compact line with location and state
 * fields, and getFullDetails gives a multiline form listing each contact.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

public class Farm extends Site implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long transferId;
    private String farmName;
    private String farmMainPhone;
    private String farmMobilePhone;

    private Long customerId;

    private Customer customer;

    public Farm() {
    }

    public Farm(final Address address, final Customer customer) {
        super(address);
        // Calls setCustomer, which is final, so a subclass cannot change what this constructor
        // stores.
        setCustomer(customer);
    }

    public Long getTransferId() {
        return transferId;
    }

    public void setTransferId(Long transferId) {
        this.transferId = transferId;
    }

    public final String getFarmName() {
        return farmName;
    }

    public final void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public final String getFarmMainPhone() {
        return farmMainPhone;
    }

    public final void setFarmMainPhone(String farmMainPhone) {
        this.farmMainPhone = farmMainPhone;
    }

    public final String getFarmMobilePhone() {
        return farmMobilePhone;
    }

    public final void setFarmMobilePhone(String farmMobilePhone) {
        this.farmMobilePhone = farmMobilePhone;
    }

    /**
     * Id of the customer owning this farm.
     * <p>Falls back to the stored customerId when no customer is attached.</p>
     *
     * @return the customer's ID if a customer is attached, otherwise the stored customerId
     */
    public final Long getCustomerId() {
        // An attached customer wins even when its own id is null.
        if (customer == null) {
            return customerId;
        }
        return customer.getId();
    }

    /**
     * @param customerId the customerId to set
     */
    public final void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public final Customer getCustomer() {
        return customer;
    }

    public final void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getFullDetails() {
        // Newline plus padding puts each contact after the first on its own indented line; the
        // first contact follows the "Contacts:" heading directly.
        String separator = "\n         ";

        StringBuilder result = new StringBuilder(256);
        for (Iterator<Contact> it = getContactList().iterator(); it.hasNext(); ) {
            Contact o = it.next();
            // Null entries in the contact list print as #NULL# instead of throwing, and an empty
            // list leaves only the heading.
            result.append(o != null ? o.toString() : "#NULL#");
            // The separator goes only between items, so nothing trails the last contact.
            if (it.hasNext()) {
                result.append(separator);
            }
        }

        String contactString = "\nContacts:" + result.toString();

        return "Farm{id=" + id + ", transferId=" + transferId +
                ", farmName=" + farmName +
                ", customerId=" + getCustomerId() +
                ", farmMobilePhone=" + farmMobilePhone + ", farmMainPhone=" +
                farmMainPhone + ", address=" + getAddress() + contactString + "}";
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 0, giving 31; this matches equals, which also compares only id.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means an instance of a Farm subclass never equals a plain Farm
        // with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Farm other = (Farm) obj;
        // Two farms whose ids are both null compare equal here, since Objects.equals(null, null)
        // is true.
        return Objects.equals(this.id, other.id);
    }

    /* (non-Javadoc)
     * @see com.bralador.asq.database.entities.Site#toString()
     */
    @Override
    public String toString() {
        // Unlike getFullDetails, this omits transferId and the contacts but adds the coordinates,
        // addressId and active fields inherited from Site.
        return "Farm{id=" + id + ", farmName=" + farmName +
                ", customerId=" + getCustomerId() +
                ", farmMobilePhone=" + farmMobilePhone + ", farmMainPhone=" +
                farmMainPhone + ", address=" + getAddress() +
                ", siteLatitude=" + siteLatitude + ", siteLongitude=" + siteLongitude +
                ", addressId=" + addressId + ", active=" + active + "}";
    }
}
