/*
 * Checks that one saved milking quotation with vacuum pump oil exports its deliveries to an Excel
 * sheet, and its consumable deliveries and service visits to iCalendar data. The quotation is
 * built and saved once in the static setup and shared by all four tests. Each calendar test
 * therefore calls calculateQuotation itself instead of relying on test order. Calendars are
 * checked after a round trip through writeAndRead. eventDays then reduces the parsed events to
 * local dates so they compare with Workbench's dates.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.transfer.DeliveriesExcelExporter;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.database.entities.Customer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A quotation's deliveries to Excel, its consumable deliveries and service visits to a calendar. */
class QuotationExportJobsTest {

    /**
     * Each test method gets a fresh directory, so files written by different tests never meet.
     */
    @TempDir
    Path dir;

    /**
     * Static because the static setup fills it. Tests recalculate it in place, so its state
     * carries from one test to the next.
     */
    private static MilkingQuotation milking;

    @BeforeAll
    static void quotationWithOil() throws Exception {
        SyncedHome.open();
        Customer customer = SyncedHome.newCustomer("Export Farm");
        milking = Workbench.savedMilking(customer);
        Workbench.addVacuumPumpOil(milking);
        // Saved with no parent quotation as the second argument; renewals pass their parent there.
        SyncedHome.save(milking, null);
    }

    @Test
    void exportDeliveriesToExcel() throws Exception {
        // Uses compareTo instead of equals, because BigDecimal.equals also compares scale and 150
        // against 150.00 would fail. The message shows the actual sum.
        assertEquals(0, new BigDecimal("150").compareTo(milking.getConsumableSum()), "oil " + milking.getConsumableSum());

        // DeliveriesSelectDecimalSeparatorDialogController: the original contract, no renewals.
        Path file = dir.resolve("deliveries.xlsx");
        assertTrue(new DeliveriesExcelExporter(file.toFile(), milking, List.of()).export());

        List<String> rows = new ArrayList<>();
        DataFormatter cells = new DataFormatter();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file.toFile()))) {
            for (Row row : workbook.getSheetAt(0)) {
                // getRowNum is zero-based, so rows 0 to 6 are skipped and data starts at the
                // eighth row. Columns 0, 2, 3 and 6 are joined with spaces as DataFormatter
                // displays them, for example "72000051 01-2027 1 505.00". A missing cell formats
                // as an empty string.
                if (row.getRowNum() > 6) {
                    rows.add(cells.formatCellValue(row.getCell(0)) + " " + cells.formatCellValue(row.getCell(2)) + " "
                        + cells.formatCellValue(row.getCell(3)) + " " + cells.formatCellValue(row.getCell(6)));
                }
            }
        }
        // The pump's service kit at each visit, the oil package with the first delivery.
        assertEquals(List.of("72000051 01-2027 1 505.00", "72000051 12-2027 1 505.00", "74000006 01-2027 1 150.00"), rows);
    }

    @Test
    void exportConsumableDeliveriesToCalendar() throws Exception {
        // AbstractSystemPane.doExportCalendar: calculate, plan the deliveries, write the calendar.
        milking.calculateQuotation();
        milking.calculateDeliveryPlan();
        Calendar calendar = CalendarHelper.getInstance().exportConsumablesToCalendar(milking, false, false);

        // Deliveries from the contract start every 3 months (the sample country's default interval),
        // and the contract end closing the last one.
        assertEquals(List.of(LocalDate.of(2027, 1, 1), LocalDate.of(2027, 4, 1), LocalDate.of(2027, 7, 1),
            LocalDate.of(2027, 10, 1), Workbench.END), eventDays(writeAndRead(calendar, "consumables.ics")));
    }

    @Test
    void exportServiceVisitsToCalendar() throws Exception {
        // AbstractMaintenancePane.exportToCalendar without attachments.
        milking.calculateQuotation();
        Calendar calendar = CalendarHelper.getInstance().exportToCalendar(milking, false, false, null);

        List<VEvent> events = writeAndRead(calendar, "visits.ics");
        // Both visits must appear, in order. The second one's summary must name 4000, and that
        // summary is also the failure message.
        assertEquals(List.of(Workbench.FIRST_SERVICE, Workbench.SECOND_SERVICE), eventDays(events));
        assertTrue(events.get(1).getSummary().getValue().contains("4000"), events.get(1).getSummary().getValue());
    }

    @Test
    void serviceVisitRemindersComeBeforeTheVisits() throws Exception {
        // AbstractMaintenancePane.exportToCalendar: one time zone for the calendar, each visit's
        // reminder ahead of the visit.
        milking.calculateQuotation();
        Calendar calendar = CalendarHelper.getInstance().exportToCalendar(milking, false, false, null);

        // Counted on the calendar as built, before the round trip.
        assertEquals(1, calendar.getComponents(VTimeZone.VTIMEZONE).size());
        List<VEvent> events = writeAndRead(calendar, "reminders.ics");
        assertEquals(2, events.size());
        for (VEvent event : events) {
            // getFirst throws if a visit has no alarm, which also fails the test.
            VAlarm reminder = event.getAlarms().getFirst();
            String trigger = reminder.getTrigger().orElseThrow().getValue();
            // The trigger is a duration relative to the event start; a leading minus means the
            // alarm fires before it.
            assertTrue(trigger.startsWith("-"), trigger);
        }
    }

    /** Written as the export writes it (CalendarOutputter, which validates), read back as a calendar program reads it. */
    private List<VEvent> writeAndRead(Calendar calendar, String name) throws Exception {
        Path file = dir.resolve(name);
        // The stream is closed before reading, so the whole calendar is on disk.
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            new CalendarOutputter().output(calendar, out);
        }
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            // Only VEVENT components come back; the time zone and anything else the file holds are
            // dropped.
            return new CalendarBuilder().build(in).getComponents(VEvent.VEVENT);
        }
    }

    private static List<LocalDate> eventDays(List<VEvent> events) {
        return events.stream().map(event -> {
            // Instant.from needs a start with a zone or offset, so a date-only start would throw
            // here. The instant is then read as a date in the system's default zone.
            Temporal start = event.getDateTimeStart().getDate();
            return LocalDate.ofInstant(java.time.Instant.from(start), ZoneId.systemDefault());
        }).toList();
    }
}
