/*
 * Checks the CET import by project id against the sample projects that the running program's
 * server offers. Each test downloads the project file the way the dialog does. CetCustomerImporter
 * reads the customer from it, and CetVmsImporter takes the file and the property list that the
 * customer import produced. The customer import therefore must run first. For the VMS project, the
 * customer is saved and sent before its quotation is built and saved. The test then checks the
 * quotation as it comes back from the server. The dialog controller is loaded once and shared by
 * both tests, but only to build the download URI.
 */
package com.bralador.asq.client.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.site.SiteSession;
import com.bralador.asq.client.ui.AsqFxmlLoader;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.site.CetXmlImporterDialogController;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.database.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;

import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestClientException;

/**
 * The CET import of a customer, and of a VMS quotation, by CET project id: the CET import dialog
 * downloads the project from the CET server (here the stand-in's sample projects) and hands the
 * file to the importers as CetXmlImporterDialogController.handleSubmitAction does.
 */
class CetProjectImportTest {

    /**
     * Static and set once in the start method, so both tests use the same configuration and
     * controller.
     */
    private static AsqConfiguration settings;
    private static CetXmlImporterDialogController dialog;

    /**
     * A field rather than a static, so each test method gets its own directory, which is removed
     * afterwards together with the downloaded files.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
        settings = ApplicationContext.getBean(AsqConfiguration.class);
        // The dialog's controller as CetXmlImporterDialog loads it (UiInitializer.initializeDialog).
        dialog = SiteSession.onFx(() -> {
            FXMLLoader loader = new AsqFxmlLoader("fxml/site/cetXmlImporterDialog.fxml", SyncedHome.bundle());
            loader.load();
            return loader.getController();
        });
    }

    /**
     * The VMS sample PRJ-4712: the customer, sent by operation 11, then its VMS
     * quotation from the customer file's property list, with the cluster's and vacuum system's
     * consumables found in the metadata.
     */
    @Test
    void importCustomerWithVmsByProjectId() throws Exception {
        File file = download("PRJ-4712");
        CetCustomerImporter customers = new CetCustomerImporter(file);
        assertTrue(customers.importFile().isSuccessful());
        Customer customer = customers.getCustomerCriteria().orElseThrow();
        // saveCustomer, then the synchronize window's operation 11
        ApplicationContext.getBean(SiteService.class).insertOrUpdateCustomer(customer);
        ExecutionResult sent = new ExecutionResult();
        CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
        // A fresh copy from CustomerService is sent, the customer as saved, not the importer's
        // object.
        ApplicationContext.getBean(LocalDataSyncService.class).processCustomer(sent, customerService.getCustomer(customer.getId()));
        SiteSession.check(sent, "operation 11");
        Customer stored = customerService.getFullCustomer(customer.getId());
        assertEquals(List.of("Ekbacka Robotgård", "Skara"), List.of(stored.getCustomerName(), stored.getAddress().getCity()));

        // importCetVmsCommonTask with the property list, then saveMilkingQuotation
        CetVmsImporter vms = new CetVmsImporter(file, customers.getPropertyListCriteria().orElseThrow());
        ExecutionResult result = vms.importFile();
        assertTrue(result.isSuccessful());
        // The quotation criteria are filled with the stored customer, which has its id, before
        // they are read and saved.
        vms.fillCetVmsQuotationCriteria(stored);
        SyncedHome.save(vms.getMilkingQuotationCriteria().orElseThrow(), null);

        // As the server sends it back when the customer is opened, built as the workspace builds it.
        QuotationModel back = QuotationBuilder.create().withQuotation(Workbench.fromServer(stored).getFirst()).build();
        List<VmsInstanceModel> robots = back.getVmsInstances();
        // The order matters: the first robot must be the BfR model and the second the V310, each
        // with 60 milking cows.
        assertEquals(List.of(Utils.getInstanceId("Component VMS V300 (BfR)"), Utils.getInstanceId("Component VMS V310")),
            robots.stream().map(robot -> robot.getVmsModel().getId()).toList());
        assertEquals(List.of(60, 60), robots.stream().map(VmsInstanceModel::getMilkingCowsCount).toList());
        assertTrue(robots.get(0).isOnlineCellCounter() && robots.get(1).isMilkSampler());
        // The BfR short milk tube, the VMS20M liner and the vacuum pump oil, by the article numbers CET names.
        List<String> consumables = back.getGroupsMap().values().stream()
            .flatMap(group -> group.getConsumables().stream())
            .map(asset -> asset.getConsumable() == null ? null : asset.getConsumable().getConsumableArticleNumber())
            .filter(Objects::nonNull).toList();
        // containsAll accepts further consumables; the message lists the article numbers found if
        // one is missing.
        assertTrue(consumables.containsAll(List.of(CetVmsImporter.CET_SHORT_MILK_TUBE_BFR_ARTICLE_NUMBER, "92725980",
            CetVmsImporter.CET_VACUUM_PUMP_OIL_ARTICLE_NUMBER)), consumables::toString);
    }

    /**
     * The customer-only sample PRJ-4711: a customer and no VMS units, so the dialog
     * shows the customer's summary alone. An unknown project id is refused by the download, which
     * the dialog shows as its error.
     */
    @Test
    void importCustomerOnlyAndUnknownProjectId() throws Exception {
        File file = download("PRJ-4711");
        CetCustomerImporter customers = new CetCustomerImporter(file);
        ExecutionResult result = customers.importFile();
        assertTrue(result.isSuccessful());
        // For this project the notification carries the customer's name, which the dialog shows as
        // its summary.
        assertEquals("Norrgårdens Mjölk", result.getNotification());
        assertEquals("Gävle", customers.getCustomerCriteria().orElseThrow().getAddress().getCity());
        // With no VMS units in the file, the VMS import reports failure instead of producing an
        // empty quotation.
        assertFalse(new CetVmsImporter(file, customers.getPropertyListCriteria().orElseThrow()).importFile().isSuccessful());

        // An unknown id makes the exchange lambda throw an IOException, which the RestClient
        // passes on as a RestClientException.
        assertThrows(RestClientException.class, () -> download("PRJ-0000"));
    }

    /**
     * As CetXmlImporterDialogController.downloadFileStreamed: the project by its id, the status and
     * body checked (validateResponse) before the body is written to the temp file.
     */
    private File download(String projectId) throws IOException {
        // Created in the test's temp directory so it is removed afterwards; the file exists from
        // this point, and the copy below must replace it.
        File file = Files.createTempFile(dir, "cet_project_temp", ".xml").toFile();
        RestUtils.getRestClientXmlContentType(settings).get().uri(dialog.buildCetImportUri(projectId))
            .exchange((request, response) -> {
                // A length of 0 counts as an empty body; an unknown length is reported as -1, so a
                // response without that header is still written.
                if (!response.getStatusCode().is2xxSuccessful() || response.getHeaders().getContentLength() == 0) {
                    throw new IOException("Server returned " + response.getStatusCode());
                }
                try (InputStream in = response.getBody()) {
                    // REPLACE_EXISTING is needed because createTempFile has already created the
                    // empty file.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The body has gone into the file, so the exchange has no value to return; the
                // caller gets the file.
                return null;
            });
        return file;
    }
}
