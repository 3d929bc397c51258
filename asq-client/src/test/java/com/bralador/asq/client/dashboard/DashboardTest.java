/*
 * Tests the dashboard from stored rows to exported files. storeDealerOfAnna saves one dealer group
 * with its district and region links, one dealer, two customers and three quotations through
 * DashboardService. localDealers and quotationsOf then read those rows back through the load
 * tasks, dealers first because the quotation task is given the dealer list. DashboardCalculator
 * totals the quotations, and DashboardExporter writes Excel and PDF. All tests share one local
 * database through ApplicationContext, so tests that count rows first call deleteDashboardData.
 * The refresh test instead checks that the server's sync replaces what was stored.
 */
package com.bralador.asq.client.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.admin.SignedInClient;
import com.bralador.asq.client.model.dashboard.DashboardCalculator;
import com.bralador.asq.client.model.dashboard.DashboardQuotationData;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.client.transfer.DashboardData;
import com.bralador.asq.client.transfer.DashboardExporter;
import com.bralador.asq.client.transfer.ExportTypeEnum;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.database.concurrency.LoadDashboardDealersTask;
import com.bralador.asq.database.concurrency.LoadDashboardQuotationsTask;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dashboard as DashboardController runs it: refresh from the server, the dealers of
 * the user (or of a dealer group picked by district) and their quotations, the totals, and the
 * export to Excel and PDF.
 */
class DashboardTest {

    @BeforeAll
    static void signIn() throws Exception {
        // Runs once for the class, before any test. Every test takes beans from ApplicationContext
        // or runs tasks through SignedInClient, and both come after this start.
        SignedInClient.start();
    }

    @Test
    void refreshReplacesTheLocalDashboardWithTheServersAndStampsIt() throws Exception {
        DashboardService dashboard = ApplicationContext.getBean(DashboardService.class);
        // Local rows are stored first so the assertions can show that the sync replaces them.
        // "Mälardalen dealers" is not among the group names expected afterwards.
        storeDealerOfAnna(dashboard);
        // The timestamp is cleared so that the assertNotNull at the end proves this sync set it,
        // rather than an earlier run.
        UserSession.getInstance().setLastDashboardSyncTimestamp(null);

        ExecutionResult result = new ExecutionResult();
        // getDashboardData reports its outcome through result instead of throwing, so success is
        // checked on the next line.
        ApplicationContext.getBean(DashboardSyncService.class).getDashboardData(result);

        assertTrue(result.isSuccessful());
        // The server's dealer groups (the teams of anna's country) replace the earlier rows.
        assertEquals(List.of("Service team Stockholm", "Service team Malmo"),
                dashboard.getDashboardDealerGroups().stream().map(DashboardDealerGroup::getGroupName).toList());
        // The expected order is the order getDashboardDealers returns. anna.berg comes back from
        // the server as one of four dealers.
        assertEquals(List.of("anna.berg", "erik.lund", "karin.dahl", "lars.nilsson"),
                dashboard.getDashboardDealers().stream().map(DashboardDealer::getUsername).toList());
        assertNotNull(UserSession.getInstance().getLastDashboardSyncTimestamp());
    }

    @Test
    void dealersQuotationsAndTotalsAreFilteredAndExported(@TempDir Path dir) throws Exception {
        DashboardService dashboard = ApplicationContext.getBean(DashboardService.class);
        // Removes rows left by other tests, such as the refresh test, so the counts below see only
        // this test's fixture.
        dashboard.deleteDashboardData();
        DashboardDealerGroup group = storeDealerOfAnna(dashboard);

        // Administrator view: the dealer groups of the chosen region and district.
        assertEquals(List.of(group.getId()), dashboard.getDashboardDealerGroupsByRegion(1L).stream().map(DashboardDealerGroup::getId).toList());
        // District 1 and region 1 were linked to the group in storeDealerOfAnna. District 2 has no
        // group, so the next line expects an empty list.
        assertEquals(List.of(group.getId()), dashboard.getDashboardDealerGroups(1L).stream().map(DashboardDealerGroup::getId).toList());
        assertTrue(dashboard.getDashboardDealerGroups(2L).isEmpty());

        // Local view: the user's own dealer row, then the quotations of the selected dealers.
        List<DashboardDealer> dealers = localDealers();
        // Exactly one row matches the active user's username, which is the stored anna.berg
        // dealer.
        assertEquals(1, dealers.size());
        // Two customers were saved for the dealer: Hillside Dairy and Brook Farm. Of the three
        // quotations, only "Parlour 2x8" has contractSigned true, which gives a contract count of
        // 1.
        assertEquals(Integer.valueOf(2), dealers.getFirst().getCustomerCount());
        assertEquals(Integer.valueOf(1), dealers.getFirst().getContractCount());
        List<DashboardQuotation> quotations = quotationsOf(dealers);
        // Three quotations: two for Hillside Dairy and one for Brook Farm.
        assertEquals(3, quotations.size());

        // The same dealer list is passed as both dealer arguments.
        DashboardQuotationData totals = new DashboardCalculator(dealers, dealers, quotations).calculateSummarizedData();
        // The cow total is 180 + 0 + 120 = 300.
        assertEquals("300", totals.getNumberOfCows());
        // Each quotation carries a different systemId (1, 3 and 2), and each of the three system
        // totals is asserted as 1.
        assertEquals("1", totals.getTotalNumberOfParlorMilkingSystems());
        assertEquals("1", totals.getTotalNumberOfCoolingSystems());
        assertEquals("1", totals.getTotalNumberOfFeedingSystems());
        // Each quotation stores 1 service performed plus services − 1 remaining, so the total is 3
        // + 2 + 4 = 9.
        assertEquals("9", totals.getTotalNumberOfServices());

        DashboardData data = new DashboardData(dealers, quotations, totals);
        File xlsx = dir.resolve("dashboard.xlsx").toFile();
        // export returns true when the file was written.
        assertTrue(new DashboardExporter(ExportTypeEnum.EXCEL, xlsx, false, data).export());
        StringBuilder text = new StringBuilder();
        // The workbook is read back with POI. DataFormatter gives each cell's text as displayed,
        // and every cell is followed by '|', so "|300|" below matches a whole cell and not part of
        // a longer number.
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(xlsx))) {
            for (Row row : workbook.getSheetAt(0)) {
                row.forEach(cell -> text.append(new DataFormatter().formatCellValue(cell)).append('|'));
            }
        }
        assertTrue(text.indexOf("Hillside Dairy") >= 0, text.toString());
        assertTrue(text.indexOf("Brook Farm") >= 0, text.toString());
        assertTrue(text.indexOf("|300|") >= 0, text.toString());

        File pdf = dir.resolve("dashboard.pdf").toFile();
        assertTrue(new DashboardExporter(ExportTypeEnum.PDF, pdf, false, data).export());
        // Only the first four bytes are checked: a PDF file starts with the "%PDF" header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
    }

    /** The rows a refresh writes for a dealer group of district 1 with anna.berg and two customers. */
    private static DashboardDealerGroup storeDealerOfAnna(DashboardService dashboard) {
        DashboardDealerGroup group = new DashboardDealerGroup();
        group.setGroupName("Mälardalen dealers");
        group.setCountryId(214L);
        // Each save returns the generated id. It is written back into the entity so the later link
        // tables and child rows can refer to it.
        group.setId(dashboard.saveDashboardDealerGroup(group));
        DistrictRestModel district = new DistrictRestModel();
        district.setId(1);
        // This district 1 link is what getDashboardDealerGroups(1L) finds in the filter test.
        dashboard.saveDashboardDealerGroupDistricts(group.getId(), List.of(district));
        RegionRestModel region = new RegionRestModel();
        region.setId(1);
        // This region 1 link is what getDashboardDealerGroupsByRegion(1L) finds.
        dashboard.saveDashboardDealerGroupRegions(group.getId(), List.of(region));

        DashboardDealer dealer = new DashboardDealer();
        dealer.setUsername("anna.berg");
        dealer.setFirstName("Anna");
        dealer.setLastName("Berg");
        dealer.setCountryId(214L);
        dealer.setDashboardDealerGroupId(group.getId());
        // The dealer's id is needed by customer() to attach the two customers.
        dealer.setId(dashboard.saveDashboardDealer(dealer));

        Long hillside = customer(dashboard, dealer, "Hillside Dairy");
        Long brook = customer(dashboard, dealer, "Brook Farm");
        // Arguments are the customer id, name, systemId, styleId (also used as typeId), contract
        // signed, cows and total services. For example, this row gives 180 cows, 18 milking points
        // and 1 + 2 services.
        quotation(dashboard, hillside, "Parlour 2x8", 1L, 1L, true, 180, 3);
        quotation(dashboard, hillside, "Milk tank", 3L, 6L, false, 0, 2);
        quotation(dashboard, brook, "Feed stations", 2L, 5L, false, 120, 4);
        return group;
    }

    /** The local view's dealer rows for the signed-in user. */
    private static List<DashboardDealer> localDealers() throws Exception {
        LoadDashboardDealersTask dealersTask = new LoadDashboardDealersTask();
        // The dealer rows are filtered by the signed-in user's username. SignedInClient.run
        // returns the task's value.
        dealersTask.setDealerUsername(UserSession.getInstance().getActiveUser().getUsername());
        return SignedInClient.run(dealersTask);
    }

    private static List<DashboardQuotation> quotationsOf(List<DashboardDealer> dealers) throws Exception {
        LoadDashboardQuotationsTask quotationsTask = new LoadDashboardQuotationsTask();
        // Quotations are loaded only for the given dealers, so the dealer list must be loaded
        // first.
        quotationsTask.setDashboardDealers(dealers);
        return SignedInClient.run(quotationsTask);
    }

    private static Long customer(DashboardService dashboard, DashboardDealer dealer, String name) {
        DashboardCustomer customer = new DashboardCustomer();
        customer.setCustomerName(name);
        // Every fixture customer is saved as validated.
        customer.setValidated(true);
        customer.setDashboardDealerId(dealer.getId());
        // Returns the generated customer id, which quotations use as their dashboardCustomerId.
        return dashboard.saveDashboardCustomer(customer);
    }

    private static void quotation(DashboardService dashboard, Long customerId, String name, Long systemId, Long styleId,
            boolean signed, int cows, int services) {
        DashboardQuotation quotation = new DashboardQuotation();
        quotation.setQuotationName(name);
        quotation.setDashboardCustomerId(customerId);
        quotation.setSystemId(systemId);
        quotation.setStyleId(styleId);
        // typeId is set to the same value as styleId.
        quotation.setTypeId(styleId);
        quotation.setContractSigned(signed);
        quotation.setCowCount(cows);
        // Integer division: 180 → 18, 0 → 0, 120 → 12.
        quotation.setMilkingPointCount(cows / 10);
        quotation.setServicesPerformed(1);
        // One service is performed and the rest remain, so performed + remaining equals services.
        // For example, 4 gives 1 + 3.
        quotation.setServicesRemaining(services - 1);
        quotation.setSystemCount(1);
        quotation.setLaborCost(new BigDecimal("1500"));
        // Every fixture quotation has a contract value of 24000, so three of them make the
        // 72000.00 asserted in the last test.
        quotation.setContractValue(new BigDecimal("24000"));
        dashboard.saveDashboardQuotation(quotation);
    }

    @Test
    void aQuotationWithoutContractValueAddsNothingToTheTotal() throws Exception {
        DashboardService dashboard = ApplicationContext.getBean(DashboardService.class);
        // Clears earlier rows so that only this test's fixture plus the offer are counted.
        dashboard.deleteDashboardData();
        storeDealerOfAnna(dashboard);
        List<DashboardDealer> dealers = localDealers();
        // An offer not yet valued comes with no contract value.
        DashboardQuotation offer = new DashboardQuotation();
        offer.setQuotationName("Robot offer");
        // The new customer hangs under the single local dealer row, so the offer is loaded with
        // that dealer's quotations.
        offer.setDashboardCustomerId(customer(dashboard, dealers.getFirst(), "Meadow Farm"));
        offer.setSystemId(1L);
        offer.setStyleId(1L);
        offer.setTypeId(1L);
        // Saved with no contract value and no counts set.
        dashboard.saveDashboardQuotation(offer);
        List<DashboardQuotation> quotations = quotationsOf(dealers);
        // Four quotations: the three from the fixture plus the offer.
        assertEquals(4, quotations.size());

        DashboardQuotationData totals = new DashboardCalculator(dealers, dealers, quotations).calculateSummarizedData();
        // 3 × 24000 = 72000, shown with two decimals. The offer's missing contract value adds
        // nothing to the total.
        assertEquals("72000.00", totals.getTotalContractValue());
    }
}
