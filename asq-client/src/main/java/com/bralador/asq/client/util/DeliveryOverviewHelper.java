/*
 * Static helpers for building the delivery overview spreadsheet with Apache POI and for ordering
 * its report rows. mergingColumn walks one column over a row range and merges each run of
 * consecutive equal string values into one vertically centred cell, using mergeIfValid and
 * setCellStyleAlignmentProperty. The other methods supply comparators and sorted TreeMaps for
 * report models and deliveries, the unit label for a row, and column sizing driven by
 * DeliveryOverviewExcelColumnEnum.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.transfer.DeliveryOverviewExcelColumnEnum;
import com.bralador.asq.utils.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;

@Slf4j
public class DeliveryOverviewHelper {
    public static final String EMPTY_VALUE = "";
    public static final int ONE = 1;

    private DeliveryOverviewHelper() {

    }

    /**
     * merging cells in the sheet based on parameter columnIndex
     * 
     * @param firstRowIndex
     */
    public static void mergingColumn(final Integer firstRowIndex, final Integer lastRowIndex, final Sheet workbookSheet, final Integer columnIndex) {
        log.debug("mergingColumn({}, {}, {})", firstRowIndex, lastRowIndex, columnIndex);
        // lastRowIndex is exclusive, and every row and cell in the range must exist, because
        // getRow and getCell results are used without null checks.
        int internalRowIndex = firstRowIndex;
        String currentColumnValue = workbookSheet.getRow(firstRowIndex).getCell(columnIndex).getStringCellValue();
        // Example: rows 2 to 5 holding A, A, B, B with lastRowIndex 6. At row 4 the value changes,
        // so rows 2 and 3 are merged; at row 5, the last one, rows 4 and 5 are merged.
        for (int i = firstRowIndex; i < lastRowIndex; i++) {
            String columnValue = workbookSheet.getRow(i).getCell(columnIndex).getStringCellValue();
            // A null cell value is treated like the current value, so it extends the run it sits
            // in.
            if (null != columnValue && !columnValue.equals(currentColumnValue)) {
                mergeIfValid(workbookSheet, internalRowIndex, i - ONE, columnIndex);
                setCellStyleAlignmentProperty(internalRowIndex, workbookSheet, columnIndex);
                internalRowIndex = i;
                currentColumnValue = workbookSheet.getRow(i).getCell(columnIndex).getStringCellValue();
            } else if (lastRowIndex - ONE == i) {
                mergeIfValid(workbookSheet, internalRowIndex, i, columnIndex);
                setCellStyleAlignmentProperty(internalRowIndex, workbookSheet, columnIndex);
            }
        }
    }

    private static void mergeIfValid(Sheet workbookSheet, int startRowIndex, int lastRowIndex, final Integer columnIndex) {
        try {
            // Runs of one row are skipped, because a region must span more than one cell.
            if (startRowIndex < lastRowIndex) {
                workbookSheet.addMergedRegion(new CellRangeAddress(startRowIndex, lastRowIndex, columnIndex, columnIndex));
            }
        } catch (IllegalArgumentException e) {
            log.info("CellRangeAddress({}, {}, {})", startRowIndex, lastRowIndex, columnIndex);
            log.error(e.getMessage(), e);
        }
    }

    public static String getMeasurementUnitName(DeliveryOverviewReportModel model) {
        // The quantity unit name is preferred; the consumable unit name is used when it is missing
        // or empty, and an empty string when both are missing.
        final String quantityMeasurementUnit = model.getQuantityMeasurementUnit() != null
                ? model.getQuantityMeasurementUnit().getName(AsqLocale.getUserAsqLocale()) : EMPTY_VALUE;
        final String consumableMeasurementUnit = model.getMeasurementUnit() != null ? model.getMeasurementUnit().getName(AsqLocale.getUserAsqLocale())
                : EMPTY_VALUE;
        return StringUtils.isEmpty(quantityMeasurementUnit) ? consumableMeasurementUnit : quantityMeasurementUnit;
    }

    /**
     * constructor TreeMap comparator by ConsumableTypeId reversed and ObjectId
     * 
     * @return new treeMap with rule of sorting
     */
    public static <T> Map<DeliveryOverviewReportModel, T> createNewConsumableTreeMap() {
        return new TreeMap<>((o1, o2) -> {
            // Consumable type ids sort in descending order, then object ids in ascending order.
            // The TreeMap treats a zero result as the same key, so two models with equal type and
            // object id share one entry.
            int comparision = o2.getConsumableType().getConsumableTypeId().compareTo(o1.getConsumableType().getConsumableTypeId());
            if (comparision == 0) {
                comparision = o1.getObjectId().compareTo(o2.getObjectId());
            }
            return comparision;
        });
    }

    public static <T> Map<DeliveryOverviewReportModel, T> createNewPartTreeMap() {
        // Sorts by additional part, then by object id, which is unboxed, so a null object id
        // throws.
        return new TreeMap<>(Comparator.comparing(DeliveryOverviewReportModel::getAdditionalPart).thenComparingLong(DeliveryOverviewReportModel::getObjectId));
    }

    public static Comparator<ConsumableDelivery> getDeliveryComparator() {
        // Deliveries sort by ascending date.
        return Comparator.comparing(ConsumableDelivery::getDate);
    }

    /**
     * get last column index, it is count of column - ONE
     */
    public static Integer getCountColumn() {
        // Gives the last zero-based column index: for example, 12 enum columns give 11.
        return DeliveryOverviewExcelColumnEnum.values().length - ONE;
    }

    /**
     * initialize autosize for all columns
     * 
     * @param sheet
     */
    public static void initAutoSizeColumn(Sheet sheet) {
        for (DeliveryOverviewExcelColumnEnum column : DeliveryOverviewExcelColumnEnum.values()) {
            // Passing true makes the column width take merged-cell content into account.
            sheet.autoSizeColumn(column.getIndex(), true);
        }
    }

    /**
     * @param rowIndex
     *            - index of row
     * @param workbookSheet
     *            - workbookSheet
     * @param columnIndex
     *            - index of column
     */
    private static void setCellStyleAlignmentProperty(Integer rowIndex, Sheet workbookSheet, final Integer columnIndex) {
        final Cell cellArticleNumber = workbookSheet.getRow(rowIndex).getCell(columnIndex);
        // mergingColumn calls this on the top row of a run, the cell whose value a merged region
        // shows.
        CellUtil.setCellStyleProperty(cellArticleNumber, "verticalAlignment", VerticalAlignment.CENTER);
    }

}
