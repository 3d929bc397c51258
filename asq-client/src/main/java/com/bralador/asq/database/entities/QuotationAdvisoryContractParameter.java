/*
 * Holds the advisory contract cost parameters of one quotation: travel cost per distance and per
 * time, distance, travel time, a fixed visit fee, a visit count, a service date range and whether
 * the parameters go into the summary. Instances start with zero defaults for a quotation or are
 * filled from another parameter object, a snapshot or a template. None of the three filling
 * constructors sets quotationId, so the owning quotation is assigned afterwards through
 * setQuotationId.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QuotationAdvisoryContractParameter extends SyncEntity implements Serializable {

    private static final long serialVersionUID = -9078674960249197342L;
    private Long quotationId;
    private BigDecimal travelCostDistance;
    private BigDecimal distance;
    private BigDecimal travelCostTime;
    private BigDecimal travelTime;
    private BigDecimal fixedVisitFee;
    /**
     * Visit count; starts at 0 in the two constructors that apply defaults.
     */
    private Integer advisoryServiceVisit;
    /**
     * The start and end dates have no default and stay null unless they are copied in or set.
     */
    private Date advisoryServiceStartDate;
    private Date advisoryServiceEndDate;
    private Boolean includeInSummary;

    /**
     * Defaults every amount to BigDecimal.ZERO, the visit count to 0 and includeInSummary to
     * false, so a fresh object reads zero amounts rather than null; quotationId and both dates
     * stay null.
     */
    public QuotationAdvisoryContractParameter() {
        this.travelCostDistance = BigDecimal.ZERO;
        this.distance = BigDecimal.ZERO;
        this.travelCostTime = BigDecimal.ZERO;
        this.travelTime = BigDecimal.ZERO;
        this.fixedVisitFee = BigDecimal.ZERO;
        this.advisoryServiceVisit = 0;
        this.includeInSummary = false;
    }

    /**
     * Same defaults as the no-argument constructor, but already bound to the given quotation.
     */
    public QuotationAdvisoryContractParameter(Long quotationId) {
        this.quotationId = quotationId;
        this.travelCostDistance = BigDecimal.ZERO;
        this.distance = BigDecimal.ZERO;
        this.travelCostTime = BigDecimal.ZERO;
        this.travelTime = BigDecimal.ZERO;
        this.fixedVisitFee = BigDecimal.ZERO;
        this.advisoryServiceVisit = 0;
        this.includeInSummary = false;
    }

    /**
     * Copies every parameter except quotationId. The getters hand back the field references, so
     * the same Date objects end up in both instances and changing one date in place changes the
     * other.
     */
    public QuotationAdvisoryContractParameter(QuotationAdvisoryContractParameter quotationAdvisoryContractParameter) {
        // A null argument throws NullPointerException on this first getter call.
        this.travelCostDistance = quotationAdvisoryContractParameter.getTravelCostDistance();
        this.distance = quotationAdvisoryContractParameter.getDistance();
        this.travelCostTime = quotationAdvisoryContractParameter.getTravelCostTime();
        this.travelTime = quotationAdvisoryContractParameter.getTravelTime();
        this.fixedVisitFee = quotationAdvisoryContractParameter.getFixedVisitFee();
        this.advisoryServiceVisit = quotationAdvisoryContractParameter.getAdvisoryServiceVisit();
        this.advisoryServiceStartDate = quotationAdvisoryContractParameter.getAdvisoryServiceStartDate();
        this.advisoryServiceEndDate = quotationAdvisoryContractParameter.getAdvisoryServiceEndDate();
        this.includeInSummary = quotationAdvisoryContractParameter.getIncludeInSummary();
    }

    /**
     * Takes the same nine values from a snapshot and leaves quotationId null; a null amount in the
     * snapshot is kept as null rather than replaced with zero.
     */
    public QuotationAdvisoryContractParameter(SnapshotAdvisoryContractParameter snapshotAdvisoryContractParameter) {
        this.travelCostDistance = snapshotAdvisoryContractParameter.getTravelCostDistance();
        this.distance = snapshotAdvisoryContractParameter.getDistance();
        this.travelCostTime = snapshotAdvisoryContractParameter.getTravelCostTime();
        this.travelTime = snapshotAdvisoryContractParameter.getTravelTime();
        this.fixedVisitFee = snapshotAdvisoryContractParameter.getFixedVisitFee();
        this.advisoryServiceVisit = snapshotAdvisoryContractParameter.getAdvisoryServiceVisit();
        this.advisoryServiceStartDate = snapshotAdvisoryContractParameter.getAdvisoryServiceStartDate();
        this.advisoryServiceEndDate = snapshotAdvisoryContractParameter.getAdvisoryServiceEndDate();
        this.includeInSummary = snapshotAdvisoryContractParameter.getIncludeInSummary();
    }

    /**
     * A template supplies only the amounts and the visit count. The date range stays null and
     * includeInSummary is forced to false, so a parameter set built from a template starts out
     * excluded from the summary.
     */
    public QuotationAdvisoryContractParameter(TemplateAdvisoryContractParameter templateAdvisoryContractParameter) {
        this.travelCostDistance = templateAdvisoryContractParameter.getTravelCostDistance();
        this.distance = templateAdvisoryContractParameter.getDistance();
        this.travelCostTime = templateAdvisoryContractParameter.getTravelCostTime();
        this.travelTime = templateAdvisoryContractParameter.getTravelTime();
        this.fixedVisitFee = templateAdvisoryContractParameter.getFixedVisitFee();
        this.advisoryServiceVisit = templateAdvisoryContractParameter.getAdvisoryServiceVisit();
        this.includeInSummary = false;
    }

    public Long getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(Long quotationId) {
        this.quotationId = quotationId;
    }

    public BigDecimal getTravelCostDistance() {
        return travelCostDistance;
    }

    public void setTravelCostDistance(BigDecimal travelCostDistance) {
        this.travelCostDistance = travelCostDistance;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public BigDecimal getTravelCostTime() {
        return travelCostTime;
    }

    public void setTravelCostTime(BigDecimal travelCostTime) {
        this.travelCostTime = travelCostTime;
    }

    public BigDecimal getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(BigDecimal travelTime) {
        this.travelTime = travelTime;
    }

    public BigDecimal getFixedVisitFee() {
        return fixedVisitFee;
    }

    public void setFixedVisitFee(BigDecimal fixedVisitFee) {
        this.fixedVisitFee = fixedVisitFee;
    }

    public Integer getAdvisoryServiceVisit() {
        return advisoryServiceVisit;
    }

    public void setAdvisoryServiceVisit(Integer advisoryServiceVisit) {
        this.advisoryServiceVisit = advisoryServiceVisit;
    }

    public Date getAdvisoryServiceStartDate() {
        return advisoryServiceStartDate;
    }

    public void setAdvisoryServiceStartDate(Date advisoryServiceStartDate) {
        this.advisoryServiceStartDate = advisoryServiceStartDate;
    }

    public Date getAdvisoryServiceEndDate() {
        return advisoryServiceEndDate;
    }

    public void setAdvisoryServiceEndDate(Date advisoryServiceEndDate) {
        this.advisoryServiceEndDate = advisoryServiceEndDate;
    }

    public Boolean getIncludeInSummary() {
        return includeInSummary;
    }

    public void setIncludeInSummary(Boolean includeInSummary) {
        this.includeInSummary = includeInSummary;
    }

    /**
     * Declared final, so subclasses keep this format; it lists quotationId and all parameters but
     * nothing inherited from SyncEntity.
     */
    @Override
    public final String toString() {
        return "QuotationAdvisoryContractParameter{" +
                "quotationId=" + quotationId +
                ", travelCostDistance=" + travelCostDistance +
                ", distance=" + distance +
                ", travelCostTime=" + travelCostTime +
                ", travelTime=" + travelTime +
                ", fixedVisitFee=" + fixedVisitFee +
                ", advisoryServiceVisit=" + advisoryServiceVisit +
                ", advisoryServiceStartDate=" + advisoryServiceStartDate +
                ", advisoryServiceEndDate=" + advisoryServiceEndDate +
                ", includeInSummary=" + includeInSummary +
                '}';
    }
}
