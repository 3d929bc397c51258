/*
 * Builds an Excel workbook of the prices in effect today, with a prices sheet and a second sheet
 * of active custom additional articles. The inherited hook prepareExcelWorkbook delegates to
 * prepareWorkbookForExport. That method writes a header row, turns each priced article into one
 * data row with country price, dealer price and a package size taken from consumable details, then
 * hides helper columns and appends the second sheet. Read-only cells get a locked yellow fill, and
 * dealer prices get an unlocked aqua fill. A price-list version column is added and hidden only
 * when the exporter was built with useVersion set.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.poi.ExcelCell;
import com.bralador.asq.client.poi.ExcelCellStyle;
import com.bralador.asq.client.poi.ExcelRow;
import com.bralador.asq.client.poi.ExcelSheet;
import com.bralador.asq.client.poi.XSSFWorkbookBuilder;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.util.PriceHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.ArticleNumberPricedEntityHolder;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Collaborating services are fetched once in the constructor and shared by every sheet-building
 * method; resourceBundle comes from FileExporter and supplies sheet names and header labels.
 */
@Slf4j
public class PriceExporter extends FileExporter {
    /**
     * Unit suffix used when a coiled tube's package size is reset to one unit of length in the
     * metric system.
     */
    private static final String DEFAULT_PACKAGE_SIZE_COILS_METRIC = "m";
    /**
     * Unit suffix for the same coiled-tube case when the unit's measurement system is not the
     * metric one.
     */
    private static final String DEFAULT_PACKAGE_SIZE_COILS_IMPERIAL = "ft";
    /**
     * Written into cells that must exist but stay blank, and used in place of a missing price.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Package quantities are shown with four decimals, so 25 becomes "25.0000";
     * BigDecimal.setScale without a rounding mode throws ArithmeticException if a quantity has
     * more than four decimal places.
     */
    private static final int DEFAULT_PACKAGE_SIZE_SCALE = 4;
    /**
     * Fill colour for locked, read-only cells.
     */
    private static final short YELLOW_COLOR_INDEX = IndexedColors.YELLOW.getIndex();
    /**
     * Fill colour for unlocked cells the user may edit, used only for dealer prices.
     */
    private static final short AQUA_COLOR_INDEX = IndexedColors.AQUA.getIndex();
    private static final int HEADER_ROW_INDEX = 0;
    /**
     * Passed to getExcelCell to mean "no style", which makes that method leave the cell unstyled.
     */
    private static final ExcelCellStyle.Builder EMPTY_EXCEL_CELL_STYLE = null;

    private final MeasurementService measurementService;
    private final CustomAdditionalArticleService customAdditionalArticleService;
    /**
     * Controls whether the version column is written in the header, written in each data row and
     * hidden on the prices sheet.
     */
    private final boolean useVersion;
    /**
     * Written into each data row only when useVersion is true; the one-argument constructor stores
     * 0, which is then never written.
     */
    private final Integer version;

    /**
     * Resolved in the constructor, like the other services, and used only while the prices sheet
     * is built.
     */
    private final transient EntityTypeService entityTypeService;
    private final transient InstanceKeyService instanceKeyService;
    private final transient ConsumableService consumableService;
    private final transient ConsumableTypeService consumableTypeService;

    /**
     * Creates an exporter without a price-list version column.
     */
    public PriceExporter(File file) {
        this(file, false, 0);
    }

    /**
     * All services are looked up from ApplicationContext here, so the context must already be set
     * up when an exporter is created.
     */
    public PriceExporter(File file, boolean useVersion, int version) {
        super(file);
        this.useVersion = useVersion;
        this.version = version;

        entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
        instanceKeyService = ApplicationContext.getBean(InstanceKeyService.class);
        consumableService = ApplicationContext.getBean(ConsumableService.class);
        consumableTypeService = ApplicationContext.getBean(ConsumableTypeService.class);
        measurementService = ApplicationContext.getBean(MeasurementService.class);
        customAdditionalArticleService = ApplicationContext.getBean(CustomAdditionalArticleService.class);
    }

    /**
     * Entry point that FileExporter calls to get the workbook; it only logs and delegates.
     */
    @Override
    protected Workbook prepareExcelWorkbook() {
        log.debug("calling prepareExcelWorkbook()...");
        return prepareWorkbookForExport();
    }

    /**
     * Builds the prices sheet and then adds the additional-article sheet, so the prices sheet
     * comes first in the workbook.
     */
    private Workbook prepareWorkbookForExport() {
        String sheetName = resourceBundle.getString("PriceController.excel.sheet.prices");
        XSSFWorkbookBuilder workbookBuilder = XSSFWorkbookBuilder.createBuilder();
        // The header occupies row HEADER_ROW_INDEX (0), so data rows start at 1.
        ExcelRow headerRow = getHeaderRow();
        ExcelSheet.Builder sheetBuilder = ExcelSheet.Builder.createExcelSheetBuilder().withName(sheetName).addRow(headerRow);

        try {
            // PriceService is created directly rather than taken from ApplicationContext like the
            // other services.
            PriceService priceService = new PriceService();
            // Today's date is converted to a Date so that only prices valid today are fetched.
            Date nowDate = TemporalUtils.asDate(LocalDate.now());
            List<PricedEntityModel> allPricedEntityPrices = priceService.getAllPricedEntityPrices(nowDate, false);

            // With no prices, the sheet keeps only its header, but column hiding and the second
            // sheet are still applied.
            if (!CollectionUtils.isEmpty(allPricedEntityPrices)) {
                // Both entity types must be found, because their ids are dereferenced below
                // without a null check.
                EntityType consumableEntityType = entityTypeService.getEntityTypeByType("Consumable");
                EntityType partEntityType = entityTypeService.getEntityTypeByType("Part");
                // These instance ids identify the tube consumable type, the coils measurement unit
                // and the metric measurement system, and are used for the coiled-tube rule below.
                Long tubeInstanceId = instanceKeyService.getInstanceId("Consumable Entity Type tube");
                Long coilsInstanceId = instanceKeyService.getInstanceId("Measurement Unit Coils");
                Long metricInstanceId = instanceKeyService.getInstanceId("Measurement System Metric units");
                // Each style builder is created once per export and reused; every cell calls
                // build() on it for its own style.
                ExcelCellStyle.Builder readOnlyCell = getExcelCellStyle(YELLOW_COLOR_INDEX, true);
                ExcelCellStyle.Builder writableCell = getExcelCellStyle(AQUA_COLOR_INDEX, false);
                int rowIndex = 1;

                //noinspection ConstantConditions
                Map<String, ArticleNumberPricedEntityHolder> articleNumberPriceMap = PriceHelper.getPricedEntityModelToArticleNumberPricedEntityHolder(
                        allPricedEntityPrices, consumableEntityType.getId(), partEntityType.getId());

                // Rows are numbered in the iteration order of the map's values, one row per
                // holder.
                for (ArticleNumberPricedEntityHolder articleNumberPrice : articleNumberPriceMap.values()) {
                    PricedEntityModel pricedEntity;

                    // A consumable price takes precedence over a part price; each holder must
                    // carry at least one, or the next lines fail on a null entity.
                    if (articleNumberPrice.getConsumablePrice() == null) {
                        pricedEntity = articleNumberPrice.getPartPrice();
                    } else {
                        pricedEntity = articleNumberPrice.getConsumablePrice();
                    }
                    // The country price and dealer price are handled independently, so either one
                    // can be blank in the row.
                    Price countryPrice = pricedEntity.getCountryPrice();
                    Price dealerPrice = pricedEntity.getDealerPrice();
                    // A price that is absent, or that has no value, becomes an empty cell instead
                    // of a number.
                    String countryPriceValue = countryPriceNotFound(countryPrice) ? EMPTY_STRING : StringUtils.convertBigDecimal(countryPrice.getPriceValue(), 3);
                    String dealerPriceValue = dealerPriceNotFound(dealerPrice) ? EMPTY_STRING : StringUtils.convertBigDecimal(dealerPrice.getPriceValue(), 3);
                    StringBuilder packageSize = new StringBuilder();
                    // The consumable id comes from the country price if that price belongs to the
                    // Consumable entity type, otherwise from the dealer price if that one does,
                    // and otherwise it is null. For example, a part with only part prices gets
                    // null, and its package-size cell stays empty.
                    Long consumableId = (countryPrice != null && consumableEntityType.getId().equals(countryPrice.getEntityTypeId())) ? countryPrice.getEntityId() :
                            ((dealerPrice != null && consumableEntityType.getId().equals(dealerPrice.getEntityTypeId())) ? dealerPrice.getEntityId() : null);

                    if (consumableId != null) {
                        Consumable consumable = consumableService.getConsumable(consumableId);
                        // The unit is looked up by the consumable's id; its name becomes the
                        // suffix, and its measurement system is used in the coils check.
                        MeasurementUnit measurementUnit = measurementService.getMeasurementUnit(consumable.getMeasurementUnitId());

                        // For example, a quantity of 25 with a unit named "l" yields "25.0000 l";
                        // without a quantity the package size stays empty unless the coils rule
                        // below applies.
                        if (consumable.getConsumableQuantityInPackage() != null) {
                            packageSize.append(consumable.getConsumableQuantityInPackage().setScale(DEFAULT_PACKAGE_SIZE_SCALE)).append(' ')
                                    .append(measurementUnit.getName());
                        }
                        ConsumableType consumableType = consumableTypeService.getConsumableType(consumable.getConsumableTypeId());

                        // A tube sold in coils is shown as one unit of length per package instead
                        // of its stored quantity and unit.
                        if (consumableType.getConsumableEntityTypeId().equals(tubeInstanceId) &&
                                consumable.getMeasurementUnitId().equals(coilsInstanceId)) {
                            // Discards any quantity text written above, so the result is "1.0000
                            // m" or "1.0000 ft".
                            packageSize.setLength(0);
                            packageSize.append(BigDecimal.ONE.setScale(DEFAULT_PACKAGE_SIZE_SCALE)).append(' ');

                            // Only the metric instance id gives metres; any other measurement
                            // system gives feet.
                            if (measurementUnit.getMeasurementSystem().getMeasurementSystemId().equals(metricInstanceId)) {
                                packageSize.append(DEFAULT_PACKAGE_SIZE_COILS_METRIC);
                            } else {
                                packageSize.append(DEFAULT_PACKAGE_SIZE_COILS_IMPERIAL);
                            }
                        }
                    }
                    // The row is created at the current index before the counter advances, so rows
                    // stay consecutive from 1.
                    ExcelRow.Builder rowBuilder = ExcelRow.Builder.createExcelRowBuilderForIndex(rowIndex);
                    rowIndex++;
                    // Article number and translation are read-only; the three entity helper
                    // columns are written empty and unstyled and are hidden later.
                    rowBuilder.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ARTICLE_NUMBER.getIndex())
                            .withValue(pricedEntity.getPricedEntityArticleNumber()).withType(CellType.STRING).withCellStyle(readOnlyCell.build()).build())
                            .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TRANSLATION.getIndex())
                                    .withValue(pricedEntity.getTranslation()).withType(CellType.STRING).withCellStyle(readOnlyCell.build()).build())
                            .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TYPE_ID.getIndex())
                                    .withType(CellType.STRING).withValue(EMPTY_STRING).build())
                            .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TYPE.getIndex())
                                    .withType(CellType.STRING).withValue(EMPTY_STRING).build())
                            .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_ID.getIndex())
                                    .withType(CellType.STRING).withValue(EMPTY_STRING).build());

                    // The package size is informational and therefore read-only.
                    rowBuilder.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.PACKAGE_SIZE.getIndex())
                            .withValue(packageSize.toString()).withType(CellType.STRING).
                                    withCellStyle(readOnlyCell.build()).formatted().build());
                    rowBuilder.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.COUNTRY_PRICE_VALUE.getIndex())
                            .withValue(countryPriceValue).withType(CellType.STRING).withCellStyle(readOnlyCell.build()).formatted().build());
                    // The dealer price is the one writable cell in each row.
                    rowBuilder.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex())
                            .withValue(dealerPriceValue).withType(CellType.STRING).withCellStyle(writableCell.build()).formatted().build());

                    // The version cell is written only when useVersion is set, matching the header
                    // built by getHeaderRow.
                    if (useVersion) {
                        rowBuilder.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.PRICELIST_VERSION.getIndex())
                                .withValue(version).withCellStyle(readOnlyCell.build()).build());
                    }
                    sheetBuilder.addRow(rowBuilder.build());
                }
            }
        } catch (ServiceException e) {
            // Any service failure is logged and rethrown as an unchecked IllegalStateException, so
            // no workbook is returned.
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }

        // Hidden only when it was added, so the header and rows keep the same columns.
        if (useVersion) {
            sheetBuilder.hideColumn(PriceColumnEnum.PRICELIST_VERSION.getIndex());
        }
        // The three entity helper columns are hidden, and the listed columns, the hidden ones
        // included, are auto-sized.
        sheetBuilder.hideColumn(PriceColumnEnum.ENTITY_TYPE_ID.getIndex()).hideColumn(PriceColumnEnum.ENTITY_TYPE.getIndex())
                .hideColumn(PriceColumnEnum.ENTITY_ID.getIndex()).autoSizeColumn(PriceColumnEnum.ARTICLE_NUMBER.getIndex())
                .autoSizeColumn(PriceColumnEnum.ENTITY_TYPE_ID.getIndex()).autoSizeColumn(PriceColumnEnum.ENTITY_TRANSLATION.getIndex())
                .autoSizeColumn(PriceColumnEnum.ENTITY_TYPE.getIndex()).autoSizeColumn(PriceColumnEnum.ENTITY_ID.getIndex())
                .autoSizeColumn(PriceColumnEnum.PACKAGE_SIZE.getIndex()).autoSizeColumn(PriceColumnEnum.COUNTRY_PRICE_VALUE.getIndex())
                .autoSizeColumn(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex());

        // Added first, so it is the workbook's first sheet.
        ExcelSheet priceSheet = sheetBuilder.build();
        workbookBuilder.addSheet(priceSheet);
        // The additional article sheet is always added after the prices sheet.
        workbookBuilder.addSheet(prepareSheetPricesCustomAdditionalArticle());

        // Returns the built workbook to prepareExcelWorkbook and from there to FileExporter.
        return workbookBuilder.build();
    }

    /**
     * A price counts as not found when the Price itself is null or when it has no value.
     */
    private boolean dealerPriceNotFound(Price dealerPrice) {
        return dealerPrice == null || dealerPrice.getPriceValue() == null;
    }

    /**
     * Country prices use the same test as dealer prices.
     */
    private boolean countryPriceNotFound(Price countryPrice) {
        return dealerPriceNotFound(countryPrice);
    }


    /**
     * Labels come from resourceBundle under each column's name key; the three entity helper
     * columns get empty headers because they are hidden.
     */
    private ExcelRow getHeaderRow() {
        ExcelRow.Builder headerRow = ExcelRow.Builder.createExcelRowBuilderForIndex(HEADER_ROW_INDEX)
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ARTICLE_NUMBER.getIndex())
                        .withValue(resourceBundle.getString(PriceColumnEnum.ARTICLE_NUMBER.getName())).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TRANSLATION.getIndex())
                        .withValue(resourceBundle.getString(PriceColumnEnum.ENTITY_TRANSLATION.getName())).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TYPE_ID.getIndex())
                        .withValue(EMPTY_STRING).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_TYPE.getIndex())
                        .withValue(EMPTY_STRING).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.ENTITY_ID.getIndex())
                        .withValue(EMPTY_STRING).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.PACKAGE_SIZE.getIndex())
                        .withValue(resourceBundle.getString(PriceColumnEnum.PACKAGE_SIZE.getName())).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.COUNTRY_PRICE_VALUE.getIndex())
                        .withValue(resourceBundle.getString(PriceColumnEnum.COUNTRY_PRICE_VALUE.getName())).withType(CellType.STRING).build())
                .addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex())
                        .withValue(resourceBundle.getString(PriceColumnEnum.DEALER_PRICE_VALUE.getName())).withType(CellType.STRING).build());

        // The version header is added under the same condition as the version cells in the data
        // rows.
        if (useVersion) {
            headerRow.addCell(ExcelCell.Builder.createExcelCellBuilderForIndex(PriceColumnEnum.PRICELIST_VERSION.getIndex())
                    .withValue(resourceBundle.getString(PriceColumnEnum.PRICELIST_VERSION.getName())).withType(CellType.STRING).build());
        }
        return headerRow.build();
    }

    /**
     * Lists the active custom additional articles, with rows starting at 1 below the header.
     */
    private ExcelSheet prepareSheetPricesCustomAdditionalArticle() {
        String sheetName = resourceBundle.getString("PriceController.excel.sheet.prices.additionalArticle");
        ExcelSheet.Builder sheetBuilder = ExcelSheet.Builder.createExcelSheetBuilder().withName(sheetName).addRow(getHeaderRowForPriceAdditionalArticle());
        // The result is checked only with isEmpty(), so the service must return a list, even an
        // empty one, and never null.
        List<CustomAdditionalArticle> customAdditionalArticles = customAdditionalArticleService.getAllActiveRecords();

        if (!customAdditionalArticles.isEmpty()) {
            int rowIndex = 1;

            // Each call adds one row at the current index, which then advances by one.
            for (CustomAdditionalArticle customAdditionalArticle : customAdditionalArticles) {
                createRowForPriceAdditionalArticle(sheetBuilder, customAdditionalArticle, rowIndex);
                rowIndex++;
            }
        }
        // Column hiding is applied even when there are no articles, so the layout is the same
        // either way.
        hideColumnForPriceAdditionalArticle(sheetBuilder);
        return sheetBuilder.build();
    }

    /**
     * Reuses the prices sheet's column positions and label keys for four columns, and leaves these
     * header cells unstyled by passing the null style.
     */
    private ExcelRow getHeaderRowForPriceAdditionalArticle() {
        String additionalArticleNumberTitle = resourceBundle.getString(PriceColumnEnum.ARTICLE_NUMBER.getName());
        String additionalArticleNameTitle = resourceBundle.getString(PriceColumnEnum.ENTITY_TRANSLATION.getName());
        String additionalArticleEntityTypeNameTitle = resourceBundle.getString(PriceColumnEnum.ENTITY_TYPE.getName());
        String additionalArticlePriceTitle = resourceBundle.getString(PriceColumnEnum.DEALER_PRICE_VALUE.getName());

        ExcelRow.Builder headerRow = ExcelRow.Builder.createExcelRowBuilderForIndex(HEADER_ROW_INDEX);


        headerRow.
                addCell(getExcelCell(additionalArticleNumberTitle, PriceColumnEnum.ARTICLE_NUMBER, EMPTY_EXCEL_CELL_STYLE).build()).
                addCell(getExcelCell(additionalArticleNameTitle, PriceColumnEnum.ENTITY_TRANSLATION, EMPTY_EXCEL_CELL_STYLE).build()).
                addCell(getExcelCell(additionalArticleEntityTypeNameTitle, PriceColumnEnum.ENTITY_TYPE, EMPTY_EXCEL_CELL_STYLE).build()).
                addCell(getExcelCell(additionalArticlePriceTitle, PriceColumnEnum.DEALER_PRICE_VALUE, EMPTY_EXCEL_CELL_STYLE).build());

        return headerRow.build();
    }

    /**
     * New style builders are made for each row. The article's entity type and price are
     * dereferenced, so both must be non-null.
     */
    private void createRowForPriceAdditionalArticle(ExcelSheet.Builder sheetBuilder, CustomAdditionalArticle customAdditionalArticle,
                                                    int rowIndex) {

        ExcelCellStyle.Builder readOnlyCell = getExcelCellStyle(YELLOW_COLOR_INDEX, true);
        ExcelCellStyle.Builder writableCell = getExcelCellStyle(AQUA_COLOR_INDEX, false);

        ExcelRow.Builder rowBuilder = ExcelRow.Builder.createExcelRowBuilderForIndex(rowIndex);

        String additionalArticleNumber = customAdditionalArticle.getArticleNumber();
        String additionalArticleName = customAdditionalArticle.getArticleName();
        String additionalArticleEntityTypeName = customAdditionalArticle.getEntityType().getName();
        String additionalArticlePrice = customAdditionalArticle.getArticlePrice().toString();

        rowBuilder.
                addCell(getExcelCell(additionalArticleNumber, PriceColumnEnum.ARTICLE_NUMBER, readOnlyCell).build()).
                addCell(getExcelCell(additionalArticleName, PriceColumnEnum.ENTITY_TRANSLATION, readOnlyCell).build()).
                addCell(getExcelCell(additionalArticleEntityTypeName, PriceColumnEnum.ENTITY_TYPE, readOnlyCell).build()).
                addCell(getExcelCell(additionalArticlePrice, PriceColumnEnum.DEALER_PRICE_VALUE, writableCell).formatted().build());

        sheetBuilder.addRow(rowBuilder.build());
    }

    /**
     * Hides the columns this sheet never fills, which leaves article number, name, entity type and
     * price visible, and auto-sizes those four.
     */
    private void hideColumnForPriceAdditionalArticle(ExcelSheet.Builder sheetBuilder) {
        sheetBuilder.hideColumn(PriceColumnEnum.PRICELIST_VERSION.getIndex())
                .hideColumn(PriceColumnEnum.ENTITY_ID.getIndex())
                .hideColumn(PriceColumnEnum.ENTITY_TYPE_ID.getIndex())
                .hideColumn(PriceColumnEnum.PACKAGE_SIZE.getIndex())
                .hideColumn(PriceColumnEnum.COUNTRY_PRICE_VALUE.getIndex())
                .autoSizeColumn(PriceColumnEnum.ARTICLE_NUMBER.getIndex()).
                        autoSizeColumn(PriceColumnEnum.ENTITY_TRANSLATION.getIndex()).
                        autoSizeColumn(PriceColumnEnum.ENTITY_TYPE.getIndex()).
                        autoSizeColumn(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex());
    }

    /**
     * Makes a string cell at the column index of the given enum value; a null style builder leaves
     * the cell without a style.
     */
    private ExcelCell.Builder getExcelCell(String ExcelCellValue, PriceColumnEnum priceColumnEnum,
                                           ExcelCellStyle.Builder excelCellStyle) {
        ExcelCell.Builder excelCell = ExcelCell.Builder.createExcelCellBuilderForIndex(priceColumnEnum.getIndex())
                .withValue(ExcelCellValue).withType(CellType.STRING);
        return excelCellStyle != null ? excelCell.withCellStyle(excelCellStyle.build()) : excelCell;
    }

    /**
     * Returns a solid fill in the given colour, marked locked when isLocked is true and otherwise
     * left as the builder's default.
     */
    private ExcelCellStyle.Builder getExcelCellStyle(
            final short colorIndex,
            final boolean isLocked) {
        ExcelCellStyle.Builder excelCellStyle = ExcelCellStyle.Builder.buildStyle().fillForegroundWithColor(colorIndex).
                fillWithPattern(FillPatternType.SOLID_FOREGROUND);
        return isLocked ? excelCellStyle.locked() : excelCellStyle;
    }
}
