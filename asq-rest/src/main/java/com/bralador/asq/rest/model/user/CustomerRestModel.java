/*
 * Serializable Lombok data holder for a customer: identity, contact, site coordinates, external
 * response and retry fields, audit fields, display names and counts, an address and child lists.
 * Lombok generates accessors, toString, and no-args and all-args constructors, the latter taking
 * every non-static field in declaration order.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CustomerRestModel implements Serializable {

    private static final long serialVersionUID = 1322253754518645411L;

    // equality is based on the id only
    @EqualsAndHashCode.Include
    protected Integer id;
    /**
     * Since equals and hashCode use only id, changing id while an instance is a hash key breaks
     * lookups, and two instances with null ids compare equal.
     */
    protected Integer userId;
    protected Integer addressId;

    protected String customerName;
    protected String customerMainPhone;
    protected String customerMobilePhone;
    protected String customerDescr;
    protected boolean validated;
    protected boolean active;
    protected BigDecimal siteLatitude;
    protected BigDecimal siteLongitude;
    protected String organisationCode;
    protected String customerVatNo;
    protected String customerEmail;
    protected String customerSapid;
    protected String sapCustomerResponseCode;
    protected String sapCustomerResponseMessage;

    protected int retryCount;
    protected Date nextRetry;
    protected int wsRetryFlag;

    protected boolean deleted;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

    protected String userFullName;
    protected String createdByName;
    protected String updatedByName;
    protected Integer transferId;
    protected int contracts;
    protected int systems;


    protected AddressRestModel address;

    /**
     * These lists start empty under the no-args constructor, so callers can add without null
     * checks; the all-args constructor sets whatever is passed, null included.
     */
    protected List<ContactRestModel> contacts = new ArrayList<>();
    protected List<FarmRestModel> farms = new ArrayList<>();
    protected List<QuotationSystemGroupRestModel> quotationSystemGroups = new ArrayList<>();
    protected List<BackupRestModel> backups = new ArrayList<>();
}
