/*
 * Detergent kind of Consumable, adding recommended dosing, density in kilograms per litre, a
 * powder-or-liquid marker and a list of dilution rates. The full constructor fills the inherited
 * consumableId together with the detergent's own fields, while dilution rates arrive only through
 * their setter. toString mixes the detergent fields with inherited consumable fields, some read
 * directly and some through getters.
 */
package com.bralador.asq.database.entities;

import java.math.BigDecimal;
import java.util.List;

public class Detergent extends Consumable {

    private static final long serialVersionUID = 8631686391985435825L;

    private Long              detergentId;
    private BigDecimal        detergentRecommendedDosing;
    private BigDecimal        detergentDensityKgLiter;
    private String            detergentPowderOrLiq;
    /**
     * Null until setDilutionRates is called. The getter returns the stored list itself, so edits
     * made through it change this detergent.
     */
    private List<DilutionRate> dilutionRates;

    public Detergent() {
    }

    /**
     * Sets the inherited consumableId along with the detergent fields; other inherited fields such
     * as name keep their defaults. detergentId comes before consumableId, so swapping the two Long
     * arguments still compiles but mixes up the ids.
     */
    public Detergent(Long detergentId, Long consumableId, BigDecimal detergentRecommendedDosing, BigDecimal detergentDensityKgLiter,
        String detergentPowderOrLiq) {
        this.consumableId = consumableId;
        this.detergentId = detergentId;
        this.detergentRecommendedDosing = detergentRecommendedDosing;
        this.detergentDensityKgLiter = detergentDensityKgLiter;
        this.detergentPowderOrLiq = detergentPowderOrLiq;
    }

    public final Long getDetergentId() {
        return detergentId;
    }

    public final void setDetergentId(Long detergentId) {
        this.detergentId = detergentId;
    }

    public final BigDecimal getDetergentRecommendedDosing() {
        return detergentRecommendedDosing;
    }

    public final void setDetergentRecommendedDosing(BigDecimal detergentRecommendedDosing) {
        this.detergentRecommendedDosing = detergentRecommendedDosing;
    }

    public final BigDecimal getDetergentDensityKgLiter() {
        return detergentDensityKgLiter;
    }

    public final void setDetergentDensityKgLiter(BigDecimal detergentDensityKgLiter) {
        this.detergentDensityKgLiter = detergentDensityKgLiter;
    }

    public final String getDetergentPowderOrLiq() {
        return detergentPowderOrLiq;
    }

    public final void setDetergentPowderOrLiq(String detergentPowderOrLiq) {
        this.detergentPowderOrLiq = detergentPowderOrLiq;
    }

    public List<DilutionRate> getDilutionRates() {
        return dilutionRates;
    }

    public void setDilutionRates(List<DilutionRate> dilutionRates) {
        this.dilutionRates = dilutionRates;
    }

    @Override
    public final String toString() {
        // dilutionRates is not printed.
        return "Detergent{" + "detergentId=" + detergentId + ", name=" + name + ", consumableId=" + consumableId
            + ", detergentRecommendedDosing=" + detergentRecommendedDosing + ", detergentDensityKgLiter=" + detergentDensityKgLiter
            + ", detergentPowderOrLiq=" + detergentPowderOrLiq + ", translationKeyId=" + translationKeyId + ", measurementUnitId="
            + getMeasurementUnitId() + ", consumableArticleNumber=" + getConsumableArticleNumber()
            + ", consumableQuantityInPackage=" + getConsumableQuantityInPackage() + ", active=" + getActive() + ", incompatible="
            + getIncompatible() + '}';
    }

}
