/*
 * Stores a customer site record: coordinates, audit timestamps and users, a modification number,
 * an active flag, public and personal notes, and an Address. It takes part in syncing through
 * SyncEntity and GenericSyncEntity. Contact handling is delegated to the Address, and each of
 * those methods has its own fallback when no address is set. The address ID getter prefers the
 * loaded Address over the stored addressId. Timestamps pass through TemporalUtils on both read and
 * write.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to store insensitive private site data belonging to a customer account.
 */
public class Site extends SyncEntity implements GenericSyncEntity, Serializable {

    private static final long serialVersionUID = 6200614292034949604L;

    protected BigDecimal siteLatitude;

    protected BigDecimal siteLongitude;

    protected Timestamp created;

    protected Timestamp updated;

    protected String createdBy;

    protected String updatedBy;

    protected Integer modificationNum;

    protected Address address;

    protected Long addressId;

    /**
     * New sites start as active unless set otherwise.
     */
    protected Boolean active = true;

    /**
     * Notes that a customer probably should know of.
     */
    protected String publicNotes;

    /**
     * Notes that are exclusively stored for the user of the ASQ engine and
     * should not be printed into documentations or send to the customer in other
     * ways.
     */
    protected String personalNotes;

    /**
     * Standard Constructor
     */
    public Site() {
        super();
    }

    public Site(Address address) {
        // A null argument is replaced with a new Address so that the contact methods have
        // something to delegate to. The no-arg constructor, by contrast, leaves address null.
        this.address = address == null ? new Address() : address;
    }

    public final Long getAddressId() {
        // When an Address is attached, its id wins over the stored field. For example, with
        // addressId 4 and an address whose id is 9, the result is 9, and it is null if that
        // address has no id yet.
        return address == null ? addressId : address.getId();
    }

    public final void setAddressId(Long addressId) {
        // Changing this field has no visible effect through getAddressId while an Address object
        // is attached.
        this.addressId = addressId;
    }

    public final Address getAddress() {
        return address;
    }

    public final void setAddress(Address address) {
        this.address = address;
    }

    public final Timestamp getCreated() {
        // The getter calls safeCopyOfTimestamp with one argument, while the setters below pass an
        // extra true flag.
        return TemporalUtils.safeCopyOfTimestamp(created);
    }

    public final void setCreated(Timestamp created) {
        this.created = TemporalUtils.safeCopyOfTimestamp(created, true);
    }

    public final Timestamp getUpdated() {
        return TemporalUtils.safeCopyOfTimestamp(updated);
    }

    public final void setUpdated(Timestamp updated) {
        this.updated = TemporalUtils.safeCopyOfTimestamp(updated, true);
    }

    public final String getCreatedBy() {
        return createdBy;
    }

    public final void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public final String getUpdatedBy() {
        return updatedBy;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final Integer getModificationNum() {
        return modificationNum;
    }

    public final void setModificationNum(Integer modificationNum) {
        this.modificationNum = modificationNum;
    }

    public final Boolean getActive() {
        return active;
    }

    public final void setActive(Boolean active) {
        this.active = active;
    }

    public BigDecimal getSiteLatitude() {
        return siteLatitude;
    }

    public void setSiteLatitude(BigDecimal siteLatitude) {
        this.siteLatitude = siteLatitude;
    }

    public BigDecimal getSiteLongitude() {
        return siteLongitude;
    }

    public void setSiteLongitude(BigDecimal siteLongitude) {
        this.siteLongitude = siteLongitude;
    }

    // Contact handling delegated to the Address

    public final List<Contact> getContactList() {
        // Without an address, a fresh empty list is returned, so contacts added to it never reach
        // the site.
        if (address != null) {
            return address.getContactList();
        }
        return new ArrayList<>();
    }

    public final Contact getFirstContact() {
        if (address != null) {
            return address.getFirstContact();
        }
        return null;
    }

    /**
     * Returns null when no address is set, so callers must check the result before using it.
     */
    public final Contact addContact() {
        if (address != null) {
            return address.addContact();
        }
        return null;
    }

    public final void addContacts(List<Contact> contacts) {
        // The given contacts are silently dropped when no address is set.
        if (address != null) {
            address.addContacts(contacts);
        }
    }

    public final String getPublicNotes() {
        return publicNotes;
    }

    public final void setPublicNotes(String publicNotes) {
        this.publicNotes = publicNotes;
    }

    public final String getPersonalNotes() {
        return personalNotes;
    }

    public final void setPersonalNotes(String personalNotes) {
        this.personalNotes = personalNotes;
    }
}
