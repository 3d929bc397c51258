/*
 * Builds an XLSX workbook that summarises deliveries of consumables and parts, with one sheet for
 * each report option switched on in the report parameters. The constructor takes the parameters
 * and the two report lists from a delivery overview report, and the overridden workbook hook then
 * creates each selected sheet in a fixed order. Every sheet is written top to bottom by small row
 * writers that share the rowIndex cursor, which is reset to zero before each sheet. Report models
 * are filtered by customer, quotation and date range, then summed either into one total per
 * article or into one amount per article and month. The sums become row models, with prices looked
 * up in the quotation or the additional articles, and are grouped by type name and written as
 * captioned tables.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.report.DeliveryOverviewReport;
import com.bralador.asq.client.report.beans.DeliveryOverviewExcelModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.util.DeliveryOverviewHelper;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Price;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import static com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum.CONSUMABLES;
import static com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum.PARTS;
import static com.bralador.asq.client.util.DeliveryOverviewHelper.getMeasurementUnitName;
import static com.bralador.asq.utils.NumericUtils.getScaleBigDecimal;

/**
 * Each instance owns one workbook and its four cell styles. The styles are created in that same
 * workbook because POI fonts and styles belong to the workbook that made them.
 */
@Slf4j
public class DeliveryOverviewExcelExporter extends FileExporter {
    /**
     * Row at which every sheet starts writing; prepareWorkbookForExport resets the cursor to it
     * before each sheet builder.
     */
    public static final int DEFAULT_ROW_INDEX = 0;
    public static final String EMPTY_VALUE = "";
    /**
     * Serves both as the first column of merged header and caption rows and, in
     * initQuotationModel, as a list index.
     */
    public static final int INDEX_FIRST_COLUMN = 0;
    public static final int INDEX_FIRST_ELEMENT = 0;
    public static final boolean EMPTY_ADDITIONAL_PART = false;
    /**
     * Fill colour of header rows, built from an RGB byte triple.
     */
    private static final Color BACKGROUND_HEADER_COLOR = new XSSFColor(new byte[] { 0, -80, -16 });
    private static final Color TEXT_HEADER_COLOR = new XSSFColor(IndexedColors.BLACK, null);
    /**
     * Fill colour of caption rows; only the header and caption styles get a solid fill.
     */
    private static final Color BACKGROUND_SUB_HEADER_COLOR = new XSSFColor(IndexedColors.GREY_25_PERCENT, null);
    /**
     * Font colour shared by caption, title and value cells.
     */
    private static final Color VALUE_TEXT_COLOR = new XSSFColor(new byte[] { 15, 30, 127 });
    /**
     * A null month marks a total row: createDeliveryOverviewExcelModel leaves the delivery month
     * unset when it receives null.
     */
    private static final String EMPTY_DELIVERY_MONTH = null;
    /**
     * Formats both the month cell of schedule rows and the date range in titles; month 3 gives
     * "03-" followed by the four-digit year.
     */
    private static final DateTimeFormatter MONTH_YEAR_FORMATTER =  DateTimeFormatter.ofPattern("MM-yyyy");
    /**
     * Regex for a literal dot, the separator that BigDecimal.toString writes. It is replaced only
     * when decimalSeparatorRegex differs from DEFAULT_REGEX_VALUE.
     */
    private static final String DEFAULT_REGEX = "\\.";
    private static final String DEFAULT_REGEX_VALUE = ".";

    private final DeliveryOverviewReportParams params;
    private final List<DeliveryOverviewReportModel> consumableReports;
    private final List<DeliveryOverviewReportModel> partReports;
    private final AbstractQuotationModel quotationModel;
    private final List<AdditionalArticleModel> additionalArticles;
    /**
     * Field initialisers run in declaration order after super(file), so the workbook exists before
     * the four style fields below create their fonts and styles in it.
     */
    private final XSSFWorkbook workbook = new XSSFWorkbook();
    private final XSSFCellStyle headerStyle = getHeaderStyle(workbook);
    private final XSSFCellStyle captionStyle = getCaptionStyle(workbook);
    private final XSSFCellStyle valueStyle = getValueStyle(workbook);
    private final XSSFCellStyle titleValueStyle = getTitleValueStyle(workbook);
    /**
     * Used as the replacement text for each dot in printed prices and totals, not as a pattern.
     */
    private final String decimalSeparatorRegex;
    /**
     * Row cursor shared by all row writers: each one writes at rowIndex and then advances it by
     * one, so the row order on a sheet is exactly the call order. It stays null until
     * prepareWorkbookForExport sets it.
     */
    private Integer rowIndex;

    /**
     * The report lists must be assigned before initQuotationModel and initAdditionalArticles run,
     * because both read them; moving those calls up would make them read null lists.
     */
    public DeliveryOverviewExcelExporter(final File file, final DeliveryOverviewReport report, final String decimalSeparatorRegex) {
        super(file);
        this.params = report.getParams();
        this.consumableReports = report.getConsumableReportList();
        this.partReports = report.getPartReportList();
        this.quotationModel = initQuotationModel();
        this.additionalArticles = initAdditionalArticles();
        this.decimalSeparatorRegex = decimalSeparatorRegex;
    }

    @Override
    protected Workbook prepareExcelWorkbook() {
        log.debug("calling prepareExcelWorkbook()...");
        return prepareWorkbookForExport();
    }

    /**
     * Sheets are added in a fixed order, one for each enabled flag: all-customer totals,
     * per-customer totals, per-contract totals, then the two monthly schedules. rowIndex is reset
     * before each sheet because every sheet starts at its own row 0; without the reset, rows would
     * continue from the previous sheet's last index. With no flag set, the workbook comes back
     * with no sheets.
     */
    private Workbook prepareWorkbookForExport() {
        if (params.isTotalForAllCustomers()) {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetTotalForAllCustomers();
        }
        if (params.isContractTotals()) {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetTotalForEachCustomer();
        }
        if (params.isTotalForEachContract()) {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetTotalForEachContract();
        }
        if (params.isMonthlyScheduleCustomer()) {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetMonthlyForEachCustomer();
        }
        if (params.isMonthlyScheduleContract()) {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetMonthlyForEachContract();
        }
        return workbook;
    }

    /**
     * Takes the quotation of the first consumable report, or of the first part report when there
     * are no consumables, or null when both lists are empty. Every non-additional price in the
     * export is looked up in this one quotation, whichever customer or contract a row belongs to.
     */
    private AbstractQuotationModel initQuotationModel() {
        if (!consumableReports.isEmpty()) {
            return consumableReports.get(INDEX_FIRST_COLUMN).getQuotation();
        }
        if (!partReports.isEmpty()) {
            return partReports.get(INDEX_FIRST_COLUMN).getQuotation();
        }
        return null;
    }

    /**
     * Collects the additional articles of every quotation referenced by either report list,
     * consumables first, and drops duplicates by equals. getAdditionalPrice searches this list by
     * id.
     */
    private List<AdditionalArticleModel> initAdditionalArticles() {
        return Stream.of(consumableReports, partReports)
                .flatMap(Collection::stream)
                .map(DeliveryOverviewReportModel::getQuotation)
                .filter(quotation -> !quotation.getAdditionalArticles().isEmpty())
                .flatMap(el -> el.getAdditionalArticles().stream())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Builds one block for all customers: the customer header, one name row per customer, then a
     * single overview with no customer or quotation filter, so every report model inside the date
     * range is counted. The month column is hidden because total rows carry no month.
     */
    private void createSheetTotalForAllCustomers() {
        Sheet workbookSheet = workbook.createSheet(resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.name.totalAllCustomers"));
        getHeader(workbookSheet, getHeaderNameCustomerInfo());
        getSingleTitleValueRow(workbookSheet, getSingleTitleName());
        params.getCustomerList().forEach(customer -> getSingleValueRow(workbookSheet, customer.getCustomerName()));
        addDeliveryOverviewToSheet(workbookSheet, getTotalDeliveryTitle(), null, null, true);
        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
        workbookSheet.setColumnHidden(DeliveryOverviewExcelColumnEnum.DELIVERY_MONTH.getIndex(), true);
    }

    /**
     * Repeats the customer block for each customer, and each block is followed by totals filtered
     * to that customer only.
     */
    private void createSheetTotalForEachCustomer() {
        Sheet workbookSheet = workbook.createSheet(resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.name.totalEachCustomer"));
        for (Customer customer : params.getCustomerList()) {
            getHeader(workbookSheet, getHeaderNameCustomerInfo());
            getSingleTitleValueRow(workbookSheet, getSingleTitleName());
            getSingleValueRow(workbookSheet, customer.getCustomerName());
            addDeliveryOverviewToSheet(workbookSheet, getTotalDeliveryPerContractTitle(), customer, null, true);
        }
        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
        workbookSheet.setColumnHidden(DeliveryOverviewExcelColumnEnum.DELIVERY_MONTH.getIndex(), true);
    }

    /**
     * For each customer, writes one block per distinct quotation of that customer found in the
     * enabled report lists, each with totals filtered to both customer and quotation. A customer
     * with no such quotation gets only the no-delivery caption.
     */
    private void createSheetTotalForEachContract() {
        Sheet workbookSheet = workbook.createSheet(resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.name.totalEachContract"));
        for (Customer customer : params.getCustomerList()) {
            getHeader(workbookSheet, getHeaderNameCustomerInfo());
            getSingleTitleValueRow(workbookSheet, getSingleTitleName());
            getSingleValueRow(workbookSheet, customer.getCustomerName());
            List<QuotationModel> quotations = getQuotationModel(customer);
            if (!quotations.isEmpty()) {
                for (QuotationModel quotation : quotations) {
                    getHeader(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.systemInfo"));
                    getSingleTitleValueRow(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.column.quotationName"));
                    getSingleValueRow(workbookSheet, quotation.getName());
                    addDeliveryOverviewToSheet(workbookSheet, getTotalDeliveryPerCustomerTitle(), customer, quotation, true);
                }
            } else {
                getCaption(workbookSheet, getNoProductDeliveryTitle());
            }
        }
        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
        workbookSheet.setColumnHidden(DeliveryOverviewExcelColumnEnum.DELIVERY_MONTH.getIndex(), true);
    }

    /**
     * Works like the per-customer totals sheet but writes monthly rows, so the month column stays
     * visible and the article cells are merged across the months of an article.
     */
    private void createSheetMonthlyForEachCustomer() {
        Sheet workbookSheet = workbook.createSheet(resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.name.monthlySchedule.eachCustomer"));
        for (Customer customer : params.getCustomerList()) {
            getHeader(workbookSheet, getHeaderNameCustomerInfo());
            getSingleTitleValueRow(workbookSheet, getSingleTitleName());
            getSingleValueRow(workbookSheet, customer.getCustomerName());
            addDeliveryOverviewToSheet(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.deliverySchedulePerCustomer"), customer, null, false);
        }
        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
    }

    /**
     * Monthly counterpart of the per-contract totals sheet, filtered by both customer and
     * quotation.
     */
    private void createSheetMonthlyForEachContract() {
        Sheet workbookSheet = workbook.createSheet(resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.name.monthlySchedule.eachContract"));
        for (Customer customer : params.getCustomerList()) {
            getHeader(workbookSheet, getHeaderNameCustomerInfo());
            getSingleTitleValueRow(workbookSheet, getSingleTitleName());
            getSingleValueRow(workbookSheet, customer.getCustomerName());
            List<QuotationModel> quotations = getQuotationModel(customer);
            if (!quotations.isEmpty()) {
                for (QuotationModel quotation : quotations) {
                    getHeader(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.systemInfo"));
                    getSingleTitleValueRow(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.column.quotationName"));
                    getSingleValueRow(workbookSheet, quotation.getName());
                    addDeliveryOverviewToSheet(workbookSheet, resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.deliverySchedulePerContract"), customer, quotation, false);
                }
            } else {
                getCaption(workbookSheet, getNoProductDeliveryTitle());
            }
        }
        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
    }

    /**
     * A null customer or quotation turns that filter off. Groups are written in ascending order of
     * their key, the localized type name, so sections follow the string order of those names
     * rather than the order of the report lists. When nothing passes the filters, only the
     * no-delivery caption is written and the title header is skipped.
     */
    private void addDeliveryOverviewToSheet(final Sheet sheet, final String title, final Customer customer, final QuotationModel quotation, final boolean isTotalDelivery) {
        Map<String, List<DeliveryOverviewExcelModel>> deliveryOverviews = createTotalOrMonthlyDeliveryOverviews(customer, quotation, isTotalDelivery);
        if (!deliveryOverviews.isEmpty()) {
            getHeader(sheet, title);
            deliveryOverviews.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(deliveryOverview -> addDeliveryOverviewToRow(sheet, deliveryOverview, isTotalDelivery));
        } else {
            getCaption(sheet, getNoProductDeliveryTitle());
        }
    }

    /**
     * Writes one group as a caption holding the type name, a column title row and one row per
     * model. firstRowIndex is taken after the title row, so it points at the first value row, and
     * after the loop rowIndex is one past the last value row. On monthly sheets this range goes to
     * the helper for the article number and article name columns.
     */
    private void addDeliveryOverviewToRow(final Sheet workbookSheet, final Map.Entry<String, List<DeliveryOverviewExcelModel>> deliveryOverview, final boolean isTotalDelivery) {
        getCaption(workbookSheet, deliveryOverview.getKey());
        getTitleValueRow(workbookSheet);
        Integer firstRowIndex = rowIndex;
        deliveryOverview.getValue().forEach(deliveryOverviewModel -> getValueRow(workbookSheet, deliveryOverviewModel));
        if (!isTotalDelivery) {
            DeliveryOverviewHelper.mergingColumn(firstRowIndex, rowIndex, workbookSheet, DeliveryOverviewExcelColumnEnum.ARTICLE_NUMBER.getIndex());
            DeliveryOverviewHelper.mergingColumn(firstRowIndex, rowIndex, workbookSheet, DeliveryOverviewExcelColumnEnum.ARTICLE_NAME.getIndex());
        }
    }

    /**
     * Sums delivery amounts per report model for each enabled item type into a map created by the
     * helper, then turns each entry into one row model. Consumable rows are added before part
     * rows.
     */
    private void createTotalDeliveryOverviews(List<DeliveryOverviewExcelModel> deliveryOverviews, boolean isDeliveryConsumableEnable, boolean isDeliveryPartEnable, Customer customer, QuotationModel quotation) {
        if (isDeliveryConsumableEnable) {
            Map<DeliveryOverviewReportModel, Integer> consumables = DeliveryOverviewHelper.createNewConsumableTreeMap();
            consumableReports.forEach(model -> fillingTotalDeliveryOverviews(consumables, model, customer, quotation));
            consumables.entrySet().forEach(entry -> createDeliveryOverviews(deliveryOverviews, entry, CONSUMABLES));
        }
        if (isDeliveryPartEnable) {
            Map<DeliveryOverviewReportModel, Integer> parts = DeliveryOverviewHelper.createNewPartTreeMap();
            partReports.forEach(model -> fillingTotalDeliveryOverviews(parts, model, customer, quotation));
            parts.entrySet().forEach(entry -> createDeliveryOverviews(deliveryOverviews, entry, PARTS));
        }
    }

    /**
     * Follows the same path as the totals, but keeps one amount per month for each report model
     * instead of a single sum.
     */
    private void createMonthlyDeliveryOverviews(List<DeliveryOverviewExcelModel> deliveryOverviews, boolean isDeliveryConsumableEnable, boolean isDeliveryPartEnable, Customer customer, QuotationModel quotation) {
        if (isDeliveryConsumableEnable) {
            Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> consumables = DeliveryOverviewHelper.createNewConsumableTreeMap();
            consumableReports.forEach(model -> fillingMonthlyDeliveryOverviews(consumables, model, customer, quotation, CONSUMABLES));
            consumables.entrySet().forEach(entry -> createMonthlyDeliveryOverviews(deliveryOverviews, entry, CONSUMABLES));
        }
        if (isDeliveryPartEnable) {
            Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> parts = DeliveryOverviewHelper.createNewPartTreeMap();
            partReports.forEach(model -> fillingMonthlyDeliveryOverviews(parts, model, customer, quotation, PARTS));
            parts.entrySet().forEach(entry -> createMonthlyDeliveryOverviews(deliveryOverviews, entry, PARTS));
        }
    }

    /**
     * Builds row models for the selected item types and groups them by the type name stored in
     * each model's consumableType field. groupingBy keeps the rows of each group in list order.
     */
    private Map<String, List<DeliveryOverviewExcelModel>> createTotalOrMonthlyDeliveryOverviews(final Customer customer, final QuotationModel quotation, final boolean isTotalDelivery) {
        List<DeliveryOverviewExcelModel> deliveryOverviews = new ArrayList<>();
        boolean isDeliveryConsumableEnable = checkDeliveryOverviewEnable(CONSUMABLES);
        boolean isDeliveryPartEnable = checkDeliveryOverviewEnable(PARTS);
        if (isTotalDelivery) {
            createTotalDeliveryOverviews(deliveryOverviews, isDeliveryConsumableEnable, isDeliveryPartEnable, customer, quotation);
        } else {
            createMonthlyDeliveryOverviews(deliveryOverviews, isDeliveryConsumableEnable, isDeliveryPartEnable, customer, quotation);
        }
        return deliveryOverviews.stream().collect(Collectors.groupingBy(DeliveryOverviewExcelModel::getConsumableType));
    }

    /**
     * True when the report option is this item type or ALL. For example, option PARTS enables only
     * parts, while ALL enables both.
     */
    private boolean checkDeliveryOverviewEnable(final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        return params.getItemOption().getKey() == deliveryOverviewReportItemOption ||
                params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL;
    }

    /**
     * Returns the distinct quotations of the customer in first-seen order, scanning consumable
     * reports before part reports and only the lists whose item type is enabled.
     */
    private List<QuotationModel> getQuotationModel(final Customer customer) {
        List<QuotationModel> quotations = new ArrayList<>();
        if (checkDeliveryOverviewEnable(CONSUMABLES)) {
            consumableReports.forEach(deliveryOverviewReportModel -> getQuotationModelByCustomer(deliveryOverviewReportModel, customer, quotations));
        }
        if (checkDeliveryOverviewEnable(PARTS)) {
            partReports.forEach(deliveryOverviewReportModel -> getQuotationModelByCustomer(deliveryOverviewReportModel, customer, quotations));
        }
        return quotations;
    }

    private void getQuotationModelByCustomer(final DeliveryOverviewReportModel model, final Customer customer, List<QuotationModel> quotations) {
        // contains uses equals, so a quotation that appears in several report models is added
        // once.
        if (model.getQuotation().getCustomer().equals(customer) && !quotations.contains(model.getQuotation())) {
            quotations.add(model.getQuotation());
        }
    }

    private void fillingTotalDeliveryOverviews(Map<DeliveryOverviewReportModel, Integer> deliveryOverviews, final DeliveryOverviewReportModel deliveryOverviewReportModel, final Customer customer, final QuotationModel quotation) {
        // Adds the model's delivery amount to the running total for its key, but only when the
        // model passes the customer, quotation and date filters. Whether two report models share a
        // key is decided by the map the helper created. For example, two matching models with
        // amounts 3 and 4 under the same key end at 7.
        boolean enabledForFillDeliveryOverview = checkEnableForFillDeliveryOverview(deliveryOverviewReportModel, customer, quotation);
        if (enabledForFillDeliveryOverview && isWithinDeliveryDates(deliveryOverviewReportModel)) {
            Integer total = deliveryOverviewReportModel.getDeliveryAmount();
            if (deliveryOverviews.containsKey(deliveryOverviewReportModel)) {
                total += deliveryOverviews.get(deliveryOverviewReportModel);
            }
            deliveryOverviews.put(deliveryOverviewReportModel, total);
        }
    }

    private void fillingMonthlyDeliveryOverviews(Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> deliveryOverviews, final DeliveryOverviewReportModel deliveryOverviewReportModel,
                                                 final Customer customer, final QuotationModel quotation, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        // The option check limits this to consumables and parts; the callers pass only these two.
        boolean enabledForFillDeliveryOverview = (CONSUMABLES == deliveryOverviewReportItemOption || PARTS == deliveryOverviewReportItemOption)
                && checkEnableForFillDeliveryOverview(deliveryOverviewReportModel, customer, quotation);
        if (enabledForFillDeliveryOverview) {
            // For consumables, a non-positive amount does not open a new month entry; for parts,
            // any amount does.
            boolean deliveryAmountNotEmpty = getDeliveryAmountNotEmpty(deliveryOverviewReportModel, deliveryOverviewReportItemOption);
            // An existing key is updated through initConsumableDelivery, which merges by month.
            if (deliveryOverviews.containsKey(deliveryOverviewReportModel)) {
                List<ConsumableDelivery> deliveries = deliveryOverviews.get(deliveryOverviewReportModel);
                initConsumableDelivery(deliveries, deliveryOverviewReportModel, deliveryAmountNotEmpty);
            } else if (deliveryAmountNotEmpty) {
                ConsumableDelivery delivery = new ConsumableDelivery(deliveryOverviewReportModel.getDeliveryDate(), deliveryOverviewReportModel.getDeliveryAmount());
                List<ConsumableDelivery> deliveryList = new ArrayList<>();
                deliveryList.add(delivery);
                deliveryOverviews.put(deliveryOverviewReportModel, deliveryList);
            }
        }
    }

    /**
     * Merges the model's amount into the entry with the same year and month, or appends a new
     * entry when the amount counts. For example, an entry for month 3 holding 5, plus a model
     * dated in month 3 of the same year with amount 2, leaves one entry holding 7. Once a month
     * entry exists, later amounts are added to it even when they are zero or negative, because the
     * emptiness flag guards only new entries.
     */
    private void initConsumableDelivery(final List<ConsumableDelivery> deliveries, final DeliveryOverviewReportModel deliveryOverviewReportModel, final boolean deliveryAmountNotEmpty) {
        boolean monthFound = false;
        for (ConsumableDelivery delivery : deliveries) {
            if (delivery.getDate().getYear() == (deliveryOverviewReportModel.getDeliveryDate().getYear()) && delivery.getDate().getMonthValue() == (deliveryOverviewReportModel.getDeliveryDate().getMonthValue())) {
                delivery.setAmount(delivery.getAmount() + deliveryOverviewReportModel.getDeliveryAmount());
                monthFound = true;
                break;
            }
        }
        if (!monthFound && deliveryAmountNotEmpty) {
            ConsumableDelivery delivery = new ConsumableDelivery(deliveryOverviewReportModel.getDeliveryDate(), deliveryOverviewReportModel.getDeliveryAmount());
            deliveries.add(delivery);
        }
    }

    private boolean getDeliveryAmountNotEmpty(final DeliveryOverviewReportModel deliveryOverviewReportModel, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        if (CONSUMABLES == deliveryOverviewReportItemOption) {
            return deliveryOverviewReportModel.getDeliveryAmount() > 0;
        }
        return true;
    }

    /**
     * A null customer or quotation acts as a wildcard. Otherwise the model's quotation must equal
     * the given quotation and its customer must equal the given customer.
     */
    private boolean checkEnableForFillDeliveryOverview(final DeliveryOverviewReportModel deliveryOverviewReportModel, final Customer customer, final QuotationModel quotation) {
        return (customer == null || deliveryOverviewReportModel.getQuotation().getCustomer().equals(customer)) &&
                (quotation == null || deliveryOverviewReportModel.getQuotation().equals(quotation));
    }

    /**
     * Builds one total row model from a map entry whose value is the summed amount. Consumables
     * take their type name and unit from the consumable type, while parts use a parts label and a
     * pieces unit. Additional articles are dropped unless the parameters include them, and the
     * delivery month stays unset.
     */
    private void createDeliveryOverviews(List<DeliveryOverviewExcelModel> deliveryOverviews, final Map.Entry<DeliveryOverviewReportModel, Integer> entry, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        DeliveryOverviewReportModel deliveryOverviewReportModel = entry.getKey();
        String typeName = EMPTY_VALUE;
        boolean isAdditionalType = false;
        String measurementUnitName = EMPTY_VALUE;
        if (deliveryOverviewReportItemOption == CONSUMABLES) {
            ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(deliveryOverviewReportModel.getConsumableType());
            typeName = getConsumableTypeName(deliveryOverviewReportModel, consumableType);
            isAdditionalType = ConsumableTypeEnum.ADDITIONAL == consumableType;
            measurementUnitName = getMeasurementUnitName(deliveryOverviewReportModel);
        } else if (deliveryOverviewReportItemOption == PARTS) {
            typeName = getPartTypeName(deliveryOverviewReportModel);
            isAdditionalType = deliveryOverviewReportModel.getAdditionalPart();
            measurementUnitName = resourceBundle.getString("deliveryOverviewExcelExporter.excel.label.pcs");
        }
        boolean createdDeliveryOverview = createdDeliveryOverview(isAdditionalType, deliveryOverviewReportItemOption);
        if (createdDeliveryOverview) {
            DeliveryOverviewExcelModel deliveryOverview = createDeliveryOverviewExcelModel(deliveryOverviewReportItemOption, typeName, deliveryOverviewReportModel,
                    entry.getValue(), measurementUnitName, EMPTY_DELIVERY_MONTH);
            deliveryOverviews.add(deliveryOverview);
        }
    }

    /**
     * Builds one row model for each month in the entry. It first sorts the delivery list in place
     * with the helper comparator, so the month rows of an article come out in that order, and
     * formats each month as MM-yyyy.
     */
    private void createMonthlyDeliveryOverviews(List<DeliveryOverviewExcelModel> deliveryOverviews, final Map.Entry<DeliveryOverviewReportModel, List<ConsumableDelivery>> entry, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        DeliveryOverviewReportModel deliveryOverviewReportModel = entry.getKey();
        String typeName = EMPTY_VALUE;
        boolean isAdditionalType = false;
        String measurementUnitName = EMPTY_VALUE;
        if (deliveryOverviewReportItemOption == CONSUMABLES) {
            ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(deliveryOverviewReportModel.getConsumableType());
            typeName = getConsumableTypeName(deliveryOverviewReportModel, consumableType);
            isAdditionalType = ConsumableTypeEnum.ADDITIONAL == consumableType;
            measurementUnitName = getMeasurementUnitName(deliveryOverviewReportModel);
        } else if (deliveryOverviewReportItemOption == PARTS) {
            typeName = getPartTypeName(deliveryOverviewReportModel);
            isAdditionalType = deliveryOverviewReportModel.getAdditionalPart();
            measurementUnitName = resourceBundle.getString("deliveryOverviewExcelExporter.excel.label.pcs");
        }
        boolean createdDeliveryOverview = createdDeliveryOverview(isAdditionalType, deliveryOverviewReportItemOption);
        if (createdDeliveryOverview) {
            List<ConsumableDelivery> deliveries = entry.getValue();
            deliveries.sort(DeliveryOverviewHelper.getDeliveryComparator());
            for (ConsumableDelivery delivery : deliveries) {
                DeliveryOverviewExcelModel deliveryOverview = createDeliveryOverviewExcelModel(
                        deliveryOverviewReportItemOption,
                        typeName,
                        deliveryOverviewReportModel,
                        delivery.getAmount(),
                        measurementUnitName,
                        delivery.getDate().format(MONTH_YEAR_FORMATTER));
                deliveryOverviews.add(deliveryOverview);
            }
        }
    }

    /**
     * True for consumables and parts unless the item is additional and additional articles are
     * excluded. For example, an additional part with that option off gives false, so no row is
     * made.
     */
    private boolean createdDeliveryOverview(final boolean isAdditionalType, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        return (deliveryOverviewReportItemOption == CONSUMABLES || deliveryOverviewReportItemOption == PARTS)
                && (!isAdditionalType || params.isIncludeAdditionalArticles());
    }

    /**
     * Sponges and additional consumables get fixed labels, and any other type uses its own name in
     * the user's locale. Because groups are keyed by this name, it also decides which table a row
     * lands in.
     */
    private String getConsumableTypeName(final DeliveryOverviewReportModel consumable, final ConsumableTypeEnum consumableType) {
        if (ConsumableTypeEnum.SPONGES == consumableType) {
            return resourceBundle.getString("consumableReport.sponges");
        }
        if (ConsumableTypeEnum.ADDITIONAL == consumableType) {
            return resourceBundle.getString("summaryReport.additionalConsumables");
        }
        return consumable.getConsumableType().getName(AsqLocale.getUserAsqLocale());
    }

    private String getPartTypeName(final DeliveryOverviewReportModel part) {
        // Splits parts into two groups, additional and regular, by giving them different labels.
        return part.getAdditionalPart() ? resourceBundle.getString("summaryReport.additionalParts") : resourceBundle.getString("deliveryOverviewExcelExporter.excel.label.parts");
    }

    /**
     * Total cost is price times quantity; for example, a price of 2.50 and a quantity of 4 give
     * 10.00. A null month leaves the model's month as it was when created.
     */
    private DeliveryOverviewExcelModel createDeliveryOverviewExcelModel(final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption,
                                                                        final String consumableType,
                                                                        final DeliveryOverviewReportModel deliveryOverviewReportModel,
                                                                        final Integer quantity,
                                                                        final String measurementUnit,
                                                                        final String deliveryMonth) {
        DeliveryOverviewExcelModel deliveryOverview = new DeliveryOverviewExcelModel();
        deliveryOverview.setConsumableType(consumableType);
        deliveryOverview.setArticleNumber(deliveryOverviewReportModel.getArticleNumber());
        deliveryOverview.setArticleName(deliveryOverviewReportModel.getName());
        deliveryOverview.setQuantity(quantity);
        deliveryOverview.setMeasurementUnit(measurementUnit);
        if (deliveryMonth != null) {
            deliveryOverview.setDeliveryMonth(deliveryMonth);
        }
        BigDecimal price = getPriceValue(deliveryOverviewReportModel, deliveryOverviewReportItemOption);
        deliveryOverview.setPrice(price);
        BigDecimal totalCost = price.multiply(BigDecimal.valueOf(quantity));
        deliveryOverview.setTotalCost(totalCost);
        deliveryOverview.setSubsystemName(deliveryOverviewReportModel.getSubsystemName());
        return deliveryOverview;
    }

    /**
     * Additional consumables and additional parts are priced from the additional article list.
     * Everything else is priced by object id from the quotation's consumable or part prices.
     */
    private BigDecimal getPriceValue(final DeliveryOverviewReportModel deliveryOverviewReportModel, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(deliveryOverviewReportModel.getConsumableType());
        if (ConsumableTypeEnum.ADDITIONAL == consumableType || isAdditionalPart(deliveryOverviewReportModel)) {
            return getAdditionalPrice(deliveryOverviewReportModel);
        }
        return getPriceValueById(deliveryOverviewReportModel.getObjectId(), deliveryOverviewReportItemOption, consumableType);
    }

    private BigDecimal getPriceValueById(final Long id, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption, final ConsumableTypeEnum consumableType) {
        DeliveryOverviewReportItemOptionEnum currentDeliveryOverviewReportItemOption = deliveryOverviewReportItemOption;
        // sponges are priced as parts
        if (ConsumableTypeEnum.SPONGES == consumableType) {
            currentDeliveryOverviewReportItemOption = PARTS;
        }
        // Falls back to zero when no price is found, so such rows show a zero price and a zero
        // total.
        Price price = getPriceById(id, currentDeliveryOverviewReportItemOption);
        return price != null ? getScaleBigDecimal(price.getPriceValue()) : BigDecimal.ZERO;
    }

    /**
     * Looks only in quotationModel, the quotation of the first report. When there are no reports
     * it is null, so the price is null.
     */
    private Price getPriceById(final Long id, final DeliveryOverviewReportItemOptionEnum deliveryOverviewReportItemOption) {
        if (deliveryOverviewReportItemOption == CONSUMABLES) {
            return quotationModel != null ? quotationModel.getConsumablePrice(id) : null;
        } else if (deliveryOverviewReportItemOption == PARTS) {
            return quotationModel != null ? quotationModel.getPartPrice(id) : null;
        }
        return null;
    }

    private boolean isAdditionalPart(final DeliveryOverviewReportModel deliveryOverviewReportModel) {
        // A null flag counts as not additional.
        return deliveryOverviewReportModel.getAdditionalPart() != null ? deliveryOverviewReportModel.getAdditionalPart() : false;
    }

    /**
     * Returns the price of the additional article whose id matches the report model's object id.
     * The result is zero when the list is empty or no id matches, and the first match wins if ids
     * repeat.
     */
    private BigDecimal getAdditionalPrice(final DeliveryOverviewReportModel deliveryOverviewReportModel) {
        if (!additionalArticles.isEmpty()) {
            AdditionalArticleModel additionalArticle = getAdditionalArticleModel(deliveryOverviewReportModel);
            if (additionalArticle != null) {
                return getScaleBigDecimal(additionalArticle.getArticlePrice());
            }
        }
        return BigDecimal.ZERO;
    }

    private AdditionalArticleModel getAdditionalArticleModel(final DeliveryOverviewReportModel deliveryOverviewReportModel) {
        return additionalArticles.stream()
                .filter(additionalArticleModel -> additionalArticleModel.getId().equals(deliveryOverviewReportModel.getObjectId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Filtering applies only when both bounds are set; if either is missing, every model passes.
     * Both comparisons are strict against the widened bounds, so whole months are included: a
     * from-date on the 15th still admits deliveries on the 1st of that month.
     */
    private boolean isWithinDeliveryDates(final DeliveryOverviewReportModel deliveryOverviewReportModel) {
        LocalDate deliveryFromDate = getDeliveryFromDate();
        LocalDate deliveryToDate = getDeliveryToDate();
        return deliveryFromDate == null || deliveryToDate == null || deliveryOverviewReportModel.getDeliveryDate().isAfter(deliveryFromDate)
                && deliveryOverviewReportModel.getDeliveryDate().isBefore(deliveryToDate);
    }

    /**
     * Requires both dates, with the from-date strictly before the to-date, so equal dates give no
     * range in titles.
     */
    private boolean isValidateDatePeriod(final LocalDate deliveryFromDate, final LocalDate deliveryToDate) {
        return deliveryFromDate != null && deliveryToDate != null && deliveryFromDate.isBefore(deliveryToDate);
    }

    /**
     * Returns a leading space and the range as two MM-yyyy values joined by " - ", or an empty
     * suffix when isValidateDatePeriod fails.
     */
    private String getWithinDeliveryDatesTitle() {
        LocalDate deliveryFromDate = params.getFromDate();
        LocalDate deliveryToDate = params.getToDate();
        StringBuilder buffer = new StringBuilder();
        if (isValidateDatePeriod(deliveryFromDate, deliveryToDate)) {
            buffer.append(" ").append(deliveryFromDate.format(MONTH_YEAR_FORMATTER)).append(" - ").append(deliveryToDate.format(MONTH_YEAR_FORMATTER));
            return buffer.toString();
        }
        return EMPTY_VALUE;
    }

    // exclusive lower bound: last day of the month before the from-date's month
    private LocalDate getDeliveryFromDate() {
        // For example, a from-date on the 15th of a month gives the last day of the month before,
        // and isAfter then admits the first day of the from-month.
        if (params.getFromDate() != null) {
            return params.getFromDate().withDayOfMonth(1).minusDays(1);
        }
        return null;
    }

    // exclusive upper bound: first day of the month after the to-date's month
    private LocalDate getDeliveryToDate() {
        // For example, a to-date on the 10th of a month gives the 1st of the next month, and
        // isBefore then admits the last day of the to-month.
        if (params.getToDate() != null) {
            return params.getToDate().plusMonths(1).withDayOfMonth(1);
        }
        return null;
    }

    /**
     * Header rows are merged from the first column to the helper's column count so the text spans
     * the table width; captions do the same with the caption style.
     */
    private void getHeader(final Sheet sheet, final String header) {
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, INDEX_FIRST_COLUMN, DeliveryOverviewHelper.getCountColumn()));
        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(headerStyle);
        cell.setCellValue(header);
        rowIndex++;
    }

    private void getCaption(final Sheet sheet, final String caption) {
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, INDEX_FIRST_COLUMN, DeliveryOverviewHelper.getCountColumn()));
        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(captionStyle);
        cell.setCellValue(caption);
        rowIndex++;
    }

    /**
     * Writes a single bold label in the first column, without any merge.
     */
    private void getSingleTitleValueRow(final Sheet sheet, final String title) {
        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(titleValueStyle);
        cell.setCellValue(title);
        rowIndex++;
    }

    private void getSingleValueRow(final Sheet sheet, final String value) {
        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(valueStyle);
        cell.setCellValue(value);
        rowIndex++;
    }

    /**
     * Writes one label per column enum constant, read from the bundle under the constant's name
     * and placed at the constant's own index.
     */
    private void getTitleValueRow(final Sheet sheet) {
        Row row = sheet.createRow(rowIndex);
        for (DeliveryOverviewExcelColumnEnum column : DeliveryOverviewExcelColumnEnum.values()) {
            Cell cell = row.createCell(column.getIndex());
            cell.setCellStyle(titleValueStyle);
            cell.setCellValue(resourceBundle.getString(column.getName()));
        }
        rowIndex++;
    }

    /**
     * Writes all seven columns for every row. Price and total go through the decimal separator
     * conversion, and quantity is written as text. For total rows the month is null, and its
     * column is hidden on those sheets.
     */
    private void getValueRow(final Sheet sheet, final DeliveryOverviewExcelModel deliveryOverview) {
        Row row = sheet.createRow(rowIndex);
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.ARTICLE_NUMBER, deliveryOverview.getArticleNumber());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.ARTICLE_NAME, deliveryOverview.getArticleName());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.PRICE, getValueByDecimalSeparator(deliveryOverview.getPrice()));
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.QUANTITY, deliveryOverview.getQuantity().toString());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.DELIVERY_MONTH, deliveryOverview.getDeliveryMonth());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.QUANTITY_MEASUREMENT_UNIT, deliveryOverview.getMeasurementUnit());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.TOTAL_COST, getValueByDecimalSeparator(deliveryOverview.getTotalCost()));
        rowIndex++;
    }

    /**
     * With separator "," a price printed as 12.50 becomes 12,50; with "." the string is returned
     * unchanged.
     */
    private String getValueByDecimalSeparator(final BigDecimal defaultValue) {
        return decimalSeparatorRegex.equals(DEFAULT_REGEX_VALUE) ? defaultValue.toString() :
                defaultValue.toString().replaceAll(DEFAULT_REGEX, decimalSeparatorRegex);
    }

    /**
     * Every value is stored as a text cell, so prices and quantities are not numeric in the sheet.
     */
    private void createCellValue(final Row row, final XSSFCellStyle cellStyle, final DeliveryOverviewExcelColumnEnum column, final String rowValue) {
        Cell cell = row.createCell(column.getIndex());
        cell.setCellStyle(cellStyle);
        cell.setCellValue(rowValue);
    }

    /**
     * Header style: bold 16-point font on a solid fill.
     */
    private XSSFCellStyle getHeaderStyle(final XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, TEXT_HEADER_COLOR, true, 16);
        return createCellStyle(workbook, BACKGROUND_HEADER_COLOR, font);
    }

    /**
     * Caption style: bold 14-point font on a grey fill.
     */
    private XSSFCellStyle getCaptionStyle(final XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, true, 14);
        return createCellStyle(workbook, BACKGROUND_SUB_HEADER_COLOR, font);
    }

    /**
     * Value style: plain 12-point font with no fill.
     */
    private XSSFCellStyle getValueStyle(final XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, false, 12);
        return createDefaultCellStyle(workbook, font);
    }

    /**
     * Title style for column and field labels: bold 12-point font with no fill.
     */
    private XSSFCellStyle getTitleValueStyle(final XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, true, 12);
        return createDefaultCellStyle(workbook, font);
    }

    private XSSFCellStyle createCellStyle(final XSSFWorkbook workbook, final Color color, final XSSFFont font) {
        XSSFCellStyle xssfCellStyle = workbook.createCellStyle();
        xssfCellStyle.setFillForegroundColor(color);
        // SOLID_FOREGROUND is needed for the foreground colour to show as the cell fill.
        xssfCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        xssfCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        xssfCellStyle.setFont(font);
        return xssfCellStyle;
    }

    private XSSFCellStyle createDefaultCellStyle(final XSSFWorkbook workbook, final XSSFFont font) {
        XSSFCellStyle xssfCellStyle = workbook.createCellStyle();
        xssfCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        xssfCellStyle.setFont(font);
        return xssfCellStyle;
    }

    private XSSFFont createFontStyle(final XSSFWorkbook workbook, final Color color, final boolean isBoldText, final Integer fontSize) {
        XSSFFont font = workbook.createFont();
        font.setBold(isBoldText);
        font.setFontHeightInPoints(fontSize.shortValue());
        // The cast holds because every colour constant passed here is an XSSFColor.
        font.setColor((XSSFColor)color);
        return font;
    }

    private String getHeaderNameCustomerInfo() {
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.customerInfo");
    }

    private String getSingleTitleName() {
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.column.customerName");
    }

    private String getTotalDeliveryTitle() {
        // Titles append the date range suffix only when a valid period is set.
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.totalDelivery") + getWithinDeliveryDatesTitle();
    }

    private String getTotalDeliveryPerContractTitle() {
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.totalDeliveryPerContract") + getWithinDeliveryDatesTitle();
    }

    private String getTotalDeliveryPerCustomerTitle() {
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.sheet.totalDeliveryPerCustomer") + getWithinDeliveryDatesTitle();
    }

    private String getNoProductDeliveryTitle() {
        return resourceBundle.getString("deliveryOverviewExcelExporter.excel.title.noProductDelivery");
    }
}
