/*
 * Holds the inputs and intermediate values that a milking VMS calculation passes between its
 * steps. One constructor starts from a VmsSfc and reads the asset, its subsystem and the VMS
 * instances linked to it. The other starts from an additional article, reads its delivery settings
 * instead and leaves sfc, asset and subsystem null. Everything else is plain state that callers
 * set and read through the accessors, plus a visit list they grow with addVisit, so the object
 * carries no calculation logic of its own.
 */
package com.bralador.asq.client.model.milking.vms;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Place to share calculation values between every part of the milking VMS calculation.
 *
 */
public class CalculationContext {
    /**
     * Null when the context was built from an additional article, as are asset and subsystem, so
     * code that reads them must know which constructor was used.
     */
    private final VmsSfc sfc;
    private final List<VmsInstanceModel> linkedVmsInstances;
    private final List<VisitModel> visits;
    private final AssetModel asset;
    private final SubsystemModel subsystem;
    /**
     * The values from here down start unset (null), except initialRunningHours, which starts at 0.
     * Callers fill them in through setters; nothing in this class derives them.
     */
    private BigDecimal lengthOfOperationsPerMonth;
    private BigDecimal lengthOfOperationsPerDay;
    private Integer initialRunningHours = 0;
    /**
     * Stays null after the SFC constructor. The article constructor sets it only when no delivery
     * visits are listed, using the delivery interval, or 0 if that interval is null.
     */
    private Integer replacementInterval;
    private List<Integer> visitIntervals;
    private LocalDate serviceDate;
    private LocalDate nextServiceDate;
    private LocalDate startDate;
    private LocalDate endDate;
    private BigDecimal runningHours;
    private BigDecimal maxInterval;
    private BigDecimal lowBoundary;
    private BigDecimal highBoundary;

    /**
     * Throws NullPointerException if sfc or its asset is null, because both are dereferenced
     * before any check.
     */
    public CalculationContext(VmsSfc sfc) {
        this.sfc = sfc;
        this.asset = sfc.getAsset();
        this.subsystem = asset.getSubsystem();

        final QuotationModel quotation = asset.getQuotation();
        // The asset's own VMS instances win when it has any; an asset with none falls back to the
        // instances on its quotation.
        if (asset.getVmsInstances().isEmpty()) {
            linkedVmsInstances = quotation.getVmsInstances();
        } else {
            linkedVmsInstances = asset.getVmsInstances();
        }

        this.visits = new ArrayList<>();
        this.visitIntervals = new ArrayList<>();
    }

    /**
     * This constructor fills either replacementInterval or visitIntervals, not both: a blank
     * delivery-visit string uses the single delivery interval, otherwise the listed visits are
     * used.
     */
    public CalculationContext(final AdditionalArticleModel article) {
        this.sfc = null;
        this.asset = null;
        this.subsystem = null;

        final QuotationModel quotation = article.getQuotation();
        this.linkedVmsInstances = quotation.getVmsInstances();

        visitIntervals = new ArrayList<>();
        if (StringUtils.isBlank(article.getDeliveryVisits())) {
            replacementInterval = (article.getDeliveryInterval() != null) ? article.getDeliveryInterval().intValue() : 0;
        } else {
            // The list is split on commas with no trimming, so "2,4,8" yields [2, 4, 8], while "2,
            // 4" makes Integer.parseInt throw NumberFormatException on " 4".
            String[] selectedVisits = article.getDeliveryVisits().split(",");
            for (String selectedVisit : selectedVisits) {
                visitIntervals.add(Integer.parseInt(selectedVisit));
            }
        }

        this.visits = new ArrayList<>();
    }

    public final VmsSfc getSfc() {
        return sfc;
    }

    public final List<VmsInstanceModel> getLinkedVmsInstances() {
        return linkedVmsInstances;
    }

    public final AssetModel getAsset() {
        return asset;
    }

    public final SubsystemModel getSubsystem() {
        return subsystem;
    }

    public final BigDecimal getLengthOfOperationsPerMonth() {
        return lengthOfOperationsPerMonth;
    }

    public final void setLengthOfOperationsPerMonth(BigDecimal lengthOfOperationsPerMonth) {
        this.lengthOfOperationsPerMonth = lengthOfOperationsPerMonth;
    }

    public final BigDecimal getLengthOfOperationsPerDay() {
        return lengthOfOperationsPerDay;
    }

    public final void setLengthOfOperationsPerDay(BigDecimal lengthOfOperationsPerDay) {
        this.lengthOfOperationsPerDay = lengthOfOperationsPerDay;
    }

    public final Integer getInitialRunningHours() {
        return initialRunningHours;
    }

    public final void setInitialRunningHours(final Integer initialRunningHours) {
        this.initialRunningHours = initialRunningHours;
    }

    public final Integer getReplacementInterval() {
        return replacementInterval;
    }

    public final void setReplacementInterval(final Integer replacementInterval) {
        this.replacementInterval = replacementInterval;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this context.
     */
    public final List<Integer> getVisitIntervals() {
        return visitIntervals;
    }

    /**
     * Replaces the list reference outright, so a list obtained earlier from getVisitIntervals is
     * no longer the one held here.
     */
    public final void setVisitIntervals(List<Integer> visitIntervals) {
        this.visitIntervals = visitIntervals;
    }

    public final LocalDate getEndDate() {
        return endDate;
    }

    public final void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public final LocalDate getStartDate() {
        return startDate;
    }

    public final void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public final LocalDate getServiceDate() {
        return this.serviceDate;
    }

    public final void setServiceDate(LocalDate serviceDate) {
        this.serviceDate = serviceDate;
    }

    public final BigDecimal getRunningHours() {
        return this.runningHours;
    }

    public final void setRunningHours(BigDecimal runningHours) {
        this.runningHours = runningHours;
    }

    public final BigDecimal getLowBoundary() {
        return this.lowBoundary;
    }

    public final void setLowBoundary(BigDecimal lowBoundary) {
        this.lowBoundary = lowBoundary;
    }

    public final BigDecimal getHighBoundary() {
        return this.highBoundary;
    }

    public final void setHighBoundary(BigDecimal highBoundary) {
        this.highBoundary = highBoundary;
    }

    public final BigDecimal getMaxInterval() {
        return this.maxInterval;
    }

    public final void setMaxInterval(BigDecimal maxInterval) {
        this.maxInterval = maxInterval;
    }

    public final LocalDate getNextServiceDate() {
        return nextServiceDate;
    }

    public final void setNextServiceDate(LocalDate nextServiceDate) {
        this.nextServiceDate = nextServiceDate;
    }

    /**
     * Returns the same list that addVisit appends to, not a copy; both constructors start it
     * empty.
     */
    public final List<VisitModel> getVisits() {
        return visits;
    }

    public final void addVisit(final VisitModel visit) {
        visits.add(visit);
    }
}
