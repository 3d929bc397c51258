/*
 * Adapts the milking consumables delivery table to VMS quotations. setQuotation sets the table's
 * date range to the earliest contract start and latest contract end across the VMS instances. The
 * sign hook and the per-month hook then read the quotation's delivery plan to set warning signs
 * and delivery flags. setQuotation must run before either hook, since both read the stored
 * quotation.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.report.beans.DeliveryMonthField;
import com.bralador.asq.client.report.beans.milking.MilkingConsumablesDeliveryTable;

public class VmsConsumablesDeliveryTable extends MilkingConsumablesDeliveryTable {

    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
        // Reset so a range from an earlier quotation cannot carry over.
        startDate = null;
        endDate = null;

        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {

            // The first non-null date seeds each bound; if every instance has a null date, the
            // bound stays null.
            if (startDate == null) {
                startDate = vmsInstance.getContractStartDate();
            }
            if (endDate == null) {
                endDate = vmsInstance.getContractEndDate();
            }

            // startDate cannot be null here, because whenever this instance's date is non-null the
            // seed step has already set it. For example, start dates null, A and then an earlier B
            // leave startDate at B.
            if (vmsInstance.getContractStartDate() != null &&
                    startDate.isAfter(vmsInstance.getContractStartDate())) {
                startDate = vmsInstance.getContractStartDate();
            }

            if (vmsInstance.getContractEndDate() != null &&
                    endDate.isBefore(vmsInstance.getContractEndDate())) {
                endDate = vmsInstance.getContractEndDate();
            }
        }
    }

    /**
     * Warning signs are set only for liners, short milk tubes and additional tubes; filters and
     * oils get none here.
     */
    @Override
    protected void fillSignMapping() {
        ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();

        warnSignMapping.setLinersOrCartridges(deliveryPlan.getWarnSign(ConsumableEntityTypeEnum.LINER));
        warnSignMapping.setShortMilkTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.SHORT_MILK_TUBE));
        warnSignMapping.setAdditionalTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.ADDITIONAL_TUBE));

    }

    /**
     * For the given month and year, each consumable flag is true when its delivery schedule has a
     * visit in that month, as decided by the parent's isVisitInMonth.
     */
    @Override
    protected void processConsumables(DeliveryMonthField dmf, int month, int year) {
        ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
        dmf.setLinersOrCartridges(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.LINER)));
        dmf.setShortMilkTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.SHORT_MILK_TUBE)));
        dmf.setAdditionalTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.ADDITIONAL_TUBE)));
        dmf.setFilters(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.FILTER)));
        dmf.setOils(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.OIL)));
    }
}
