package com.bralador.asq.client.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The report tests' quotations, made as the screens make them (see the quotation job tests), and
 * the preview dialog's steps: build the report, export it to PDF or TXT, and read what came out.
 * <p>
 * Milking: herringbone 2x8, 120 cows, visits on 2027-01-15 and 2027-12-14, each with the vacuum
 * pump's service kit (part 72000051, 505): parts 1010; vacuum pump oil (74000006, 150) once a year.
 * VMS: one VMS standard (part 77, 635) visited three times: parts 1905. Cooling: plate cooler
 * standard (part 105, 775), one visit. Feeding: feeding station standard (part 89, 695).
 */
final class ReportBench {

    static final LocalDate START = LocalDate.of(2027, 1, 1);
    static final LocalDate END = LocalDate.of(2027, 12, 31);
    static final LocalDate FIRST_SERVICE = LocalDate.of(2027, 1, 15);
    static final long VACUUM_GROUP = 2L;

    private ReportBench() {
    }

    static QuotationService quotations() {
        return ApplicationContext.getBean(QuotationService.class);
    }

    /** The reference milking quotation with the pump and its oil, saved. */
    static MilkingQuotation milking(Customer customer) throws Exception {
        MilkingQuotation milking = newMilking(customer);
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
        milking.setParameterValue("Param Frequency Of Visits every ... hours", BigDecimal.valueOf(2000));
        dates(milking);
        SyncedHome.save(milking, null);
        install(milking, VACUUM_GROUP, 8L, 51L);
        SyncedHome.save(milking, null);
        AssetModel oil = milking.getGroupsMap().get(VACUUM_GROUP).getConsumables().get(0);
        oil.loadCompatibleConsumables();
        Consumable consumable = (Consumable) oil.getAssetItemList().getCompatibleAssetItems().get(0);
        oil.setConsumable(consumable);
        oil.setMeasurementUnit(new ConversionHelper().findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit()));
        oil.setFirstDeliveryDate(milking.getDefaultFirstDeliveryDate());
        SyncedHome.save(milking, null);
        return milking;
    }

    /** A VMS quotation with one VMS standard on the default support contract, saved. */
    static MilkingQuotation vms(Customer customer) throws Exception {
        MilkingQuotation milking = newMilking(customer);
        var style = quotations().getSystemStyles("System Milking").stream()
            .filter(s -> "AMS".equals(s.getName())).findFirst().orElseThrow();
        var type = quotations().getSystemTypes(style).get(0);
        milking.setStyle(style);
        milking.setType(type);
        quotations().getSystemModels(type).stream()
            .filter(model -> Utils.isInstanceKeyFound("Model VMS", model.getModelId())).forEach(milking::setModel);
        milking.switchToVoluntary();
        SyncedHome.save(milking, null);
        milking.loadDetails();
        VmsInstanceModel vms = milking.addVmsInstance(milking.getCleaningCycleCount());
        vms.setVmsModel(quotations().getComponents(vms.getVmsAsset()).stream()
            .filter(component -> component.getComponentId() == 77L).findFirst().orElseThrow());
        vms.setPlantStartDate(LocalDate.of(2026, 1, 1));
        vms.setContractStartDate(START);
        vms.setContractEndDate(END);
        vms.setAgreedFirstServiceDate(FIRST_SERVICE);
        vms.setAgreedFirstVisitType(vms.getMaintenancePlan().getVisitType(1));
        vms.setAndCalculateMilkingCowsCount(60);
        vms.setMilkingSessionsCountPerCow(new BigDecimal("2.5"));
        vms.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
        VmsSupportContractType standard = ApplicationContext.getBean(VmsSupportContractTypeService.class)
            .getVmsSupportContractTypes().stream().filter(VmsSupportContractType::getDefaultContractType).findFirst().orElseThrow();
        vms.setSupportContractType(standard);
        SyncedHome.save(milking, null);
        return milking;
    }

    /** A cooling (group 18, subsystem 62, component 105) or feeding (15, 46, 89) quotation with one component, saved. */
    static QuotationModel other(Customer customer, String system, long group, long subsystem, long component) throws Exception {
        var quotation = quotations().addNew(system, customer, SyncedHome.bundle());
        QuotationModel model = QuotationBuilder.create().withSystemInstanceName(system).withQuotation(quotation).build();
        dates(model);
        SyncedHome.save(model, null);
        install(model, group, subsystem, component);
        SyncedHome.save(model, null);
        return model;
    }

    private static MilkingQuotation newMilking(Customer customer) throws Exception {
        var quotation = quotations().addNew("System Milking", customer, SyncedHome.bundle());
        return QuotationBuilder.create().withSystemInstanceName("System Milking").withQuotation(quotation).buildMilking();
    }

    private static void dates(QuotationModel quotation) {
        quotation.setPlantInstallationDate(LocalDate.of(2026, 1, 1));
        quotation.setAgreedFirstServiceDate(FIRST_SERVICE);
        quotation.setContractStartDate(START);
        quotation.setContractEndDate(END);
        quotation.refreshQuotationPrices(false, null);
        quotation.getMaintenancePlan().actualizeMaintenanceParameters();
    }

    /** A component picked for a subsystem's first asset (the asset edit panes). */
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

    /** The preview dialog's build, then its PDF export; the text of the file written. */
    static String pdf(Report report, Path dir) throws Exception {
        ReportBuilder.getInstance().buildReport(report);
        Path file = Files.createTempFile(dir, "report", ".pdf");
        ReportBuilder.getInstance().exportReportToPdf(report, file.toString());
        return text(file.toFile());
    }

    /** The preview dialog's TXT export of a built report; the file's text. */
    static String txt(Report report, Path dir) throws Exception {
        Path file = Files.createTempFile(dir, "report", ".txt");
        report.getTxtExporter(file.toString()).export();
        return Files.readString(file).replace("\r", "");
    }

    static String text(File pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // Thousands separators and padding come out as various spaces: one plain space each.
            return new PDFTextStripper().getText(document).replaceAll("\\h+", " ");
        }
    }
}
