/*
 * Gathers the herd and milking-session inputs and the service period length for udder-hygiene
 * consumption calculations. Counts are read from named quotation parameters at construction. For
 * voluntary quotations, the period is widened to span all VMS instance contracts. Setting an asset
 * model switches to towel mode and setting a detergent switches to teat-dip mode, so whichever of
 * those setters runs last decides the mode.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.ConsumableCalculationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;

public class UdderHygieneCalculationContext extends ConsumableCalculationContext {

    private static final long serialVersionUID = 9036199767101294795L;
    private final BigDecimal numberOfCows;
    private final BigDecimal numberOfMilkings;
    private final BigDecimal numberOfMilkingUnits;
    /**
     * Not final because it falls back to numberOfCows when its parameter is absent.
     */
    private BigDecimal numberOfCowsMilkedAt3or4;
    private int totalDaysInServicePeriod;
    private int totalHoursInServicePeriod;
    private BigDecimal consumptionPerCow;
    private MeasurementUnit consumptionPerCowMeasurementUnit;
    protected AssetModel assetModel;
    /**
     * Null until setAssetModel or setDetergent runs, and while null both mode checks return false.
     */
    private CalculationMode mode;

    private enum CalculationMode { TEATDIP, TOWEL };
    public UdderHygieneCalculationContext(QuotationModel quotation) {
        super(quotation);
        numberOfMilkingUnits = getParameterValue(quotation, "Param Number Of Milking Units");
        numberOfCows = getParameterValue(quotation, "Param Number Of Milking Cows");
        numberOfMilkings = getParameterValue(quotation, "Param Number Of Milking Sessions");
        // Read directly rather than through getParameterValue, so that a missing value can fall
        // back to the cow count instead of zero.
        numberOfCowsMilkedAt3or4 = quotation.getParameterValue("Param Number Of Cows Milked At 3rd or 4th Session");

        if (numberOfCowsMilkedAt3or4 == null) {
            numberOfCowsMilkedAt3or4 = numberOfCows;
        }

        totalDaysInServicePeriod = quotation.getTotalDaysCountInQuotation();
        totalHoursInServicePeriod = quotation.getTotalHoursCountInQuotation();

        // startDate and endDate are inherited fields; a non-null value already there is kept and
        // only widened to an earlier start or a later end, and instances with null dates are
        // skipped by the comparisons.
        if (quotation.isVoluntary()) {
            // Should find the farthest start and end dates for all contracts and use those
            for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                if (startDate == null) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (endDate == null) {
                    endDate = vmsInstance.getContractEndDate();
                }
                if (vmsInstance.getContractStartDate() != null && startDate.isAfter(vmsInstance.getContractStartDate())) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (vmsInstance.getContractEndDate() != null && endDate.isBefore(vmsInstance.getContractEndDate())) {
                    endDate = vmsInstance.getContractEndDate();
                }
            }
            // Instances running January to December and June to the next May give a span from
            // January to the next May; with no usable dates, both totals become zero instead of
            // keeping the quotation's counts.
            if (startDate != null && endDate != null) {
                totalDaysInServicePeriod = TemporalUtils.daysBetween(startDate, endDate);
                totalHoursInServicePeriod = TemporalUtils.hoursBetween(startDate, endDate);
            }
            else {
                totalDaysInServicePeriod = 0;
                totalHoursInServicePeriod = 0;
            }
        }
    }

    public final BigDecimal getConsumptionPerCow() {
        return consumptionPerCow;
    }

    public final void setConsumptionPerCow(BigDecimal consumptionPerCow) {
        changed = true;
        this.consumptionPerCow = consumptionPerCow;
    }

    public BigDecimal getNumberOfCows() {
        return numberOfCows;
    }

    public BigDecimal getNumberOfMilkings() {
        return numberOfMilkings;
    }

    public BigDecimal getNumberOfCowsMilkedAt3or4() {
        return numberOfCowsMilkedAt3or4;
    }

    public BigDecimal getNumberOfMilkingUnits() {
        return numberOfMilkingUnits;
    }

    public int getTotalDaysInServicePeriod() {
        return totalDaysInServicePeriod;
    }

    public int getTotalHoursInServicePeriod() {
        return totalHoursInServicePeriod;
    }

    public MeasurementUnit getConsumptionPerCowMeasurementUnit() {
        return consumptionPerCowMeasurementUnit;
    }

    public void setConsumptionPerCowMeasurementUnit(MeasurementUnit consumptionPerCowMeasurementUnit) {
        this.consumptionPerCowMeasurementUnit = consumptionPerCowMeasurementUnit;
    }

    public AssetModel getAssetModel() {
        return assetModel;
    }

    public void setAssetModel(AssetModel assetModel) {
        changed = true;
        this.assetModel = assetModel;
        mode = CalculationMode.TOWEL;
    }

    @Override
    public void setDetergent(QuotationDetergent detergent) {
        super.setDetergent(detergent);
        mode = CalculationMode.TEATDIP;
    }

    public boolean isTeadtipMode() {
        return mode == CalculationMode.TEATDIP;
    }

    public boolean isTowelMode() {
        return mode == CalculationMode.TOWEL;
    }

    /**
     * Missing parameters read as zero, so the three counts read through this method are never
     * null.
     */
    private BigDecimal getParameterValue(QuotationModel quotation, String fieldName) {
        BigDecimal value = quotation.getParameterValue(fieldName);
        return value == null ? BigDecimal.ZERO : value;
    }

}
