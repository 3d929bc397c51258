/*
 * Runs whole-quotation operations end to end. These are copying on the server, deleting, grouping
 * and ungrouping, renewing, and signing and amending with snapshots. They also cover the signed
 * contract's PDF going up and down, and a template saved from one quotation and used to fill
 * another. SyncedHome is opened once for the class, and every test makes its own customer so no
 * test sees another's quotations. Each test replays a UI handler's steps in that handler's order,
 * then checks the stored rows or the server's copies read back through Workbench. fromSnapshot
 * rebuilds a quotation from a stored snapshot to check what a signed or amended contract held.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.TemplateBuilder;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.quotation.QuotationSystemGroupService;
import com.bralador.asq.client.service.quotation.RenewalQuotationService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.concurrency.FillQuotationFromSnapshotTask;
import com.bralador.asq.database.concurrency.FillQuotationTask;
import com.bralador.asq.database.concurrency.QuotationSystemGroupingTask;
import com.bralador.asq.database.concurrency.SaveTemplateTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.Template;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What is done to a whole quotation, from its creation from a template on. */
class QuotationLifecycleJobsTest {

    /**
     * A per-test directory for the PDF files.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void copyQuotation() throws Exception {
        // A customer made in this session: its rows go by local ids until it is loaded from the server.
        Customer customer = SyncedHome.newCustomer("Copy Farm");
        Workbench.savedMilking(customer);
        Quotation stored = Workbench.quotations().getCustomerQuotations(customer).getFirst();
        Stage main = Workbench.mainWindow();

        // AbstractSystemPane's Copy, two copies: op 27 copies on the server and reloads the customer.
        CompletableFuture<Void> closed = new CompletableFuture<>();
        // The dialog is built and shown on the FX thread. Its close action completes the future,
        // which is the only signal here that the server job has ended.
        SyncedHome.onFx(() -> AsqDialogBuilder.createSynchronizeProgressWindow(main, 27, stored.getTransferId(), 2L)
            .withOnCloseAction(event -> closed.complete(null)).show());
        // Waits at most 60 seconds; a timeout throws and fails the test.
        closed.get(60, TimeUnit.SECONDS);

        CustomerService customers = ApplicationContext.getBean(CustomerService.class);
        // The customer is read again through its transfer id, so the quotations found include
        // those the reload brought in.
        List<Quotation> quotations = Workbench.quotations().getCustomerQuotations(customers.getCustomer(customer.getTransferId()));
        assertEquals(3, quotations.size(), "the original once and its two copies");
        for (Quotation quotation : quotations) {
            // Each quotation is opened as a model and must carry the original's parts sum,
            // Workbench.PARTS.
            assertEquals(0, Workbench.PARTS.compareTo(Workbench.open(quotation).getPartSum()));
        }
    }

    @Test
    void deleteQuotation() throws Exception {
        Customer customer = SyncedHome.newCustomer("Delete Farm");
        MilkingQuotation kept = Workbench.savedMilking(customer);
        MilkingQuotation removed = Workbench.savedMilking(customer);

        // AbstractSystemPane.removeControl.
        removed.remove();
        // The removed quotation's stored row can still be read after remove(), and it is handed to
        // the sync.
        ApplicationContext.getBean(LocalDataSyncService.class).processQuotation(new ExecutionResult(),
            Workbench.quotations().getStoredQuotation(removed.getId()));

        List<Quotation> left = Workbench.fromServer(customer);
        // Only the kept quotation is left on the server, as the single id in the list.
        assertEquals(List.of(kept.getId()), left.stream().map(Quotation::getId).toList());
    }

    @Test
    void groupAndUngroupQuotations() throws Exception {
        Customer customer = SyncedHome.newCustomer("Group Farm");
        MilkingQuotation first = Workbench.savedMilking(customer);
        MilkingQuotation second = Workbench.savedMilking(customer);

        // QuotationSystemGroupDialogController.handleGroupAction, then op 15.
        QuotationSystemGroupingTask grouping = new QuotationSystemGroupingTask("Grouping Quotations");
        // The base goes in as a model and the others as stored rows; run returns the group it
        // made.
        grouping.setBaseQuotation(first);
        grouping.setQuotationsForGrouping(List.of(Workbench.quotations().getStoredQuotation(second.getId())));
        QuotationSystemGroup group = Workbench.run(grouping);
        ExecutionResult result = new ExecutionResult();
        // The group is sent through the local data sync, and result records whether that
        // succeeded.
        ApplicationContext.getBean(LocalDataSyncService.class).processQuotationSystemGroup(result, group);
        assertTrue(result.isSuccessful());
        // The group now goes by the server's id: read it back through its quotation, as the program does.
        group = ApplicationContext.getBean(QuotationSystemGroupService.class)
            .getQuotationSystemGroup(Workbench.quotations().getStoredQuotation(first.getId()).getQuotationSystemGroupId());
        assertEquals(2, Workbench.quotations().getQuotations(group).size());
        assertNotNull(group.getTransferId(), "the server gave the group its id");
        assertEquals(0, Workbench.fromServer(customer).size(), "no quotation outside the group");

        // AbstractSystemPane.btnUngroupClick on the first one.
        QuotationModel base = Workbench.open(first.getId());
        QuotationSystemGroupingTask ungrouping = new QuotationSystemGroupingTask("Ungrouping");
        // With only a base quotation and no list to group, the same task ungroups.
        ungrouping.setBaseQuotation(base);
        Workbench.run(ungrouping);
        // First's local row loses its group. In the next check, customer.getId() is the local
        // customer id, so the filter keeps only the local rows; of those, only second still has
        // the group.
        assertNull(Workbench.quotations().getStoredQuotation(first.getId()).getQuotationSystemGroupId());
        // The server's copies fromServer loaded above (under the server's customer id) keep the group.
        assertEquals(List.of(second.getId()), Workbench.quotations().getQuotations(group).stream()
            .filter(q -> customer.getId().equals(q.getCustomerId())).map(Quotation::getId).toList());
    }

    @Test
    void renewContract() throws Exception {
        Customer customer = SyncedHome.newCustomer("Renewal Farm");
        MilkingQuotation parent = Workbench.savedMilking(customer);

        // AbstractSystemPane.renewalContract for one year, then calculateAndSaveQuotation.
        Quotation quotation = Workbench.quotations().addNew("System Milking", customer, SyncedHome.bundle(), parent.getId());
        // Built from a row made with the parent's id, which the stored row later names as its
        // original contract.
        MilkingQuotation renewal = QuotationBuilder.create().withSystemInstanceName("System Milking")
            .withQuotation(quotation).buildMilking();
        renewal.setImported(true);
        RenewalQuotationService renewals = ApplicationContext.getBean(RenewalQuotationService.class);
        // The call asks for 12 months, no contract type, and false for the ISAI+ upgrade that the
        // VMS tests turn on.
        renewals.fillRenewalQuotationWithQuotationData(renewal, parent, 12, null, false);
        Workbench.quotations().groupQuotation(renewal);
        renewal.fillDetails();
        MaintenancePlan plan = renewal.getMaintenancePlan();
        plan.actualizeMaintenanceParameters();
        renewals.setLaborTimeForVisit(renewal);
        renewals.initSkippedFirstHydraulicOilVisit(renewal, parent);
        // The parent is passed with the save. Afterwards the parent names this renewal, and the
        // stored renewal names the parent and has a transfer id.
        SyncedHome.save(renewal, parent);

        // The renewal starts on 2028-01-01 and runs the 12 months asked for, to 2029-01-01.
        assertEquals(LocalDate.of(2028, 1, 1), renewal.getContractStartDate());
        assertEquals(LocalDate.of(2029, 1, 1), renewal.getContractEndDate());
        assertEquals(renewal.getId(), parent.getRenewalContractQuotationId());
        Quotation back = Workbench.quotations().getStoredQuotation(renewal.getId());
        assertEquals(parent.getId(), back.getOriginalContractQuotationId());
        assertNotNull(back.getTransferId());
        // The parent's last visit (2027-12-14, 4000 h) plus 2000 h read as (2000 / 1000) x 6 months gives the
        // renewal's first service on 2028-12-14 as its 6000-hour visit; the next one (+333 days) is past its end.
        assertEquals(LocalDate.of(2028, 12, 14), renewal.getAgreedFirstServiceDate());
        assertEquals(List.of(LocalDate.of(2028, 12, 14)), renewal.getVisits().stream().map(v -> v.getVisitDate()).toList());
        // The only visit is of the 6000-hour type, as the arithmetic above gives.
        assertEquals(Integer.valueOf(6000), renewal.getVisits().get(0).getVisitType().getVisitFrequency());
        // 505 is the service kit price the Excel export shows per visit, matching the single
        // visit.
        assertEquals(0, new BigDecimal("505").compareTo(renewal.getPartSum()));
        // The parent's standard vacuum pump is carried into the renewal.
        assertEquals(Long.valueOf(Workbench.VACUUM_PUMP_STANDARD), renewal.findSubsystemInGroup(Workbench.VACUUM_PUMP,
            Workbench.VACUUM_GROUP).getAssets().get(0).getComponent().getComponentId());
    }

    @Test
    void signContractAndAmendItsDate() throws Exception {
        Customer customer = SyncedHome.newCustomer("Contract Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);

        // MilkingSystemEditPane.update on first signing, then saveOriginalContract.
        milking.setContractSigned(true);
        // Signing starts with no amendments; the save and snapshot after it record the original
        // contract.
        milking.setContractSignDate(LocalDate.of(2026, 12, 1));
        milking.setAmendmentCount(0);
        milking.setLatestAmendmentDate(LocalDate.now());
        SyncedHome.save(milking, null);
        Workbench.snapshot(milking);

        // MilkingSystemSummaryTab.handleAmendContractDateAction after adding a pulsator (part 56, price 530).
        Workbench.install(milking, Workbench.VACUUM_GROUP, 13L, 56L);
        // The pulsator counts as the first amendment; this second save and snapshot record the
        // appendix.
        milking.setAmendmentCount(milking.getAmendmentCount() + 1);
        milking.setLatestAmendmentDate(LocalDate.now());
        SyncedHome.save(milking, null);
        Workbench.snapshot(milking);
        assertEquals(0, new BigDecimal("2070").compareTo(milking.getPartSum()), "amended " + milking.getPartSum());

        // The original contract and the appendix open from their snapshots (AbstractSystemPane.fillQuotationFromSnapshot).
        assertEquals(0, Workbench.PARTS.compareTo(fromSnapshot(milking, false).getPartSum()));
        // The original contract's snapshot still keeps Workbench.PARTS while the appendix holds
        // 2070, so the second snapshot did not replace the first.
        assertEquals(0, new BigDecimal("2070").compareTo(fromSnapshot(milking, true).getPartSum()));
        assertEquals(Integer.valueOf(1), Workbench.quotations().getStoredQuotation(milking.getId()).getAmendmentCount());
    }

    @Test
    void uploadAndDownloadSignedContract() throws Exception {
        Customer customer = SyncedHome.newCustomer("Pdf Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);
        // A minimal PDF in ASCII, so getBytes gives the same bytes in any default charset. The
        // download is compared with it byte for byte.
        byte[] pdf = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes();
        Path signed = Files.write(dir.resolve("signed contract.pdf"), pdf);

        QuotationContractImporter importer = new QuotationContractImporter(signed.toFile());
        importer.setQuotationCriteria(milking);
        // The import sets the model's uploaded file name and gives the upload an id.
        assertTrue(importer.importFile().isSuccessful());
        assertEquals("signed contract.pdf", milking.getUploadContractFileName());
        assertNotNull(importer.getUploadContractRestModel().getId());

        Path downloaded = dir.resolve("download.pdf");
        // The export reads a model freshly opened from storage, not the one the upload changed.
        assertTrue(new QuotationContractExporter(downloaded.toFile(), Workbench.open(milking.getId())).export());
        assertArrayEquals(pdf, Files.readAllBytes(downloaded));
    }

    @Test
    void saveAsTemplateAndCreateFromIt() throws Exception {
        Customer customer = SyncedHome.newCustomer("Template Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);

        // EditTemplateDialog + EditTemplateController.update: the quotation saved, then the template.
        Template template = TemplateBuilder.newTemplate(SyncedHome.bundle().getString("quotation.label.system"),
            SyncedHome.bundle().getString("quotation.label.milkingPoints")).withQuotation(milking).build();
        // This name is how the stored template is found again below.
        template.setTemplateName("Herringbone with pump");
        SyncedHome.save(milking, null);
        SaveTemplateTask saveTemplate = new SaveTemplateTask("saving template from quotation");
        saveTemplate.setQuotationCriteria(milking);
        saveTemplate.setTemplateCriteria(template);
        Workbench.run(saveTemplate);
        // Found by name among the milking system's templates; orElseThrow fails the test if the
        // save did not store it.
        Template stored = ApplicationContext.getBean(TemplateService.class).getTemplatesForSystem("System Milking").stream()
            .filter(t -> "Herringbone with pump".equals(t.getTemplateName())).findFirst().orElseThrow();

        // CreateSystemController.handleCreateAction with that template selected.
        Customer other = SyncedHome.newCustomer("From Template Farm");
        // A new row for another customer, with no parent quotation.
        Quotation quotation = Workbench.quotations().addNew("System Milking", other, SyncedHome.bundle());
        FillQuotationTask fill = new FillQuotationTask("filling quotation from template");
        fill.setQuotationCriteria(quotation);
        fill.setTemplateCriteria(stored);
        // The task fills the stored row before the model is built from it, so the model reads the
        // template's content.
        Workbench.run(fill);
        QuotationModel fromTemplate = QuotationBuilder.create().withSystemInstanceName("System Milking")
            .withQuotation(quotation).build();
        fromTemplate.setImported(true);
        fromTemplate.getQuotationAnimalTypes();
        fromTemplate.getMaintenancePlan().actualizeMaintenanceParameters();
        fromTemplate.fillDetails();
        SyncedHome.save(fromTemplate, null);

        assertEquals(milking.getModel().getModelId(), fromTemplate.getModel().getModelId());
        // The template carries the herd size (120 milking cows) and the standard pump into the new
        // quotation.
        assertEquals(0, new BigDecimal("120").compareTo(fromTemplate.getParameterValue("Param Number Of Milking Cows")));
        assertEquals(Long.valueOf(Workbench.VACUUM_PUMP_STANDARD), fromTemplate.findSubsystemInGroup(Workbench.VACUUM_PUMP,
            Workbench.VACUUM_GROUP).getAssets().get(0).getComponent().getComponentId());
        // Exactly one quotation reaches the server for the new customer.
        assertEquals(1, Workbench.fromServer(other).size());
    }

    /**
     * Rebuilds a quotation as its snapshot recorded it. A new row with the live quotation's
     * customer, farm, barn and system is filled from the snapshot of the live id. appendices
     * chooses the amended snapshot over the original. The model built from that row is then
     * calculated, so its sums are current.
     */
    private static QuotationModel fromSnapshot(QuotationModel live, boolean appendices) throws Exception {
        Quotation placeholder = new Quotation(live.getCustomer(), live.getFarm(), live.getBarn(), live.getSystem());
        FillQuotationFromSnapshotTask task = new FillQuotationFromSnapshotTask("filling quotation from snapshot");
        task.setQuotationCriterias(List.of(placeholder));
        task.setQuotationId(live.getId());
        task.setAppendicesContract(appendices);
        Workbench.run(task);
        AbstractQuotationModel model = (AbstractQuotationModel) QuotationBuilder.create()
            .withSystemInstanceName("System Milking").withQuotation(placeholder).build();
        model.calculateQuotation();
        return model;
    }
}
