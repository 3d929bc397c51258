/*
 * Customer record built on Site, adding contact, VAT and status data plus counts of contracts and
 * systems. Identity comes from the inherited id: equals and hashCode use nothing else. compareTo
 * puts validated customers ahead of the rest and then sorts by name in the current user's locale.
 * getUserName reads the session's active user rather than any field of this object, and toString
 * also prints the inherited site fields.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * This DB entity class is used to map the customer data that is used in the
 * application.
 * 
 */
public class Customer extends Site implements Serializable, Comparable<Customer> {

    private static final long serialVersionUID = -297979884887215071L;

    private Long              userId;
    private Long              transferId;
    private String            customerName;
    private String            customerMainPhone;
    private String            customerMobilePhone;
    private boolean           validated;
    private String            organisationCode;
    private String            customerVatNo;
    private String            customerEmail;
    private String            customerSapId;
    private boolean           deleted;
    private boolean           restored;
    private boolean           prohibitRestoreRemoval;

    private TeamUser          teamUser;

    private String            userFullName;

    /**
     * Plain counters with no bounds check; they stay 0 until set.
     */
    private int               contracts;
    private int               systems;

    public Customer() {
        super();
    }

    /**
     * @param address
     *            The address object for the {@link Site}.
     */
    public Customer(Address address) {
        // Forwards the address to the Site constructor; the customer fields keep their defaults.
        super(address);
    }

    public final Long getUserId() {
        return userId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTransferId() {
        return transferId;
    }

    public void setTransferId(Long transferId) {
        this.transferId = transferId;
    }

    public final String getCustomerName() {
        return customerName;
    }

    public final void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public final String getCustomerMainPhone() {
        return customerMainPhone;
    }

    public final void setCustomerMainPhone(String customerMainPhone) {
        this.customerMainPhone = customerMainPhone;
    }

    public final String getCustomerMobilePhone() {
        return customerMobilePhone;
    }

    public final void setCustomerMobilePhone(String customerMobilePhone) {
        this.customerMobilePhone = customerMobilePhone;
    }

    public final boolean isValidated() {
        return validated;
    }

    public final void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.deleted = isDeleted;
    }

    public String getOrganisationCode() {
        return organisationCode;
    }

    public void setOrganisationCode(String organisationCode) {
        this.organisationCode = organisationCode;
    }

    public String getCustomerVatNo() {
        return customerVatNo;
    }

    public void setCustomerVatNo(String customerVatNo) {
        this.customerVatNo = customerVatNo;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerSapId() {
        return customerSapId;
    }

    public void setCustomerSapId(String customerSapId) {
        this.customerSapId = customerSapId;
    }

    public boolean isRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public boolean isProhibitRestoreRemoval() {
        return prohibitRestoreRemoval;
    }

    public void setProhibitRestoreRemoval(boolean prohibitRestoreRemoval) {
        this.prohibitRestoreRemoval = prohibitRestoreRemoval;
    }

    public TeamUser getTeamUser() {
        return teamUser;
    }

    public void setTeamUser(TeamUser teamUser) {
        this.teamUser = teamUser;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public int getContracts() {
        return contracts;
    }

    public void setContracts(int contracts) {
        this.contracts = contracts;
    }

    public int getSystems() {
        return systems;
    }

    public void setSystems(int systems) {
        this.systems = systems;
    }

    /**
     * Ignores this customer's userId and userFullName. It returns the username of whichever user
     * UserSession reports as active, so every customer gives the same answer within one session.
     */
    public String getUserName() {
        return UserSession.getInstance().getActiveUser().getUsername();
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the id inherited from Site; with a null id the result is 31, and fields such as
        // customerName play no part.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass comparison, so a Customer is never equal to a Site or to a subclass instance,
        // even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Customer other = (Customer) obj;
        // Two customers with null ids count as equal.
        return Objects.equals(id, other.id);
    }

    @Override
    public final int compareTo(Customer obj) {
        // The locale is fetched on every call, so the case-insensitive step follows whatever
        // AsqLocale reports at that moment.
        Locale userLocale = AsqLocale.getUserLocale();
        int compare;
        // Equal ids end the comparison at 0 before any name is read.
        if (this.equals(obj)) {
            return 0;
        } else {
            // Boolean.TRUE.compareTo(FALSE) is 1, and negating it gives -1, so a validated
            // customer sorts before an unvalidated one whatever the names.
            compare = -1 * (Boolean.valueOf(validated).compareTo(Boolean.valueOf(obj.isValidated())));
            if (compare != 0) {
                return compare;
            } else {
                // Both names must be non-null here, since toLowerCase is called on each. For
                // "apple" and "Apple" this step ties, and the next step decides.
                compare = customerName.toLowerCase(userLocale).compareTo(obj.getCustomerName().toLowerCase(userLocale));
                if (compare != 0) {
                    return compare;
                } else {
                    // Case-sensitive tie-break: "Apple".compareTo("apple") is 65 - 97 = -32, so
                    // the capitalised name comes first.
                    compare = customerName.compareTo(obj.getCustomerName());
                    if (compare != 0) {
                        return compare;
                    } else {
                        // Reached when the ids differ but the flag and the exact name match, so
                        // ordering reports a tie where equals does not.
                        return 0;
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "Customer{" + "id=" + id + ", userId=" + userId + ", transferId=" + transferId + ", userFullName=" + userFullName
            + ", customerName=" + customerName + ", organisationCode=" + organisationCode + ", customerVatNo=" + customerVatNo
            + ", customerEmail=" + customerEmail + ", customerSapId=" + customerSapId + ", customerMainPhone=" + customerMainPhone
            + ", customerMobilePhone=" + customerMobilePhone + ", address=" + getAddress() + ", validated=" + validated + ", siteLatitude="
            + siteLatitude + ", siteLongitude=" + siteLongitude + ", addressId=" + addressId + ", active=" + active + ", deleted="
            + deleted + ", restored=" + restored + ", prohibitRestoreRemoval=" + prohibitRestoreRemoval + ", teamUser=" + teamUser
            + ", userFullName=" + userFullName + ", contracts=" + contracts + ", systems=" + systems + '}';
    }
}
