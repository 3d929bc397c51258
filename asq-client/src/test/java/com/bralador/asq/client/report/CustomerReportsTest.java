/*
 * Builds the customer reports from customers saved in a synced local home. The customers report is
 * checked by name order in the PDF text. The delivery overview goes through the same steps the
 * wizards use: fixed wizard parameters, the chosen customer's local records dropped and its
 * quotations loaded again from the server, then the report rendered as PDF, TXT and Excel. The
 * team case first moves a new customer to a team member and syncs, so the report runs on a
 * customer owned by someone else.
 */
package com.bralador.asq.client.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.transfer.DeliveryOverviewExcelExporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.concurrency.LoadCustomersTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The customer-level reports: the customers report and the delivery overview of own and of team
 * customers as PDF, TXT and Excel, from saved customers with milking quotations.
 */
class CustomerReportsTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void home() throws Exception {
        // Opens the synced home once; all tests add their own customers to it.
        SyncedHome.open();
    }

    /** The customers report, as OverviewController.generateReportAction makes it. */
    @Test
    void customersReport() throws Exception {
        SyncedHome.newCustomer("Alder Farm");
        SyncedHome.newCustomer("Birch Farm");

        String pdf = ReportBench.pdf(new CustomersReport(), dir);
        assertTrue(pdf.contains("User customers"), pdf);
        // Both indexOf checks together need both names present and Alder Farm first: a missing
        // Birch Farm gives -1, and no index is below -1.
        assertTrue(pdf.indexOf("Alder Farm") >= 0 && pdf.indexOf("Alder Farm") < pdf.indexOf("Birch Farm"), pdf);
    }

    /** The customer list's delivery overview wizard, shown as PDF and TXT and exported to Excel. */
    @Test
    void deliveryOverviewOfOwnCustomers() throws Exception {
        Workbench.savedMilkingWithOil(SyncedHome.newCustomer("Overview Farm"));
        // The customer is reloaded through the same task the customer list uses, so the report
        // gets the entity as the wizard sees it.
        Customer chosen = SyncedHome.run(new LoadCustomersTask()).stream()
            .filter(c -> "Overview Farm".equals(c.getCustomerName())).findFirst().orElseThrow();

        DeliveryOverviewReportParams params = wizardParams(chosen);
        // Must run before the report is built, because it replaces the customer's local records
        // with the quotations from the server.
        reloadQuotations(List.of(chosen));
        DeliveryOverviewReport report = new DeliveryOverviewReport(params);
        String pdf = ReportBench.pdf(report, dir);
        assertTrue(pdf.contains("Overview Farm"), pdf);
        // The period in this heading comes from the from and to dates set in wizardParams.
        assertTrue(pdf.contains("Total delivery 01-2027 - 12-2027"), pdf);
        assertTrue(pdf.contains("72000051 Service kit Vacuum Pump standard 2 pcs"), pdf);
        assertTrue(pdf.contains("74000006 Vacuum Pump Oil sample 1 pcs"), pdf);
        // The TXT output groups articles by kind, with one "article, tab, quantity" line each;
        // strip drops surrounding whitespace such as a final newline.
        assertEquals("Consumables\n74000006\t1\nParts\n72000051\t2", ReportBench.txt(report, dir).strip());

        // SelectDecimalSeparatorDialogController with the default separator (DOT).
        File xlsx = dir.resolve("delivery-overview.xlsx").toFile();
        // The last argument is the decimal separator; with "." the prices below are written as
        // 505.00, not 505,00.
        assertTrue(new DeliveryOverviewExcelExporter(xlsx, new DeliveryOverviewReport(params), ".").export());
        List<String> rows = new ArrayList<>();
        // DataFormatter returns each cell as Excel would display it, so numbers keep the two
        // decimals of their format.
        DataFormatter cells = new DataFormatter();
        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx)) {
            for (Row row : workbook.getSheet("Total all customers")) {
                // Reads the article, quantity and two price columns of each row; in the expected
                // rows the last is quantity times the first price, e.g. 2 x 505.00 = 1010.00.
                rows.add(String.join(" | ", cells.formatCellValue(row.getCell(0)), cells.formatCellValue(row.getCell(3)),
                    cells.formatCellValue(row.getCell(5)), cells.formatCellValue(row.getCell(6))));
            }
        }
        assertTrue(rows.contains("72000051 | 2 | 505.00 | 1010.00"), rows::toString);
        assertTrue(rows.contains("74000006 | 1 | 150.00 | 150.00"), rows::toString);
    }

    /** A member's customer in the team view's delivery overview. */
    @Test
    void deliveryOverviewOfTeamCustomers() throws Exception {
        ExecutionResult result = new ExecutionResult();
        // Syncs the team first so the member list is available locally before the customer is
        // moved.
        ApplicationContext.getBean(TeamSyncService.class).syncTeamUpdates(result);
        Customer customer = SyncedHome.newCustomer("Member Farm");
        Workbench.savedMilkingWithOil(customer);
        TeamUser member = ApplicationContext.getBean(TeamService.class).getAllUsers().stream()
            .filter(u -> "erik.lund".equals(u.getUsername())).findFirst().orElseThrow();
        Customer handed = ApplicationContext.getBean(CustomerService.class).getCustomer(customer.getId());
        // The move hands the saved customer to the member, passing the member's user id as an int.
        ApplicationContext.getBean(LocalDataSyncService.class).moveCustomers(result, List.of(handed), member.getUserId().intValue());
        // Synchronize operation 23, then TeamController.deliveryOverviewAction's team customers.
        ApplicationContext.getBean(TeamSyncService.class).syncTeamUpdates(result);
        // Sync and load share one result, so the single check below covers the move, both syncs
        // and the team-customer load.
        ApplicationContext.getBean(UserDataService.class).loadTeamCustomers(result);
        assertTrue(result.isSuccessful(), result::toString);
        LoadCustomersTask teamCustomers = new LoadCustomersTask();
        // The task is asked for team customers instead of the user's own.
        teamCustomers.setTeamCriteria(true);
        // The wizard's row of the member's customer.
        Customer chosen = SyncedHome.run(teamCustomers).stream()
            .filter(c -> "Member Farm".equals(c.getCustomerName()) && member.getUserId().equals(c.getUserId()))
            .findFirst().orElseThrow();

        // TeamDeliveryOverviewReportWizardController: quotations of customers stored under their server ids reloaded.
        DeliveryOverviewReportParams params = wizardParams(chosen);
        // Reloading works by transfer id, so the member's customer must already be known to the
        // server after the move and sync.
        reloadQuotations(List.of(chosen));
        String pdf = ReportBench.pdf(new DeliveryOverviewReport(params), dir);
        assertTrue(pdf.contains("Member Farm"), pdf);
        // The same vacuum pump line as for an own customer shows the moved quotation reached the
        // report.
        assertTrue(pdf.contains("72000051 Service kit Vacuum Pump standard 2 pcs"), pdf);
    }

    /** The wizard's data page: every total and schedule, all items and contracts, the contract year. */
    private static DeliveryOverviewReportParams wizardParams(Customer customer) {
        DeliveryOverviewReportParams params = new DeliveryOverviewReportParams();
        params.setCustomerList(List.of(customer));
        // Index 2 of the item options built from the resource bundle.
        params.setItemOption(Utils.initDeliveryOverviewReportItemOptions(SyncedHome.bundle()).get(2));
        // Index 2 of the contract options, taken from the same bundle.
        params.setContractOption(Utils.initDeliveryOverviewReportContractOptions(SyncedHome.bundle()).get(2));
        params.setTotalForAllCustomers(true);
        params.setContractTotals(true);
        params.setTotalForEachContract(true);
        params.setMonthlyScheduleCustomer(true);
        params.setMonthlyScheduleContract(true);
        params.setFromDate(Workbench.START);
        // Together with Workbench.START this sets the report period, and that period controls the
        // delivery lines and monthly schedules.
        params.setToDate(LocalDate.of(2027, 12, 31));
        return params;
    }

    /** The wizards' loadCustomerQuotations: local records dropped, quotations loaded from the server. */
    private static void reloadQuotations(List<Customer> customers) throws Exception {
        UserDataService userData = ApplicationContext.getBean(UserDataService.class);
        ExecutionResult result = new ExecutionResult();
        // The result is marked successful before the load, so a failure seen afterwards comes from
        // loadQuotations.
        result.setSuccessful(true);
        // Only the first customer is handled; the local records are dropped by id before the load.
        userData.deleteCustomer(Set.of(customers.getFirst().getId()), false);
        // Quotations are fetched by the customer's transfer id as an int, not by the local id that
        // was just deleted.
        userData.loadQuotations(result, List.of(customers.getFirst().getTransferId().intValue()));
        assertTrue(result.isSuccessful(), result::toString);
    }
}
