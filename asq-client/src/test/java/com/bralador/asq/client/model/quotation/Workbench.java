/*
 * Builds shared test quotations in the same order the screens do: create, configure the system and
 * dates, save, install a component or consumable, save again. It also reads quotations back
 * through the program's own loading and snapshot tasks. The helpers chain together; for example,
 * savedMilkingWithOil calls savedMilking, which calls newMilking, configure and install. Services
 * are looked up from ApplicationContext on every call. Database tasks run through SyncedHome.run,
 * and UI work runs on the FX thread through onFx, which blocks the caller until the work finishes.
 */
package com.bralador.asq.client.model.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.ui.AsqFxmlLoader;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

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
public final class Workbench {

    public static final LocalDate START = LocalDate.of(2027, 1, 1);
    public static final LocalDate END = LocalDate.of(2027, 12, 31);
    public static final LocalDate FIRST_SERVICE = LocalDate.of(2027, 1, 15);
    /**
     * This is the second visit that the class comment derives. The reference plan has no third
     * visit before END.
     */
    public static final LocalDate SECOND_SERVICE = LocalDate.of(2027, 12, 14);
    public static final BigDecimal PARTS = new BigDecimal("1010");
    /**
     * These ids are those in the reference data. The group and subsystem ids are passed to
     * install, and the last two ids are matched against component ids in install and addVms.
     */
    public static final long VACUUM_GROUP = 2L;
    public static final long VACUUM_PUMP = 8L;
    public static final long VACUUM_PUMP_STANDARD = 51L;
    public static final long VMS_STANDARD = 77L;

    private Workbench() {
    }

    public static QuotationService quotations() {
        // The service is looked up on every call, so each helper uses the program's current bean
        // and none is kept here.
        return ApplicationContext.getBean(QuotationService.class);
    }

    /** Create empty (CreateSystemController.handleCreateNewAction → WorkspaceController). */
    public static MilkingQuotation newMilking(Customer customer) throws Exception {
        // The same system name is passed to addNew and to the builder, and configure asks for the
        // styles of that name. Changing one of them without the others would make them mismatch.
        Quotation quotation = quotations().addNew("System Milking", customer, SyncedHome.bundle());
        return QuotationBuilder.create().withSystemInstanceName("System Milking").withQuotation(quotation)
            .buildMilking();
    }

    /** The system tab's form data (MilkingSystemSummaryTab.fillQuotationWithFormData). */
    public static void configure(MilkingQuotation milking) {
        // The first style, the first type and the first model are taken, so the reference
        // quotation depends on the order in which the service returns them.
        var style = quotations().getSystemStyles("System Milking").get(0);
        var type = quotations().getSystemTypes(style).get(0);
        milking.setStyle(style);
        milking.setType(type);
        milking.setModel(quotations().getSystemModels(type).get(0));
        // Sixteen units matches the 2x8 in the class comment. The next four values give the 6
        // operating hours a day derived there.
        milking.setParameterValue("Param Number Of Milking Units", BigDecimal.valueOf(16));
        milking.setParameterValue("Param Number Of Milking Cows", BigDecimal.valueOf(120));
        milking.setParameterValue("Param Number Of Cows Milked In Hour", BigDecimal.valueOf(60));
        milking.setParameterValue("Param Number Of Milking Sessions", BigDecimal.valueOf(2));
        milking.setParameterValue("Param Length Of One Cleaning Cycle (hours)", BigDecimal.ONE);
        // The tab offers hours for a heavy-loaded plan and preselects 2000 (fillMaintenanceComboBoxes).
        milking.setParameterValue("Param Frequency Of Visits every ... hours", BigDecimal.valueOf(2000));
        // Runs last, so that the price refresh and the parameter update inside dates see the
        // style, model and parameters set above.
        dates(milking);
    }

    /** The edit pane's plant, first service and contract dates, the prices refreshed and the plan's parameters actualized. */
    public static void dates(QuotationModel quotation) {
        quotation.setPlantInstallationDate(LocalDate.of(2026, 1, 1));
        quotation.setAgreedFirstServiceDate(FIRST_SERVICE);
        quotation.setContractStartDate(START);
        quotation.setContractEndDate(END);
        // Called only after all four dates are set, so the refresh and the plan's parameter update
        // both work from the final dates.
        quotation.refreshQuotationPrices(false, null);
        quotation.getMaintenancePlan().actualizeMaintenanceParameters();
    }

    /** A component picked for a subsystem's first asset (MilkingAssetEditPane.setSelectedAssetItem). */
    public static void install(QuotationModel quotation, long group, long subsystem, long componentId) {
        // Details are loaded before the search. findSubsystemInGroup takes the subsystem first and
        // the group second, the reverse of this method's parameter order.
        quotation.loadDetails();
        // Only the subsystem's first asset is ever set. get(0) throws if the subsystem has no
        // assets.
        var asset = quotation.findSubsystemInGroup(subsystem, group).getAssets().get(0);
        asset.loadCompatibleComponents();
        // The id must be among the asset's compatible items, or orElseThrow raises
        // NoSuchElementException. The cast assumes the item is a Component. The == comparison
        // compares numbers because componentId is a primitive long, so a boxed id would be unboxed
        // first.
        Component component = (Component) asset.getAssetItemList().getCompatibleAssetItems().stream()
            .filter(item -> item.getId() == componentId).findFirst().orElseThrow();
        asset.setComponent(component);
        asset.setQuantity(BigDecimal.ONE);
        // The installation date is the quotation's default, so it follows the dates set earlier by
        // dates.
        asset.setInstallationDate(quotation.getDefaultInstallationDate());
    }

    /**
     * Vacuum pump oil (consumable 6, 5 l a package, price 150) picked for the vacuum system's oil,
     * as MilkingAssetEditPane picks a consumable, delivered from the contract start. The pump uses
     * 1 ml an hour: 2190 h x 1 ml = 2.19 l a year, a package lasts 365 / 2.19 x 5 x 24 = 20000 h,
     * so the contract year needs one package: consumables 150.
     */
    public static void addVacuumPumpOil(MilkingQuotation milking) {
        // The group is found by VACUUM_GROUP as a map key, and only its first consumable slot is
        // filled.
        AssetModel oil = milking.getGroupsMap().get(VACUUM_GROUP).getConsumables().get(0);
        oil.loadCompatibleConsumables();
        // The first compatible consumable is taken without any filter by id, and the cast assumes
        // it is a Consumable.
        Consumable consumable = (Consumable) oil.getAssetItemList().getCompatibleAssetItems().get(0);
        oil.setConsumable(consumable);
        oil.setMeasurementUnit(new ConversionHelper().findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit()));
        oil.setFirstDeliveryDate(milking.getDefaultFirstDeliveryDate());
    }

    /** The reference quotation, saved. */
    public static MilkingQuotation savedMilking(Customer customer) throws Exception {
        MilkingQuotation milking = newMilking(customer);
        configure(milking);
        // Saved once with the configured system before the component is installed and once after,
        // so the stored quotation ends up holding both.
        SyncedHome.save(milking, null);
        install(milking, VACUUM_GROUP, VACUUM_PUMP, VACUUM_PUMP_STANDARD);
        SyncedHome.save(milking, null);
        return milking;
    }

    /** The reference quotation with its vacuum pump oil, saved. */
    public static MilkingQuotation savedMilkingWithOil(Customer customer) throws Exception {
        MilkingQuotation milking = savedMilking(customer);
        // The oil goes into the quotation that savedMilking has already saved, and a third save
        // stores it.
        addVacuumPumpOil(milking);
        SyncedHome.save(milking, null);
        return milking;
    }

    /**
     * A cooling (group 18, subsystem 62, component 105) or feeding (15, 46, 89) quotation with one
     * component, dated as the reference quotation, saved.
     */
    public static QuotationModel savedWithComponent(Customer customer, String system, long group, long subsystem,
                                                    long component) throws Exception {
        Quotation quotation = quotations().addNew(system, customer, SyncedHome.bundle());
        // build is used rather than buildMilking, so any system name gives a plain QuotationModel.
        // No configure step runs, only the dates.
        QuotationModel model = QuotationBuilder.create().withSystemInstanceName(system).withQuotation(quotation).build();
        dates(model);
        SyncedHome.save(model, null);
        // Same save, install, save order as savedMilking, using the caller's group, subsystem and
        // component ids.
        install(model, group, subsystem, component);
        SyncedHome.save(model, null);
        return model;
    }

    /**
     * Created empty, then MilkingSystemSummaryTab.switchMilkingToVmsType: style AMS, type VMS, the
     * "Model VMS" model; saved.
     */
    public static MilkingQuotation newVms(Customer customer) throws Exception {
        MilkingQuotation milking = newMilking(customer);
        // The AMS style is chosen by name, not by position, and orElseThrow fails at once if the
        // reference data lacks it.
        var style = quotations().getSystemStyles("System Milking").stream()
            .filter(s -> "AMS".equals(s.getName())).findFirst().orElseThrow();
        var type = quotations().getSystemTypes(style).get(0);
        milking.setStyle(style);
        milking.setType(type);
        // Every model whose id carries the VMS key is passed to setModel in turn. With several
        // matches the last one wins; with none, the model is left as it was.
        quotations().getSystemModels(type).stream()
            .filter(model -> Utils.isInstanceKeyFound("Model VMS", model.getModelId())).forEach(milking::setModel);
        // Switched only after the style, type and model are set, then saved. The first test relies
        // on this when it checks isVoluntary and the calculator class.
        milking.switchToVoluntary();
        SyncedHome.save(milking, null);
        return milking;
    }

    /** The main window as MainApp opens it, the program's current stage (made on the FX thread). */
    public static Stage mainWindow() throws Exception {
        // Everything inside runs through onFx, because JavaFX requires FXML loading and Stage
        // creation on the FX thread.
        return onFx(() -> {
            FXMLLoader main = new AsqFxmlLoader("fxml/main/mainScene.fxml", SyncedHome.bundle());
            main.load();
            ApplicationService application = ApplicationContext.getBean(ApplicationService.class);
            // The controller is registered with the application service before any stage exists,
            // so later lookups of the main scene controller find it.
            application.setMainSceneController(main.getController());
            // The new Stage becomes the current stage, and that same stage is returned once the
            // scene is set on it.
            application.setCurrentStage(new Stage());
            application.getCurrentStage().setScene(new Scene(main.getRoot()));
            return application.getCurrentStage();
        });
    }

    /** Work done on the FX thread, as the workspace's panes do theirs. */
    public static <T> T onFx(Callable<T> work) throws Exception {
        // Wrapping the work in a FutureTask lets a Callable be queued with Platform.runLater,
        // which accepts only a Runnable. The FutureTask also carries the work's result or
        // exception back to the caller.
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // Blocks the caller for up to 60 seconds. A timeout throws TimeoutException, and an
        // exception from the work comes back wrapped in ExecutionException. The caller must not be
        // the FX thread itself, or it would wait on work queued behind it until the timeout.
        return task.get(60, TimeUnit.SECONDS);
    }

    /** The default VMS support contract type. */
    public static VmsSupportContractType standardContract() {
        // The first type flagged as the default is taken. orElseThrow fails if no type carries the
        // flag.
        return ApplicationContext.getBean(VmsSupportContractTypeService.class).getVmsSupportContractTypes().stream()
            .filter(VmsSupportContractType::getDefaultContractType).findFirst().orElseThrow();
    }

    /**
     * VmsSummaryTab.addVmsInstance, then VmsInstanceEditPane's form: VMS standard (part 77, price
     * 635, every 2000 h on every visit of the schedule), plant started a year before the contract,
     * 60 cows milked 2.5 times a day, the default support contract, added to a quotation with its details loaded.
     */
    public static VmsInstanceModel addVms(MilkingQuotation milking, LocalDate start, LocalDate end, LocalDate firstService) {
        // The instance is created from the quotation's cleaning cycle count, so that count must be
        // readable when this runs.
        VmsInstanceModel vms = milking.addVmsInstance(milking.getCleaningCycleCount());
        // The model is chosen from the components offered for the instance's own VMS asset,
        // matched by VMS_STANDARD. It throws if that component is not offered.
        vms.setVmsModel(quotations().getComponents(vms.getVmsAsset()).stream()
            .filter(component -> component.getComponentId() == VMS_STANDARD).findFirst().orElseThrow());
        // The plant starts one year before whatever start date is passed.
        vms.setPlantStartDate(start.minusYears(1));
        vms.setContractStartDate(start);
        vms.setContractEndDate(end);
        vms.setAgreedFirstServiceDate(firstService);
        // The agreed first visit is visit type 1 of the instance's maintenance plan, read after
        // the model has been set.
        vms.setAgreedFirstVisitType(vms.getMaintenancePlan().getVisitType(1));
        // With 60 cows at 2.5 milkings each, the robot handles 60 x 2.5 = 150 milkings a day.
        vms.setAndCalculateMilkingCowsCount(60);
        vms.setMilkingSessionsCountPerCow(new BigDecimal("2.5"));
        vms.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
        vms.setSupportContractType(standardContract());
        return vms;
    }

    /** A VMS quotation with one VMS standard for the contract year, visited three times (parts 3 x 635), saved. */
    public static MilkingQuotation savedVms(Customer customer) throws Exception {
        MilkingQuotation milking = newVms(customer);
        // Same order as the first test: details are loaded before addVms and the quotation is
        // saved after, so the caller gets the instance already stored.
        milking.loadDetails();
        addVms(milking, START, END, FIRST_SERVICE);
        SyncedHome.save(milking, null);
        return milking;
    }

    /** The customer's quotations as the server holds them (LoadQuotationsTask, as opening a customer runs it). */
    public static List<Quotation> fromServer(Customer customer) throws Exception {
        LoadQuotationsTask task = new LoadQuotationsTask();
        // The load is limited to this customer and read from the server rather than from local
        // storage. run waits until the task's list is ready.
        task.setCustomerCriteria(customer);
        task.setLoadFromServer(true);
        return run(task);
    }

    /** A stored quotation opened as the workspace opens it, and calculated. */
    public static QuotationModel open(Quotation quotation) {
        // No system name is given, unlike newMilking; the builder works from the stored quotation
        // alone.
        QuotationModel model = QuotationBuilder.create().withQuotation(quotation).build();
        // The quotation is calculated at once, so totals such as getPartSum are filled before the
        // caller reads them.
        model.calculateQuotation();
        return model;
    }

    public static QuotationModel open(Long quotationId) {
        // Looks the quotation up by id through QuotationService, then opens and calculates it the
        // same way as the other overload.
        return open(quotations().getStoredQuotation(quotationId));
    }

    /** As the system panes' saveOriginalContract: the snapshot saved, then sent to the server. */
    public static void snapshot(QuotationModel quotation) throws Exception {
        SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", SyncedHome.bundle());
        task.setQuotationCriteria(quotation);
        // The task's result is discarded; only the saved snapshot matters.
        run(task);
    }

    /** A database task run on a worker thread, as the DatabaseExecutor runs it. */
    public static <T> T run(Task<T> task) throws Exception {
        // Every database task goes through SyncedHome.run, so fromServer and snapshot are run and
        // awaited the same way.
        return SyncedHome.run(task);
    }
}
