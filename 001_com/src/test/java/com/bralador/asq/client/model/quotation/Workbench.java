package com.bralador.asq.client.model.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javafx.concurrent.Task;

/**
 * The reference milking quotation the job tests share, made as the screens make it, and the
 * program's own ways of reading quotations back.
 * <p>
 * Herringbone 2x8: 120 cows, 60 cows an hour, 2 milkings and a 1-hour cleaning a day give
 * 2 x 1 + 120 / 60 x 2 = 6 operating hours a day, 2190 a year: heavy loaded (2000 h or more), so
 * visits come every 2000 hours, that is (int) (2000 / 6) = 333 days. From the agreed first service
 * on 2027-01-15 to the contract end on 2027-12-31 that gives visits on 2027-01-15 (2000 h) and
 * 2027-12-14 (4000 h). The one installed component, Vacuum Pump standard, has one service task
 * every 2000 hours with its service kit (part 51, country price 505): parts 2 x 505 = 1010.
 */
final class Workbench {

    static final LocalDate START = LocalDate.of(2027, 1, 1);
    static final LocalDate END = LocalDate.of(2027, 12, 31);
    static final LocalDate FIRST_SERVICE = LocalDate.of(2027, 1, 15);
    static final LocalDate SECOND_SERVICE = LocalDate.of(2027, 12, 14);
    static final BigDecimal PARTS = new BigDecimal("1010");
    static final long VACUUM_GROUP = 2L;
    static final long VACUUM_PUMP = 8L;
    static final long VACUUM_PUMP_STANDARD = 51L;

    private Workbench() {
    }

    static QuotationService quotations() {
        return ApplicationContext.getBean(QuotationService.class);
    }

    /** Create empty (CreateSystemController.handleCreateNewAction → WorkspaceController). */
    static MilkingQuotation newMilking(Customer customer) throws Exception {
        Quotation quotation = quotations().addNew("System Milking", customer, SyncedHome.bundle());
        return QuotationBuilder.create().withSystemInstanceName("System Milking").withQuotation(quotation)
            .buildMilking();
    }

    /** The system tab's form data (MilkingSystemSummaryTab.fillQuotationWithFormData). */
    static void configure(MilkingQuotation milking) {
        var style = quotations().getSystemStyles("System Milking").get(0);
        var type = quotations().getSystemTypes(style).get(0);
        milking.setStyle(style);
        milking.setType(type);
        milking.setModel(quotations().getSystemModels(type).get(0));
        milking.setParameterValue("Param Number Of Milking Units", BigDecimal.valueOf(16));
        milking.setParameterValue("Param Number Of Milking Cows", BigDecimal.valueOf(120));
        milking.setParameterValue("Param Number Of Cows Milked In Hour", BigDecimal.valueOf(60));
        milking.setParameterValue("Param Number Of Milking Sessions", BigDecimal.valueOf(2));
        milking.setParameterValue("Param Length Of One Cleaning Cycle (hours)", BigDecimal.ONE);
        // The tab offers hours for a heavy-loaded plan and preselects 2000 (fillMaintenanceComboBoxes).
        milking.setParameterValue("Param Frequency Of Visits every ... hours", BigDecimal.valueOf(2000));
        milking.setPlantInstallationDate(LocalDate.of(2026, 1, 1));
        milking.setAgreedFirstServiceDate(FIRST_SERVICE);
        milking.setContractStartDate(START);
        milking.setContractEndDate(END);
        milking.refreshQuotationPrices(false, null);
        milking.getMaintenancePlan().actualizeMaintenanceParameters();
    }

    /** A component picked for a subsystem's first asset (MilkingAssetEditPane.setSelectedAssetItem). */
    static void install(QuotationModel quotation, long group, long subsystem, long componentId) {
        quotation.loadDetails();
        var asset = quotation.findSubsystemInGroup(subsystem, group).getAssets().get(0);
        asset.loadCompatibleComponents();
        Component component = (Component) asset.getAssetItemList().getCompatibleAssetItems().stream()
            .filter(item -> item.getId() == componentId).findFirst().orElseThrow();
        asset.setComponent(component);
        asset.setQuantity(BigDecimal.ONE);
        asset.setInstallationDate(quotation.getDefaultInstallationDate());
    }

    /**
     * Vacuum pump oil (consumable 6, 5 l a package, price 150) picked for the vacuum system's oil,
     * as MilkingAssetEditPane picks a consumable, delivered from the contract start. The pump uses
     * 1 ml an hour: 2190 h x 1 ml = 2.19 l a year, a package lasts 365 / 2.19 x 5 x 24 = 20000 h,
     * so the contract year needs one package: consumables 150.
     */
    static void addVacuumPumpOil(MilkingQuotation milking) {
        AssetModel oil = milking.getGroupsMap().get(VACUUM_GROUP).getConsumables().get(0);
        oil.loadCompatibleConsumables();
        Consumable consumable = (Consumable) oil.getAssetItemList().getCompatibleAssetItems().get(0);
        oil.setConsumable(consumable);
        oil.setMeasurementUnit(new ConversionHelper().findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit()));
        oil.setFirstDeliveryDate(milking.getDefaultFirstDeliveryDate());
    }

    /** The reference quotation, saved. */
    static MilkingQuotation savedMilking(Customer customer) throws Exception {
        MilkingQuotation milking = newMilking(customer);
        configure(milking);
        SyncedHome.save(milking, null);
        install(milking, VACUUM_GROUP, VACUUM_PUMP, VACUUM_PUMP_STANDARD);
        SyncedHome.save(milking, null);
        return milking;
    }

    /** The customer's quotations as the server holds them (LoadQuotationsTask, job 18). */
    static List<Quotation> fromServer(Customer customer) throws Exception {
        LoadQuotationsTask task = new LoadQuotationsTask();
        task.setCustomerCriteria(customer);
        task.setLoadFromServer(true);
        return run(task);
    }

    /** A stored quotation opened as the workspace opens it, and calculated. */
    static QuotationModel open(Quotation quotation) {
        QuotationModel model = QuotationBuilder.create().withQuotation(quotation).build();
        model.calculateQuotation();
        return model;
    }

    static QuotationModel open(Long quotationId) {
        return open(quotations().getStoredQuotation(quotationId));
    }

    /** A database task run on a worker thread, as the DatabaseExecutor runs it. */
    static <T> T run(Task<T> task) throws Exception {
        return SyncedHome.run(task);
    }
}
