/*
 * Builds the cooling consumables delivery table as a list of year groups, each holding one month
 * entry for every calendar month from the contract start month through the end date. Each month
 * entry flags whether the alkaline, acid and sanitizer schedules of the quotation's delivery plan
 * have a visit in that month. The inherited fill runs first, and its year list is then replaced.
 */
package com.bralador.asq.client.report.beans.cooling;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.report.beans.ConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.DeliveryMonthField;
import com.bralador.asq.client.report.beans.DeliveryYearField;

import java.time.LocalDate;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingConsumablesDeliveryTable extends ConsumablesDeliveryTable {

    @Override
    protected void fillTable() {
        super.fillTable();
        ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
        log.debug("Contract start date = {}", startDate);
        log.debug("Contract end date = {}", endDate);
        // Without both contract dates the year list is left as the inherited fill built it, and
        // nothing is rebuilt.
        if (startDate == null || endDate == null)
            return;
        yearFields.clear();
        // Starting on day 1 makes the loop compare month starts with the end date, so the end
        // month is always included: with an end of 2021-02-10, 2021-02-01 still passes the loop
        // test.
        LocalDate curDate = startDate.withDayOfMonth(1);
        DeliveryYearField dyf = new DeliveryYearField();
        dyf.setYear(curDate.getYear());
        log.debug("Year added = {}", curDate.getYear());
        yearFields.add(dyf);
        while (curDate.isBefore(endDate) || curDate.isEqual(endDate)) {
            // A change of year (December to January) opens a new year group, so months always land
            // under their own year.
            if (dyf.getYear() != curDate.getYear()) {
                dyf = new DeliveryYearField();
                dyf.setYear(curDate.getYear());
                yearFields.add(dyf);
                log.debug("New year added = {}", curDate.getYear());
            }
            DeliveryMonthField dmf = new DeliveryMonthField(locale);
            dmf.setMonth(curDate.getMonthValue());
            dmf.setAlkalines(isVisitInMonth(curDate.getMonthValue(), curDate.getYear(), deliveryPlan.getAlkalineSchedule()));
            dmf.setAcids(isVisitInMonth(curDate.getMonthValue(), curDate.getYear(), deliveryPlan.getAcidSchedule()));
            dmf.setSanitizers(isVisitInMonth(curDate.getMonthValue(), curDate.getYear(), deliveryPlan.getSanitizerSchedule()));
            dyf.getMonthFields().add(dmf);
            curDate = curDate.plusMonths(1);
            // curDate has already been advanced, so this logs the next month, not the one just
            // added.
            log.debug("Month added = {}", curDate.getMonth());
        }
    }
}
