/*
 * Builds an Excel workbook of planned part and consumable deliveries, grouped by month, with one
 * sheet for the parent quotation and one for each renewal quotation. For each quotation it
 * recalculates the quotation and its delivery plan, turns visit tasks and consumable deliveries
 * into report models, and merges them into monthly entries. It then writes a header, the customer
 * and quotation details, and one table row per entry. The report lists, the additional-article
 * list and the rowIndex cursor are shared instance state, rebuilt or reset for every sheet. Prices
 * come from the parent quotation's price lookups, or from the matching additional article.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.DeliveryOverviewExcelModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.util.DeliveryOverviewHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import static com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum.CONSUMABLES;
import static com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum.PARTS;

@Slf4j
public class DeliveriesExcelExporter extends FileExporter {
    public static final int DEFAULT_ROW_INDEX = 0;

    public static final String DATE_FORMAT_MM_YYYY = "MM-yyyy";
    public static final String EMPTY_VALUE = "";
    public static final int INDEX_FIRST_COLUMN = 0;
    public static final int INDEX_SECOND_COLUMN = 1;
    public static final boolean EMPTY_ADDITIONAL_PART = false;
    private static final String FORMAT_DECIMAL = "0.00";
    private static final String FORMAT_INTEGER = "0";
    private static final Color BACKGROUND_HEADER_COLOR = new Color(0, 176, 240);
    private static final Color TEXT_HEADER_COLOR = Color.BLACK;
    private static final Color BACKGROUND_SUB_HEADER_COLOR = Color.LIGHT_GRAY;
    private static final Color VALUE_TEXT_COLOR = new Color(15, 30, 127);
    private static final DateTimeFormatter MONTH_YEAR_FORMATTER = DateTimeFormatter.ofPattern(DATE_FORMAT_MM_YYYY);
    /**
     * Built once, when the class is loaded, from the session's date pattern. Later changes to the
     * session format do not reach this formatter.
     */
    private static final DateTimeFormatter CREATE_REPORT_DATE_FORMAT =
            DateTimeFormatter.ofPattern(UserSession.getInstance().getDateFormat());

    /**
     * Report models of the quotation whose sheet is being built. calculateQuotation replaces the
     * contents for each sheet.
     */
    private final List<DeliveryOverviewReportModel> consumableReports = new ArrayList<>();
    private final List<DeliveryOverviewReportModel> partReports = new ArrayList<>();
    /**
     * Used for the first sheet. Its price lookups also supply the prices on every renewal sheet.
     */
    private final AbstractQuotationModel parentQuotation;
    /**
     * Iterated directly, so it must not be null. It may be empty, which yields only the parent
     * sheet.
     */
    private final List<AbstractQuotationModel> renewalQuotations;
    /**
     * Single workbook that receives every sheet. The styles below are created in it once and
     * shared by all sheets.
     */
    private final XSSFWorkbook workbook = new XSSFWorkbook();
    private final XSSFCellStyle headerStyle = getHeaderStyle(workbook);
    private final XSSFCellStyle captionStyle = getCaptionStyle(workbook);
    private final XSSFCellStyle valueStyle = getValueStyle(workbook);
    private final XSSFCellStyle valueNumericStyle = getValueNumericStyle(workbook);
    private final XSSFCellStyle valueIntegerStyle = getValueIntegerStyle(workbook);
    private final XSSFCellStyle titleValueStyle = getTitleValueStyle(workbook);
    /**
     * Distinct additional articles from the current reports. It stays null until
     * calculateQuotation has run, and getAdditionalPrice relies on it being set.
     */
    private List<AdditionalArticleModel> additionalArticles;
    /**
     * Row cursor of the sheet being written. Every row writer creates its row at this index and
     * then advances it.
     */
    private Integer rowIndex;

    public DeliveriesExcelExporter(File file, AbstractQuotationModel parentQuotation,
                                   List<AbstractQuotationModel> renewalQuotations) {
        super(file);
        this.parentQuotation = parentQuotation;
        this.renewalQuotations = renewalQuotations;
    }

    /**
     * Fills the shared workbook with all contract sheets and returns that same instance.
     */
    @Override
    protected Workbook prepareExcelWorkbook() {
        log.debug("calling prepareExcelWorkbook()...");

        return prepareWorkbookForExport();
    }

    private Workbook prepareWorkbookForExport() {
        createSheetMonthlyForEachContract();
        return workbook;
    }

    /**
     * Collects the additional articles of every quotation referenced by the current part and
     * consumable reports. Quotations without articles are skipped, and duplicates are removed
     * using the model's equals.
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
     * Each sheet starts writing at row 0, so the cursor is reset before the parent sheet and
     * before each renewal sheet.
     */
    private void createSheetMonthlyForEachContract() {
        rowIndex = DEFAULT_ROW_INDEX;
        createSheetMonthlyForContract(parentQuotation, true);
        renewalQuotations.forEach(renewalQuotation -> {
            rowIndex = DEFAULT_ROW_INDEX;
            createSheetMonthlyForContract(renewalQuotation, false);
        });
    }

    /**
     * The quotation is calculated first, because the delivery rows are read from the report lists
     * that calculateQuotation fills. Rows are written in a fixed order: header, four detail rows,
     * a blank row, column titles, then deliveries.
     */
    private void createSheetMonthlyForContract(QuotationModel quotationModel, boolean isParent) {
        calculateQuotation(quotationModel);
        // A renewal sheet name is the renewal label formatted with the contract start date. If two
        // renewals produce the same name, POI's createSheet rejects the second one.
        String sheetName = isParent
                ? resourceBundle.getString("deliveriesExcelExporter.excel.sheet.name.contract.parent")
                : String.format(resourceBundle.getString("deliveriesExcelExporter.excel.sheet.name.contract.renewal"),
                CREATE_REPORT_DATE_FORMAT.format(Utils.geContractStartDate(quotationModel)));
        // createSafeSheetName replaces characters Excel forbids in sheet names and shortens names
        // longer than 31 characters.
        Sheet workbookSheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
        addHeader(workbookSheet, getHeaderDeliveryOverview());

        addTitleValueRow(workbookSheet, getCustomerNameTitle(), quotationModel.getCustomer().getCustomerName());
        addTitleValueRow(workbookSheet, getCustomerVatNoTitle(), quotationModel.getCustomer().getCustomerVatNo());
        addTitleValueRow(workbookSheet, getQuotationNameTitle(), quotationModel.getName());
        addTitleValueRow(workbookSheet, getDateTitle(), CREATE_REPORT_DATE_FORMAT.format(LocalDate.now()));
        addTableTitleValueRow(workbookSheet);

        addDeliveriesToSheet(workbookSheet);

        DeliveryOverviewHelper.initAutoSizeColumn(workbookSheet);
        // The subsystem column lies one past DELIVERY_TYPE, the same column used by
        // createLastCellValue, so it is sized here as well.
        workbookSheet.autoSizeColumn(DeliveryOverviewExcelColumnEnum.DELIVERY_TYPE.getIndex() + 1, true);
    }

    /**
     * The map keys are type names from getTypeName, and each key is written as the delivery type
     * cell of its rows. Part groups are written in the grouping map's iteration order, while
     * consumable groups are sorted by key.
     */
    private void addDeliveriesToSheet(final Sheet sheet) {
        Map<String, List<DeliveryOverviewExcelModel>> partDeliveries = createPartMonthlyDeliveries();
        Map<String, List<DeliveryOverviewExcelModel>> consumableDeliveries = createConsumableMonthlyDeliveries();

        // Happens when the quotation had calculation errors or nothing has a delivery. The sheet
        // then shows a single caption in place of rows.
        if (partDeliveries.isEmpty() && consumableDeliveries.isEmpty()) {
            addCaption(sheet, getNoProductDeliveryTitle());
        } else {
            partDeliveries.entrySet().forEach(delivery -> addDeliveryOverviewToRow(sheet, delivery));
            consumableDeliveries.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(delivery -> addDeliveryOverviewToRow(sheet, delivery));
        }
    }

    /**
     * Writes one table row per model in the group. The group key is passed along as the delivery
     * type.
     */
    private void addDeliveryOverviewToRow(Sheet workbookSheet,
                                          Map.Entry<String, List<DeliveryOverviewExcelModel>> deliveryOverview) {
        deliveryOverview.getValue().forEach(deliveryModel -> addTableValueRow(
                workbookSheet, deliveryModel, deliveryOverview.getKey()));
    }

    /**
     * Merges the part reports into monthly deliveries per report model, turns them into Excel
     * models, and groups those by type name.
     */
    private Map<String, List<DeliveryOverviewExcelModel>> createPartMonthlyDeliveries() {
        List<DeliveryOverviewExcelModel> deliveries = new ArrayList<>();
        Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> parts = DeliveryOverviewHelper.createNewPartTreeMap();

        partReports.forEach(model -> fillingMonthlyDeliveryOverviews(parts, model, PARTS));
        parts.entrySet().forEach(entry -> createMonthlyDeliveryOverviews(deliveries, entry, PARTS));

        return deliveries.stream().collect(Collectors.groupingBy(DeliveryOverviewExcelModel::getConsumableType));
    }

    /**
     * Same flow as for parts, using the consumable tree map. Report models with a zero amount add
     * no new delivery here.
     */
    private Map<String, List<DeliveryOverviewExcelModel>> createConsumableMonthlyDeliveries() {
        List<DeliveryOverviewExcelModel> deliveryOverviews = new ArrayList<>();
        Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> consumables = DeliveryOverviewHelper.createNewConsumableTreeMap();

        consumableReports.forEach(model -> fillingMonthlyDeliveryOverviews(consumables, model, CONSUMABLES));
        consumables.entrySet().forEach(entry -> createMonthlyDeliveryOverviews(deliveryOverviews, entry, CONSUMABLES));

        return deliveryOverviews.stream().collect(Collectors.groupingBy(DeliveryOverviewExcelModel::getConsumableType));
    }

    /**
     * Adds one report model to the map. When the map already holds an equal key, its monthly list
     * is updated. Otherwise a new one-entry list is created, but only if the amount counts as
     * non-empty.
     */
    private void fillingMonthlyDeliveryOverviews(Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> deliveryOverviews,
                                                 DeliveryOverviewReportModel deliveryReportModel,
                                                 DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        boolean deliveryAmountNotEmpty = isDeliveryAmountNotEmpty(deliveryReportModel, deliveryReportItemOption);

        // Key equality follows the comparator of the helper's tree map, so distinct report objects
        // can land in the same entry.
        if (deliveryOverviews.containsKey(deliveryReportModel)) {
            List<ConsumableDelivery> deliveries = deliveryOverviews.get(deliveryReportModel);
            initConsumableDelivery(deliveries, deliveryReportModel, deliveryAmountNotEmpty);
        } else if (deliveryAmountNotEmpty) {
            List<ConsumableDelivery> deliveryList = new ArrayList<>();
            ConsumableDelivery delivery = new ConsumableDelivery();
            delivery.setAmount(deliveryReportModel.getDeliveryAmount());
            delivery.setDate(deliveryReportModel.getDeliveryDate());
            deliveryList.add(delivery);
            deliveryOverviews.put(deliveryReportModel, deliveryList);
        }
    }

    private void initConsumableDelivery(List<ConsumableDelivery> deliveries,
                                        DeliveryOverviewReportModel deliveryReportModel, boolean deliveryAmountNotEmpty) {
        LocalDate reportDeliveryDate = deliveryReportModel.getDeliveryDate();
        Integer reportDeliveryAmount = deliveryReportModel.getDeliveryAmount();
        Optional<ConsumableDelivery> existingDelivery =
                deliveries.stream().filter(delivery -> isDeliveryDate(delivery.getDate(), reportDeliveryDate)).findFirst();
        // Amounts in the same calendar month are summed into the first matching delivery, which
        // keeps that delivery's date. For example, 2 on the 5th and 3 on the 20th of one month
        // become a single delivery of 5 dated the 5th.
        existingDelivery.ifPresent(delivery -> delivery.setAmount(delivery.getAmount() + reportDeliveryAmount));
        // A new month is added only when no delivery exists for it and the amount counts as
        // non-empty.
        if (existingDelivery.isEmpty() && deliveryAmountNotEmpty) {
            deliveries.add(new ConsumableDelivery(reportDeliveryDate, reportDeliveryAmount));
        }
    }

    /**
     * Compares only year and month, so any two days of the same month match.
     */
    private boolean isDeliveryDate(LocalDate deliveryDate, LocalDate reportDeliveryDate) {
        return (deliveryDate.getYear() == reportDeliveryDate.getYear())
                && (deliveryDate.getMonthValue() == reportDeliveryDate.getMonthValue());
    }

    /**
     * Parts always count as non-empty. Consumables count only when the amount is above zero, so an
     * amount of 0 returns false.
     */
    private boolean isDeliveryAmountNotEmpty(DeliveryOverviewReportModel deliveryReportModel,
                                             DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        return deliveryReportItemOption != CONSUMABLES || deliveryReportModel.getDeliveryAmount() > 0;
    }

    /**
     * The returned name becomes the grouping key and the delivery type column value. Any option
     * other than PARTS or CONSUMABLES yields an empty string.
     */
    private String getTypeName(DeliveryOverviewReportModel deliveryReportModel,
                               DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        String partTypeName;
        switch (deliveryReportItemOption) {
            case PARTS:
                partTypeName = getPartTypeName(deliveryReportModel);
                break;

            case CONSUMABLES:
                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(deliveryReportModel.getConsumableType());
                partTypeName = getConsumableTypeName(deliveryReportModel, consumableType);
                break;

            default:
                partTypeName = EMPTY_VALUE;
                break;
        }
        return partTypeName;
    }

    /**
     * Parts are always shown in the translated "pcs" unit. Consumable units come from
     * DeliveryOverviewHelper.
     */
    private String getMeasurementUnitName(DeliveryOverviewReportModel deliveryReportModel,
                                          DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        String string;
        switch (deliveryReportItemOption) {
            case PARTS:
                string = resourceBundle.getString("deliveryOverviewExcelExporter.excel.label.pcs");
                break;
            case CONSUMABLES:
                string = DeliveryOverviewHelper.getMeasurementUnitName(deliveryReportModel);
                break;

            default:
                string = EMPTY_VALUE;
                break;
        }
        return string;
    }

    /**
     * Type name and unit are resolved once per report model. Its deliveries are sorted by the
     * helper's comparator and mapped to Excel models, each carrying its month as text in MM-yyyy
     * form.
     */
    private void createMonthlyDeliveryOverviews(List<DeliveryOverviewExcelModel> deliveryOverviews,
                                                Map.Entry<DeliveryOverviewReportModel, List<ConsumableDelivery>> entry,
                                                DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        final DeliveryOverviewReportModel deliveryReportModel = entry.getKey();
        final String typeName = getTypeName(deliveryReportModel, deliveryReportItemOption);
        final String measurementUnitName = getMeasurementUnitName(deliveryReportModel, deliveryReportItemOption);
        List<DeliveryOverviewExcelModel> deliveryExcelModels =
                entry.getValue().stream()
                        .sorted(DeliveryOverviewHelper.getDeliveryComparator())
                        .map(delivery -> createDeliveryOverviewExcelModel(deliveryReportItemOption, typeName,
                                deliveryReportModel, delivery.getAmount(), measurementUnitName, delivery.getDate(),
                                delivery.getDate().format(MONTH_YEAR_FORMATTER)))
                        .toList();
        deliveryOverviews.addAll(deliveryExcelModels);
    }

    /**
     * Sponges and additional consumables get fixed translated labels. Every other type uses its
     * own name in the user's locale.
     */
    private String getConsumableTypeName(DeliveryOverviewReportModel consumable, ConsumableTypeEnum consumableType) {
        if (ConsumableTypeEnum.SPONGES == consumableType) {
            return resourceBundle.getString("consumableReport.sponges");
        } else if (ConsumableTypeEnum.ADDITIONAL == consumableType) {
            return resourceBundle.getString("summaryReport.additionalConsumables");
        }
        return consumable.getConsumableType().getName(AsqLocale.getUserAsqLocale());
    }

    /**
     * Chooses the additional-parts label or the regular parts label from the model's
     * additional-part flag.
     */
    private String getPartTypeName(DeliveryOverviewReportModel part) {
        return part.getAdditionalPart()
                ? resourceBundle.getString("summaryReport.additionalParts")
                : resourceBundle.getString("deliveryOverviewExcelExporter.excel.label.parts");
    }

    /**
     * Total cost is the unit price times the delivered quantity. For example, a price of 12.50 and
     * a quantity of 4 give 50.00. The delivery month is only set when it is not null.
     */
    private DeliveryOverviewExcelModel createDeliveryOverviewExcelModel(DeliveryOverviewReportItemOptionEnum deliveryReportItemOption,
                                                                        String consumableType,
                                                                        DeliveryOverviewReportModel deliveryReportModel,
                                                                        Integer quantity,
                                                                        String measurementUnit,
                                                                        LocalDate deliverDate,
                                                                        String deliveryMonth) {
        // Prices
        BigDecimal price = getPriceValue(deliveryReportModel, deliveryReportItemOption);

        DeliveryOverviewExcelModel.DeliveryOverviewExcelModelBuilder builder = DeliveryOverviewExcelModel.builder()
                .consumableType(consumableType)
                .articleNumber(deliveryReportModel.getArticleNumber())
                .articleName(deliveryReportModel.getName())
                .quantity(quantity)
                .measurementUnit(measurementUnit)
                .price(price)
                .totalCost(price.multiply(BigDecimal.valueOf(quantity)))
                .deliverDate(deliverDate)
                .subsystemName(deliveryReportModel.getSubsystemName());
        if (deliveryMonth != null) {
            builder.deliveryMonth(deliveryMonth);
        }
        return builder.build();
    }

    /**
     * Regular items are priced by object id through the parent quotation. Additional consumables
     * and additional parts are priced from the matching additional article.
     */
    private BigDecimal getPriceValue(DeliveryOverviewReportModel deliveryReportModel,
                                     DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(deliveryReportModel.getConsumableType());
        return ConsumableTypeEnum.ADDITIONAL != consumableType && !isAdditionalPart(deliveryReportModel)
                ? getPriceValueById(deliveryReportModel.getObjectId(), deliveryReportItemOption, consumableType)
                : getAdditionalPrice(deliveryReportModel);
    }

    private BigDecimal getPriceValueById(Long id, DeliveryOverviewReportItemOptionEnum deliveryReportItemOption,
                                         ConsumableTypeEnum consumableType) {
        // Sponges are looked up among part prices even when they are listed as consumables. A
        // missing price gives zero.
        Price price = getPriceById(id, (ConsumableTypeEnum.SPONGES == consumableType) ? PARTS : deliveryReportItemOption);
        return price != null
                ? NumericUtils.getScaleBigDecimal(price.getPriceValue())
                : BigDecimal.ZERO;
    }

    /**
     * Both lookups use the parent quotation, whichever sheet is being built. Without a parent, or
     * for an unknown option, the result is null.
     */
    private Price getPriceById(Long id, DeliveryOverviewReportItemOptionEnum deliveryReportItemOption) {
        if (deliveryReportItemOption == CONSUMABLES) {
            return parentQuotation != null ? parentQuotation.getConsumablePrice(id) : null;
        } else if (deliveryReportItemOption == PARTS) {
            return parentQuotation != null ? parentQuotation.getPartPrice(id) : null;
        } else {
            return null;
        }
    }

    /**
     * Treats a null flag as false, so consumable models, which never set the flag, count as not
     * additional.
     */
    private boolean isAdditionalPart(DeliveryOverviewReportModel deliveryReportModel) {
        return deliveryReportModel.getAdditionalPart() != null
                ? deliveryReportModel.getAdditionalPart() : EMPTY_ADDITIONAL_PART;
    }

    /**
     * Returns the article price, scaled, for the additional article whose id equals the model's
     * object id. If no article matches, the price is zero.
     */
    private BigDecimal getAdditionalPrice(DeliveryOverviewReportModel deliveryReportModel) {
        if (!additionalArticles.isEmpty()) {
            AdditionalArticleModel additionalArticle = getAdditionalArticleModel(deliveryReportModel);
            if (additionalArticle != null) {
                return NumericUtils.getScaleBigDecimal(additionalArticle.getArticlePrice());
            }
        }
        return BigDecimal.ZERO;
    }

    private AdditionalArticleModel getAdditionalArticleModel(DeliveryOverviewReportModel deliveryReportModel) {
        return additionalArticles.stream()
                .filter(additionalArticleModel -> additionalArticleModel.getId().equals(deliveryReportModel.getObjectId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Recomputes the quotation and, on success, its delivery plan, then refills the shared report
     * lists and additional articles. On calculation errors all three are emptied, so the sheet
     * gets the no-delivery caption.
     */
    private void calculateQuotation(QuotationModel quotation) {
        MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
        // Maintenance parameters are refreshed before calculating, so the result reflects the
        // current plan.
        maintenancePlan.actualizeMaintenanceParameters();

        CalculationResult result = quotation.calculateQuotation();

        if (result.isErrorsFound()) {
            partReports.clear();
            consumableReports.clear();
            additionalArticles = new ArrayList<>();
            return;
        }

        // Calculate delivery plan
        quotation.calculateDeliveryPlan();

        // The delivery plan is calculated before the reports are built, because the consumable
        // reports read it.
        partReports.clear();
        partReports.addAll(initPartReports(quotation));

        consumableReports.clear();
        consumableReports.addAll(initConsumableReports(quotation));

        // Must run after both report lists are filled, because it collects articles from their
        // quotations.
        additionalArticles = initAdditionalArticles();
    }

    /**
     * Builds one report model per visit task. Tasks with nothing to deliver produce null and are
     * filtered out.
     */
    private List<DeliveryOverviewReportModel> initPartReports(QuotationModel quotation) {
        return getVisitModels(quotation).stream()
                .flatMap(visit -> getDeliveryReportModelStream(quotation, visit))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Only consumable deliveries with an amount above zero become report models.
     */
    private List<DeliveryOverviewReportModel> initConsumableReports(QuotationModel quotation) {
        return quotation.getDeliveryPlan().getConsumables()
                .stream()
                .flatMap(consumable -> getDeliveryReportModelStream(quotation, consumable))
                .collect(Collectors.toList());
    }

    private Stream<DeliveryOverviewReportModel> getDeliveryReportModelStream(QuotationModel quotation, VisitModel visit) {
        return visit.getTasks()
                .stream()
                .map(visitTask -> buildDeliveryReportModel(visit, visitTask, quotation));
    }

    /**
     * A task in the additional-articles group is reported with its article quantity and is marked
     * additional. Any other task is reported only if it has a part with a positive quantity,
     * passes shouldIncludePart and has a non-empty article number. Anything else returns null.
     */
    private DeliveryOverviewReportModel buildDeliveryReportModel(VisitModel visit, VisitTaskModel visitTask, QuotationModel quotation) {
        GroupModel group = visitTask.getGroup();
        if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
            AdditionalArticleModel additionalPart = visitTask.getAdditionalPart();
            // An additional article with a quantity of zero or less is skipped and falls through
            // to the null result.
            if (additionalPart.getArticleQuantity() > 0) {
                return DeliveryOverviewReportModel.builder()
                        .quotation(quotation)
                        .objectId(additionalPart.getId())
                        .articleNumber(additionalPart.getArticleNumber())
                        .name(additionalPart.getArticleName())
                        .deliveryDate(visit.getVisitDate())
                        .deliveryAmount(additionalPart.getArticleQuantity())
                        .additionalPart(true)
                        .build();
            }
        } else if (visitTask.hasPart() && visitTask.getPartQuantity() > 0) {
            // The delivery is dated to the visit date, and the amount is the task's part quantity.
            Part part = visitTask.getPart();
            if (shouldIncludePart(part, group, visit) && !StringUtils.isEmpty(part.getPartArticleNumber())) {
                return DeliveryOverviewReportModel.builder()
                        .quotation(quotation)
                        .objectId(part.getPartId())
                        .articleNumber(part.getPartArticleNumber())
                        .name(part.getName(AsqLocale.getUserAsqLocale()))
                        .deliveryDate(visit.getVisitDate())
                        .deliveryAmount(visitTask.getPartQuantity())
                        .subsystemName(visitTask.getSubsystem().getName(AsqLocale.getUserAsqLocale()))
                        .additionalPart(false)
                        .build();
            }
        }
        return null;
    }

    /**
     * Within the VMS group, any part that is not a service kit is excluded, with one exception.
     * The one listed article number is included only when the visit's VMS instance uses hydraulic
     * oil. Parts in other groups, and service kits, are always included.
     */
    private boolean shouldIncludePart(Part part, GroupModel group, VisitModel visit) {
        if (Utils.isInstanceKeyFound("Grouping VMS", group.getId()) && !part.isServiceKit()) {
            if ("95662030".equals(part.getPartArticleNumber())) {
                VmsInstanceModel vmsInstance = visit.getVmsInstance();
                return vmsInstance != null && vmsInstance.isUseHydraulicOil();
            }
            return false;
        }
        return true;
    }

    /**
     * Turns each positive consumable delivery into a report model, copying the consumable's
     * identity, type and unit data along with the delivery date and amount.
     */
    private Stream<DeliveryOverviewReportModel> getDeliveryReportModelStream(QuotationModel quotation,
                                                                             ConsumableModel consumable) {
        return consumable.getDeliveries()
                .stream()
                .filter(delivery -> delivery.getAmount() > 0)
                .map(delivery -> DeliveryOverviewReportModel.builder()
                        .quotation(quotation)
                        .objectId(consumable.getObjectId())
                        .consumableType(consumable.getConsumableType())
                        .ordnum(consumable.getOrdnum())
                        .articleNumber(consumable.getArticleNumber())
                        .name(consumable.getName())
                        .measurementUnit(consumable.getMeasurementUnit())
                        .quantityMeasurementUnit(consumable.getQuantityMeasurementUnit())
                        .deliveryDate(delivery.getDate())
                        .deliveryAmount(delivery.getAmount())
                        .build());
    }

    /**
     * For voluntary milking quotations, the visits are gathered from every non-null VMS instance.
     * Other milking quotations, and non-milking ones, use the quotation's own visit list.
     */
    private List<VisitModel> getVisitModels(QuotationModel quotation) {
        if (quotation instanceof MilkingQuotation milking) {
            return milking.isVoluntary()
                    ? milking.getVmsInstances().stream()
                    .filter(Objects::nonNull)
                    .flatMap(vms -> vms.getVisits().stream()).collect(Collectors.toList())
                    : milking.getVisits();
        } else {
            return quotation.getVisits();
        }
    }

    //
    // Building Excel Workbook
    //
    private void addHeader(Sheet sheet, String header) {
        // The header is merged from the first column to getCountColumn() + 1, the same span that
        // addCaption uses.
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, INDEX_FIRST_COLUMN,
                DeliveryOverviewHelper.getCountColumn() + 1));

        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(headerStyle);
        cell.setCellValue(header);
        rowIndex++;
    }

    /**
     * Writes a merged full-width caption in the caption style and advances the cursor by one row.
     */
    private void addCaption(Sheet sheet, String caption) {
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, INDEX_FIRST_COLUMN,
                DeliveryOverviewHelper.getCountColumn() + 1));

        Row row = sheet.createRow(rowIndex);
        Cell cell = row.createCell(INDEX_FIRST_COLUMN);
        cell.setCellStyle(captionStyle);
        cell.setCellValue(caption);
        rowIndex++;
    }

    /**
     * Writes a bold title in the first column and its value in the second, on one row.
     */
    private void addTitleValueRow(Sheet sheet, String title, String value) {
        Row row = sheet.createRow(rowIndex);
        // Title
        Cell firstCell = row.createCell(INDEX_FIRST_COLUMN);
        firstCell.setCellStyle(titleValueStyle);
        firstCell.setCellValue(title);
        // Value
        Cell secondCell = row.createCell(INDEX_SECOND_COLUMN);
        secondCell.setCellStyle(valueStyle);
        secondCell.setCellValue(value);
        rowIndex++;
    }

    /**
     * The cursor is advanced before the row is created, which leaves one empty row between the
     * detail rows and the table titles.
     */
    private void addTableTitleValueRow(Sheet sheet) {
        rowIndex++;
        Row row = sheet.createRow(rowIndex);
        Integer currentRowIndex = INDEX_FIRST_COLUMN;
        // Column titles are placed at each constant's own index. After the loop, the variable
        // holds the index of the last constant visited.
        for (DeliveryOverviewExcelColumnEnum column : DeliveryOverviewExcelColumnEnum.values()) {
            currentRowIndex = column.getIndex();
            Cell cell = row.createCell(currentRowIndex);
            cell.setCellStyle(titleValueStyle);
            cell.setCellValue(resourceBundle.getString(column.getName()));
        }
        // The subsystem title goes one column past the last constant. For example, if the last
        // index is 7, the title lands in column 8.
        Cell cell = row.createCell(++currentRowIndex);
        cell.setCellStyle(titleValueStyle);
        cell.setCellValue(resourceBundle.getString("deliveryOverviewExcelExporter.excel.column.subsystem"));
        rowIndex++;
    }

    /**
     * Cells are placed by column index, not in call order, and the subsystem value goes in the
     * column after DELIVERY_TYPE. The row is written at the cursor, which then advances by one.
     */
    private void addTableValueRow(Sheet sheet, DeliveryOverviewExcelModel deliveryOverview, String deliveryType) {
        Row row = sheet.createRow(rowIndex);
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.ARTICLE_NUMBER,
                deliveryOverview.getArticleNumber());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.ARTICLE_NAME,
                deliveryOverview.getArticleName());
        createNumericCellValue(row, valueNumericStyle, DeliveryOverviewExcelColumnEnum.PRICE, deliveryOverview.getPrice());
        createNumericCellValue(row, valueIntegerStyle, DeliveryOverviewExcelColumnEnum.QUANTITY, deliveryOverview.getQuantity());
        // The delivery month cell holds a real date value, so Excel can sort and filter it.
        createDateCellValue(row, valueStyle, deliveryOverview.getDeliverDate());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.QUANTITY_MEASUREMENT_UNIT,
                deliveryOverview.getMeasurementUnit());
        createNumericCellValue(row, valueNumericStyle, DeliveryOverviewExcelColumnEnum.TOTAL_COST, deliveryOverview.getTotalCost());
        createCellValue(row, valueStyle, DeliveryOverviewExcelColumnEnum.DELIVERY_TYPE, deliveryType);
        createLastCellValue(row, valueStyle, deliveryOverview.getSubsystemName());

        rowIndex++;
    }

    private void createCellValue(Row row, XSSFCellStyle cellStyle, DeliveryOverviewExcelColumnEnum column,
                                 String rowValue) {
        Cell cell = row.createCell(column.getIndex());
        cell.setCellStyle(cellStyle);
        cell.setCellValue(rowValue);
    }

    /**
     * A null value leaves the cell styled but empty. Any Number is stored as a double.
     */
    private void createNumericCellValue(Row row, XSSFCellStyle cellStyle,
                                        DeliveryOverviewExcelColumnEnum column, Number rowValue) {
        Cell cell = row.createCell(column.getIndex());
        cell.setCellStyle(cellStyle);
        if (rowValue != null) {
            cell.setCellValue(rowValue.doubleValue());
        }
    }

    private void createLastCellValue(Row row, XSSFCellStyle cellStyle, String rowValue) {
        Cell cell = row.createCell(DeliveryOverviewExcelColumnEnum.DELIVERY_TYPE.getIndex() + 1);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(rowValue);
    }

    /**
     * Each call clones the given style into a new workbook style and adds the MM-yyyy format. The
     * cell then stores the full date but displays only month and year.
     */
    private void createDateCellValue(final Row row, final XSSFCellStyle cellStyle, final LocalDate localDate) {
        Cell cell = row.createCell(DeliveryOverviewExcelColumnEnum.DELIVERY_MONTH.getIndex());

        Date date = TemporalUtils.asDate(localDate);

        CreationHelper creationHelper = workbook.getCreationHelper();
        short dateFormat = creationHelper.createDataFormat().getFormat(DATE_FORMAT_MM_YYYY);
        XSSFCellStyle dateStyle = workbook.createCellStyle();
        dateStyle.cloneStyleFrom(cellStyle);
        dateStyle.setDataFormat(dateFormat);
        cell.setCellStyle(dateStyle);

        cell.setCellValue(date);
    }

    /**
     * Header style: 16 pt bold black text on a solid blue fill.
     */
    private XSSFCellStyle getHeaderStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, TEXT_HEADER_COLOR, true, 16);
        return createCellStyle(workbook, BACKGROUND_HEADER_COLOR, font);
    }

    /**
     * Caption style: 14 pt bold value-colored text on a light gray fill.
     */
    private XSSFCellStyle getCaptionStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, true, 14);
        return createCellStyle(workbook, BACKGROUND_SUB_HEADER_COLOR, font);
    }

    private XSSFCellStyle getValueStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, false, 12);
        return createDefaultCellStyle(workbook, font);
    }

    /**
     * Same look as the value style, but shows numbers with two decimals.
     */
    private XSSFCellStyle getValueNumericStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, false, 12);
        XSSFCellStyle style = createDefaultCellStyle(workbook, font);
        style.setDataFormat(workbook.createDataFormat().getFormat(FORMAT_DECIMAL));
        return style;
    }

    /**
     * Same look as the value style, but shows numbers without decimals.
     */
    private XSSFCellStyle getValueIntegerStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, false, 12);
        XSSFCellStyle style = createDefaultCellStyle(workbook, font);
        style.setDataFormat(workbook.createDataFormat().getFormat(FORMAT_INTEGER));
        return style;
    }

    private XSSFCellStyle getTitleValueStyle(XSSFWorkbook workbook) {
        XSSFFont font = createFontStyle(workbook, VALUE_TEXT_COLOR, true, 12);
        return createDefaultCellStyle(workbook, font);
    }

    /**
     * Filled style: solid background in the given color, vertically centered, using the given
     * font.
     */
    private XSSFCellStyle createCellStyle(XSSFWorkbook workbook, Color color, XSSFFont font) {
        XSSFCellStyle xssfCellStyle = workbook.createCellStyle();
        xssfCellStyle.setFillForegroundColor(new XSSFColor(color, null));
        xssfCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        xssfCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        xssfCellStyle.setFont(font);
        return xssfCellStyle;
    }

    /**
     * Style without a fill: only vertical centering and the given font.
     */
    private XSSFCellStyle createDefaultCellStyle(XSSFWorkbook workbook, XSSFFont font) {
        XSSFCellStyle xssfCellStyle = workbook.createCellStyle();
        xssfCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        xssfCellStyle.setFont(font);
        return xssfCellStyle;
    }

    /**
     * Creates a new font in the workbook each time. The size is given in points and narrowed to a
     * short.
     */
    private XSSFFont createFontStyle(XSSFWorkbook workbook, Color color, boolean isBoldText, Integer fontSize) {
        XSSFFont font = workbook.createFont();
        font.setBold(isBoldText);
        font.setFontHeightInPoints(fontSize.shortValue());
        font.setColor(new XSSFColor(color, null));
        return font;
    }

    //
    // Translations
    //
    private String getHeaderDeliveryOverview() {
        // Sheet header text, read from the resource bundle at call time, like the other title
        // getters below.
        return resourceBundle.getString("deliveriesExcelExporter.excel.sheet.deliveryOverview");
    }

    private String getNoProductDeliveryTitle() {
        return resourceBundle.getString("deliveriesExcelExporter.excel.title.noProductDelivery");
    }

    private String getQuotationNameTitle() {
        return resourceBundle.getString("deliveriesExcelExporter.excel.column.quotationName");
    }

    private String getCustomerNameTitle() {
        return resourceBundle.getString("deliveriesExcelExporter.excel.column.customerName");
    }

    private String getCustomerVatNoTitle() {
        return resourceBundle.getString("deliveriesExcelExporter.excel.column.customerVatNo");
    }

    private String getDateTitle() {
        return resourceBundle.getString("deliveriesExcelExporter.excel.column.date");
    }
}
