/*
 * Drives milking quotations through the jobs a user does in the client: creating one, configuring
 * it with parts and visits, setting labour and mileage, planning and completing service visits,
 * filling in a service protocol, and editing parts, oils, detergents and pumps. Each test builds
 * its quotation through the Workbench and SyncedHome helpers and saves it. Where the server is
 * involved, it reads the quotation back with Workbench.fromServer and reopens it, so the asserts
 * check what survived the round trip and not only the model in memory. Panes are built and driven
 * inside Workbench.onFx, whose lambdas return the pane or value the test goes on with. Their
 * non-public handlers and fields are reached by reflection. Every test makes its own customer, so
 * no test reads another's data.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.DetergentModelCompatibilityService;
import com.bralador.asq.client.ui.component.AbstractComboBoxControl;
import com.bralador.asq.client.ui.controller.DeliveryIntervalWrapper;
import com.bralador.asq.client.ui.controller.articles.AbstractAdditionalArticlesEditPane;
import com.bralador.asq.client.ui.controller.articles.PartsEditPane;
import com.bralador.asq.client.ui.controller.articles.PartsEditRow;
import com.bralador.asq.client.ui.controller.milking.MilkingSubsystemsTab;
import com.bralador.asq.client.ui.task.SaveServiceProtocolTask;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.MilkingGroupValidation;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.DetergentModelCompatibility;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Milking quotations made, configured, planned and serviced. */
class MilkingQuotationJobsTest {

    @BeforeAll
    static void home() throws Exception {
        // Runs once before all tests; every test then relies on SyncedHome for customers, saving,
        // running tasks and the resource bundle.
        SyncedHome.open();
    }

    @Test
    void createEmptyMilkingQuotation() throws Exception {
        Customer customer = SyncedHome.newCustomer("Empty Milking Farm");
        MilkingQuotation milking = Workbench.newMilking(customer);
        // The save sends the quotation to the server, which is what gives it the transfer id
        // checked below.
        SyncedHome.save(milking, null);

        // getStoredQuotation reads the entity the save left for this id, not the model in memory.
        Quotation stored = Workbench.quotations().getStoredQuotation(milking.getId());
        assertNotNull(stored.getTransferId(), "the server gave the quotation its id");
        assertEquals(SyncedHome.bundle().getString("QuotationService.newMilkingSystem"), stored.getQuotationName());
        // No model has been chosen for a new quotation, so the stored entity's model stays null.
        assertNull(stored.getModel());
        // A fresh customer makes the server's count exactly 1, and that one quotation carries the
        // same transfer id as the local copy.
        List<Quotation> onServer = Workbench.fromServer(customer);
        assertEquals(1, onServer.size());
        assertEquals(stored.getTransferId(), onServer.get(0).getTransferId());
    }

    @Test
    void configureAndSaveWithCalculatedTotals() throws Exception {
        Customer customer = SyncedHome.newCustomer("Configured Milking Farm");
        // savedMilking yields a configured, saved quotation whose part sum is Workbench.PARTS and
        // whose two visits fall on FIRST_SERVICE and SECOND_SERVICE, as the asserts below require.
        MilkingQuotation milking = Workbench.savedMilking(customer);

        // compareTo is used rather than equals because BigDecimal.equals also compares scale: 1010
        // and 1010.00 are equal by compareTo but not by equals.
        assertEquals(0, Workbench.PARTS.compareTo(milking.getPartSum()), "parts " + milking.getPartSum());
        // With no labour or mileage set yet, the total equals the part sum.
        assertEquals(0, Workbench.PARTS.compareTo(milking.getTotalSum()));
        assertEquals(List.of(Workbench.FIRST_SERVICE, Workbench.SECOND_SERVICE),
            milking.getVisits().stream().map(VisitModel::getVisitDate).toList());

        // What the server kept opens with the same figures.
        Quotation back = Workbench.fromServer(customer).get(0);
        // Workbench.open turns the server's entity back into a model, so the checks that follow
        // cover what the round trip kept.
        QuotationModel reopened = Workbench.open(back);
        assertEquals(0, Workbench.PARTS.compareTo(reopened.getPartSum()), "reopened parts " + reopened.getPartSum());
        // The reopened vacuum group's pump subsystem must still hold the standard pump component
        // on its first asset.
        assertEquals(Long.valueOf(Workbench.VACUUM_PUMP_STANDARD), reopened.findSubsystemInGroup(Workbench.VACUUM_PUMP,
            Workbench.VACUUM_GROUP).getAssets().get(0).getComponent().getComponentId());
        assertEquals(2, reopened.getVisits().size());
    }

    @Test
    void setLabourAndMileage() throws Exception {
        Customer customer = SyncedHome.newCustomer("Mileage Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);
        List<VisitModel> visits = milking.getVisits();

        // QuotationLabourAndMileageDialogController.handleSaveAction: labour per visit type, travel cost and distance.
        milking.addMaintenanceVisitTypeLabourTime(visits.get(0).getVisitType().getTypeId(), new BigDecimal("3.5"));
        // Labour times are keyed by visit type id, taken from the two saved visits.
        milking.addMaintenanceVisitTypeLabourTime(visits.get(1).getVisitType().getTypeId(), new BigDecimal("10"));
        milking.setLaborTravelCost(new BigDecimal("1.5"));
        milking.setLaborTravelDistance(new BigDecimal("40"));
        // The sums are asserted after this save, and again after reopening from the server.
        SyncedHome.save(milking, null);

        // 1.5 x 40 km x 1 visit x 2 = 120 for the 3.5-hour visit; doubled to 240 for the 10-hour one (over 9 hours).
        assertEquals(new BigDecimal("360.00"), milking.getLaborMileage());
        // Labour: (3.5 + 10) hours x 600 an hour (the country price of the quotation's labour type, article LABOR),
        // no interest or discount: 8100. Total: parts 1010 + labour 8100 + mileage 360.
        assertEquals(0, new BigDecimal("8100").compareTo(milking.getLaborSum()), "labour " + milking.getLaborSum());
        assertEquals(0, new BigDecimal("9470").compareTo(milking.getTotalSum()), "total " + milking.getTotalSum());
        // The labour time given per visit type shows up on the matching visit: 3.5 hours on the
        // first one.
        assertEquals(0, new BigDecimal("3.5").compareTo(visits.get(0).getVisitLaborTime()));

        AbstractQuotationModel reopened = (AbstractQuotationModel) Workbench.open(Workbench.fromServer(customer).get(0));
        // 360 compares equal to the 360.00 asserted above, because compareTo ignores whatever
        // scale the server returns.
        assertEquals(0, new BigDecimal("360").compareTo(reopened.getLaborMileage()), "reopened " + reopened.getLaborMileage());
        assertEquals(0, new BigDecimal("10").compareTo(reopened.getVisits().get(1).getVisitLaborTime()));
    }

    @Test
    void cancelledGroupEditKeepsLabourTimesOnce() throws Exception {
        MilkingQuotation milking = Workbench.savedMilking(SyncedHome.newCustomer("Cancel Labour Farm"));
        milking.addMaintenanceVisitTypeLabourTime(milking.getVisits().get(0).getVisitType().getTypeId(), new BigDecimal("3.5"));
        SyncedHome.save(milking, null);

        // AbstractGroupsPane.cancel reads the stored quotation's details again from the database.
        Workbench.quotations().reloadQuotationDetails(milking.getStoredQuotation());
        // One labour time was added, so the reload must leave exactly one entry in the stored list
        // and not add the same one a second time.
        assertEquals(1, milking.getStoredQuotation().getMaintenanceVisitTypeLabourTimeList().size());
    }

    @Test
    void planAndEditServiceVisits() throws Exception {
        Customer customer = SyncedHome.newCustomer("Visits Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);

        // The system tab's agreed service interval changes the plan (MilkingSystemEditPane.update).
        milking.setParameterValue("Param Agreed Service Interval every ... days", BigDecimal.valueOf(120));
        // The plan is marked as having changed parameters and as not calculated before
        // actualizeMaintenanceParameters runs, in that order, so the call works on a plan flagged
        // as out of date.
        milking.getMaintenancePlan().setParamsChanged(true);
        milking.getMaintenancePlan().setCalculated(false);
        milking.getMaintenancePlan().actualizeMaintenanceParameters();
        SyncedHome.save(milking, null);
        // With a 120-day interval the plan grows to three visits: the first keeps FIRST_SERVICE
        // and the next two fall 120 days apart.
        assertEquals(List.of(Workbench.FIRST_SERVICE, LocalDate.of(2027, 5, 15), LocalDate.of(2027, 9, 12)),
            milking.getVisits().stream().map(VisitModel::getVisitDate).toList());
        // Parts go from 1010 with two visits to 1515 with three, one and a half times as much.
        assertEquals(0, new BigDecimal("1515").compareTo(milking.getPartSum()), "parts " + milking.getPartSum());

        // The service visit dialog: the first visit done, with its actual date and labour time.
        VisitModel first = milking.getVisits().get(0);
        // Only the first visit is completed; the asserts below check that the second stays open
        // after reopening.
        first.setVisitCompleted(true);
        first.setActualServiceDate(LocalDate.of(2027, 1, 18));
        first.setVisitLaborTime(new BigDecimal("2.5"));
        SyncedHome.save(milking, null);

        QuotationModel reopened = Workbench.open(Workbench.fromServer(customer).get(0));
        VisitModel back = reopened.getVisits().get(0);
        assertEquals(true, back.isVisitCompleted());
        assertEquals(LocalDate.of(2027, 1, 18), back.getActualServiceDate());
        assertEquals(0, new BigDecimal("2.5").compareTo(back.getVisitLaborTime()));
        // Completing a visit does not change the planned count of three visits.
        assertEquals(3, reopened.getVisits().size());
        assertEquals(false, reopened.getVisits().get(1).isVisitCompleted());
    }

    @Test
    void fillInServiceProtocol() throws Exception {
        Customer customer = SyncedHome.newCustomer("Protocol Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);
        VisitModel visit = milking.getVisits().get(0);
        // The first task of the first visit belongs to the standard vacuum pump, which the assert
        // pins before the protocol is filled in.
        VisitTaskModel task = visit.getTasks().get(0);
        assertEquals(Long.valueOf(Workbench.VACUUM_PUMP_STANDARD), task.getComponent().getComponentId());

        // ServiceProtocolController.save: rows ticked and commented, the edit section's notes.
        task.setDone(true);
        task.setComments("Valve plate replaced");
        visit.setNotes("Pump noisy before service");
        // The protocol is saved through the same task the protocol dialog uses, and the assert
        // expects run to return true.
        SaveServiceProtocolTask save = new SaveServiceProtocolTask("saving service protocol", SyncedHome.bundle());
        save.setVisitModelCriteria(visit);
        assertEquals(true, SyncedHome.run(save));

        Quotation back = Workbench.fromServer(customer).get(0);
        // Only the visit given notes has non-null notes, so it is the one just saved; orElseThrow
        // fails the test if none came back.
        Visit stored = back.getVisitList().stream().filter(v -> v.getNotes() != null).findFirst().orElseThrow();
        assertEquals("Pump noisy before service", stored.getNotes());
        VisitTask storedTask = stored.getTaskList().get(0);
        assertEquals(true, storedTask.isDone());
        assertEquals("Valve plate replaced", storedTask.getComments());
        // The save also stamps the task's update time, so it must be set on the server copy.
        assertNotNull(storedTask.getTaskUpdated());
    }

    /**
     * An additional part in a parlour quotation that has no visits yet (PartsEditPane's Add):
     * its delivery is set to a recurring interval, then back to one-time, so it is delivered once.
     */
    @Test
    void additionalPartBackToOneTimeWithoutVisits() throws Exception {
        MilkingQuotation milking = Workbench.newMilking(SyncedHome.newCustomer("Parts Farm"));
        // Only newMilking and configure run here, not savedMilking, so the quotation has no
        // visits, as the next line asserts.
        Workbench.configure(milking);
        assertEquals(List.of(), milking.getVisits());
        PartsEditRow row = Workbench.onFx(() -> {
            PartsEditPane pane = new PartsEditPane();
            pane.setQuotation(milking);
            // The Add handler is not public, so it is reached by reflection on the base pane class
            // and invoked with a null MouseEvent.
            Method add = AbstractAdditionalArticlesEditPane.class.getDeclaredMethod("handleBtnAddClick", MouseEvent.class);
            add.setAccessible(true);
            add.invoke(pane, (MouseEvent) null);
            Field container = AbstractAdditionalArticlesEditPane.class.getDeclaredField("container");
            container.setAccessible(true);
            // The row that Add made is read as the first child of the pane's container.
            return (PartsEditRow) ((VBox) container.get(pane)).getChildren().get(0);
        });
        // The delivery interval combo is a field of the row, read by reflection outside the onFx
        // call.
        Field field = PartsEditRow.class.getDeclaredField("comboDeliveryInterval");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        AbstractComboBoxControl<DeliveryIntervalWrapper> interval = (AbstractComboBoxControl<DeliveryIntervalWrapper>) field.get(row);
        Workbench.onFx(() -> {
            // Item 1 is a recurring interval and item 0 one-time, so selecting 1 and then 0 is the
            // change back that the test checks.
            interval.select(interval.getItems().get(1));
            interval.select(interval.getItems().get(0));
            return null;
        });

        // The row's part is the first additional article, and going back to one-time delivery must
        // leave its interval at 0.
        AdditionalArticleModel part = milking.getAdditionalArticles(null).get(0);
        assertEquals(Long.valueOf(0), part.getDeliveryInterval());
    }

    /**
     * The vacuum group holds a second oil of the same type (as the oil pane's add button makes
     * it, MilkingConsumableSection.add) when its subsystems tab opens; then the first oil's
     * delivery date changes, so the tab has unsaved changes.
     */
    @Test
    void secondOilOfATypeKeepsTheFirstOnesChangesUnsaved() throws Exception {
        // savedMilkingWithOil gives the vacuum group an oil consumable, which is the first
        // consumable read below.
        MilkingQuotation milking = Workbench.savedMilkingWithOil(SyncedHome.newCustomer("Two Oils Farm"));
        GroupModel vacuum = milking.getGroupsMap().get(Workbench.VACUUM_GROUP);
        AssetModel oil = vacuum.getConsumables().get(0);
        // The copy takes the first oil's type, additional flag and replacement kit, with null and
        // false for the other two arguments.
        vacuum.addConsumable(null, oil.getConsumableType(), oil.isAdditional(), false, oil.getReplacementKit());
        // mainWindow is set up before the tab is built; the tab is constructed with null and given
        // the vacuum group inside onFx.
        Workbench.mainWindow();
        MilkingSubsystemsTab tab = Workbench.onFx(() -> {
            MilkingSubsystemsTab subsystems = new MilkingSubsystemsTab(null);
            subsystems.setGroup(vacuum);
            return subsystems;
        });

        // The panes take their saved state once their lists are loaded (MilkingAssetEditPane.fillDetails).
        for (int wait = 0; wait < 120 && !Workbench.onFx(tab::isPersisted); wait++) {
            // Polls isPersisted every 500 ms for at most 120 rounds, about one minute, and stops
            // early once the tab reports its saved state.
            Thread.sleep(500);
        }

        // Moving the first oil's delivery date by one day after the tab has settled must count as
        // an unsaved change.
        oil.setFirstDeliveryDate(oil.getFirstDeliveryDate().plusDays(1));
        assertFalse(Workbench.onFx(tab::isPersisted));
    }

    /**
     * DetergentEditPane's application methods: with a model compatibility row for the quotation's
     * model, the methods of that row's detergent stay and the others go.
     */
    @Test
    void detergentApplicationMethodsFollowModelCompatibility() throws Exception {
        MilkingQuotation milking = Workbench.savedMilking(SyncedHome.newCustomer("Dip Farm"));
        // The service bean comes from the application context, so the filter below runs on the
        // same instance that listed the methods.
        ConsumableService consumables = ApplicationContext.getBean(ConsumableService.class);
        List<QuotationDetergentApplicationMethod> methods = consumables.getApplicationMethodsForDetergents(
            ApplicationMethodTypeEnum.APPMETHOD_PRE, consumables.getPreDetergents());
        // The test needs at least one pre-application method to pick a detergent from.
        assertFalse(methods.isEmpty());
        Long detergentId = methods.get(0).getDetergentId();
        DetergentModelCompatibility compatibility = new DetergentModelCompatibility();
        compatibility.setDetergentId(detergentId);
        compatibility.setModelId(milking.getModel().getModelId());
        // Creating the row stores it, so filteredByCompatibility finds it for the quotation's
        // model.
        ApplicationContext.getBean(DetergentModelCompatibilityService.class).create(compatibility);

        // distinct collapses repeated ids, so several methods of one detergent give a single
        // entry, and the list must be that detergent alone.
        assertEquals(List.of(detergentId), consumables.filteredByCompatibility(milking, methods).stream()
            .map(QuotationDetergentApplicationMethod::getDetergentId).distinct().toList());
    }

    /** A VMS vacuum system with the same pump installed twice gets MilkingGroupValidation's warning. */
    @Test
    void vmsVacuumSystemWarnsOfTheSamePumpInstalledTwice() throws Exception {
        MilkingQuotation vms = Workbench.newVms(SyncedHome.newCustomer("Twin Pump Farm"));
        // loadDetails fills the VMS quotation's groups before they are searched.
        vms.loadDetails();
        // The vacuum group is the one whose id matches the VMS vacuum grouping instance key;
        // orElseThrow fails the test if none does.
        GroupModel vacuum = vms.getGroupsMap().values().stream()
            .filter(group -> Utils.isInstanceKeyFound("Grouping VMS Vacuum System", group.getId())).findFirst().orElseThrow();
        SubsystemModel pumps = vms.findSubsystemInGroup(Workbench.VACUUM_PUMP, vacuum.getId());
        AssetModel first = pumps.getAssets().get(0);
        // Compatible components are loaded first, so the first of them can be set on the first
        // pump.
        first.loadCompatibleComponents();
        first.setComponent((Component) first.getAssetItemList().getCompatibleAssetItems().get(0));
        // A second pump asset is added with a null entity and given the same component, which
        // makes the duplicate the validation looks for.
        pumps.addAsset((Asset) null).setComponent(first.getComponent());
        Workbench.mainWindow();
        MilkingGroupValidation validation = Workbench.onFx(() -> {
            MilkingSubsystemsTab subsystems = new MilkingSubsystemsTab(null);
            subsystems.setGroup(vacuum);
            return new MilkingGroupValidation(subsystems);
        });

        // validate still returns true; the duplicate shows up as the single warning, the bundle's
        // duplicate pump or regulator text.
        assertTrue(Workbench.onFx(validation::validate));
        assertEquals(List.of(SyncedHome.bundle().getString("GroupEditPane.dialog.warning.duplicatePumpOrRegulator")),
            validation.getWarnings());
    }
}
