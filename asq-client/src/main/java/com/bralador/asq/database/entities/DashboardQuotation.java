/*
 * Dashboard row for a quotation, combining its name, contract status, linked system, style, type
 * and customer, service counts and money totals. Each linked item is held twice, as an id field
 * and as an object field, and each setter changes only its own field, so nothing here keeps a pair
 * consistent. Ordering goes by customer, then name, then id, with nulls first at each step. equals
 * and hashCode use those same three fields, and toString prints the ids rather than the linked
 * objects.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;

public class DashboardQuotation implements Serializable, Comparable<DashboardQuotation> {

    private static final long     serialVersionUID = -8855552410979108088L;
    private Long                  id;
    private String                quotationName;
    private boolean               contractSigned;
    /**
     * Id of the linked system; setSystem does not change it, and setSystemId does not change
     * system.
     */
    private Long                  systemId;
    private QuotationSystem       system;
    private Long                  styleId;
    private QuotationStyle        style;
    private Long                  typeId;
    private QuotationType         type;
    /**
     * Tied to customer only by whoever sets both; toString prints this value as customerId.
     */
    private Long                  dashboardCustomerId;
    /**
     * Compared and hashed through DashboardCustomer, whose equals and hashCode look only at its
     * id.
     */
    private DashboardCustomer     customer;
    private Integer               servicesPerformed;
    private Integer               servicesRemaining;
    private BigDecimal            laborCost;
    private Integer               cowCount;
    private Integer               milkingPointCount;
    private Integer               systemCount;
    private BigDecimal            contractValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuotationName() {
        return quotationName;
    }

    public void setQuotationName(String quotationName) {
        this.quotationName = quotationName;
    }

    public boolean isContractSigned() {
        return contractSigned;
    }

    public void setContractSigned(boolean contractSigned) {
        this.contractSigned = contractSigned;
    }

    public QuotationSystem getSystem() {
        return system;
    }

    public void setSystem(QuotationSystem system) {
        this.system = system;
    }

    public QuotationStyle getStyle() {
        return style;
    }

    public void setStyle(QuotationStyle style) {
        this.style = style;
    }

    public QuotationType getType() {
        return type;
    }

    public void setType(QuotationType type) {
        this.type = type;
    }

    public Long getDashboardCustomerId() {
        return this.dashboardCustomerId;
    }

    public void setDashboardCustomerId(Long dashboardCustomerId) {
        this.dashboardCustomerId = dashboardCustomerId;
    }

    public Integer getServicesPerformed() {
        return servicesPerformed;
    }

    public void setServicesPerformed(Integer servicesPerformed) {
        this.servicesPerformed = servicesPerformed;
    }

    public Integer getServicesRemaining() {
        return servicesRemaining;
    }

    public void setServicesRemaining(Integer servicesRemaining) {
        this.servicesRemaining = servicesRemaining;
    }

    public BigDecimal getLaborCost() {
        return laborCost;
    }

    public void setLaborCost(BigDecimal laborCost) {
        this.laborCost = laborCost;
    }

    public Integer getCowCount() {
        return cowCount;
    }

    public void setCowCount(Integer cowCount) {
        this.cowCount = cowCount;
    }

    public Integer getMilkingPointCount() {
        return milkingPointCount;
    }

    public void setMilkingPointCount(Integer milkingPointCount) {
        this.milkingPointCount = milkingPointCount;
    }

    public Long getSystemId() {
        return this.systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public Long getStyleId() {
        return this.styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public Long getTypeId() {
        return this.typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Integer getSystemCount() {
        return this.systemCount;
    }

    public void setSystemCount(Integer systemCount) {
        this.systemCount = systemCount;
    }
    
    public DashboardCustomer getCustomer() {
        return this.customer;
    }
    
    public void setCustomer(DashboardCustomer customer) {
        this.customer = customer;
    }
    
    public BigDecimal getContractValue() {
        return this.contractValue;
    }
    
    public void setContractValue(BigDecimal contractValue) {
        this.contractValue = contractValue;
    }
    
    @Override
    public int compareTo(DashboardQuotation obj) {

        // The three comparators are rebuilt on every call; nullsFirst places a null customer, name
        // or id before any non-null value.
        Comparator<DashboardCustomer> nullSafeCustomerComparator = Comparator.nullsFirst(DashboardCustomer::compareTo);
        Comparator<String> nullSafeStringComparator = Comparator.nullsFirst(String::compareTo);
        Comparator<Long> nullSafeLongComparator = Comparator.nullsFirst(Long::compareTo);

        // Customer decides first. Only when DashboardCustomer.compareTo gives 0 does quotationName
        // count, and id is the last tie-break. For the same customer, quotations named "A" and "B"
        // order by name; with equal names, id 3 comes before id 7.
        Comparator<DashboardQuotation> quotationComparator =
                Comparator.comparing(DashboardQuotation::getCustomer, nullSafeCustomerComparator)
                .thenComparing(DashboardQuotation::getQuotationName, nullSafeStringComparator)
                .thenComparing(DashboardQuotation::getId, nullSafeLongComparator);
        
        // Equal objects short-circuit to 0 before any comparator runs.
        return this.equals(obj) ? 0 : quotationComparator.compare(this, obj);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The customer adds its id-based hash, so renaming that customer does not change this
        // value.
        result = prime * result + ((this.customer == null) ? 0 : this.customer.hashCode());
        result = prime * result + ((this.quotationName == null) ? 0 : this.quotationName.hashCode());
        // With customer, name and id all null the result is ((1 * 31) * 31) * 31 = 29791.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // customer, quotationName and id must each match, and two nulls count as a match; customer
        // equality comes down to equal DashboardCustomer ids.
        DashboardQuotation other = (DashboardQuotation) obj;
        if (this.customer == null) {
            if (other.customer != null) {
                return false;
            }
        } else if (!this.customer.equals(other.customer)) {
            return false;
        }
        if (this.quotationName == null) {
            if (other.quotationName != null) {
                return false;
            }
        } else if (!this.quotationName.equals(other.quotationName)) {
            return false;
        }
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The linked objects (system, style, type, customer) are left out and their ids are
        // printed instead.
        return "DashboardQuotation{" + "id=" + id + ", quotationName=" + quotationName + ", contractSigned=" + contractSigned
                + ", systemId=" + systemId + ", styleId=" + styleId + ", typeId=" + typeId + ", systemCount=" + systemCount
                + ", customerId=" + this.dashboardCustomerId + ", servicesPerformed=" + servicesPerformed + ", servicesRemaining="
                + servicesRemaining + ", laborCost=" + laborCost + ", cowCount=" + cowCount + ", milkingPointCount=" + milkingPointCount
                +  ", contractValue=" + contractValue + '}';
    }
}
