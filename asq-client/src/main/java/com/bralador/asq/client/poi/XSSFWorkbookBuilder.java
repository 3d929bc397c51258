/*
 * Turns the ExcelSheet, ExcelRow, ExcelCell and ExcelCellStyle descriptions into one Apache POI
 * XSSFWorkbook. addSheet only queues sheets; build converts them in the order they were added. For
 * each sheet it creates the sheet and protects it if needed, writes its rows and cells with values
 * and styles, then applies hidden columns, auto-sized widths and merged ranges. A style cache
 * shared across all sheets maps each ExcelCellStyle instance to exactly one POI CellStyle.
 */
package com.bralador.asq.client.poi;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XSSFWorkbookBuilder {

    private final List<ExcelSheet> excelSheets;
    private final XSSFWorkbook     workbook;
    private final DataFormatter    decimalFormatter;
    /**
     * Keyed by identity because ExcelCellStyle defines no equals, so two separately built styles
     * with the same settings still produce two POI styles, while one style object reused by many
     * cells is created only once.
     */
    private final Map<ExcelCellStyle, CellStyle> cellStyles = new IdentityHashMap<>();

    private XSSFWorkbookBuilder() {
        this.decimalFormatter = new DataFormatter();
        this.workbook = new XSSFWorkbook();
        this.excelSheets = new ArrayList<>();
    }

    public static XSSFWorkbookBuilder createBuilder() {
        return new XSSFWorkbookBuilder();
    }

    public XSSFWorkbookBuilder addSheet(ExcelSheet sheet) {
        this.excelSheets.add(sheet);
        return this;
    }

    /**
     * Expects a single call, because a second call adds the queued sheets to the same workbook
     * again and POI refuses a repeated sheet name.
     */
    public XSSFWorkbook build() {
        for (ExcelSheet excelSheet : this.excelSheets) {
            this.createPoiSheets(excelSheet);
        }
        return this.workbook;
    }

    private void createPoiSheets(ExcelSheet excelSheet) {
        XSSFSheet sheet = this.workbook.createSheet(excelSheet.getName());
        if (excelSheet.isLocked()) {
            this.lockSheet(sheet);
        }
        // Rows are written before the column settings because auto-sizing measures the contents of
        // cells, which must already exist.
        this.createPoiRows(excelSheet, sheet);
        this.hideColumns(sheet, excelSheet.listHiddenColumns());
        this.setAutoSizeColumns(sheet, excelSheet.listAutoSizeColumns());
        this.setMergedCells(sheet, excelSheet.listMergedCells());
    }

    private void hideColumns(XSSFSheet sheet, List<Integer> indexesOfHiddenColumns) {
        for (Integer columnIndex : indexesOfHiddenColumns) {
            sheet.setColumnHidden(columnIndex, true);
        }
    }

    private void setAutoSizeColumns(XSSFSheet sheet, List<Integer> indexesOfAutoSizedColumns) {
        for (Integer columnIndex : indexesOfAutoSizedColumns) {
            sheet.autoSizeColumn(columnIndex);
        }
    }

    private void setMergedCells(XSSFSheet sheet, List<CellRangeAddress> mergedCells) {
        for (CellRangeAddress cellRangeAddress : mergedCells) {
            sheet.addMergedRegion(cellRangeAddress);
        }
    }

    private void lockSheet(XSSFSheet sheet) {
        sheet.lockDeleteColumns(true);
        sheet.lockDeleteRows(true);
        sheet.lockFormatCells(true);
        sheet.lockFormatColumns(true);
        sheet.lockFormatRows(true);
        sheet.lockInsertColumns(true);
        sheet.lockInsertRows(true);
        // enableLocking switches on the sheet protection that enforces the flags set above.
        sheet.enableLocking();

        // The structure lock applies to the whole workbook, so a single locked sheet keeps users
        // from adding, removing or renaming any sheet.
        this.workbook.lockStructure();
    }

    private void createPoiRows(ExcelSheet excelSheet, XSSFSheet sheet) {
        for (ExcelRow excelRow : excelSheet.listRows()) {
            // Row indexes come from the ExcelRow, so rows need not be contiguous or sorted, and a
            // repeated index makes POI overwrite the earlier row.
            Row row = sheet.createRow(excelRow.getRowIndex());
            this.createPoiCells(excelRow, row);
        }
    }

    private void createPoiCells(ExcelRow excelRow, Row row) {
        for (ExcelCell excelCell : excelRow.listCells()) {
            Cell cell = row.createCell(excelCell.getCellIndex());
            if (excelCell.isFormated()) {
                this.decimalFormatter.formatCellValue(cell);
            }

            // Built cells carry only STRING or NUMERIC because ExcelCell.Builder.build rewrites
            // every other type to STRING; any other type aborts the whole build with an exception.
            switch (excelCell.getCellType()) {
                case STRING:
                    cell.setCellValue(excelCell.getStringValue());
                    break;
                case NUMERIC:
                    cell.setCellValue(excelCell.getDoubleValue());
                    break;
                default:
                    throw new IllegalArgumentException("Code should not reach this point!");
            }
            // Cells without a style keep the workbook's default style.
            if (this.cellHasStyles(excelCell)) {
                // One CellStyle in the workbook per ExcelCellStyle instance, shared by its cells.
                cell.setCellStyle(this.cellStyles.computeIfAbsent(excelCell.getExcelCellStyle(),
                    style -> CellStyleBuilder.builderIn(this.workbook).useExcelStyle(style).build()));
            }
        }
    }

    private boolean cellHasStyles(ExcelCell excelCell) {
        return excelCell.getExcelCellStyle() != null;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Copies one ExcelCellStyle onto a new CellStyle created in the workbook. useExcelStyle must
     * be called before build, because build reads every property from that style.
     */
    private static class CellStyleBuilder {

        private final CellStyle       cellStyle;
        private ExcelCellStyle excelCellStyle;

        private CellStyleBuilder(XSSFWorkbook workbook) {
            this.cellStyle = workbook.createCellStyle();
        }

        public static CellStyleBuilder builderIn(XSSFWorkbook workbook) {
            return new CellStyleBuilder(workbook);
        }

        public CellStyleBuilder useExcelStyle(ExcelCellStyle excelCellStyle) {
            this.excelCellStyle = excelCellStyle;
            return this;
        }

        /**
         * Example: a style built with only wrapText() gives foreground colour index 0, POI's
         * default fill pattern, unlocked, wrapping, TOP vertical alignment and GENERAL horizontal
         * alignment.
         */
        public CellStyle build() {
            this.cellStyle.setFillForegroundColor(this.excelCellStyle.getForegroundColor());
            if (this.excelCellStyle.getFillPattern() != null) {
                this.cellStyle.setFillPattern(this.excelCellStyle.getFillPattern());
            }
            this.cellStyle.setLocked(this.excelCellStyle.isLocked());
            this.cellStyle.setWrapText(this.excelCellStyle.isWrapText());
            this.cellStyle.setVerticalAlignment(this.excelCellStyle.getVerticalAlignment() != null ? this.excelCellStyle.getVerticalAlignment() : VerticalAlignment.TOP);
            this.cellStyle.setAlignment(this.excelCellStyle.getHorizontalAlignment() != null ? this.excelCellStyle.getHorizontalAlignment() : HorizontalAlignment.GENERAL);

            return this.cellStyle;
        }
    }
}
