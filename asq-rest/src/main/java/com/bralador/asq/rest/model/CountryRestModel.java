/*
 * Carries a country's settings as a Lombok bean whose equality and hash depend on id alone, so two
 * instances with the same id compare equal even when other fields differ. Jackson skips the fields
 * marked JsonIgnore, including the translation, the component and consumable ids, the currency
 * object and the regions. Of the currency, only currencyId travels in JSON.
 */
package com.bralador.asq.rest.model;

import com.bralador.asq.rest.model.metadata.CurrencyRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.utils.TemporalUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CountryRestModel implements Serializable
{
    private static final long serialVersionUID = 8808720431218780805L;
    @EqualsAndHashCode.Include
    protected Integer id;
    @JsonIgnore
    protected Integer languageId;
    protected Integer translationKeyId;
    @JsonIgnore
    protected String translation;
    protected String code;
    protected Integer rating;
    protected Boolean excludeEmergencyServiceCountry;
    @JsonIgnore
    protected List<Integer> componentIds = new ArrayList<>();
    @JsonIgnore
    protected List<Integer> consumableIds = new ArrayList<>();
    protected String codeNumeric;
    protected String fullName;
    protected String bfrFda;
    protected boolean enforceAnimalCompatibility;
    protected boolean enableDeviceId;
    protected boolean cetImport;
    /**
     * This starts true, as showTrafficLight does, for objects built with the no-argument
     * constructor; the all-arguments constructor replaces it with the value passed.
     */
    protected boolean enableBatchMilking = true;
    /**
     * Spring binding of form and request parameters parses this as two-digit day, two-digit month
     * and four-digit year, separated by dots; Jackson ignores this annotation.
     */
    @DateTimeFormat(pattern = "dd.MM.yyyy")
    protected Date disableIsaiRenewalUntilDate;
    protected boolean enableIsaiRenewalUpgrade;
    protected boolean editableSapId;
    protected boolean showTrafficLight = true;
    protected Integer defaultDeliveryInterval;
    
    protected Integer currencyId;
    
    @JsonIgnore
    protected CurrencyRestModel currency;

    @JsonIgnore
    protected List<RegionRestModel> regions = new ArrayList<>();

    /**
     * This and the setter below replace the accessors Lombok would generate, so every read and
     * write of the date goes through TemporalUtils.safeCopyOfDate.
     */
    public Date getDisableIsaiRenewalUntilDate() {
        return TemporalUtils.safeCopyOfDate(disableIsaiRenewalUntilDate);
    }

    public void setDisableIsaiRenewalUntilDate(Date disableIsaiRenewalUntilDate) {
        this.disableIsaiRenewalUntilDate = TemporalUtils.safeCopyOfDate(disableIsaiRenewalUntilDate);
    }
}
