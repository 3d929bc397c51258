/*
 * Tests VMS contract jobs: renewing chosen robots, the ISAI+ upgrade, copying one robot's settings
 * to another, and CET import. Several flows are also driven through real JavaFX panes: renewal in
 * a barn, PDF upload, and signing and amending. Fixtures come from savedVms, which builds a VMS
 * quotation with numbered robots, and from renew, which replays the renewal handler's steps.
 * RenewalQuotationService.initRenewalVmsInstanceOrdnums is called before renew to choose the
 * robots carried over. UI tests build a workspace on the FX thread through onFx, reach private
 * handlers and fields by reflection, and poll every half second for up to 60 seconds until
 * background saves end. reloaded loads the customer from the server again to check what survives a
 * restart.
 */
package com.bralador.asq.client.model.quotation;

import static com.bralador.asq.client.model.quotation.Workbench.onFx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.milking.ApplyOtherVmsDialogService;
import com.bralador.asq.client.service.quotation.RenewalQuotationService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.transfer.CetVmsImporter;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemEditPane;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.controller.milking.vms.VmsSystemSummaryTab;
import com.bralador.asq.client.ui.controller.site.BarnPane;
import com.bralador.asq.client.ui.controller.site.FarmPane;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.database.entities.snapshot.Snapshot;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VMS contract renewal, the ISAI+ upgrade, one VMS's settings applied to the others, and a VMS
 * quotation imported from a CET file into an open customer.
 */
class VmsContractJobsTest {

    /**
     * A per-test directory for the CET file and the PDFs.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    /**
     * VmsRenewalContractDialogController with VMS 2 ticked and the one-year term: only that robot
     * is renewed, from the day after its contract ends, first visited 4 months after its last
     * visit (2027-09-15).
     */
    @Test
    void renewVmsContract() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Renewal Farm");
        // Two robots, VMS 1 and VMS 2, with Workbench's contract dates and first service.
        MilkingQuotation parent = savedVms(customer, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE, 2);

        // Ordnums start at 0, so ordnum 1 is VMS 2. Only robots passing Utils::isExistVmsInstance
        // can be picked.
        List<Integer> ordnums = parent.getVmsInstances().stream().filter(Utils::isExistVmsInstance)
            .filter(vms -> vms.getOrdnum() == 1).map(VmsInstanceModel::getOrdnum).toList();
        // Set before renew, so the renewal takes only the ticked robot.
        renewals().initRenewalVmsInstanceOrdnums(ordnums);
        MilkingQuotation renewal = renew(customer, parent, 12, false);

        assertEquals(1, renewal.getVmsInstances().size());
        VmsInstanceModel renewed = renewal.getVmsInstances().get(0);
        assertEquals("VMS 2", renewed.getComponentName());
        assertEquals(LocalDate.of(2028, 1, 1), renewed.getContractStartDate());
        assertEquals(LocalDate.of(2029, 1, 1), renewed.getContractEndDate());
        // Visits follow every 4 months from 2028-01-15, giving May and September. The next,
        // 2029-01-15, would fall after the 2029-01-01 end.
        assertEquals(LocalDate.of(2028, 1, 15), renewed.getAgreedFirstServiceDate());
        assertEquals(List.of(LocalDate.of(2028, 1, 15), LocalDate.of(2028, 5, 15), LocalDate.of(2028, 9, 15)),
            renewed.getVisits().stream().map(VisitModel::getVisitDate).toList());
        assertEquals(renewal.getId(), parent.getRenewalContractQuotationId());
        Quotation stored = Workbench.quotations().getStoredQuotation(renewal.getId());
        assertEquals(parent.getId(), stored.getOriginalContractQuotationId());
        // The stored renewed robot points back to VMS 2 through its parent ordnum.
        assertEquals(Integer.valueOf(1), stored.getVmsInstanceList().get(0).getParentOrdnum());
    }

    /**
     * VmsUpgradeIsaiPlusContractDialogController: a standard contract started 2 months ago and
     * already serviced ends yesterday; its renewal starts today as a premium contract for the
     * parent's start plus 48 months, and carries the renewal emergency fee (no sand bedding, no
     * herd navigator) for 4 years.
     */
    @Test
    void upgradeToIsaiPlus() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate start = today.minusMonths(2);
        Customer customer = SyncedHome.newCustomer("Robot Upgrade Farm");
        // Dates are taken from today so the upgrade check below holds. There is one robot, started
        // two months ago, running one year, and serviced a month ago.
        MilkingQuotation parent = savedVms(customer, start, start.plusYears(1).minusDays(1), today.minusMonths(1), 1);
        VmsInstanceModel vms = parent.getVmsInstances().get(0);
        // Precondition: the robot must qualify for the upgrade before the handler's steps are
        // replayed.
        assertTrue(VmsUtils.isVmsIsaiPlusUpgradeEnable(vms));

        // handleUpgradeVmsIsaiPlusAction: the chosen contracts end, the origin is saved, then renewed for 48 months.
        vms.setContractEndDate(VmsUtils.getUpgradeIsaiPlusContractEndDate(vms.getContractStartDate()));
        vms.getMaintenancePlan().setParamsChanged(true);
        vms.getMaintenancePlan().setCalculated(false);
        parent.updateConsumablesDeliveryDate();
        parent.getMaintenancePlan().actualizeMaintenanceParameters();
        SyncedHome.save(parent, null);
        parent.setImported(false);
        renewals().initRenewalVmsInstanceOrdnums(List.of(vms.getOrdnum()));
        // 48 months with the upgrade on, which makes the renewal premium.
        MilkingQuotation upgrade = renew(customer, parent, 48, true);

        // For this start, the upgrade end date comes out as yesterday. Reading from storage shows
        // the shortened end was saved.
        assertEquals(today.minusDays(1), Workbench.open(parent.getId()).getVmsInstances().get(0).getContractEndDate());
        VmsInstanceModel premium = upgrade.getVmsInstances().get(0);
        assertEquals(Utils.getInstanceId("VMS Support Contract Type Premium"), premium.getSupportContractType().getId());
        assertEquals(today, premium.getContractStartDate());
        // The end counts 48 months from the parent's start, not from today, so the premium term
        // runs about 46 months from today.
        assertEquals(start.plusMonths(48), premium.getContractEndDate());
        BigDecimal renewalFee = VmsUtils.getServiceFeeByArticle(upgrade, "EFRENEWNSB");
        // The emergency fee sum must be that article's fee times EMERGENCY_FEE_RENEWAL_YEARS.
        // compareTo ignores scale, and the message shows the actual sum.
        assertEquals(0, renewalFee.multiply(VmsUtils.EMERGENCY_FEE_RENEWAL_YEARS).compareTo(upgrade.getEmergencyFeeSum()),
            "emergency fee " + upgrade.getEmergencyFeeSum());
        assertEquals(0, BigDecimal.ZERO.compareTo(parent.getEmergencyFeeSum()), "a standard contract has none");
    }

    /**
     * ApplyOtherVmsDialogController.handleSaveAction with VMS 2 selected and both confirmations
     * accepted: VMS 1's herd, options, signature, running hours and first service go to VMS 2,
     * whose plan is made again from the new first service.
     */
    @Test
    void applySettingsToOtherVms() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Settings Farm");
        MilkingQuotation milking = savedVms(customer, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE, 2);
        VmsInstanceModel source = milking.getVmsInstances().get(0);
        VmsInstanceModel target = milking.getVmsInstances().get(1);
        // VMS 1 as its edit pane saves it (VmsSummaryTab saves before the dialog opens).
        source.setAndCalculateMilkingCowsCount(70);
        source.setMilkingSessionsCountPerCow(new BigDecimal("2.8"));
        source.setMilkSampler(true);
        source.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", true);
        source.setSandBedding(true);
        source.installOption("Subsystem Sand Bedding", "Component SandBedding", true);
        source.setContractSigned(true);
        source.setContractSignDate(LocalDate.of(2026, 12, 1));
        source.setInitialPumpRunningHours(5000);
        source.setAgreedFirstServiceDate(LocalDate.of(2027, 2, 1));
        source.getMaintenancePlan().setCalculated(false);
        SyncedHome.save(milking, null);

        ApplyOtherVmsDialogService service = ApplicationContext.getBean(ApplyOtherVmsDialogService.class);
        // The service calls below follow the dialog's save in order, and every option update is
        // given the same componentIds list.
        service.updateVmsParameters(source, target);
        // VMS 2 is unsigned, so its signing waits for the confirmation, accepted.
        service.signContract(source, target);
        service.setRunningHours(source, target);
        List<Long> componentIds = new ArrayList<>();
        service.updateMilkSampler(source, target, componentIds);
        service.updatePlasticGripper(source, target, componentIds);
        service.updateVmsHwFrm2025(source, target, componentIds);
        service.updateMilkCellAnalysis(source, target, componentIds);
        // The herd navigator update returns false here, while the online cell counter at the end
        // returns true.
        assertEquals(Boolean.FALSE, service.updateHerdNavigator(source, target, componentIds));
        service.updateSteamBackFlush(source, target, componentIds);
        service.updateSandBedding(source, target, componentIds);
        service.updateTeatCleaningAdditive(source, target, componentIds);
        service.updateLiquidDispenser(source, target, componentIds);
        assertTrue(service.updateOnlineCellCounter(source, target, componentIds));
        // changMaintenanceParamsContract and calculateMaintenancePlan, then VmsSummaryTab.save.
        target.setAgreedFirstVisitType(source.getAgreedFirstVisitType());
        // Along with the first visit type, the target takes the source's first service date and
        // contract dates. Its plan is marked not calculated, so the save works it out again from
        // 2027-02-01.
        target.setAgreedFirstServiceDate(source.getAgreedFirstServiceDate());
        target.setContractStartDate(source.getContractStartDate());
        target.setContractEndDate(source.getContractEndDate());
        target.getMaintenancePlan().setCalculated(false);
        SyncedHome.save(milking, null);

        // The server's copy of the quotation (the customer's only one there) is opened, and its
        // second robot is read.
        VmsInstanceModel back = Workbench.open(Workbench.fromServer(customer).get(0)).getVmsInstances().get(1);
        assertEquals(Integer.valueOf(70), back.getMilkingCowsCount());
        assertEquals(0, new BigDecimal("2.8").compareTo(back.getMilkingSessionsCountPerCow()));
        assertTrue(back.isMilkSampler() && back.isSandBedding() && back.isContractSigned());
        assertEquals(Utils.getInstanceId("Component VMSMilkSampler"), back.getInstalledOption("Subsystem VMS Milk Sampler").getId());
        assertEquals(Utils.getInstanceId("Component SandBedding"), back.getInstalledOption("Subsystem Sand Bedding").getId());
        assertEquals(LocalDate.of(2026, 12, 1), back.getContractSignDate());
        assertEquals(Integer.valueOf(5000), back.getInitialPumpRunningHours());
        // Visits come every 4 months from the new first service: 2027-02-01, 2027-06-01 and
        // 2027-10-01. The next, 2028-02-01, falls after the contract end.
        assertEquals(List.of(LocalDate.of(2027, 2, 1), LocalDate.of(2027, 6, 1), LocalDate.of(2027, 10, 1)),
            back.getVisits().stream().map(VisitModel::getVisitDate).toList());
    }

    /**
     * A VMS quotation imported by CetXmlImporterDialogController with the customer's workspace
     * open. Two robots (a V300 under BfR food law and a V310 with its HN100), 130 cows shared, sand
     * bedding; an SF4 50 Hz air compressor and a smart selection gate; premium contracts for 4
     * years from the file's last transaction.
     */
    @Test
    void importVmsQuotationFromCetFile() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Cet Farm");
        Path file = dir.resolve("project.xml");
        // The importer reads a File, so the classpath resource beside this class is copied into
        // the temp directory first. A missing resource gives a null stream, and Files.copy then
        // throws.
        try (InputStream in = getClass().getResourceAsStream("cet-vms.xml")) {
            Files.copy(in, file);
        }

        CetVmsImporter importer = new CetVmsImporter(file.toFile());
        ExecutionResult result = importer.importFile();
        assertTrue(result.isSuccessful());
        // Parsing and building are separate: importFile reads the file, then the quotation is made
        // for this customer. orElseThrow fails the test if none was made.
        importer.fillCetVmsQuotationCriteria(customer);
        MilkingQuotation milking = importer.getMilkingQuotationCriteria().orElseThrow();
        SyncedHome.save(milking, null);

        List<Quotation> onServer = Workbench.fromServer(customer);
        assertEquals(1, onServer.size(), "the imported quotation calculated and sent");
        QuotationModel back = Workbench.open(onServer.get(0));
        assertTrue(back.isVoluntary());
        List<VmsInstanceModel> robots = back.getVmsInstances();
        assertEquals(List.of(Utils.getInstanceId("Component VMS V300 (BfR)"), Utils.getInstanceId("Component VMS V310")),
            robots.stream().map(vms -> vms.getVmsModel().getId()).toList());
        for (VmsInstanceModel vms : robots) {
            // The file's 130 cows are shared evenly, 65 to each of the two robots.
            assertEquals(Integer.valueOf(65), vms.getMilkingCowsCount());
            assertTrue(vms.isSandBedding());
            // Four years, 2027-03-15 to 2031-03-15, on the premium contract for each robot.
            assertEquals(LocalDate.of(2027, 3, 15), vms.getContractStartDate());
            assertEquals(LocalDate.of(2031, 3, 15), vms.getContractEndDate());
            assertEquals(Utils.getInstanceId("VMS Support Contract Type Premium"), vms.getSupportContractType().getId());
        }
        // Only the second robot, the V310, has the herd navigator.
        assertEquals(Utils.getInstanceId("Component HN100"), robots.get(1).getInstalledOption("Subsystem Herd Navigator").getId());
        assertEquals(Utils.getInstanceId("Component AtlasCopco SF4 50Hz fn API744000"),
            back.findComponentAssetBySubsystemName("Subsystem Air Compressor").getComponent().getId());
        assertEquals(Utils.getInstanceId("Component Smart Selection Gate"),
            back.findComponentAssetBySubsystemName("Subsystem Sort Gate").getComponent().getId());
    }

    /**
     * VMS contract renewal in the workspace: a VMS quotation in a barn renewed for a year
     * (AbstractSystemPane.renewalContract as the renewal dialog starts it). Once the workspace is
     * laid out again, the barn shows the renewal in place of the original, as the customer's own
     * level does.
     */
    @Test
    void renewalInBarnShowsInWorkspace() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Barn Farm");
        SiteService site = ApplicationContext.getBean(SiteService.class);
        // A farm under the customer and a barn under the farm, each with an empty address, so the
        // quotation can sit at barn level.
        Farm farm = new Farm(ApplicationContext.getBean(AddressService.class).createEmptyAddress(), customer);
        site.addNewFarm(farm);
        Barn barn = new Barn(ApplicationContext.getBean(AddressService.class).createEmptyAddress(), farm);
        site.addNewBarn(barn);
        // The quotation row is made for the barn rather than for the customer.
        MilkingQuotation parent = QuotationBuilder.create().withSystemInstanceName("System Milking")
            .withQuotation(Workbench.quotations().addNew("System Milking", barn, SyncedHome.bundle())).buildMilking();
        // The VMS style, type and model as Workbench.newVms picks them.
        MilkingQuotation vms = Workbench.newVms(customer);
        parent.setStyle(vms.getStyle());
        parent.setType(vms.getType());
        parent.setModel(vms.getModel());
        parent.switchToVoluntary();
        parent.loadDetails();
        // loadDetails runs before the robot is added, as in savedVms; there is one robot with
        // Workbench's dates.
        Workbench.addVms(parent, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE);
        SyncedHome.save(parent, null);

        WorkspaceController workspace = workspace();
        // Panes are built on the FX thread: a farm pane under the workspace's root, then the barn
        // pane under it. addNewQuotation then adds the quotation's pane as the barn pane's first
        // child.
        BarnPane barnPane = onFx(() -> {
            FarmPane farmPane = new FarmPane(workspace, workspace.getParentControl(), workspace.getStage(), true);
            farmPane.setObject(farm);
            workspace.getParentControl().getChildControls().add(farmPane);
            BarnPane pane = new BarnPane(workspace, farmPane, workspace.getStage(), true);
            pane.setObject(barn);
            farmPane.getChildControls().add(pane);
            workspace.addNewQuotation(pane, parent);
            return pane;
        });
        AbstractSystemPane<?> original = (AbstractSystemPane<?>) barnPane.getChildControls().get(0);
        // Ordnum 0 is the only robot.
        renewals().initRenewalVmsInstanceOrdnums(List.of(0));
        // renewalContract is private, so it is called by reflection with the same arguments renew
        // uses: 12 months, no contract type, no upgrade.
        Method renew = AbstractSystemPane.class.getDeclaredMethod("renewalContract", AbstractQuotationModel.class, int.class,
            VmsSupportContractType.class, boolean.class);
        renew.setAccessible(true);
        onFx(() -> renew.invoke(original, parent, 12, null, false));
        // The renewal's save adds its pane; the original is linked to it when that save ends.
        for (int wait = 0; wait < 120 && parent.getRenewalContractQuotationId() == null; wait++) {
            // Each round waits half a second, for up to 120 rounds or 60 seconds. If the link
            // never comes, List.of(null) at the assertion throws and the test fails.
            Thread.sleep(500);
        }

        // The barn's pane holds the renewal alone: the original no longer lies over it.
        List<Long> shown = onFx(() -> {
            // Laid out again first, so the barn's contents show what the workspace holds after the
            // renewal.
            workspace.layoutControls();
            // Each child must be a WorkspaceControl holding a QuotationModel; any other node would
            // throw ClassCastException.
            return barnPane.getContentsPane().getChildren().stream()
                .map(node -> ((QuotationModel) ((WorkspaceControl) node).getObject()).getId()).toList();
        });
        assertEquals(List.of(parent.getRenewalContractQuotationId()), shown);
        assertEquals(parent.getId(), Workbench.quotations().getStoredQuotation(shown.get(0)).getOriginalContractQuotationId());
    }

    /**
     * The signed contract's PDF of a VMS and of a parlour quotation: once VMS 1 is signed and
     * saved (VmsSummaryTab's save refreshes the system edit pane), the VMS system tab offers Upload
     * PDF; each file goes up (handleUploadContractFromPdfAction after its file chooser) and, after
     * a later save of its quotation and a restart, the reloaded quotation still names it and its
     * link (handleUploadContractToPdfAction) brings it back byte for byte.
     */
    @Test
    void signedVmsContractPdfUploadsAndDownloads() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Pdf Farm");
        MilkingQuotation milking = savedVms(customer, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE, 2);
        // The edit pane exists before the signing, so the refresh below shows the signed state, as
        // after VmsSummaryTab's save.
        MilkingSystemEditPane edit = editPane(milking);
        milking.getVmsInstances().get(0).setContractSigned(true);
        milking.getVmsInstances().get(0).setContractSignDate(LocalDate.of(2026, 12, 1));
        SyncedHome.save(milking, null);
        VmsSystemSummaryTab tab = refreshedVmsTab(edit);
        // Private fields are read by reflection; the upload label must be among the maintenance
        // planning rows.
        VBox rows = (VBox) field(tab, VmsSystemSummaryTab.class, "maintenancePlanningFieldContainer");
        assertTrue(rows.getChildren().contains((Node) field(tab, VmsSystemSummaryTab.class, "lblUploadContract")));

        byte[] pdf = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes();
        Path file = Files.write(dir.resolve("robots.pdf"), pdf);
        // The same file goes to the VMS quotation and to a parlour quotation saved for the same
        // customer. Each is saved after its upload.
        QuotationModel[] quotations = {milking, Workbench.savedMilking(customer)};
        for (QuotationModel quotation : quotations) {
            QuotationContractImporter importer = new QuotationContractImporter(file.toFile());
            importer.setQuotationCriteria(quotation);
            assertTrue(importer.importFile().isSuccessful());
            SyncedHome.save(quotation, null);
        }
        for (QuotationModel back : reloaded(customer, quotations)) {
            assertEquals("robots.pdf", back.getUploadContractFileName());
            // Named by quotation id, so the two downloads do not overwrite each other.
            Path downloaded = dir.resolve(back.getId() + ".pdf");
            assertTrue(new QuotationContractExporter(downloaded.toFile(), back).export());
            assertArrayEquals(pdf, Files.readAllBytes(downloaded));
        }
    }

    /**
     * Signing a VMS contract: VmsSummaryTab signs the first of two robots (its ordnum 0) and saves the
     * original contract (its save refreshes the system edit pane), then, in the same session,
     * VmsSystemSummaryTab's Amend contract date, confirmed, counts the amendment and shows its
     * date; each save sends its snapshot, which the server numbers. After a restart the count and
     * the date stay.
     */
    @Test
    void signAndAmendTwoRobotContract() throws Exception {
        Customer customer = SyncedHome.newCustomer("Robot Contract Farm");
        MilkingQuotation milking = savedVms(customer, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE, 2);
        MilkingSystemEditPane edit = editPane(milking);
        VmsInstanceModel first = milking.getVmsInstances().get(0);
        first.setContractSigned(true);
        first.setContractSignDate(LocalDate.of(2026, 12, 1));
        milking.setAmendmentCount(0);
        milking.setLatestAmendmentDate(LocalDate.now());
        // The first save with a snapshot records the original contract, with amendment count 0.
        saveWithSnapshot(milking);
        VmsSystemSummaryTab tab = refreshedVmsTab(edit);
        Method amend = VmsSystemSummaryTab.class.getDeclaredMethod("handleAmendContractDateAction");
        amend.setAccessible(true);
        onFx(() -> {
            // The confirmation is queued before the handler runs. runLater makes it run only when
            // the FX thread next takes up its queue, after the handler has opened the dialog.
            Platform.runLater(VmsContractJobsTest::confirm);
            return amend.invoke(tab);
        });
        Node amendButton = (Node) field(tab, VmsSystemSummaryTab.class, "btnAmendContractDate");
        // The amend button is read on the FX thread every half second, for up to 60 seconds, until
        // it is no longer disabled.
        for (int wait = 0; wait < 120 && onFx(amendButton::isDisabled); wait++) {
            Thread.sleep(500);
        }

        SnapshotService snapshots = ApplicationContext.getBean(SnapshotService.class);
        // One snapshot for the original contract (false) and one for the amendment (true), each
        // with a transfer id.
        for (boolean amended : new boolean[] {false, true}) {
            List<Snapshot> sent = snapshots.getSnapshotDataByAmendmentCount(milking.getId(), amended);
            assertEquals(1, sent.size());
            assertNotNull(sent.get(0).getTransferId(), "snapshot numbered by the server");
        }
        AsqDateFieldControl amendmentDate = (AsqDateFieldControl) field(tab, VmsSystemSummaryTab.class, "latestAmendmentDate");
        VBox rows = (VBox) field(tab, VmsSystemSummaryTab.class, "maintenancePlanningFieldContainer");
        assertTrue(rows.getChildren().contains(amendmentDate));
        // The tab shows today's date as the latest amendment.
        assertEquals(LocalDate.now(), amendmentDate.getValue());
        QuotationModel back = reloaded(customer, milking).get(0);
        // After the reload, the server's copy keeps one amendment and today's date.
        assertEquals(Integer.valueOf(1), back.getAmendmentCount());
        assertEquals(LocalDate.now(), back.getLatestAmendmentDate());
    }

    /**
     * Saves first, so the snapshot is taken of the saved quotation.
     */
    private static void saveWithSnapshot(QuotationModel quotation) throws Exception {
        SyncedHome.save(quotation, null);
        Workbench.snapshot(quotation);
    }

    /** The main window (as MainApp opens it) and a workspace in it, on the FX thread. */
    private static WorkspaceController workspace() throws Exception {
        // The main window is fetched before the FX call. The controller is then built and
        // initialized on the FX thread with the application's bundle.
        Stage main = Workbench.mainWindow();
        return onFx(() -> {
            WorkspaceController controller = new WorkspaceController();
            controller.setStage(main);
            controller.initialize(null, SyncedHome.bundle());
            return controller;
        });
    }

    /**
     * The quotation's pane in a workspace; once its lists are loaded, a click on its caption loads
     * its edit area (AbstractContainerPane.handleCaptionPaneClick).
     */
    private static MilkingSystemEditPane editPane(MilkingQuotation milking) throws Exception {
        WorkspaceController workspace = workspace();
        MilkingSystemPane pane = onFx(() -> {
            // A new workspace has no other children, so the quotation's pane is child 0 of the
            // root.
            workspace.addNewQuotation(workspace.getParentControl(), milking);
            return (MilkingSystemPane) workspace.getParentControl().getChildControls().get(0);
        });
        // The latch is released by the first database work that completes after the listener is
        // registered; await gives up after 60 seconds.
        CountDownLatch loaded = new CountDownLatch(1);
        DatabaseExecutor.getInstance().registerWorkCompletedListener((work, was, done) -> loaded.countDown());
        loaded.await(60, TimeUnit.SECONDS);
        // initContainerEditControl is private, so it is invoked by reflection on the FX thread,
        // and the edit pane is then read from a private field.
        Method load = MilkingSystemPane.class.getDeclaredMethod("initContainerEditControl");
        load.setAccessible(true);
        onFx(() -> load.invoke(pane));
        return (MilkingSystemEditPane) field(pane, MilkingSystemPane.class, "milkingSystemEditPane");
    }

    /** The VMS system tab once its edit pane is refreshed, as VmsSummaryTab's save refreshes it. */
    private static VmsSystemSummaryTab refreshedVmsTab(MilkingSystemEditPane edit) throws Exception {
        return onFx(() -> {
            // Called on the FX thread before the tab field is read.
            edit.refreshPane();
            return (VmsSystemSummaryTab) field(edit, MilkingSystemEditPane.class, "vmsSystemSummaryTab");
        });
    }

    /** The open confirmation accepted, as its Yes button is clicked. */
    private static void confirm() {
        // The window list is copied first, because firing OK may close a dialog and change
        // Window.getWindows() during the loop. Windows whose scene holds no dialog pane are
        // skipped.
        for (Window window : List.copyOf(Window.getWindows())) {
            if (window.getScene().lookup(".dialog-pane") instanceof DialogPane pane) {
                ((Button) pane.lookupButton(ButtonType.OK)).fire();
            }
        }
    }

    /** After a restart: the customer reloaded as the server holds it (UserDataService.loadCustomer), its quotations opened. */
    private static List<QuotationModel> reloaded(Customer customer, QuotationModel... quotations) throws Exception {
        // Transfer ids are taken before the reload, because the quotations are opened by them
        // afterwards.
        List<Long> transferIds = new ArrayList<>();
        for (QuotationModel quotation : quotations) {
            transferIds.add(Workbench.quotations().getQuotationTransferIdById(quotation.getId()));
        }
        ExecutionResult result = new ExecutionResult();
        // The customer's transfer id is narrowed to int for loadCustomer; a failed load fails the
        // test.
        ApplicationContext.getBean(UserDataService.class).loadCustomer(result, customer.getTransferId().intValue());
        assertTrue(result.isSuccessful());
        return transferIds.stream().map(Workbench::open).toList();
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // Looked up on the given type, not the owner's runtime class, so a field declared there is
        // found even when owner is a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static RenewalQuotationService renewals() {
        return ApplicationContext.getBean(RenewalQuotationService.class);
    }

    /**
     * A VMS quotation with the given number of VMS standard robots, "VMS 1", "VMS 2" ..., on the
     * default support contract, saved (Workbench.addVms each).
     */
    private static MilkingQuotation savedVms(Customer customer, LocalDate start, LocalDate end, LocalDate firstService,
                                             int robots) throws Exception {
        // Robots are numbered from 1 in their names, while their ordnums start at 0. All of them
        // are added before the single save.
        MilkingQuotation milking = Workbench.newVms(customer);
        milking.loadDetails();
        for (int i = 1; i <= robots; i++) {
            Workbench.addVms(milking, start, end, firstService).setComponentName("VMS " + i);
        }
        SyncedHome.save(milking, null);
        return milking;
    }

    /**
     * AbstractSystemPane.renewalContract for a VMS parent, with fillRenewalQuotation,
     * calculateAndSaveQuotation and saveQuotation (the renewed instances are set before).
     */
    private static MilkingQuotation renew(Customer customer, MilkingQuotation parent, int months, boolean upgradeIsaiPlus)
            throws Exception {
        Quotation quotation = Workbench.quotations().addNew("System Milking", customer, SyncedHome.bundle(), parent.getId());
        MilkingQuotation renewal = QuotationBuilder.create().withSystemInstanceName("System Milking")
            .withQuotation(quotation).buildMilking();
        // As with the VMS parent, the renewal is switched to voluntary before it is filled.
        renewal.switchToVoluntary();
        // Marked imported while it is filled and saved, and cleared after the save.
        renewal.setImported(true);
        renewals().fillRenewalQuotationWithQuotationData(renewal, parent, months, null, upgradeIsaiPlus);
        Workbench.quotations().groupQuotation(renewal);
        renewal.fillDetails();
        // The robot count and the robots' cow count are worked out before the maintenance
        // parameters are actualized.
        renewal.calculateVmsInstancesCount();
        renewal.calculateVmsMilkingCowsCount();
        renewal.getMaintenancePlan().actualizeMaintenanceParameters();
        renewals().setLaborTimeForVisit(renewal);
        renewals().initSkippedFirstHydraulicOilVisit(renewal, parent);
        // Saved with the parent, which afterwards names the renewal; the stored transfer id
        // checked below shows the server has it.
        SyncedHome.save(renewal, parent);
        renewal.setImported(false);
        assertNotNull(Workbench.quotations().getStoredQuotation(renewal.getId()).getTransferId(), "renewal calculated and sent");
        // Returns the renewal reopened from storage, not the model built here.
        return (MilkingQuotation) Workbench.open(renewal.getId());
    }
}
