/*
 * Small customer view for dashboard lists, carrying only an id, a name, a validation flag and a
 * dealer id. It offers the id as its primary key through GenericEntity and uses it alone for
 * equals and hashCode. It orders itself by the same rules as Customer and can be turned into a
 * Customer where the full type is needed.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class DashboardCustomer implements Serializable, Comparable<DashboardCustomer>, GenericEntity {

    private static final long serialVersionUID = -6298081778639955191L;

    private Long              id;
    private String            customerName;
    private boolean           validated;

    private Long              dashboardDealerId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validation) {
        this.validated = validation;
    }

    public Long getDashboardDealerId() {
        return this.dashboardDealerId;
    }

    public void setDashboardDealerId(Long dashboardDealerId) {
        this.dashboardDealerId = dashboardDealerId;
    }

    @Override
    public String toString() {
        return "DashboardCustomer{" + "id=" + id + ", customerName=" + customerName + ", validation=" + validated + ", dealerId="
            + this.dashboardDealerId + '}';
    }

    /**
     * Only the name and validation flag are copied; the id and dealer id are not carried over, and
     * the Customer gets a fresh Address.
     */
    public Customer toCustomer() {
        Customer customer = new Customer(new Address());
        customer.setCustomerName(customerName);
        customer.setValidated(validated);
        return customer;
    }

    @Override
    public int compareTo(DashboardCustomer obj) {
        Locale userLocale = AsqLocale.getUserLocale();
        int compare;
        // Same ordering as Customer.compareTo: matching ids give 0, then validated entries come
        // first, then names are compared lower-cased in the user's locale, then exactly.
        // customerName must be non-null on both sides once the ids differ.
        if (this.equals(obj)) {
            return 0;
        } else {
            // Negation makes validated = true sort first, since TRUE.compareTo(FALSE) is 1.
            compare = -1 * (Boolean.valueOf(this.validated).compareTo(Boolean.valueOf(obj.isValidated())));
            if (compare != 0) {
                return compare;
            } else {
                compare = this.customerName.toLowerCase(userLocale).compareTo(obj.getCustomerName().toLowerCase(userLocale));
                if (compare != 0) {
                    return compare;
                } else {
                    compare = this.customerName.compareTo(obj.getCustomerName());
                    if (compare != 0) {
                        return compare;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        DashboardCustomer other = (DashboardCustomer) obj;
        // Null ids on both sides count as equal.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public Object getPrimaryKey() {
        return this.id;
    }
}
