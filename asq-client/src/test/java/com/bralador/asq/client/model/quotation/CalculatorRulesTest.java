package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.DosageCalculator;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.QuotationLabourAndMileageDialogService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Customer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The calculators' rules the quotation jobs rest on: planning, discounts and interest, mileage, dosage. */
class CalculatorRulesTest {

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void operatingHoursAndContractKindDecideThePlan() throws Exception {
        // 3 milkings of 40 cows at 60 an hour, 10 of them milked a third time, 0.5-hour cleanings:
        // 3 x 0.5 + 40 / 60 x 3 - (40 - 10) / 60 = 3.0 hours a day, 1095 hours a year.
        MilkingQuotation wcf = herd(SyncedHome.newCustomer("Small Herd Farm"), false);
        MilkingMaintenancePlan plan = wcf.getMilkingMaintenancePlan();
        assertEquals(0, new BigDecimal("3.0").compareTo(plan.getLengthOfOperationHoursDay()));
        // A whichever-comes-first contract is planned in hours however light the load: every
        // 2000 h = (int) (2000 / 3.0) = 666 days, one visit in the year, with the pump's kit (505).
        assertTrue(plan.isHeavyLoaded());
        assertEquals(List.of(Workbench.FIRST_SERVICE), days(wcf));
        assertEquals(0, new BigDecimal("505").compareTo(wcf.getPartSum()));

        // The same herd on an old (pre-WCF) contract is light loaded (under 2000 h a year) and
        // planned in months: every 6 months from the 1000-hour (6-month) first service.
        MilkingQuotation preWcf = herd(SyncedHome.newCustomer("Old Contract Farm"), true);
        assertFalse(preWcf.getMilkingMaintenancePlan().isHeavyLoaded());
        assertEquals(List.of(Workbench.FIRST_SERVICE, LocalDate.of(2027, 7, 15)), days(preWcf));
        assertEquals(List.of(6, 12), preWcf.getVisits().stream().map(visit -> visit.getVisitType().getVisitFrequency()).toList());
    }

    @Test
    void discountsAndInterestOnParts() throws Exception {
        MilkingQuotation milking = herd(SyncedHome.newCustomer("Discount Farm"), false);
        // The quotation tab's discount row for parts (DiscountInterestHelper.updateQuotationWithFormData).
        milking.setPartDiscount(new BigDecimal("10"));
        milking.setDiscount(DiscountInterestTypeEnum.PARTS, new BigDecimal("10"));
        milking.setFixedDiscount(DiscountInterestTypeEnum.PARTS, new BigDecimal("20"));
        milking.setInterest(DiscountInterestTypeEnum.PARTS, new BigDecimal("5"));
        SyncedHome.save(milking, null);
        // Parts 505 with 5 % interest applied once (no application frequency): 530.25; discount
        // 10 % of that plus 20 fixed: 73.025; total 505 + 25.25 - 73.025.
        assertEquals(0, new BigDecimal("530.25").compareTo(milking.getNonAdditionalPartSum()));
        assertEquals(0, new BigDecimal("73.025").compareTo(milking.getPartDiscountSum()));
        assertEquals(0, new BigDecimal("457.225").compareTo(milking.getTotalSum()));

        // A discount can take the parts to nothing, never below.
        milking.setPartDiscount(new BigDecimal("100"));
        milking.setDiscount(DiscountInterestTypeEnum.PARTS, new BigDecimal("100"));
        SyncedHome.save(milking, null);
        assertEquals(0, new BigDecimal("530.25").compareTo(milking.getPartDiscountSum()));
        assertEquals(0, BigDecimal.ZERO.compareTo(milking.getTotalSum()));
    }

    @Test
    void mileageDoublesOnlyPastNineHours() throws Exception {
        QuotationCalculator calculator = herd(SyncedHome.newCustomer("Mileage Rules Farm"), false).getCalculator();
        QuotationLabourAndMileageDialogService dialog = ApplicationContext.getBean(QuotationLabourAndMileageDialogService.class);
        BigDecimal cost = new BigDecimal("1.5");
        BigDecimal distance = new BigDecimal("40");
        // 1.5 x 40 km x 2 visits x 2 = 240; a visit of more than 9 hours counts twice.
        for (String[] row : new String[][] {{"9", "240.00"}, {"9.01", "480.00"}, {"0", "0"}}) {
            BigDecimal labour = new BigDecimal(row[0]);
            BigDecimal expected = new BigDecimal(row[1]);
            assertEquals(0, expected.compareTo(calculator.calculateMileageCost(labour, cost, distance, BigDecimal.valueOf(2))), row[0]);
            if (labour.signum() > 0) {
                // The labour and mileage dialog's column agrees with the calculator.
                assertEquals(0, expected.compareTo(dialog.calculateMileageCostColumn(labour, cost, distance, BigDecimal.valueOf(2),
                    BigDecimal.ONE)), row[0]);
            }
        }
    }

    @Test
    void cleaningDosageNeedsAllInputsAndWater() {
        MeasurementService units = ApplicationContext.getBean(MeasurementService.class);
        DosageCalculator dosage = new DosageCalculator();
        dosage.setFromUnit(units.getMeasurementUnit(Utils.getInstanceId("Measurement Unit Deciliters")));
        dosage.setToUnit(units.getMeasurementUnit(Utils.getInstanceId("Measurement Unit Liters")));
        dosage.setFromAmount(new BigDecimal("3"));
        assertNull(dosage.calculateDosage(), "no water amount yet");
        dosage.setToAmount(BigDecimal.ZERO);
        assertNull(dosage.calculateDosage(), "no water");
        // 3 dl = 0.3 l into 7 l: 4.2857... %, rounded up to 4.29.
        dosage.setToAmount(new BigDecimal("7"));
        assertEquals(new BigDecimal("4.29"), dosage.calculateDosage());
    }

    /** The reference quotation (Workbench) for a small herd as described above, saved. */
    private static MilkingQuotation herd(Customer customer, boolean preWcf) throws Exception {
        MilkingQuotation milking = Workbench.newMilking(customer);
        Workbench.configure(milking);
        milking.setPreWcf(preWcf);
        milking.setParameterValue("Param Number Of Milking Cows", BigDecimal.valueOf(40));
        milking.setParameterValue("Param Number Of Milking Sessions", BigDecimal.valueOf(3));
        milking.setParameterValue("Param Number Of Cows Milked At 3rd or 4th Session", BigDecimal.valueOf(10));
        milking.setParameterValue("Param Length Of One Cleaning Cycle (hours)", new BigDecimal("0.5"));
        if (preWcf) {
            // The tab offers months for a month plan: every 6 months, first service at 1000 hours.
            milking.setParameterValue("Param Frequency Of Visits every ... hours", BigDecimal.valueOf(6));
            milking.setParameterValue("Param Agreed First Service Time", BigDecimal.valueOf(1000));
        }
        milking.getMaintenancePlan().actualizeMaintenanceParameters();
        SyncedHome.save(milking, null);
        Workbench.install(milking, Workbench.VACUUM_GROUP, Workbench.VACUUM_PUMP, Workbench.VACUUM_PUMP_STANDARD);
        SyncedHome.save(milking, null);
        return milking;
    }

    private static List<LocalDate> days(QuotationModel quotation) {
        return quotation.getVisits().stream().map(VisitModel::getVisitDate).toList();
    }

    @Test
    void operationHoursCountTwoMilkingsUntilTheSessionsAreEntered() throws Exception {
        // The system tab's hours since installation before the sessions are entered: two milkings
        // a day, as with 2 entered (2 x 1 + 120 / 60 x 2 = 6 hours a day).
        MilkingQuotation milking = Workbench.newMilking(SyncedHome.newCustomer("Sessions Pending Farm"));
        Workbench.configure(milking);
        milking.setParameterValue("Param Number Of Milking Sessions", null);
        assertEquals(0, new BigDecimal("6.0").compareTo(milking.lengthOfOperationHoursDay()));
        BigDecimal pending = milking.getOperationSinceInstallationDate();
        milking.setParameterValue("Param Number Of Milking Sessions", BigDecimal.valueOf(2));
        assertEquals(0, milking.getOperationSinceInstallationDate().compareTo(pending));
    }

    @Test
    void removingARobotLeavesTheOtherRobotsTasks() throws Exception {
        MilkingQuotation milking = Workbench.savedVms(SyncedHome.newCustomer("Two Robot Farm"));
        VmsInstanceModel kept = milking.getVmsInstances().get(0);
        Workbench.addVms(milking, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE);
        SyncedHome.save(milking, null);
        // VmsSummaryTab.removeVmsInstance on the second robot: the first keeps its service kit on each visit.
        milking.removeVmsInstance(milking.getVmsInstances().get(1));
        assertEquals(List.of(1, 1, 1), kept.getVisits().stream().map(visit -> visit.getTasks().size()).toList());
    }
}
