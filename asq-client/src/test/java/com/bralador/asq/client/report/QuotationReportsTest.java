/*
 * Builds the quotation reports the way the client's buttons and dialogs do. Each report is
 * exported to PDF or TXT through ReportBench, and the extracted text is checked for the
 * quotations' own names, figures and article rows. Four saved quotations of one customer, a
 * milking, a VMS, a cooling and a feeding one, are made once before all tests and shared. A change
 * that one test saves, such as the protocol on the milking quotation's second visit, therefore
 * stays on that object for later tests. The contract and template tests make their own quotations
 * and take snapshots or a template through the database tasks. They then rebuild quotations from
 * them before reporting.
 */
package com.bralador.asq.client.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.TemplateBuilder;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.ui.AsqFxmlLoader;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolsController;
import com.bralador.asq.client.ui.task.SaveServiceProtocolTask;
import com.bralador.asq.client.util.QuotationParameterUtils;
import com.bralador.asq.client.util.TaskPriorityUtil;
import com.bralador.asq.database.concurrency.FillQuotationFromSnapshotTask;
import com.bralador.asq.database.concurrency.SaveTemplateTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Template;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quotation reports: each built as its button builds it, exported to PDF and TXT as the preview
 * dialog exports it, and read back for the quotations' own figures.
 */
class QuotationReportsTest {

    /**
     * The shared customer's name, which every header check expects after "Name: ".
     */
    private static final String CUSTOMER = "Report Farm";

    @TempDir
    Path dir;

    /**
     * Set once in quotations and read by every test; none is reset between tests.
     */
    private static MilkingQuotation milking;
    private static MilkingQuotation vms;
    private static QuotationModel cooling;
    private static QuotationModel feeding;

    @BeforeAll
    static void quotations() throws Exception {
        SyncedHome.open();
        Customer customer = SyncedHome.newCustomer(CUSTOMER);
        milking = Workbench.savedMilkingWithOil(customer);
        vms = Workbench.savedVms(customer);
        // Cooling and feeding come from the same helper, each named by its system instance key.
        cooling = Workbench.savedWithComponent(customer, "System Cooling", 18L, 62L, 105L);
        feeding = Workbench.savedWithComponent(customer, "System Feeding", 15L, 46L, 89L);
    }

    /**
     * The agreed maintenance plan of the live contract, with the preview: the milking summary
     * through the wizard's options.
     */
    @Test
    void agreedMaintenancePlanOfLiveContract() throws Exception {
        // The live milking quotation is reported with the options the wizard would show.
        Report report = MultipleQuotationMaintenancePlanReport.Builder.newSingleQuotationReport(milking, wizardParams()).build();
        String pdf = ReportBench.pdf(report, dir);

        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("Model name: Herringbone 2x8"), pdf);
        assertTrue(pdf.contains("Original parts: 1 010.00"), pdf);
        assertTrue(pdf.contains("Vacuum Pump Oil sample"), pdf);
        assertTrue(pdf.contains("Original oil: 150.00"), pdf);
        // 1 160.00 is the 1 010.00 of parts plus the 150.00 of oil; the PDF text groups thousands
        // with a space.
        assertTrue(pdf.contains("Total investment: 1 160.00"), pdf);
        // The preview shows the first page, the TXT export lists the parts to order.
        report.selectPage(0);
        assertTrue(ReportBuilder.getInstance().getReportPage(report).contains(CUSTOMER));
        assertTrue(ReportBench.txt(report, dir).contains("72000051\t2"));
    }

    /**
     * The agreed maintenance plan from the contract's snapshots: the original contract, then the
     * appendix after an amendment.
     */
    @Test
    void originalContractAndAppendices() throws Exception {
        MilkingQuotation signed = Workbench.savedMilkingWithOil(SyncedHome.newCustomer("Contract Farm"));
        // MilkingSystemEditPane on signing, then saveOriginalContract; an amendment adds a pulsator (part 56, 530).
        signed.setContractSigned(true);
        signed.setContractSignDate(LocalDate.of(2026, 12, 1));
        signed.setAmendmentCount(0);
        signed.setLatestAmendmentDate(LocalDate.now());
        SyncedHome.save(signed, null);
        // Each snapshot is taken after its save; this first one holds the signed contract with no
        // amendment.
        Workbench.snapshot(signed);
        // The pulsator is installed into the vacuum group between the two snapshots, so only the
        // second one holds it.
        Workbench.install(signed, Workbench.VACUUM_GROUP, 13L, 56L);
        signed.setAmendmentCount(1);
        signed.setLatestAmendmentDate(LocalDate.now());
        SyncedHome.save(signed, null);
        // The second snapshot holds the amended contract, giving one appendix for an amendment
        // count of 1.
        Workbench.snapshot(signed);

        // fromSnapshots with false yields a single model, the signed contract, which getFirst
        // takes; the report's last flag is false.
        String original = ReportBench.pdf(MultipleQuotationMaintenancePlanReport.Builder
            .newSingleSnapshotQuotationReport(fromSnapshots(signed, false).getFirst(), wizardParams(), false).build(), dir);
        assertTrue(original.contains("Name: Contract Farm"), original);
        assertTrue(original.contains("Original parts: 1 010.00"), original);

        // AppendicesContractDialogController: the valid appendices, then the wizard.
        List<QuotationModel> appendices = fromSnapshots(signed, true).stream()
            .filter(QuotationParameterUtils::isValidMilkingQuotationByMilkingParameter).toList();
        // Only appendices that pass the milking parameter check are reported, with the flag true,
        // and the text must name Appendix 1.
        String appendix = ReportBench.pdf(MultipleQuotationMaintenancePlanReport.Builder
            .newMultiSnapshotQuotationReport(appendices, wizardParams(), true).build(), dir);
        assertTrue(appendix.contains("Maintenance plan - Appendix 1"), appendix);
        assertTrue(appendix.contains("Pulsator"), appendix);
        // 2 070.00 exceeds the first contract's 1 010.00 by 1 060, twice the pulsator's 530.
        assertTrue(appendix.contains("Original parts: 2 070.00"), appendix);
    }

    /**
     * The agreed maintenance plan of a quotation system group: every kind of quotation in one
     * plan, totals over all.
     */
    @Test
    void agreedMaintenancePlanOfSeveralQuotations() throws Exception {
        // All four shared quotations go into one plan, built with no wizard options.
        Report report = MultipleQuotationMaintenancePlanReport.Builder
            .newMultiQuotationReport(List.of(milking, vms, cooling, feeding)).build();
        String pdf = ReportBench.pdf(report, dir);

        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("VMS STANDARD"), pdf);
        assertTrue(pdf.contains("New cooling system"), pdf);
        assertTrue(pdf.contains("New feeding system"), pdf);
        // Parts 1010 + 1905 + 775 + 695, with the oil's 150.
        assertTrue(pdf.contains("Original parts: 4 385.00"), pdf);
        assertTrue(pdf.contains("Total investment: 4 535.00"), pdf);
        String txt = ReportBench.txt(report, dir);
        // Each kind of quotation must contribute its article and count to the TXT; allMatch fails
        // if any one is missing.
        assertTrue(Stream.of("72000051\t2", "72000077\t3", "72000105\t1", "72000089\t1").allMatch(txt::contains), txt);
    }

    /** The consumables and consumables-delivery reports of each system pane, and of a group. */
    @Test
    void consumablesAndConsumablesDeliveryReports() throws Exception {
        MilkingConsumablesReport consumables = new MilkingConsumablesReport();
        consumables.setQuotation(milking);
        String pdf = ReportBench.pdf(consumables, dir);
        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("Original consumables: 150.00"), pdf);
        assertTrue(pdf.contains("Vacuum Pump Oil sample 74000006 01-2027 1 pcs"), pdf);
        // The TXT is the customer in brackets, a line with the month and year, then the article
        // and count separated by a tab; strip drops the surrounding whitespace before the exact
        // compare.
        assertEquals("[" + CUSTOMER + "]\n*********\t01/2027\n74000006\t1", ReportBench.txt(consumables, dir).strip());

        MilkingConsumablesDeliveryReport delivery = new MilkingConsumablesDeliveryReport();
        delivery.setQuotation(milking);
        pdf = ReportBench.pdf(delivery, dir);
        assertTrue(pdf.contains("2027 January 74000006 Vacuum Pump Oil sample 1 pcs"), pdf);

        // The VMS and cooling panes' reports: their own headers.
        VmsConsumablesReport vmsConsumables = new VmsConsumablesReport();
        vmsConsumables.setQuotation(vms);
        VmsConsumablesDeliveryReport vmsDelivery = new VmsConsumablesDeliveryReport();
        vmsDelivery.setQuotation(vms);
        CoolingConsumablesReport coolingConsumables = new CoolingConsumablesReport();
        coolingConsumables.setQuotation(cooling);
        CoolingConsumablesDeliveryReport coolingDelivery = new CoolingConsumablesDeliveryReport();
        coolingDelivery.setQuotation(cooling);
        for (Report report : List.of(vmsConsumables, vmsDelivery, coolingConsumables, coolingDelivery)) {
            pdf = ReportBench.pdf(report, dir);
            assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
            // The two VMS reports are told apart by reference and must show the VMS type name; the
            // two cooling ones must show the cooling system name.
            assertTrue(pdf.contains(report == vmsConsumables || report == vmsDelivery ? "Type name: VMS" : "Name: New cooling system"), pdf);
        }

        // QuotationSystemGroupPane.btnConsumablesClick
        Report group = MultipleQuotationConsumableDeliveryReport.Builder.newMultiQuotationReport(List.of(milking, vms, cooling)).build();
        pdf = ReportBench.pdf(group, dir);
        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("74000006 Vacuum Pump Oil sample 01-2027 1 pcs"), pdf);
        assertTrue(ReportBench.txt(group, dir).contains("74000006\t1"));
    }

    /** The milking header's recommended first service: the contract start plus the recommended interval. */
    @Test
    void milkingHeaderShowsTheRecommendedDateOfFirstService() throws Exception {
        MilkingConsumablesReport report = new MilkingConsumablesReport();
        report.setQuotation(milking);
        // 2027-01-01 plus every (int) (2000 / 6) = 333 days; no last known service is entered.
        String pdf = ReportBench.pdf(report, dir);
        assertTrue(pdf.contains("Recommended date: 2027-11-30"), pdf);
    }

    /** The service visit reports of each kind, the milking one with its filled-in protocol. */
    @Test
    void serviceVisitReports() throws Exception {
        // ServiceProtocolController.save, then btnViewClick on the visit.
        VisitModel visit = milking.getVisits().get(1);
        // The protocol is saved on the shared milking quotation's second visit and stays there for
        // the rest of the class.
        VisitTaskModel task = visit.getTasks().get(0);
        task.setDone(true);
        task.setComments("Valve plate replaced");
        visit.setNotes("Pump noisy before service");
        SaveServiceProtocolTask save = new SaveServiceProtocolTask("saving service protocol", SyncedHome.bundle());
        save.setVisitModelCriteria(visit);
        assertTrue(SyncedHome.run(save));
        MilkingServiceVisitReport milkingReport = new MilkingServiceVisitReport();
        // The report reads the visit model itself, with the task comment and notes just saved.
        milkingReport.setVisit(visit);
        String pdf = ReportBench.pdf(milkingReport, dir);
        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("Visit date: 2027-12-14"), pdf);
        assertTrue(pdf.contains("72000051 Service kit"), pdf);
        assertTrue(pdf.contains("Valve plate replaced"), pdf);
        assertTrue(pdf.contains("Pump noisy before service"), pdf);
        // The milking visit TXT lists only the service kit, with a count of 1.
        assertEquals("72000051\t1", ReportBench.txt(milkingReport, dir).strip());

        VmsServiceVisitReport vmsReport = new VmsServiceVisitReport();
        // The VMS report takes the first visit of the first VMS instance, not a visit of the
        // quotation itself.
        vmsReport.setVisit(vms.getVmsInstances().get(0).getVisits().get(0));
        pdf = ReportBench.pdf(vmsReport, dir);
        assertTrue(pdf.contains("Milking cows count: 60"), pdf);
        assertTrue(pdf.contains("72000077 Service kit VMS standard"), pdf);

        // Cooling/FeedingServiceVisitController.showReport: the first visit of the date by priority.
        pdf = ReportBench.pdf(visitReport(new CoolingServiceVisitReport(), cooling, LocalDate.of(2027, 1, 15)), dir);
        assertTrue(pdf.contains("72000105 Service kit"), pdf);
        pdf = ReportBench.pdf(visitReport(new FeedingServiceVisitReport(), feeding, LocalDate.of(2027, 7, 15)), dir);
        assertTrue(pdf.contains("Name: " + CUSTOMER), pdf);
        assertTrue(pdf.contains("72000089 Service kit"), pdf);
    }

    /** A VMS quotation saved as a technician template, its protocols exported one and all at once. */
    @Test
    void vmsServiceProtocolsOfATechnicianTemplate() throws Exception {
        // EditTemplateDialog for a technician template, EditTemplateController.update.
        Template template = TemplateBuilder.newTemplate(SyncedHome.bundle().getString("quotation.label.system"),
            SyncedHome.bundle().getString("quotation.label.milkingPoints")).withQuotation(vms).build();
        template.setTemplateName("Robot protocols");
        // The template is marked as a country template and a technician template, and the tab's
        // combo box must offer it by name.
        template.setCountryTemplate(true);
        template.setTechnicianTemplate(true);
        SaveTemplateTask save = new SaveTemplateTask("saving template from quotation");
        save.setQuotationCriteria(vms);
        save.setTemplateCriteria(template);
        // The template task stores the VMS quotation under the template.
        SyncedHome.run(save);

        // The service protocols tab offers it; its save button exports as onSaveProtocol does after the file chooser.
        FXMLLoader loader = new AsqFxmlLoader("fxml/main/serviceProtocols.fxml", SyncedHome.bundle());
        loader.load();
        ServiceProtocolsController tab = loader.getController();
        @SuppressWarnings("unchecked")
        AsqComboBoxControl<Template> templates = (AsqComboBoxControl<Template>) field(tab, "cbTemplate");
        // orElseThrow fails the test when the saved template is not among the offered items.
        Template offered = templates.getItems().stream()
            .filter(t -> "Robot protocols".equals(t.getTemplateName())).findFirst().orElseThrow();
        // The tab's methods are called by name through ReportBench.call with their exact parameter
        // types; this one builds the quotation from the template id.
        MilkingQuotation fromTemplate = (MilkingQuotation) ReportBench.call(tab, "createQuotationFromTemplate",
            new Class<?>[] {Long.class}, offered.getId());
        int visits = fromTemplate.getVmsInstances().getFirst().getVisits().size();
        // More than one visit is needed for the all-at-once export to differ from the single one.
        assertTrue(visits > 1, "visits " + visits);

        Path single = dir.resolve("Robot protocols-1.pdf");
        // exportSingleProtocol writes one protocol to the given path, with 1 as its int argument.
        ReportBench.call(tab, "exportSingleProtocol", new Class<?>[] {MilkingQuotation.class, String.class, int.class},
            fromTemplate, single.toString(), 1);
        String pdf = ReportBench.text(single.toFile());
        assertTrue(pdf.contains("72000077 Service kit VMS standard"), pdf);

        Path zip = dir.resolve("Robot protocols.zip");
        ReportBench.call(tab, "exportAllProtocols", new Class<?>[] {Template.class, MilkingQuotation.class, String.class},
            offered, fromTemplate, zip.toString());
        // Entry names are collected and then sorted on both sides, so the order inside the zip
        // does not matter.
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip.toFile())) {
            file.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // With three visits, the expected names run from "Robot protocols-1.pdf" to "Robot
        // protocols-3.pdf"; string sorting puts -10 before -2, but it does so on both sides alike.
        assertEquals(IntStream.rangeClosed(1, visits).mapToObj(i -> "Robot protocols-" + i + ".pdf").sorted().toList(),
            entries.stream().sorted().toList());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Report visitReport(ServiceVisitReport report, QuotationModel quotation, LocalDate date) {
        Predicate<VisitModel> onDate = visit -> visit.getVisitDate().equals(date);
        // The visits are ordered by collectAndSortByPriority and the first one on exactly the
        // given date is set; orElseThrow fails the test when no visit has that date, and the same
        // report object is returned.
        report.setVisit(TaskPriorityUtil.collectAndSortByPriority(quotation.getVisits()).stream().filter(onDate).findFirst().orElseThrow());
        return report;
    }

    /** The options the wizard (AgreedMaintenancePlanReportWizardController) shows from the session. */
    private static AgreedMaintenancePlanReportParams wizardParams() {
        // Every option is read from the current user session, and the three detail options pass
        // through option.
        UserSession session = UserSession.getInstance();
        AgreedMaintenancePlanReportParams params = new AgreedMaintenancePlanReportParams();
        params.setServices(option(session.getInvestmentOptionServicesDetails()));
        params.setLinersTubes(option(session.getInvestmentOptionLinersTubesDetails()));
        params.setConsumables(option(session.getInvestmentOptionConsumablesDetails()));
        params.setShowPerCow(session.isInvestmentOptionShowPerCow());
        params.setShowPerMilkingUnit(session.isInvestmentOptionShowPerMilkingUnit());
        params.setShowPerDay(session.isInvestmentOptionShowPerDay());
        params.setShowPerMonth(session.isInvestmentOptionShowPerMonth());
        params.setShowPerYear(session.isInvestmentOptionShowPerYear());
        params.setShowPerKgOfMilk(session.isInvestmentOptionShowPerKgOfMilk());
        params.setShowPerWorkingHours(session.isInvestmentOptionShowPerWorkingHours());
        params.setShowSplitPayment(session.isInvestmentOptionShowSplitPayment());
        return params;
    }

    private static AgreedMaintenancePlanReportDetailsOptionEnum option(AgreedMaintenancePlanReportDetailsOptionEnum stored) {
        // TOTAL is kept and any other value, null included, becomes DETAILED.
        return stored == AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL ? stored : AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED;
    }

    /** AbstractSystemPane.fillQuotationFromSnapshot and MilkingSystemPane.buildQuotationModel. */
    private static List<QuotationModel> fromSnapshots(QuotationModel live, boolean appendices) throws Exception {
        // Appendices need one placeholder per amendment and the signed contract needs one: with an
        // amendment count of 1, both calls fill a single quotation.
        int count = appendices ? live.getAmendmentCount() : 1;
        // Each placeholder copies the live quotation's customer, farm, barn and system, and the
        // task fills these same objects.
        List<Quotation> placeholders = Stream.generate(() -> new Quotation(live.getCustomer(), live.getFarm(), live.getBarn(),
            live.getSystem())).limit(count).toList();
        FillQuotationFromSnapshotTask task = new FillQuotationFromSnapshotTask("filling quotation from snapshot");
        task.setQuotationCriterias(placeholders);
        task.setQuotationId(live.getId());
        task.setAppendicesContract(appendices);
        // The task has to run before the mapping below, since the mapping builds its models from
        // the placeholders the task filled.
        SyncedHome.run(task);
        // Each filled placeholder is built into a milking model under the System Milking instance
        // name.
        return placeholders.stream().map(quotation -> (QuotationModel) QuotationBuilder.create()
            .withSystemInstanceName("System Milking").withQuotation(quotation).buildMilking()).toList();
    }
}
