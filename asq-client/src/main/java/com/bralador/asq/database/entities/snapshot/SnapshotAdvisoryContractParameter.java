/*
 * Holds a per-snapshot copy of a QuotationAdvisoryContractParameter's values: travel cost and time
 * figures, distance, a fixed visit fee, a visit count, a service date range and a summary flag.
 * The no-arg constructor starts with zeroed amounts. The copy constructor takes the quotation's
 * values plus a snapshot id. Init fills the object from a REST model, also setting the inherited
 * id and converting dates through TemporalUtils.asDate.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotAdvisoryContractParameterRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SnapshotAdvisoryContractParameter extends SyncEntity implements Serializable{
    /**
     * Fixed so that serialized instances stay readable across class changes; changing it breaks
     * reading previously serialized forms.
     */
    private static final long serialVersionUID = -3971771021251354535L;

    /**
     * Has no default in either constructor path except the copy constructor's argument, so it
     * stays null after the no-arg constructor until set.
     */
    private Long snapshotId;

    private BigDecimal travelCostDistance;

    private BigDecimal distance;

    private BigDecimal travelCostTime;

    private BigDecimal travelTime;

    private BigDecimal fixedVisitFee;

    private Integer advisoryServiceVisit;

    private Date advisoryServiceStartDate;

    private Date advisoryServiceEndDate;

    /**
     * A boxed Boolean with no default, so it is null after the no-arg constructor; unboxing a null
     * value into a boolean throws NullPointerException.
     */
    private Boolean includeInSummary;

    /**
     * Zeroes the five BigDecimal amounts and the visit count so that they read as 0 rather than
     * null. The snapshotId, both dates and includeInSummary remain null.
     */
    public SnapshotAdvisoryContractParameter() {
        this.travelCostDistance = BigDecimal.ZERO;
        this.distance = BigDecimal.ZERO;
        this.travelCostTime = BigDecimal.ZERO;
        this.travelTime = BigDecimal.ZERO;
        this.fixedVisitFee = BigDecimal.ZERO;
        this.advisoryServiceVisit = 0;
    }

    /**
     * Does not apply the zero defaults: each value is taken exactly as the source returns it, so a
     * null amount in the source stays null here. A null source throws NullPointerException, and
     * the inherited id is not assigned.
     */
    public SnapshotAdvisoryContractParameter(QuotationAdvisoryContractParameter quotationAdvisoryContractParameter,Long snapshotId) {
        this.snapshotId = snapshotId;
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
     * A null argument is ignored and the object is left unchanged. Otherwise every field,
     * including id, is overwritten. The amounts and advisoryServiceVisit are assigned directly, so
     * a null from the model replaces any zero default set earlier; only id and snapshotId go
     * through NumericUtils.getLong.
     */
    public void init(final SnapshotAdvisoryContractParameterRestModel snapshotAdvisoryContractParameterRestModel) {
        if (snapshotAdvisoryContractParameterRestModel != null) {
            this.id = NumericUtils.getLong(snapshotAdvisoryContractParameterRestModel.getId());
            this.snapshotId = NumericUtils.getLong(snapshotAdvisoryContractParameterRestModel.getSnapshotId());
            this.travelCostDistance = snapshotAdvisoryContractParameterRestModel.getTravelCostDistance();
            this.distance = snapshotAdvisoryContractParameterRestModel.getDistance();
            this.travelCostTime = snapshotAdvisoryContractParameterRestModel.getTravelCostTime();
            this.travelTime = snapshotAdvisoryContractParameterRestModel.getTravelTime();
            this.fixedVisitFee = snapshotAdvisoryContractParameterRestModel.getFixedVisitFee();
            this.advisoryServiceVisit = snapshotAdvisoryContractParameterRestModel.getAdvisoryServiceVisit();
            // Both service dates are converted by TemporalUtils.asDate rather than assigned
            // directly.
            this.advisoryServiceStartDate =  TemporalUtils.asDate(snapshotAdvisoryContractParameterRestModel.getAdvisoryServiceStartDate());
            this.advisoryServiceEndDate = TemporalUtils.asDate(snapshotAdvisoryContractParameterRestModel.getAdvisoryServiceEndDate());
            this.includeInSummary = snapshotAdvisoryContractParameterRestModel.isIncludeInSummary();
        }
    }



    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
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

    @Override
    public final String toString() {
        return "SnapshotAdvisoryContractParameter{" +
                "snapshotId=" + snapshotId +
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
