/*
 * Builds iCalendar calendars with ical4j from a quotation: one kind holds service visits and the
 * other holds consumable deliveries. The exportToCalendar overloads choose the visit list and pass
 * it to createVisitsCalendar. exportConsumablesToCalendar calls createDeliveryCalendar only when a
 * delivery plan exists. Both builders gather display strings through the prepare helpers, look up
 * the default JVM time zone and write the calendar header; they then add one VEvent per visit or
 * delivery date, each with a 45-day reminder and optional PDF or shopping-list attachments
 * rendered from Jasper reports. The only instance state is the system resource bundle, read once
 * when the singleton is built.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.CoolingConsumablesReport;
import com.bralador.asq.client.report.CoolingServiceVisitReport;
import com.bralador.asq.client.report.FeedingServiceVisitReport;
import com.bralador.asq.client.report.MilkingConsumablesReport;
import com.bralador.asq.client.report.MilkingServiceVisitReport;
import com.bralador.asq.client.report.QuotationReport;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.report.ReportBuilder;
import com.bralador.asq.client.report.VmsConsumablesReport;
import com.bralador.asq.client.report.VmsServiceVisitReport;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.transfer.ConsumablesIntervalReportExporter;
import com.bralador.asq.client.transfer.ExportTypeEnum;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.parameter.Encoding;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.parameter.XParameter;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attach;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.immutable.ImmutableVersion;
import net.fortuna.ical4j.model.property.XProperty;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps to export planned activities to iCal format
 */
public class CalendarHelper {
    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CalendarHelper.class);

    /**
     * Eagerly created singleton, so the constructor, and with it the resource bundle lookup, runs
     * when the class is initialised.
     */
    private static final CalendarHelper INSTANCE = new CalendarHelper();

    /**
     * Written as the PRODID property of every calendar header built by prepareCalendarHeader.
     */
    private static final String CALENDAR_PROD_ID = "-//ExampleVendor//ASQ 4.13//EN";
    /**
     * Placeholder texts used by the prepare helpers when the quotation lacks a customer, system
     * instance name, style, type or model.
     */
    private static final String UNKNOWN_CUSTOMER = "Unknown Customer";
    private static final String UNKNOWN_SYSTEM = "Unknown System";
    private static final String UNKNOWN_SYSTEM_STYLE = "Unknown System Style";
    private static final String UNKNOWN_SYSTEM_TYPE = "Unknown System Type";
    private static final String UNKNOWN_SYSTEM_MODEL = "Unknown System Model";
    /**
     * Hours on a 24-hour clock passed to LocalDate.atTime, so every visit and delivery event runs
     * from 10:00 to 11:00 wall-clock time on its day, in the calendar's time zone.
     */
    private static final int EVENT_START_TIME = 10;
    private static final int EVENT_END_TIME = 11;
    /**
     * Contract end is stamped at 23:59:59 on its day; the same constant supplies both the minute
     * and the second.
     */
    private static final int CONTRACT_END_HOUR = 23;
    private static final int CONTRACT_END_MIN_SEC = 59;
    /**
     * Non-standard header properties: the calendar display name, and an id derived from the
     * quotation id and calendar name, written in braces.
     */
    private static final String OUTLOOK_NAME_PROPERTY = "X-WR-CALNAME";
    private static final String OUTLOOK_ID_PROPERTY = "X-WR-RELCALID";
    /**
     * Non-standard header properties carrying the contract start and end as LocalDateTime text.
     */
    private static final String CONTRACT_START_PROPERTY = "X-CALSTART";
    private static final String CONTRACT_END_PROPERTY = "X-CALEND";
    /**
     * Parameter name put on each Attach so that the attachment carries a file name.
     */
    private static final String FILENAME_PROPERTY = "X-FILENAME";
    /**
     * Used both as the attachment file name and as the name handed to the visit report's TXT
     * exporter.
     */
    private static final String SHOPPING_LIST_FILENAME = "Shopping.txt";
    /**
     * Year, month and day with no separators; used only in file names of VMS visit PDFs written to
     * disk.
     */
    private static final DateTimeFormatter VISIT_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * The reminder triggers this many days before each event start.
     */
    private static final int REMINDER_DAYS = 45;
    /**
     * Joins the parts of event names, descriptions, the calendar name and contact phone numbers.
     */
    private static final String CONTENT_SEPARATOR = ", ";

    /**
     * Supplies the localized calendar-name postfixes, the one-time delivery label and the PDF
     * attachment names.
     */
    private final ResourceBundle resourceBundle;



    /**
     * Controls the content of the visits calendar. MAINTENANANCE_PLAN prefixes each service name
     * with its frequency. ADVISORY_TECHNICAL_SERVICE_CALENDAR adds the quotation name to the
     * summary and description, and appends the customer name and phone numbers to the description.
     */
    public enum CalendarVariant {
        MAINTENANANCE_PLAN, ADVISORY_TECHNICAL_SERVICE_CALENDAR
    }

    /**
     * Instantiates a new calendar helper.
     */
    private CalendarHelper() {
        super();
        // Read once here; every later export of this singleton reuses the same bundle.
        resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    /**
     * Gets the single instance of CalendarHelper.
     *
     * @return single instance of CalendarHelper
     */
    public static CalendarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Export all maintenance visits.
     *
     * @param quotation the quotation
     * @param attachPdf attach service plan PDF to activity item
     * @param attachTxt attach shopping list to activity item
     * @param pdfDirectory the pdf directory
     * @return the calendar
     */
    public Calendar exportToCalendar(QuotationModel quotation, boolean attachPdf, boolean attachTxt, File pdfDirectory) {
        // A voluntary milking quotation keeps its visits per VMS instance, so they are collected
        // from every instance instead of from the quotation.
        List<VisitModel> visits;

        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;
            if (milking.isVoluntary()) {
                // Stays null when the quotation has no VMS instances, so the delegate returns a
                // null calendar. The list is created on the first loop pass even if that instance
                // is null.
                visits = null;

                for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                    if (visits == null)
                        visits = new ArrayList<>();

                    // Null instances are skipped; each remaining instance adds its whole visit
                    // list, in instance order.
                    if (vmsInstance != null)
                        visits.addAll(vmsInstance.getVisits());
                }
            } else {
                visits = milking.getVisits();
            }
        } else {
            visits = quotation.getVisits();
        }

        // This entry point always produces the maintenance-plan variant.
        return exportToCalendar(quotation, attachPdf, attachTxt, pdfDirectory, visits,
                CalendarVariant.MAINTENANANCE_PLAN);
    }

    /**
     * Export visits associated with calendar variant.
     *
     * @param quotation the quotation
     * @param attachPdf attach service plan PDF to activity item
     * @param attachTxt attach shopping list to activity item
     * @param pdfDirectory the pdf directory
     * @param visits calendar visit services to export
     * @param calendarType the calendar variant
     * @return the calendar
     */
    public Calendar exportToCalendar(QuotationModel quotation, boolean attachPdf, boolean attachTxt,
            File pdfDirectory, List<VisitModel> visits, CalendarVariant calendarType) {
        Calendar calendar = null;

        // A null or empty visit list gives a null calendar rather than an empty one, so callers
        // must check the result.
        if (visits != null && !visits.isEmpty()) {
            calendar = createVisitsCalendar(quotation, visits, attachPdf, attachTxt, pdfDirectory, calendarType);
        }

        return calendar;
    }

    /**
     * Export consumables delivery schedule.
     *
     * @param quotation the quotation
     * @param attachPdf attach consumables delivery plan PDF to activity item
     * @param attachTxt attach shopping list to activity item
     * @return the calendar
     */
    public Calendar exportConsumablesToCalendar(QuotationModel quotation, boolean attachPdf, boolean attachTxt) {
        Calendar calendar = null;
        // The quotation must be non-null; without a delivery plan the result is null.
        ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
        if (deliveryPlan != null) {
            calendar = createDeliveryCalendar(quotation, attachPdf, attachTxt);
        }
        return calendar;
    }

    /**
     * Creates the visits calendar.
     *
     * @param quotation the quotation
     * @param visits the maintenance visits
     * @param attachPdf the attach pdf
     * @param attachTxt the attach txt
     * @param pdfDirectory the pdf directory
     * @param calendarType the calendar variant
     * @return the calendar
     */
    private Calendar createVisitsCalendar(QuotationModel quotation, List<VisitModel> visits, boolean attachPdf,
            boolean attachTxt, File pdfDirectory, CalendarVariant calendarType) {
        // Values that depend only on the quotation are computed once before the loop and shared by
        // every event. A single VAlarm instance is wrapped into each event's alarm list.
        LOGGER.debug("Export maintenance visits to calendar: {}, {}, {}", attachPdf, attachTxt, pdfDirectory);

        String quotationName = quotation.getName();

        // customer name
        String customerName = prepareCustomerName(quotation);

        // address information
        String addressStr = prepareAddress(quotation);

        // contact information
        String contactInformation = prepareContactInformation(quotation);

        // system name
        String systemName = prepareSystemName(quotation);

        // style name
        String styleName = prepareStyleName(quotation);

        // type name
        String typeName = prepareTypeName(quotation);

        // model name
        String modelName = prepareModelName(quotation);

        // reminder
        VAlarm reminder = prepareReminder();

        // timezone
        TimeZone timezone = prepareTimezone();
        // The VTimeZone is added to the calendar once, and its TZID property is also placed on
        // each event.
        VTimeZone tz = timezone.getVTimeZone();

        // calendar name
        String calendarNamePostfix;
        // A null variant gives an empty name postfix. Because the later checks compare with ==, it
        // also yields events with neither a frequency prefix nor the advisory extras.
        if (null == calendarType) {
            calendarNamePostfix = "";
        } else {
            calendarNamePostfix = switch (calendarType) {
                case MAINTENANANCE_PLAN -> resourceBundle
                        .getString("exportCalendar.calendar.name.maintenanancePlan");
                case ADVISORY_TECHNICAL_SERVICE_CALENDAR -> resourceBundle
                        .getString("exportCalendar.calendar.name.technicalServices");
                // Any other constant also gets an empty postfix.
                default -> "";
            };
        }

        // prepare calendar
        Calendar calendar = prepareCalendarHeader(quotation, calendarNamePostfix, customerName,
            systemName, timezone);
        // The time zone component goes in before any event, so it precedes the events in the
        // output.
        calendar.add(tz);

        // create events
        AsqLocale locale = AsqLocale.getUserAsqLocale();

        // create event items for all maintenance visits
        for (VisitModel visit : visits) {
            // set start time
            LocalDateTime start = visit.getVisitDate().atTime(EVENT_START_TIME, 0);

            // set end time
            LocalDateTime end = visit.getVisitDate().atTime(EVENT_END_TIME, 0);

            // service name
            StringBuilder serviceName = new StringBuilder();

            // The prefix ends in a space. With frequency 3, a unit named "Months" and the visit
            // type "Service", the result is "3 Months Service". For feeding or voluntary milking
            // quotations the prefix is empty.
            if (calendarType == CalendarVariant.MAINTENANANCE_PLAN) {
                // write visit name and frequency unit
                serviceName.append(getFrequencyUnitName(quotation, visit));
            }

            serviceName.append(visit.getVisitType().getName(locale));

            // event name
            StringBuilder eventName = new StringBuilder();

            // Summary example: customer "Farm A" in a maintenance plan gives "Farm A, 3 Months
            // Service"; in the advisory variant with quotation "Q1" it gives "Farm A, Q1,
            // Service".
            eventName.append(customerName)
                    .append(CONTENT_SEPARATOR);

            if (calendarType == CalendarVariant.ADVISORY_TECHNICAL_SERVICE_CALENDAR) {
                eventName.append(quotationName).append(CONTENT_SEPARATOR);
            }

            eventName.append(serviceName);

            // event description
            StringBuilder eventDescription = new StringBuilder();

            // Description order: service, then the quotation name in the advisory variant, then
            // system, style, type and model. The advisory variant then appends the customer and
            // the contact numbers.
            eventDescription
                    .append(serviceName).append(CONTENT_SEPARATOR);

            if (calendarType == CalendarVariant.ADVISORY_TECHNICAL_SERVICE_CALENDAR) {
                 eventDescription.append(quotationName).append(CONTENT_SEPARATOR);
            }

             eventDescription.append(systemName)
                    .append(CONTENT_SEPARATOR).append(styleName)
                    .append(CONTENT_SEPARATOR).append(typeName)
                    .append(CONTENT_SEPARATOR).append(modelName);

            if (calendarType == CalendarVariant.ADVISORY_TECHNICAL_SERVICE_CALENDAR) {
                eventDescription.append(CONTENT_SEPARATOR).append(customerName).append(CONTENT_SEPARATOR)
                        .append(contactInformation);
            }

            // visit Uid
            String visitIdStr = "";
            // Without a visit id the UID depends only on the summary, so two id-less visits with
            // the same summary get the same UID.
            if (visit.getVisitId() != null) {
                visitIdStr = visit.getVisitId().toString();
            }

            // event properties
            List<Property> props = new ArrayList<>();
            // The properties follow this order in each event: summary, TZID, location,
            // description, start, end, UID, then any attachments.
            props.add(new Summary(eventName.toString()));
            props.add(tz.getTimeZoneId());
            props.add(new Location(addressStr));
            props.add(new Description(eventDescription.toString()));
            // The wall-clock time is resolved in the ical4j time zone's ZoneId, so the
            // daylight-saving offset that applies on that date is used.
            props.add(new DtStart(start.atZone(timezone.toZoneId()).toInstant()));
            props.add(new DtEnd(end.atZone(timezone.toZoneId()).toInstant()));

            try {
                // A name-based UUID built from the visit id plus the summary, so exporting an
                // unchanged visit again produces the same UID. UTF-8 is always supported by Java;
                // if the exception did occur, the event would simply have no UID.
                props.add(new Uid(UUID
                        .nameUUIDFromBytes((visitIdStr + eventName.toString()).getBytes("UTF-8"))
                        .toString()));
            } catch (UnsupportedEncodingException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }

            if (attachPdf || attachTxt) {
                // One report object serves both attachments of this visit. For a quotation type
                // that getReport does not handle, it is null and no PDF is produced.
                Report visitReport = getReport(quotation, visit);

                if (attachPdf) {
                    // Passing true rebuilds the report here; the TXT branch below builds it again.
                    ByteArrayOutputStream reportPdf = getReportPdfStream(visitReport, true);

                    if (reportPdf != null) {
                        // For a voluntary quotation with a target directory, the PDF is written to
                        // disk instead of attached, so the event carries no PDF. This needs the
                        // visit's VMS instance. An instance "VMS 1" and service "Service" give
                        // "VMS 1_Service_" followed by the date digits and ".pdf". An existing
                        // file is replaced, and an I/O failure is only logged.
                        if (quotation.isVoluntary() && pdfDirectory != null) {
                            try (InputStream inputStream = new ByteArrayInputStream(reportPdf.toByteArray());) {

                                String filename = visit.getVmsInstance().getName(locale) + "_" + serviceName + "_"
                                        + visit.getVisitDate().format(VISIT_DATE_FORMAT) + ".pdf";

                                Files.copy(inputStream, pdfDirectory.toPath().resolve(filename),
                                        StandardCopyOption.REPLACE_EXISTING);
                            } catch (IOException exc) {
                                LOGGER.error(exc.getMessage(), exc);
                            }
                        } else {
                            // attach PDF
                            final ParameterList attachPdfParams = new ParameterList(
                                    List.of(Value.BINARY, Encoding.BASE64,
                                            new XParameter(FILENAME_PROPERTY,
                                                    resourceBundle.getString("ServiceVisitDialog.title.serviceVisit")
                                                            + ExportTypeEnum.PDF.getExtension())));
                            props.add(new Attach(attachPdfParams, reportPdf.toByteArray()));
                        }
                    }
                }

                if (attachTxt) {

                    // Rebuilds the report and exports it through a TXT exporter named
                    // Shopping.txt.
                    ByteArrayOutputStream shoppingList = getConsumableShoppingListTxtStream(visitReport,
                            visitReport.getTxtExporter(SHOPPING_LIST_FILENAME), true);

                    // A null stream, for example after a build or export failure that was logged,
                    // leaves the event without a shopping list but still adds the event.
                    if (shoppingList != null) {
                        // attach shopping list
                        final ParameterList attachTxtParams = new ParameterList(
                                List.of(Value.BINARY, Encoding.BASE64, new XParameter(FILENAME_PROPERTY,
                                        SHOPPING_LIST_FILENAME)));
                        props.add(new Attach(attachTxtParams, shoppingList.toByteArray()));
                    }

                }
            }

            // Every event gets the same reminder object created before the loop.
            ComponentList<VAlarm> alarms = new ComponentList<VAlarm>(Collections.singletonList(reminder));
            VEvent meeting = new VEvent(new PropertyList(props), alarms); // add all properties

            // build calendar
            calendar.add(meeting);

        }

        return calendar;
    }

    /**
     * Returns frequency unit name.
     *
     * @param quotation the quotation
     * @param visit the maintenance visit
     * @return name of frequency unit
     */
    private String getFrequencyUnitName(QuotationModel quotation, VisitModel visit) {
        // Returns "" for quotations that are neither milking nor cooling, and for voluntary
        // milking. Otherwise it returns "<frequency> <unit name> " with a trailing space, so the
        // visit type name can follow directly. If the frequency unit lookup throws
        // ServiceException, nothing is appended and the result is "".
        StringBuilder frequencyUnitName = new StringBuilder();

        if (!(quotation instanceof MilkingQuotation || quotation instanceof CoolingQuotation)) {
            return "";
        } else if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;
            if (milking.isVoluntary()) {
                return "";
            }
        }

        FrequencyUnitService frequencyUnitService;
        try {
            // The service bean is looked up from the application context on every call.
            frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);

            FrequencyUnit frequencyUnit = frequencyUnitService
                    .getFrequencyUnit(visit.getVisitType().getVisitFrequencyUnitId());

            frequencyUnitName
                    .append(visit.getVisitType().getVisitFrequency().toString())
                    .append(' ')
                    .append(frequencyUnit.getName(AsqLocale.getUserAsqLocale()))
                    .append(' ');

        } catch (ServiceException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }

        return frequencyUnitName.toString();
    }

    /**
     * Returns frequency unit name.
     *
     * @param articleModel the additional article model
     * @return frequency unit name
     */
    public String getFrequencyUnitName(AdditionalArticleModel articleModel) {
        // Example: a delivery interval of 2 with a unit named "Weeks" gives "2 Weeks", with no
        // trailing space. If the lookup fails, the error is logged and the result is "".
        StringBuilder frequencyUnitName = new StringBuilder();

        Long frequencyUnitId = articleModel.getFrequencyUnitId();

        // no frequency unit means a one-time delivery
        if (frequencyUnitId == null) {
            // Localized label for a one-time delivery.
            frequencyUnitName.append(resourceBundle.getString("deliveryInterval.value.oneTime"));
        } else {
            try {
                FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);

                FrequencyUnit frequencyUnit = frequencyUnitService.getFrequencyUnit(articleModel.getFrequencyUnitId());

                frequencyUnitName
                        .append(articleModel.getDeliveryInterval())
                        .append(' ')
                        .append(frequencyUnit.getName(AsqLocale.getUserAsqLocale()));
            } catch (ServiceException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        return frequencyUnitName.toString();
    }

    /**
     * Returns frequency unit name.
     *
     * @param visitType the visit types
     * @return frequency unit name
     */
    public String getFrequencyUnitName(VisitType visitType) {
        // Same format as the article overload, "<frequency> <unit name>" with no trailing space. A
        // ServiceException from the lookup leaves the result empty.
        StringBuilder frequencyUnitName = new StringBuilder();

        try {
            FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);

            FrequencyUnit frequencyUnit = frequencyUnitService.getFrequencyUnit(visitType.getVisitFrequencyUnitId());

            frequencyUnitName
                    .append(visitType.getVisitFrequency().toString())
                    .append(' ')
                    .append(frequencyUnit.getName(AsqLocale.getUserAsqLocale()));

        } catch (ServiceException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }

        return frequencyUnitName.toString();
    }

    /**
     * Gets the report.
     *
     * @param quotation the quotation
     * @param visit the visit
     * @return the report
     */
    private Report getReport(QuotationModel quotation, VisitModel visit) {
        // The report class depends on the quotation type. VMS and conventional milking reports
        // have their tasks sorted after the visit is set, while feeding and cooling reports do
        // not. Any other type gives null.
        Report report = null;

        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;

            if (milking.isVoluntary()) {
                VmsServiceVisitReport vmsReport = new VmsServiceVisitReport();
                vmsReport.setVisit(visit);
                vmsReport.sortTasks();

                report = vmsReport;
            } else {
                MilkingServiceVisitReport milkingReport = new MilkingServiceVisitReport();
                milkingReport.setVisit(visit);
                milkingReport.sortTasks();

                report = milkingReport;
            }
        } else if (quotation instanceof FeedingQuotation) {
            FeedingServiceVisitReport feedingReport = new FeedingServiceVisitReport();
            feedingReport.setVisit(visit);
            report = feedingReport;
        } else if (quotation instanceof CoolingQuotation) {
            CoolingServiceVisitReport coolingReport = new CoolingServiceVisitReport();
            coolingReport.setVisit(visit);
            report = coolingReport;
        }

        return report;
    }

    /**
     * Gets the consumable delivery report.
     *
     * @param quotation the quotation
     * @return the consumable delivery report
     */
    private QuotationReport getConsumableDeliveryReport(QuotationModel quotation) {
        // There is no feeding branch, so feeding and other non-milking, non-cooling quotations get
        // a null report.
        QuotationReport report = null;

        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;

            if (milking.isVoluntary()) {
                VmsConsumablesReport vmsReport = new VmsConsumablesReport();
                vmsReport.setQuotation(quotation);
                report = vmsReport;
            } else {
                MilkingConsumablesReport milkingReport = new MilkingConsumablesReport();
                milkingReport.setQuotation(quotation);
                report = milkingReport;
            }
        } else if (quotation instanceof CoolingQuotation) {
            CoolingConsumablesReport coolingReport = new CoolingConsumablesReport();
            coolingReport.setQuotation(quotation);
            report = coolingReport;
        }

        return report;
    }

    /**
     * Gets the report PDF stream.
     *
     * @param report the report
     * @param rebuildRequired the rebuild required
     * @return the report PDF stream
     */
    private ByteArrayOutputStream getReportPdfStream(Report report, boolean rebuildRequired) {
        // A null report gives null. The rebuild flag lets a caller skip building again when the
        // same report was already built. Build failures are logged, and the result stays null.
        ByteArrayOutputStream result = null;

        if (report != null) {
            try {
                // build the report
                if (rebuildRequired) {
                    ReportBuilder.getInstance().buildReport(report);
                }

                result = new ByteArrayOutputStream();
                // Renders the report's current JasperPrint, so without a rebuild it reflects the
                // last build.
                JasperExportManager.exportReportToPdfStream(report.getJasperPrint(), result);
            } catch (JRException | SQLException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        return result;
    }

    /**
     * Gets the consumable shopping list TXT stream.
     *
     * @param report the report
     * @param txtExporter the report TXT exporter
     * @param rebuildRequired the rebuild required
     * @return the consumable shopping list TXT stream
     */
    private ByteArrayOutputStream getConsumableShoppingListTxtStream(Report report, ReportTxtExporter txtExporter,
            boolean rebuildRequired) {
        // A null report gives null. Otherwise the exporter's own stream is returned, and build or
        // export failures are logged.
        ByteArrayOutputStream result = null;

        if (report != null) {
            try {
                // build the report
                if (rebuildRequired) {
                    ReportBuilder.getInstance().buildReport(report);
                }

                // The exporter must belong to this report; it renders the content of the most
                // recent build.
                result = txtExporter.exportAsStream();
            } catch (JRException | SQLException | IOException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        return result;
    }

    /**
     * Prepare calendar header.
     *
     * @param quotation the quotation
     * @param calendarNamePostfix the calendar name postfix
     * @param customerName the customer name
     * @param systemName the system name
     * @param timezone the timezone
     * @return the calendar
     */
    private Calendar prepareCalendarHeader(QuotationModel quotation, String calendarNamePostfix, String customerName,
            String systemName, TimeZone timezone) {
        // calendar name
        StringBuilder calendarName = new StringBuilder();
        // Example: customer "Farm A", system "Barn 2" and postfix "Plan" give "Farm A, Barn 2
        // Plan". An empty postfix leaves a trailing space.
        calendarName.append(customerName)
                .append(CONTENT_SEPARATOR)
                .append(systemName)
                .append(' ')
                .append(calendarNamePostfix);

        // calendar properties
        List<Property> props = new ArrayList<>();
        // Header properties in order: product id, version, Gregorian scale, PUBLISH method,
        // display name, then the derived id and any contract dates.
        props.add(new ProdId(CALENDAR_PROD_ID));
        // iCalendar version 2.0, written as "VERSION:2.0".
        props.add(ImmutableVersion.VERSION_2_0);
        props.add(new CalScale("GREGORIAN"));
        props.add(new Method("PUBLISH"));
        props.add(new XProperty(OUTLOOK_NAME_PROPERTY, calendarName.toString()));

        try {
            // The id comes from the quotation id plus the calendar name, so it stays stable across
            // exports of the same quotation and calendar variant. The quotation id must be
            // non-null.
            UUID uid = UUID.nameUUIDFromBytes((quotation.getId().toString() + calendarName)
                    .getBytes("UTF-8"));
            props.add(new XProperty(OUTLOOK_ID_PROPERTY, "{" + uid.toString() + "}"));
        } catch (UnsupportedEncodingException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }

        // add contract dates
        LocalDate contractStartLocalDate = quotation.getContractStartDate();
        LocalDate contractEndLocalDate = quotation.getContractEndDate();
        // For voluntary milking, the contract dates come from the VMS instances through Utils
        // instead of from the quotation.
        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;

            if (milking.isVoluntary()) {
                contractStartLocalDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
                contractEndLocalDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
            }
        }

        if (contractStartLocalDate != null) {
            // The date is turned into a Date, then read back as a LocalDateTime in the calendar's
            // zone. LocalDateTime.toString drops zero seconds, so midnight prints with only hours
            // and minutes after the T.
            java.util.Calendar contractStartDate = new GregorianCalendar();
            contractStartDate.setTimeZone(timezone);
            contractStartDate.setTime(TemporalUtils.asDate(contractStartLocalDate));
            LocalDateTime contractStart = LocalDateTime.ofInstant(contractStartDate.toInstant(),
                    contractStartDate
                            .getTimeZone()
                            .toZoneId());
            props.add(new XProperty(CONTRACT_START_PROPERTY, contractStart.toString()));
        }

        if (contractEndLocalDate != null) {
            java.util.Calendar contractEndDate = new GregorianCalendar();
            contractEndDate.setTimeZone(timezone);
            contractEndDate.setTime(TemporalUtils.asDate(contractEndLocalDate));
            // The end is moved to 23:59:59 in the calendar's zone, so its text always includes
            // seconds.
            contractEndDate.set(java.util.Calendar.HOUR_OF_DAY, CONTRACT_END_HOUR);
            contractEndDate.set(java.util.Calendar.MINUTE, CONTRACT_END_MIN_SEC);
            contractEndDate.set(java.util.Calendar.SECOND, CONTRACT_END_MIN_SEC);
            LocalDateTime contractEnd = LocalDateTime.ofInstant(contractEndDate.toInstant(),
                    contractEndDate
                            .getTimeZone()
                            .toZoneId());
            props.add(new XProperty(CONTRACT_END_PROPERTY, contractEnd.toString()));
        }

        // The component list starts empty; callers add the time zone and then the events.
        return new Calendar(new PropertyList(props), new ComponentList<>());
    }

    /**
     * Prepare timezone.
     *
     * @return the time zone
     */
    private TimeZone prepareTimezone() {
        // The zone is always the JVM default, looked up by its id in a newly created ical4j
        // registry on each call.
        java.util.TimeZone javaTimeZone = java.util.TimeZone.getDefault();
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        return registry.getTimeZone(javaTimeZone.getID());
    }

    /**
     * Prepare reminder.
     *
     * @return the reminder alarm
     */
    private VAlarm prepareReminder() {
        // The alarm trigger is a duration of REMINDER_DAYS, 45 days, before the event, and
        // the alarm has a DISPLAY action.
        VAlarm reminder = new VAlarm(Duration.ofDays(REMINDER_DAYS).negated());
        // DISPLAY action; no description is added to the alarm.
        reminder.add(new Action("DISPLAY"));
        return reminder;
    }

    /**
     * Prepare model name.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareModelName(QuotationModel quotation) {
        // Model, type and style names are localized with the user's locale and fall back to a
        // placeholder when missing.
        String modelName = UNKNOWN_SYSTEM_MODEL;
        if (quotation.getModel() != null) {
            modelName = quotation.getModel().getName(AsqLocale.getUserAsqLocale());
        }
        return modelName;
    }

    /**
     * Prepare type name.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareTypeName(QuotationModel quotation) {
        String typeName = UNKNOWN_SYSTEM_TYPE;
        // A null type gives the placeholder text.
        if (quotation.getType() != null) {
            typeName = quotation.getType().getName(AsqLocale.getUserAsqLocale());
        }
        return typeName;
    }

    /**
     * Prepare style name.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareStyleName(QuotationModel quotation) {
        String styleName = UNKNOWN_SYSTEM_STYLE;
        // A null style gives the placeholder text.
        if (quotation.getStyle() != null) {
            styleName = quotation.getStyle().getName(AsqLocale.getUserAsqLocale());
        }
        return styleName;
    }

    /**
     * Prepare system name.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareSystemName(QuotationModel quotation) {
        String systemName = UNKNOWN_SYSTEM;
        // Only null is replaced, so an empty instance name stays empty.
        if (quotation.getSystemInstanceName() != null) {
            systemName = quotation.getSystemInstanceName();
        }
        return systemName;
    }

    /**
     * Prepare address.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareAddress(QuotationModel quotation) {
        String addressStr = "";
        // The parent site must be non-null. A site without an address gives an empty Location.
        if (quotation.getParentSite().getAddress() != null) {
            AddressService addressService = ApplicationContext.getBean(AddressService.class);
            addressStr = addressService.getFormattedAddress(quotation.getParentSite().getAddress());
        }
        return addressStr;
    }

    /**
     * Prepare contact information.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareContactInformation(QuotationModel quotation) {
        // Main and mobile phone are joined with a separator only when both are present. "111" and
        // "222" give "111, 222"; only a mobile gives "222". No customer or no phones gives "".
        StringBuilder sb = new StringBuilder();
        final Customer customer = quotation.getCustomer();

        if (customer != null) {
            if (!StringUtils.isEmpty(customer.getCustomerMainPhone())) {
                sb.append(customer.getCustomerMainPhone());
            }

            if (!StringUtils.isEmpty(customer.getCustomerMobilePhone())) {
                if (!sb.isEmpty()) {
                    sb.append(CONTENT_SEPARATOR);
                }
                sb.append(customer.getCustomerMobilePhone());
            }
        }

        return sb.toString();
    }

    /**
     * Prepare customer name.
     *
     * @param quotation the quotation
     * @return the string
     */
    private String prepareCustomerName(QuotationModel quotation) {
        Customer customer = quotation.getCustomer();

        // The placeholder is used only when the quotation has no customer.
        String customerName = UNKNOWN_CUSTOMER;
        if (customer != null) {
            customerName = customer.getCustomerName();
        }
        return customerName;
    }

    /**
     * Creates the delivery calendar.
     *
     * @param quotation the quotation
     * @param attachPdf the attach pdf
     * @param attachTxt the attach txt
     * @return the calendar
     */
    private Calendar createDeliveryCalendar(QuotationModel quotation, boolean attachPdf, boolean attachTxt) {
        // The flow mirrors the visits calendar, but the dates come from the delivery plan plus the
        // contract end. One consumables report and one interval exporter are shared by all dates.
        LOGGER.debug("Export deliver schedule to calendar: {}, {}", attachPdf, attachTxt);

        // customer name
        String customerName = prepareCustomerName(quotation);

        // address information
        String addressStr = prepareAddress(quotation);

        // system name
        String systemName = prepareSystemName(quotation);

        // style name
        String styleName = prepareStyleName(quotation);

        // type name
        String typeName = prepareTypeName(quotation);

        // model name
        String modelName = prepareModelName(quotation);

        // reminder
        VAlarm reminder = prepareReminder();

        // timezone
        TimeZone timezone = prepareTimezone();
        // Added once to the calendar; its TZID also goes into each event.
        VTimeZone tz = timezone.getVTimeZone();

        // calendar name
        String calendarNamePostfix = resourceBundle
                .getString("exportCalendar.calendar.name.consumableDelivery");

        // prepare calendar
        Calendar calendar = prepareCalendarHeader(quotation, calendarNamePostfix, customerName,
            systemName, timezone);
        calendar.add(tz);

        // report rebuild required
        boolean reportRebuildRequired = true;

        // consumable report
        QuotationReport consumableReport = getConsumableDeliveryReport(quotation);

        // shopping list exporter
        ConsumablesIntervalReportExporter txtReportExporter =
                new ConsumablesIntervalReportExporter(typeName, consumableReport);

        // delivery plan
        ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();

        // Copied so that appending the contract end does not change the plan's own list.
        List<LocalDate> exportDates = new ArrayList<>(deliveryPlan.getExportDates());

        // expand delivery plan to include contract end date
        if (quotation.getContractEndDate() != null) {
            // Appended last without sorting or removing duplicates. If it matches a plan date,
            // that date is processed twice.
            exportDates.add(quotation.getContractEndDate());
        }

        // create event items for all deliveries
        for (int i = 0; i < exportDates.size(); i++) {
            // get current delivery
            LocalDate currentDeliveryDate = exportDates.get(i);

            // get next delivery date
            int nextIndex = i + 1 >= exportDates.size() ? i : i + 1;
            // Each date is paired with the next one, and the last with itself. Dates A, B, C give
            // the intervals A–B, B–C and C–C.
            LocalDate nextDeliveryDate = exportDates.get(nextIndex);

            // set start time
            LocalDateTime start = currentDeliveryDate.atTime(EVENT_START_TIME, 0);

            // set end time
            LocalDateTime end = currentDeliveryDate.atTime(EVENT_END_TIME, 0);

            // delivery name
            StringBuilder deliveryDescription = new StringBuilder();

            // Fixed English text followed by the month in yyyy-MM form, so two deliveries in one
            // month share the same summary.
            deliveryDescription.append("Consumable Delivery for ").append(YearMonth.from(currentDeliveryDate));

            // event name
            StringBuilder eventName = new StringBuilder();

            eventName.append(customerName)
                    .append(CONTENT_SEPARATOR)
                    .append(deliveryDescription);

            // event description
            String eventDescription = deliveryDescription + ", " + systemName
                    + ", " + styleName + ", " + typeName + ", " + modelName;

            // visit Uid
            String deliveryIdStr = currentDeliveryDate.toString();

            // The same conversion as for visits: the wall-clock hours are resolved in this zone on
            // each date.
            ZoneId zoneId = timezone.toZoneId();

            // event properties
            List<Property> props = new ArrayList<>();
            // In these events TZID comes first, before the summary.
            props.add(tz.getTimeZoneId());
            props.add(new Summary(eventName.toString()));
            props.add(new Location(addressStr));
            props.add(new Description(eventDescription));
            props.add(new DtStart(start.atZone(zoneId).toInstant()));
            props.add(new DtEnd(end.atZone(zoneId).toInstant()));

            try {
                // The UID comes from the ISO date text plus the summary, so same-month deliveries
                // differ only by date. A date listed twice gives identical UIDs.
                props.add(new Uid(UUID.nameUUIDFromBytes((deliveryIdStr + eventName.toString()).getBytes("UTF-8"))
                        .toString()));
            } catch (UnsupportedEncodingException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }

            if (attachPdf || attachTxt) {
                if (attachTxt) {
                    // Limits the shopping list to items between this delivery and the next one.
                    txtReportExporter.setInterval(currentDeliveryDate, nextDeliveryDate);

                    ByteArrayOutputStream shoppingList =
                            getConsumableShoppingListTxtStream(consumableReport, txtReportExporter, reportRebuildRequired);
                    // Only the first export in the loop builds the report; later TXT and PDF
                    // exports reuse it and change only the exporter interval.
                    reportRebuildRequired = false;
                    // With TXT enabled, a date whose shopping list is missing or empty gets no
                    // event at all, PDF included. With TXT disabled, every date gets an event.
                    if (shoppingList == null || shoppingList.size() == 0) {
                        LOGGER.debug("No delivery found on {}. Will skip this date.", currentDeliveryDate);
                        continue;
                    }

                    // attach shopping list
                    final ParameterList attachTxtParams = new ParameterList(
                            List.of(Value.BINARY, Encoding.BASE64, new XParameter(FILENAME_PROPERTY,
                                    SHOPPING_LIST_FILENAME)));
                    props.add(new Attach(attachTxtParams, shoppingList.toByteArray()));
                }

                if (attachPdf) {
                    ByteArrayOutputStream reportPdf =
                            getReportPdfStream(consumableReport, reportRebuildRequired);
                    reportRebuildRequired = false;

                    if (reportPdf != null) {
                        // attach PDF
                        final ParameterList attachPdfParams = new ParameterList(
                                List.of(Value.BINARY, Encoding.BASE64, new XParameter(FILENAME_PROPERTY,
                                        resourceBundle
                                                .getString("exportCalendar.calendar.name.consumableDelivery")
                                                + ExportTypeEnum.PDF.getExtension())));
                        // The file name is the localized consumable-delivery name plus the PDF
                        // extension, the same for every event.
                        props.add(new Attach(attachPdfParams, reportPdf.toByteArray()));
                    }
                }
            }

            // The same reminder instance is attached to every delivery event.
            ComponentList<VAlarm> alarms = new ComponentList<>(Collections.singletonList(reminder));
            VEvent meeting = new VEvent(new PropertyList(props), alarms); // add all properties

            // build calendar
            calendar.add(meeting);
        }

        // Contains the header, the time zone and one event per date that was not skipped.
        return calendar;
    }
}
