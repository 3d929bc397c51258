/*
 * Runs feeding and cooling quotations through a synced home opened once before all tests. created
 * builds and saves a quotation with the Workbench dates. Workbench then installs a component given
 * by three ids, and the tests check the visit plan, the price sums and a copy read back from the
 * server. Other tests cover the contract snapshots sent after each save, clearing a feed wagon's
 * drive bogie count through its edit row, and tank body dosage sums that must survive the tank map
 * being rebuilt. Each test makes its own customer, so fromServer(customer).get(0) always finds
 * that test's quotation.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.TankBodyMap;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.service.snapshot.SnapshotPartService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.ui.controller.AbstractAssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneBuilder;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Feeding and cooling quotations created (their first style, type and model preset), configured,
 * saved, planned and re-opened from the server.
 */
class FeedingAndCoolingJobsTest {

    @BeforeAll
    static void home() throws Exception {
        // Every save and server read in the tests goes through this home.
        SyncedHome.open();
    }

    @Test
    void createFeedingQuotation() throws Exception {
        Customer customer = SyncedHome.newCustomer("Feeding Farm");
        QuotationModel feeding = created(customer, "System Feeding");
        // This is the model the new quotation gets without any choice being made.
        assertEquals("Feed station FS", feeding.getModel().getName());

        // Feeding Station standard (part 89, price 695), serviced every 12 months. Feeding visits
        // come every 6 months by default: 2027-01-15 (6 months) and 2027-07-15 (12 months, with the task).
        Workbench.install(feeding, 15L, 46L, 89L);
        // The visit and sum checks read the quotation as it stands after this save.
        SyncedHome.save(feeding, null);
        // Two visits: the first carries no task, the second the station's 12-month task.
        assertVisits(feeding, List.of(Workbench.FIRST_SERVICE, LocalDate.of(2027, 7, 15)), List.of(0, 1));
        assertEquals(0, new BigDecimal("695").compareTo(feeding.getTotalSum()));

        // open rebuilds the model from the server entity, and it must come back as a
        // FeedingQuotation with the same part sum and plan.
        QuotationModel reopened = Workbench.open(Workbench.fromServer(customer).get(0));
        assertEquals(FeedingQuotation.class, reopened.getClass());
        assertEquals(0, new BigDecimal("695").compareTo(reopened.getPartSum()));
        assertVisits(reopened, List.of(Workbench.FIRST_SERVICE, LocalDate.of(2027, 7, 15)), List.of(0, 1));
    }

    @Test
    void createCoolingQuotation() throws Exception {
        Customer customer = SyncedHome.newCustomer("Cooling Farm");
        QuotationModel cooling = created(customer, "System Cooling");
        assertEquals("Bulk tank 10 000 l", cooling.getModel().getName());

        // Plate cooler standard (part 105, price 775), serviced every 12 months; cooling visits
        // come every 12 months by default, so the contract year has one, with the task.
        Workbench.install(cooling, 18L, 62L, 105L);
        SyncedHome.save(cooling, null);
        // A single visit on the first service date, carrying the one task.
        assertVisits(cooling, List.of(Workbench.FIRST_SERVICE), List.of(1));
        assertEquals(0, new BigDecimal("775").compareTo(cooling.getTotalSum()));

        Quotation back = Workbench.fromServer(customer).get(0);
        // A transfer id on the returned entity shows that the server has taken the quotation.
        assertNotNull(back.getTransferId());
        QuotationModel reopened = Workbench.open(back);
        assertEquals(CoolingQuotation.class, reopened.getClass());
        assertEquals(0, new BigDecimal("775").compareTo(reopened.getPartSum()));
    }

    /**
     * Signing a feeding contract: the feeding station's service kit asked every 6 months
     * (FeedingPartEditRow.update), the contract signed (FeedingSystemEditPane.update, then
     * saveOriginalContract) and amended (handleAmendContractDateAction); each snapshot is sent and
     * numbered by the server.
     */
    @Test
    void signAndAmendFeedingContractWithChangedInterval() throws Exception {
        Customer customer = SyncedHome.newCustomer("Feeding Contract Farm");
        QuotationModel feeding = Workbench.savedWithComponent(customer, "System Feeding", 15L, 46L, 89L);
        // findSubsystemInGroup receives the two ids given to savedWithComponent in reverse order;
        // the kit is the first SFC of the subsystem's first asset.
        SfcModel kit = feeding.findSubsystemInGroup(46L, 15L).getAssets().get(0).getSfcModels().get(0);
        kit.setRequestedServiceInterval(6);
        // The requested interval keeps the kit's own frequency unit. addModifiedSfc registers the
        // change so that the snapshots carry 6.
        kit.setRequestedFrequencyUnit(kit.getFrequencyUnit());
        feeding.addModifiedSfc(kit);
        feeding.setContractSigned(true);
        feeding.setContractSignDate(LocalDate.of(2026, 12, 1));
        feeding.setAmendmentCount(0);
        feeding.setLatestAmendmentDate(LocalDate.now());
        // The first snapshot is taken at amendment count 0 and the second after raising the count
        // to 1. That gives one original and one amended snapshot.
        saveWithSnapshot(feeding);
        feeding.setAmendmentCount(1);
        saveWithSnapshot(feeding);

        SnapshotService snapshots = ApplicationContext.getBean(SnapshotService.class);
        // Both the original (false) and amended (true) lookups must find exactly one snapshot,
        // numbered by the server, whose parts carry the requested interval 6.
        for (boolean amended : new boolean[] {false, true}) {
            List<Snapshot> sent = snapshots.getSnapshotDataByAmendmentCount(feeding.getId(), amended);
            assertEquals(1, sent.size());
            assertNotNull(sent.get(0).getTransferId(), "snapshot numbered by the server");
            assertEquals(List.of(6), ApplicationContext.getBean(SnapshotPartService.class)
                .getSnapshotData(sent.get(0).getId()).stream().map(SnapshotPart::getRequestedServiceInterval).toList());
        }
    }

    /** A feed wagon's drive bogie count, typed in its row and then deleted, leaves the asset. */
    @Test
    void clearFeedWagonDriveBogies() throws Exception {
        Customer customer = SyncedHome.newCustomer("Feed Wagon Farm");
        QuotationModel feeding = Workbench.savedWithComponent(customer, "System Feeding", 16L, 50L, 93L);
        AssetModel wagon = feeding.findSubsystemInGroup(50L, 16L).getAssets().get(0);
        Workbench.onFx(() -> {
            AbstractAssetEditPane row = (AbstractAssetEditPane) AssetEditPaneBuilder.create().withAsset(wagon)
                .setFirst(true).build();
            // Typing 2 and then clearing the text matches a user deleting the count. The empty
            // text must leave the supplementary quantity null, not 0 or 2.
            row.supplementaryCountTextProperty().set("2");
            row.supplementaryCountTextProperty().set("");
            return null;
        });
        assertNull(wagon.getSupplementaryQuantity());
    }

    /** A tank body's checked alkaline cell, then the tanks scanned again twice, as each tank body change (CoolingAssetEditPane) asks. */
    @Test
    void tankBodyDosageSumStaysAfterTheTanksAreScannedAgain() throws Exception {
        // getTankBodyMap is declared on CoolingQuotation, hence the cast.
        CoolingQuotation cooling = (CoolingQuotation) Workbench.savedWithComponent(SyncedHome.newCustomer("Tank Cleaning Farm"),
            "System Cooling", 18L, 60L, 103L);
        AssetModel tank = cooling.findSubsystemInGroup(60L, 18L).getAssets().get(0);
        // CoolingCleaningCheckPane: cycle 1's alkaline cell checked with 2.5.
        Dosage dosage = cooling.addDosage();
        // The dosage is tied to the tank by its asset ordnum and subsystem 60, the same keys
        // getTankBody looks up below.
        dosage.setAssetOrdnum(tank.getAssetOrdnum());
        dosage.setSubsystemId(60L);
        dosage.setCleaningNumber(1);
        dosage.setChecked(CleaningDetergentTypeEnum.ALKALINE, true);
        dosage.setDosage(CleaningDetergentTypeEnum.ALKALINE, new BigDecimal("2.5"));
        TankBodyMap tanks = cooling.getTankBodyMap();
        // Each pass marks the map obsolete and then asks for the bodies again. Running it twice
        // checks that the 2.5 is neither lost nor counted twice; a sum of 5.0 would mean double
        // counting.
        for (int scan = 0; scan < 2; scan++) {
            tanks.setObsolete();
            tanks.getTankBodies();
        }
        BigDecimal sum = tanks.getTankBody(60L, tank.getAssetOrdnum()).getDosageSum(CleaningDetergentTypeEnum.ALKALINE);
        assertEquals(0, new BigDecimal("2.5").compareTo(sum), "sum " + sum);
    }

    private static void saveWithSnapshot(QuotationModel quotation) throws Exception {
        SyncedHome.save(quotation, null);
        // The snapshot is taken after the save, from the quotation as just saved.
        Workbench.snapshot(quotation);
    }

    /** Created empty, then the edit pane's dates, saved (FeedingSystemEditPane / CoolingSystemEditPane). */
    private static QuotationModel created(Customer customer, String system) throws Exception {
        // addNew creates the entity, and the builder wraps it in the model for the given system
        // name.
        Quotation quotation = Workbench.quotations().addNew(system, customer, SyncedHome.bundle());
        QuotationModel model = QuotationBuilder.create().withSystemInstanceName(system).withQuotation(quotation).build();
        model.setPlantInstallationDate(LocalDate.of(2026, 1, 1));
        model.setAgreedFirstServiceDate(Workbench.FIRST_SERVICE);
        model.setContractStartDate(Workbench.START);
        model.setContractEndDate(Workbench.END);
        // Prices are refreshed before the maintenance parameters are actualised from the dates
        // above and the first save.
        model.refreshQuotationPrices(false, null);
        model.getMaintenancePlan().actualizeMaintenanceParameters();
        SyncedHome.save(model, null);
        return model;
    }

    private static void assertVisits(QuotationModel quotation, List<LocalDate> days, List<Integer> tasks) {
        // Dates and per-visit task counts are compared as ordered lists, so the number of visits
        // and their order must both match.
        assertEquals(days, quotation.getVisits().stream().map(VisitModel::getVisitDate).toList());
        assertEquals(tasks, quotation.getVisits().stream().map(visit -> visit.getTasks().size()).toList());
    }
}
