/*
 * Runs the customer transfer paths end to end and checks both the local database and the server's
 * copy. For the Excel import, the classpath upload template is copied, filled with Apache POI rows
 * and written back. CustomerListImporter then validates and imports the file, LocalDataSyncService
 * sends the result, and RemoteUserDataService reads it back. The export writes the local customers
 * with CustomerListExporter, and the test reopens the workbook to find them. The CET import copies
 * an XML resource and runs it through CetCustomerImporter before saving and sending. Sites link to
 * their parents, and contacts to their sites, through numeric id columns addressed by
 * SiteColumnEnum and ContactColumnEnum.
 */
package com.bralador.asq.client.transfer;

import static com.bralador.asq.client.site.SiteSession.bean;
import static com.bralador.asq.client.site.SiteSession.bundle;
import static com.bralador.asq.client.site.SiteSession.check;
import static com.bralador.asq.client.site.SiteSession.newCustomer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.site.SiteSession;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.rest.model.user.ContactRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The customer list's Excel import and export and the CET customer import, through the program's
 * importers and exporters and the synchronize window's operations, against the stand-in server.
 */
class CustomerTransferJobsTest {

    /**
     * JUnit gives each test method a new empty directory. That matters because downloadedTemplate
     * and the export both use the fixed name customers.xlsx, and Files.copy would fail if the file
     * already existed.
     */
    @TempDir
    Path dir;

    /**
     * Every test reads beans, the bundle and check through SiteSession, so it is opened once
     * before the first test.
     */
    @BeforeAll
    static void start() throws Exception {
        SiteSession.open();
    }

    /**
     * The downloaded template, filled in, validates and imports two customers, each with a
     * farm, a barn and its own contact, which reaches its own farm and barn only; operation 22 sends
     * them to the server. The same file again is refused with the program's own message.
     */
    @Test
    void importCustomersFromExcelTemplate() throws Exception {
        Path file = downloadedTemplate();
        try (Workbook workbook = new XSSFWorkbook(Files.newInputStream(file))) {
            // Row 0 of each sheet is left as the template has it, and data starts at row 1.
            Sheet sites = workbook.getSheetAt(0);
            // The parent column builds the tree. Ids 1 and 4 are customers with no parent, 2 and 5
            // are farms under them, and 3 and 6 are barns under those farms. That gives the two
            // customers, two farms and two barns asserted after validation.
            site(sites.createRow(1), 1, null, "Customer", "Meadow Brook");
            site(sites.createRow(2), 2, 1, "Farm", "Meadow farm");
            site(sites.createRow(3), 3, 2, "barn", "Meadow barn");
            site(sites.createRow(4), 4, null, "Customer", "Stone Creek");
            site(sites.createRow(5), 5, 4, "Farm", "Stone farm");
            site(sites.createRow(6), 6, 5, "barn", "Stone barn");
            // Each contact hangs on a customer row, parent 1 or 4. The server checks below expect
            // the contact of customer 1 to appear on that customer's farm and barn, and no other
            // contact there.
            contact(workbook.getSheetAt(1).createRow(1), 1, "Eva", "Lind");
            contact(workbook.getSheetAt(1).createRow(2), 4, "Olle", "Sten");
            // Only now, after all rows are added, is the workbook written back over the same path.
            try (OutputStream out = Files.newOutputStream(file)) {
                workbook.write(out);
            }
        }

        CustomerListImporter importer = new CustomerListImporter(file.toFile());
        // The counts are read after validate and before importFile, which is the order this test
        // relies on. On failure, the importer's messages become the assertion text.
        ExecutionResult validation = importer.validate();
        assertTrue(validation.isSuccessful(), () -> String.join("\n", validation.getMessages()));
        // Comparing the three counts as one list makes a failure show all of them at once.
        assertEquals(List.of(2, 2, 2), List.of(importer.getCustomerCount(), importer.getFarmCount(), importer.getBarnCount()));
        assertTrue(importer.importFile().isSuccessful());

        // synchronize operation 22 with the imported customers
        Customer imported = myCustomer("Meadow Brook");
        // Only the first imported customer is sent. The outcome collects in sent, and check
        // receives it together with a label naming the operation.
        ExecutionResult sent = new ExecutionResult();
        bean(LocalDataSyncService.class).importCustomers(sent, List.of(imported));
        check(sent, "operation 22");
        // The customer is read again after the send, and a non-null transfer id is the sign it
        // reached the server. That id, as an int, then fetches the server's copy.
        Long transferId = bean(CustomerService.class).getCustomer(imported.getId()).getTransferId();
        assertNotNull(transferId);
        CustomerRestModel remote = bean(RemoteUserDataService.class).getCustomer(transferId.intValue()).getCustomers().getFirst();
        assertEquals("Eva", remote.getContacts().getFirst().getContactFirstName());
        assertEquals("Meadow farm", remote.getFarms().getFirst().getFarmName());
        assertEquals("Meadow barn", remote.getFarms().getFirst().getBarns().getFirst().getBarnName());
        // Mapping to first names proves that the farm and, one level down, the barn each carry
        // exactly one contact: this customer's own, not the second customer's.
        assertEquals(List.of("Eva"), remote.getFarms().getFirst().getContacts().stream().map(ContactRestModel::getContactFirstName).toList());
        assertEquals(List.of("Eva"), remote.getFarms().getFirst().getBarns().getFirst().getContacts().stream().map(ContactRestModel::getContactFirstName).toList());

        // A new importer over the unchanged file must now fail, because the customers already
        // exist locally.
        CustomerListImporter again = new CustomerListImporter(file.toFile());
        ExecutionResult refused = again.validate();
        assertFalse(refused.isSuccessful());
        // The expected text formats the bundle's suchCustomerExists message with the first sheet's
        // name, row 1 and the customer name. It matches only if the importer reports the first
        // customer of the first sheet.
        assertTrue(refused.getMessages().contains(String.format(
            bundle().getString("CustomersImportDialog.warning.suchCustomerExists"), sheetName(file), 1, "Meadow Brook")),
            () -> String.join("\n", refused.getMessages()));
    }

    /** The export lists each active customer with its farm, and each contact under its site's row id. */
    @Test
    void exportCustomerListToExcel() throws Exception {
        // Country id 214 is set both as the entity and as the raw id, and the export is then
        // expected to write the code SE for it.
        Customer customer = newCustomer("Export Dairy");
        customer.getAddress().setCountry(new CountryService().getCountry(Long.valueOf(214)));
        customer.getAddress().setAddressCountryId(Long.valueOf(214));
        // The last name gives the test a value to find the contact row by in the second sheet.
        customer.getFirstContact().setContactLastName("Exportsson");
        bean(SiteService.class).insertOrUpdateCustomer(customer);

        Path file = dir.resolve("customers.xlsx");
        // The exporter is given a CustomerData object rather than the services, so retrieveData
        // runs before export.
        CustomerData data = new CustomerData();
        data.retrieveData(true);
        assertTrue(new CustomerListExporter(file.toFile(), data).export());

        try (Workbook workbook = new XSSFWorkbook(Files.newInputStream(file))) {
            // find scans every row of the sheet, header included, and throws an AssertionError
            // naming the sheet when nothing matches.
            Row row = find(workbook.getSheetAt(0), SiteColumnEnum.NAME.getIndex(), "Export Dairy");
            assertEquals(bundle().getString("CustomerList.excel.type.customer"), row.getCell(SiteColumnEnum.TYPE.getIndex()).getStringCellValue());
            assertEquals("SE", row.getCell(SiteColumnEnum.COUNTRY.getIndex()).getStringCellValue());
            // POI hands numbers back as double. The contact's parent cell must hold the same
            // value, which is what ties the contact row to this customer row.
            double siteId = row.getCell(SiteColumnEnum.ID.getIndex()).getNumericCellValue();
            Row contact = find(workbook.getSheetAt(1), ContactColumnEnum.LAST_NAME.getIndex(), "Exportsson");
            assertEquals(siteId, contact.getCell(ContactColumnEnum.PARENT_ID.getIndex()).getNumericCellValue());
        }
    }

    /** A CET project file gives a customer with its address and contact, sent by operation 11. */
    @Test
    void importCustomerFromCetXmlFile() throws Exception {
        Path file = dir.resolve("project.xml");
        // The path has no leading slash, so the resource is looked up next to this class. It is
        // copied so that the importer reads an ordinary file.
        try (InputStream in = getClass().getResourceAsStream("cet-customer.xml")) {
            Files.copy(in, file);
        }

        CetCustomerImporter importer = new CetCustomerImporter(file.toFile());
        ExecutionResult result = importer.importFile();
        assertTrue(result.isSuccessful());
        // On success, the importer's notification carries the imported customer's name.
        assertEquals("Storgården", result.getNotification());
        // Both criteria are Optionals. orElseThrow fails the test if the file yielded no customer,
        // and the property list only has to be present.
        Customer customer = importer.getCustomerCriteria().orElseThrow();
        assertTrue(importer.getPropertyListCriteria().isPresent());

        // CetXmlImporterDialogController.saveCustomer, then synchronize operation 11
        bean(SiteService.class).insertOrUpdateCustomer(customer);
        ExecutionResult sent = new ExecutionResult();
        bean(LocalDataSyncService.class).processCustomer(sent, bean(CustomerService.class).getCustomer(customer.getId()));
        check(sent, "operation 11");

        // getFullCustomer is used here so that the address and first contact are available for the
        // assertions.
        Customer stored = bean(CustomerService.class).getFullCustomer(customer.getId());
        assertEquals("Uppsala", stored.getAddress().getCity());
        assertEquals("Bygatan 4", stored.getAddress().getStreetAddress());
        assertEquals("Lars Holm", stored.getFirstContact().getContactFirstName() + " " + stored.getFirstContact().getContactLastName());
        assertEquals("Storgården",
            bean(RemoteUserDataService.class).getCustomer(stored.getTransferId().intValue()).getCustomers().getFirst().getCustomerName());
    }

    /** A site row with an unreadable number fails the validation instead of being dropped. */
    @Test
    void importRefusesSiteRowWithUnreadableNumber() throws Exception {
        Path file = downloadedTemplate();
        try (Workbook workbook = new XSSFWorkbook(Files.newInputStream(file))) {
            Sheet sites = workbook.getSheetAt(0);
            site(sites.createRow(1), 1, null, "Customer", "Hill Top");
            site(sites.createRow(2), 2, null, "Customer", "Low Field");
            // Row 2 gets text in the latitude column, which expects a number. Row 1 stays valid,
            // so the failure can only come from row 2.
            sites.getRow(2).createCell(SiteColumnEnum.LATITUDE.getIndex()).setCellValue("north");
            try (OutputStream out = Files.newOutputStream(file)) {
                workbook.write(out);
            }
        }

        ExecutionResult validation = new CustomerListImporter(file.toFile()).validate();
        assertFalse(validation.isSuccessful(), () -> String.join("\n", validation.getMessages()));
    }

    /**
     * Writes one site row. A null parentId leaves the parent cell absent, which marks a top-level
     * customer. Country and city are filled alike on every row.
     */
    private static void site(Row row, int id, Integer parentId, String type, String name) {
        row.createCell(SiteColumnEnum.ID.getIndex()).setCellValue(id);
        if (parentId != null) {
            row.createCell(SiteColumnEnum.PARENT_ID.getIndex()).setCellValue(parentId);
        }
        row.createCell(SiteColumnEnum.TYPE.getIndex()).setCellValue(type);
        row.createCell(SiteColumnEnum.NAME.getIndex()).setCellValue(name);
        row.createCell(SiteColumnEnum.COUNTRY.getIndex()).setCellValue("SE");
        row.createCell(SiteColumnEnum.CITY.getIndex()).setCellValue("Lund");
    }

    /**
     * parentId is the id written in the site sheet's ID column, not a POI row index.
     */
    private static void contact(Row row, int parentId, String firstName, String lastName) {
        row.createCell(ContactColumnEnum.PARENT_ID.getIndex()).setCellValue(parentId);
        row.createCell(ContactColumnEnum.FIRST_NAME.getIndex()).setCellValue(firstName);
        row.createCell(ContactColumnEnum.LAST_NAME.getIndex()).setCellValue(lastName);
    }

    /**
     * Opens the written file again only to read the first sheet's name for the expected message.
     */
    private static String sheetName(Path file) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(Files.newInputStream(file))) {
            return workbook.getSheetName(0);
        }
    }

    private static Customer myCustomer(String name) {
        return bean(SiteService.class).getMyCustomers().stream()
            .filter(c -> name.equals(c.getCustomerName())).findFirst().orElseThrow();
    }

    /**
     * Every row that has a cell in the searched column must hold text there, because POI's
     * getStringCellValue throws on a numeric cell.
     */
    private static Row find(Sheet sheet, int column, String value) {
        for (Row row : sheet) {
            if (row.getCell(column) != null && value.equals(row.getCell(column).getStringCellValue())) {
                return row;
            }
        }
        throw new AssertionError(value + " not in sheet " + sheet.getSheetName());
    }

    /** CustomerListController.downloadTemplateAction copies the template from the classpath. */
    private Path downloadedTemplate() throws IOException {
        Path file = dir.resolve("customers.xlsx");
        // The context class loader resolves this path from the classpath root. Each test's fresh
        // directory keeps Files.copy from meeting an existing target.
        try (InputStream template = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("doc/customer_upload_template.xlsx")) {
            Files.copy(template, file);
        }
        return file;
    }
}
