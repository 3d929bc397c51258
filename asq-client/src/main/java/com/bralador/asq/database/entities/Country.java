package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * Country entity.
 *
 */
@Setter
@Getter
public class Country extends AbstractTranslatableEntity {

    private static final long serialVersionUID = -2155054122542664937L;

    private Long countryId;
    
    /** The country code; kept String and not Integer. */
    private String countryCode;
    
    /** The full country name for user interfaces. */
    private String countryFullName;
    
    private Long currencyId;
    
    /**
     * Lombok generates accessors for every field. Primitive booleans default to false and get
     * is-prefixed getters.
     */
    private boolean enforceAnimalCompatibility;

    /** The date until which the ISAI renewal process is disabled. */
    private Date disableIsaiRenewalUntilDate;

    private boolean enableIsaiRenewalUpgrade;
    
    private boolean enableDeviceId;
    
    private boolean cetImport;
    
    private boolean enableBatchMilking;
    
    private boolean editableSapId;
    
    /** The country's default delivery interval. */
    private Integer defaultDeliveryInterval;

    /**
     * Defaults to shown only for the no-argument constructor; the full constructor always takes an
     * explicit value.
     */
    private boolean showTrafficLight = true;

    private Currency currency;
    
    
    // --------------------------------------------
    // CORE FEATURES
    // --------------------------------------------
    
    /**
     * Empty constructor.
     */
    public Country() {
        // Nothing have to be done
    }

    /**
     * Constructor.
     * 
     * @param countryId
     * @param countryCode
     * @param countryFullName
     * @param translationKeyId
     * @param currencyId
     * @param enforceAnimalCompatibility
     * @param disableIsaiRenewalUntilDate
     * @param enableIsaiRenewalUpgrade
     * @param enableDeviceId
     * @param cetImport
     * @param enableBatchMilking
     * @param editableSapId
     * @param defaultDeliveryInterval
     * @param showTrafficLight
     */
    public Country(Long countryId, String countryCode, String countryFullName, Long translationKeyId, Long currencyId,
                   boolean enforceAnimalCompatibility, Date disableIsaiRenewalUntilDate, boolean enableIsaiRenewalUpgrade,
                   boolean enableDeviceId, boolean cetImport, boolean enableBatchMilking, boolean editableSapId,
                   Integer defaultDeliveryInterval, boolean showTrafficLight) {
        this.countryId = countryId;
        this.countryCode = countryCode;
        this.countryFullName = countryFullName;
        this.translationKeyId = translationKeyId;
        this.currencyId = currencyId;
        this.enforceAnimalCompatibility = enforceAnimalCompatibility;
        this.disableIsaiRenewalUntilDate = disableIsaiRenewalUntilDate;
        this.enableIsaiRenewalUpgrade = enableIsaiRenewalUpgrade;
        this.enableDeviceId = enableDeviceId;
        this.cetImport = cetImport;
        this.enableBatchMilking = enableBatchMilking;
        this.editableSapId = editableSapId;
        this.defaultDeliveryInterval = defaultDeliveryInterval;
        this.showTrafficLight = showTrafficLight;
    }



    /**
     * Returns a safe copy of the date until which the ISAI renewal process is disabled.
     * @return a copy of {@link #disableIsaiRenewalUntilDate}
     */
    public Date getDisableIsaiRenewalUntilDate() {
        // Lombok generates nothing for a method already written by hand. The getter and setter
        // therefore both copy the date, so no caller shares the stored Date instance.
        return TemporalUtils.safeCopyOfDate(disableIsaiRenewalUntilDate);
    }

    /**
     * Saves a safe copy of the provided date.
     * @param disableIsaiRenewalUntilDate
     */
    public void setDisableIsaiRenewalUntilDate(Date disableIsaiRenewalUntilDate) {
        this.disableIsaiRenewalUntilDate = TemporalUtils.safeCopyOfDate(disableIsaiRenewalUntilDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Shows the code and the inherited name; either prints as "null" when unset.
        return (this.countryCode + " - " + this.name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int hash = 56;
        // Only the id is hashed, matching equals. A null id gives 19*56 + 0 = 1064.
        hash = 19 * hash + Objects.hashCode(this.countryId);
        return hash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses the id only and needs the exact same class. All flags, dates and the
        // currency are ignored, and two countries with null ids are equal.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Country other = (Country) obj;
        return Objects.equals(this.countryId, other.countryId);
    }

}
