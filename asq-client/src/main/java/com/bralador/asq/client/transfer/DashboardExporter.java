/*
 * Turns the dashboard data into an export file. prepareExcelWorkbook writes up to three tables
 * onto a single sheet, with two uncreated rows between them: dealers (only in admin mode), then
 * customers with their quotations, then the quotation figures. convertExcelToPdf then reads that
 * sheet back row by row and rebuilds the same three tables as PDF tables. The PDF pass finds each
 * table by its first header cell, which must equal the same bundle text the Excel pass wrote. Each
 * dealer fills two rows, and its count cells span both rows in both formats.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.dashboard.DashboardQuotationData;
import com.bralador.asq.client.ui.controller.dashboard.DashboardDealerWrapper;
import com.bralador.asq.client.util.PoiHelper;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardExporter extends FileExporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DashboardExporter.class);

    /**
     * Must match the three columns written by prepareDashboardDealerCells (dealer, customers,
     * quotations).
     */
    private static final int DEALER_TABLE_COLUMN_COUNT = 3;

    /**
     * Must match the two columns written by prepareDashboardQuotationCells (customer, quotation).
     */
    private static final int QUOTATION_TABLE_COLUMN_COUNT = 2;

    /**
     * Must match the two columns written by prepareDashboardQuotationDataCells (item, value).
     */
    private static final int QUOTATION_DATA_TABLE_COLUMN_COUNT = 2;

    /**
     * When false the dealer block is not written to the sheet, so the PDF dealer table stays
     * empty.
     */
    private final boolean dashboardAdminMode;

    private final DashboardData dashboardData;

    /**
     * Constructor.
     * 
     * @param exportType
     *            the export type
     * @param file
     *            the file
     * @param dashboardAdminMode
     *            the dashboard admin mode
     * @param dashboardData
     *            the dashboard data
     */
    public DashboardExporter(ExportTypeEnum exportType, File file, boolean dashboardAdminMode,
            DashboardData dashboardData) {
        super(exportType, file);
        this.dashboardAdminMode = dashboardAdminMode;
        this.dashboardData = dashboardData;
    }

    /**
     * This method creates a PDF for the Dashboard UI widget
     * 
     * @param workbook
     *            the excel workbook
     * @param file
     *            the pdf file
     * @throws DocumentException
     * @return the generated PDF documents
     */
    @Override
    protected com.lowagie.text.Document convertExcelToPdf(Workbook workbook, File file) throws DocumentException {
        // Gap in points that iText puts before and after each table.
        int tableSpacing = 20;

        // prepareExcelWorkbook creates exactly one sheet. Sheet.iterator returns only created
        // rows, so the gap rows between blocks are skipped and never reach the PDF.
        Sheet worksheet = workbook.getSheetAt(0);
        Iterator<Row> rowIterator = worksheet.iterator();

        // These must be the same bundle texts the Excel pass writes as each block's first header
        // cell. When a string cell matches one of them, rows switch to that table.
        String dealerTableHeaderCellValue = resourceBundle.getString("DashboardController.excel.column.dealer");
        String quotationTableHeaderCellValue = resourceBundle.getString("DashboardController.excel.column.customer");
        String quotationDataTableHeaderCellValue = resourceBundle
                .getString("DashboardController.excel.column.quotationDataItem");

        com.lowagie.text.Document pdfDocument = new com.lowagie.text.Document();
        try {
            // A failure to open the file is logged and turns into a null return. A
            // DocumentException from getInstance propagates to the caller.
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(file));
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return null;
        }
        pdfDocument.open();

        PdfPTable dealerPdfTable = new PdfPTable(DEALER_TABLE_COLUMN_COUNT);
        // One header row per table, which iText repeats when a table runs onto a new page.
        dealerPdfTable.setHeaderRows(1);
        dealerPdfTable.setSpacingBefore(tableSpacing);
        dealerPdfTable.setSpacingAfter(tableSpacing);
        PdfPTable quotationPdfTable = new PdfPTable(QUOTATION_TABLE_COLUMN_COUNT);
        quotationPdfTable.setHeaderRows(1);
        quotationPdfTable.setSpacingBefore(tableSpacing);
        quotationPdfTable.setSpacingAfter(tableSpacing);
        PdfPTable quotationDataPdfTable = new PdfPTable(QUOTATION_DATA_TABLE_COLUMN_COUNT);
        quotationDataPdfTable.setHeaderRows(1);
        quotationDataPdfTable.setSpacingBefore(tableSpacing);
        quotationDataPdfTable.setSpacingAfter(tableSpacing);

        // Rows start out aimed at the dealer table. In non-admin mode the first cell is the
        // customer header, which switches the target before anything is added.
        PdfPTable currentTable = dealerPdfTable;
        // True for a block's first row. It is reset after every row and set again by a matching
        // header cell, so every cell in a header row gets header styling.
        boolean isHeaderRow = true;
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                switch (cell.getCellType()) {
                case STRING:
                    String stringCellValue = cell.getStringCellValue();
                    PdfPCell pdfPCell = new PdfPCell(new Phrase(stringCellValue));
                    // Example: a cell reading the "customer" header text redirects this and all
                    // later rows to quotationPdfTable, until another header matches.
                    if (dealerTableHeaderCellValue.equals(stringCellValue)) {
                        currentTable = dealerPdfTable;
                        isHeaderRow = true;
                    } else if (quotationTableHeaderCellValue.equals(stringCellValue)) {
                        currentTable = quotationPdfTable;
                        isHeaderRow = true;
                    } else if (quotationDataTableHeaderCellValue.equals(stringCellValue)) {
                        currentTable = quotationDataPdfTable;
                        isHeaderRow = true;
                    }
                    applyStyleToPdfTableCell(pdfPCell, isHeaderRow);
                    // Dealer data rows come in pairs starting at sheet row 1. The odd name row
                    // loses its bottom border and the even details row loses its top border, so
                    // each dealer looks like one box.
                    if (!isHeaderRow && currentTable.equals(dealerPdfTable)) {
                        if (NumericUtils.isEven(row.getRowNum())) {
                            pdfPCell.disableBorderSide(Rectangle.TOP);
                        } else {
                            pdfPCell.disableBorderSide(Rectangle.BOTTOM);
                        }
                    }
                    currentTable.addCell(pdfPCell);
                    break;
                case NUMERIC:
                    double numericCellValue = cell.getNumericCellValue();
                    // Numbers use the default locale with zero to two decimals. In an English
                    // locale 12.0 prints "12", 3.14159 prints "3.14" and 1234.5 prints "1,234.5".
                    NumberFormat formatter = DecimalFormat.getInstance(Locale.getDefault());
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(2);
                    pdfPCell = new PdfPCell(new Phrase(formatter.format(numericCellValue)));
                    applyStyleToPdfTableCell(pdfPCell, isHeaderRow);
                    // On a dealer name row (odd row number), the customer and quotation counts
                    // span two rows. This mirrors the merged Excel regions and fills columns 1 and
                    // 2 of the details row, which has only one cell.
                    if (currentTable.equals(dealerPdfTable) && !NumericUtils.isEven(row.getRowNum())) {
                        pdfPCell.setRowspan(2);
                        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    }
                    currentTable.addCell(pdfPCell);
                    break;
                default:
                    // Other cell types, such as blank, boolean or formula cells, are dropped.
                    // Their place in the row is left to completeRow.
                    LOGGER.warn("Unsupported cell type: {}", cell.getCellType());
                }
            }
            // completeRow fills any unfilled columns of the current row with default cells, so a
            // short sheet row cannot shift later cells into the wrong row.
            currentTable.completeRow();
            isHeaderRow = false;
        }

        // getRows includes the header row, so this runs only when at least one dealer row exists.
        // It enables the bottom border of the last row's first cell.
        ArrayList<?> rows = dealerPdfTable.getRows();
        if (rows.size() > 1) {
            PdfPRow lastRow = (PdfPRow) rows.get(rows.size() - 1);
            PdfPCell firstCell = lastRow.getCells()[0];
            firstCell.enableBorderSide(Rectangle.BOTTOM);
        }

        // All three tables are added in a fixed order, matching the order in which the sheet
        // writes its blocks.
        pdfDocument.add(dealerPdfTable);
        pdfDocument.add(quotationPdfTable);
        pdfDocument.add(quotationDataPdfTable);

        // Closing flushes the PDF to the file. The returned document is already closed.
        pdfDocument.close();
        return pdfDocument;
    }

    /**
     * Applies specific style to pdf table cells.
     * @param pdfPCell the pdf cell
     * @param isHeaderRow indicates if the row is a header row
     */
    private void applyStyleToPdfTableCell(PdfPCell pdfPCell, boolean isHeaderRow) {
        // Non-header cells keep iText's default cell look.
        if (isHeaderRow) {
            pdfPCell.setBackgroundColor(Color.LIGHT_GRAY);
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        }
    }

    /**
     * Writes the {@link DashboardData} values to an Excel workbook
     * 
     * @return the excel workbook
     */
    @Override
    protected Workbook prepareExcelWorkbook() {
        // XSSF produces the .xlsx format.
        Workbook workbook = new XSSFWorkbook();

        // Each style is created once here and shared by every cell that uses it.
        CellStyle greyStyle = workbook.createCellStyle();
        greyStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
        greyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        CellStyle whiteStyle = workbook.createCellStyle();
        whiteStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        whiteStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        CellStyle whiteVerticalCenterStyle = workbook.createCellStyle();
        whiteVerticalCenterStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        whiteVerticalCenterStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        whiteVerticalCenterStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        Sheet sheet = workbook.createSheet(resourceBundle.getString("DashboardController.excel.sheet.dashboard"));

        int rowIndex = 0;
        // Each block returns the index after its last row. Adding 2 leaves two uncreated rows as a
        // gap. Example: three dealers use rows 0 to 6 (one header plus two rows each), 7 is
        // returned, and the customer header lands on row 9.
        if (dashboardAdminMode) {
            rowIndex = prepareDashboardDealerCells(sheet, workbook, rowIndex, greyStyle, whiteStyle,
                    whiteVerticalCenterStyle);
            rowIndex += 2;
        }

        rowIndex = prepareDashboardQuotationCells(sheet, workbook, rowIndex, greyStyle, whiteStyle);
        rowIndex += 2;

        // The returned index is ignored because this is the last block.
        prepareDashboardQuotationDataCells(sheet, workbook, rowIndex, greyStyle, whiteStyle, whiteVerticalCenterStyle);

        return workbook;
    }

    /**
     * Creates {@link Sheet} cells for a dashboard dealer wrapped
     * 
     * @param sheet
     *            the sheet
     * @param workbook
     *            the workbook
     * @param currentRowIndex
     *            the current row index
     * @param greyStyle
     *            greyStyle
     * @param whiteStyle
     *            whiteStyle
     * @param whiteVerticalCenterStyle
     *            whiteVerticalCenterStyle
     * @return the new row index
     */
    private int prepareDashboardDealerCells(Sheet sheet, Workbook workbook, int currentRowIndex, CellStyle greyStyle,
            CellStyle whiteStyle, CellStyle whiteVerticalCenterStyle) {
        int rowIndex = currentRowIndex;

        int columnDealer = 0;
        int columnCustomers = 1;
        int columnQuotations = 2;

        Row row = sheet.createRow(rowIndex);
        Cell cell;

        cell = row.createCell(columnDealer);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.dealer"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnDealer, columnDealer), sheet);

        cell = row.createCell(columnCustomers);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.customers"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnCustomers, columnCustomers), sheet);

        cell = row.createCell(columnQuotations);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.quotations"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnQuotations, columnQuotations), sheet);

        rowIndex++;
        // With a null or empty dealer list only the header row is written, and currentRowIndex + 1
        // is returned.
        if (!CollectionUtils.isEmpty(dashboardData.getDealers())) {
            for (DashboardDealer dashboardDealer : dashboardData.getDealers()) {
                row = sheet.createRow(rowIndex);

                // The wrapper provides the display name for this row and the details text for the
                // following row.
                DashboardDealerWrapper dashboardDealerWrapper = new DashboardDealerWrapper(dashboardDealer,
                        resourceBundle);

                cell = row.createCell(columnDealer);
                cell.setCellValue(dashboardDealerWrapper.getFullName());
                cell.setCellStyle(whiteStyle);
                cell = row.createCell(columnCustomers);
                // The counts are boxed numbers, so a null count throws a NullPointerException here
                // and aborts the export.
                cell.setCellValue(dashboardDealer.getCustomerCount().intValue());
                cell.setCellStyle(whiteVerticalCenterStyle);
                cell = row.createCell(columnQuotations);
                cell.setCellStyle(whiteVerticalCenterStyle);
                cell.setCellValue(dashboardDealer.getQuotationCount().intValue());

                rowIndex++;
                // The second row of each dealer holds only the details text in column 0. Columns 1
                // and 2 get no cells because they are covered by the merged regions below.
                row = sheet.createRow(rowIndex);
                int previousRowIndex = rowIndex - 1;
                dashboardDealerWrapper = new DashboardDealerWrapper(dashboardDealer, resourceBundle);
                cell = row.createCell(columnDealer);
                cell.setCellValue(dashboardDealerWrapper.getDashboardDealerDetails());
                cell.setCellStyle(whiteStyle);

                // The dealer column is bordered over both rows but not merged, since the name and
                // the details are two separate texts.
                CellRangeAddress dashboardDealerCells = new CellRangeAddress(previousRowIndex, rowIndex, columnDealer,
                        columnDealer);
                PoiHelper.applyBorderToCellRegion(BorderStyle.THIN, dashboardDealerCells, sheet);

                CellRangeAddress customerCells = new CellRangeAddress(previousRowIndex, rowIndex, columnCustomers,
                        columnCustomers);
                // The count columns are merged over the dealer's two rows. The PDF pass reproduces
                // this with a row span of 2 on odd rows.
                sheet.addMergedRegion(customerCells);
                PoiHelper.applyBorderToCellRegion(BorderStyle.THIN, customerCells, sheet);

                CellRangeAddress quotationCells = new CellRangeAddress(previousRowIndex, rowIndex, columnQuotations,
                        columnQuotations);
                sheet.addMergedRegion(quotationCells);
                PoiHelper.applyBorderToCellRegion(BorderStyle.THIN, quotationCells, sheet);

                rowIndex++;
            }
        }
        // autoSizeColumn measures every row in the column. The later blocks' calls on columns 0
        // and 1 therefore resize those columns again over all rows of the sheet.
        sheet.autoSizeColumn(columnDealer);
        sheet.autoSizeColumn(columnCustomers);
        sheet.autoSizeColumn(columnQuotations);

        return rowIndex;
    }

    /**
     * Creates {@link Sheet} cells for a dashboard quotation wrapped
     * 
     * @param sheet
     *            the sheet
     * @param workbook
     *            the workbook
     * @param currentRowIndex
     *            the current row index
     * @param greyStyle
     *            greyStyle
     * @param whiteStyle
     *            whiteStyle
     * @return the new row index
     */
    private int prepareDashboardQuotationCells(Sheet sheet, Workbook workbook, int currentRowIndex, CellStyle greyStyle,
            CellStyle whiteStyle) {
        int rowIndex = currentRowIndex;

        int columnCustomer = 0;
        int columnQuotation = 1;

        Row row = sheet.createRow(rowIndex);
        Cell cell;

        cell = row.createCell(columnCustomer);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.customer"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnCustomer, columnCustomer), sheet);

        cell = row.createCell(columnQuotation);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.quotation"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnQuotation, columnQuotation), sheet);

        rowIndex++;
        // With a null or empty quotation list only the header row is written.
        if (!CollectionUtils.isEmpty(dashboardData.getQuotations())) {
            for (DashboardQuotation selectedQuotation : dashboardData.getQuotations()) {
                row = sheet.createRow(rowIndex);

                cell = row.createCell(columnCustomer);
                // One row per quotation, holding the customer name and the quotation name, each
                // with a thin border.
                cell.setCellValue(selectedQuotation.getCustomer().getCustomerName());
                cell.setCellStyle(whiteStyle);
                PoiHelper.applyBorderToCellRegion(BorderStyle.THIN,
                        new CellRangeAddress(rowIndex, rowIndex, columnCustomer, columnCustomer), sheet);

                cell = row.createCell(columnQuotation);
                cell.setCellStyle(whiteStyle);
                cell.setCellValue(selectedQuotation.getQuotationName());
                PoiHelper.applyBorderToCellRegion(BorderStyle.THIN,
                        new CellRangeAddress(rowIndex, rowIndex, columnQuotation, columnQuotation), sheet);

                rowIndex++;
            }
        }
        sheet.autoSizeColumn(columnCustomer);
        sheet.autoSizeColumn(columnQuotation);

        return rowIndex;
    }

    /**
     * Creates {@link Sheet} cells for a dashboard quotation data
     * 
     * @param sheet
     *            the sheet
     * @param workbook
     *            the workbook
     * @param currentRowIndex
     *            the current row index
     * @param greyStyle
     *            greyStyle
     * @param whiteStyle
     *            whiteStyle
     * @param whiteVerticalCenterStyle
     *            whiteVerticalCenterStyle
     * @return the new row index
     */
    private int prepareDashboardQuotationDataCells(Sheet sheet, Workbook workbook, int currentRowIndex,
            CellStyle greyStyle, CellStyle whiteStyle, CellStyle whiteVerticalCenterStyle) {
        int rowIndex = currentRowIndex;

        int columnQuotationDataItem = 0;
        int columnQuotationDataValue = 1;

        Row row = sheet.createRow(rowIndex);
        Cell cell;

        cell = row.createCell(columnQuotationDataItem);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.quotationDataItem"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnQuotationDataItem, columnQuotationDataItem), sheet);

        cell = row.createCell(columnQuotationDataValue);
        cell.setCellStyle(greyStyle);
        cell.setCellValue(resourceBundle.getString("DashboardController.excel.column.quotationDataValue"));
        PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
                new CellRangeAddress(rowIndex, rowIndex, columnQuotationDataValue, columnQuotationDataValue), sheet);

        rowIndex++;

        // Must be non-null, or the first put below throws a NullPointerException.
        DashboardQuotationData quotationData = dashboardData.getQuotationData();

        // LinkedHashMap keeps insertion order, so rows appear in the order of these puts. Each key
        // is also the bundle key for the row's label.
        Map<String, String> quotationDataValueMap = new LinkedHashMap<String, String>();
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfCustomers",
                quotationData.getTotalNumberOfCustomers());
        quotationDataValueMap.put("DashboardController.excel.column.numberOfCows", quotationData.getNumberOfCows());
        quotationDataValueMap.put("DashboardController.excel.column.numberOfMilkingPoints",
                quotationData.getNumberOfMilkingPoints());
        quotationDataValueMap.put("DashboardController.excel.column.numberOfPerformedServices",
                quotationData.getNumberOfPerformedServices());
        quotationDataValueMap.put("DashboardController.excel.column.numberOfRemainingServices",
                quotationData.getNumberOfRemainingServices());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfServices",
                quotationData.getTotalNumberOfServices());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfVmsMilkingSystems",
                quotationData.getTotalNumberOfVmsMilkingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfParlorMilkingSystems",
                quotationData.getTotalNumberOfParlorMilkingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfRotaryMilkingSystems",
                quotationData.getTotalNumberOfRotaryMilkingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfStanchionRtsMilkingSystems",
                quotationData.getTotalNumberOfStanchionRtsMilkingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfFeedingSystems",
                quotationData.getTotalNumberOfFeedingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.totalNumberOfCoolingSystems",
                quotationData.getTotalNumberOfCoolingSystems());
        quotationDataValueMap.put("DashboardController.excel.column.labourCostPerCustomer",
                quotationData.getLabourCostPerCustomer());
        quotationDataValueMap.put("DashboardController.excel.column.totalLabourCost",
                quotationData.getTotalLabourCost());

        for (String key : quotationDataValueMap.keySet()) {
            row = sheet.createRow(rowIndex);

            cell = row.createCell(columnQuotationDataItem);
            cell.setCellStyle(whiteStyle);
            cell.setCellValue(resourceBundle.getString(key));
            PoiHelper.applyBorderToCellRegion(BorderStyle.THIN,
                    new CellRangeAddress(rowIndex, rowIndex, columnQuotationDataItem, columnQuotationDataItem), sheet);

            String value = quotationDataValueMap.get(key);
            // Values arrive as strings. An empty string becomes 0, and "12.50" becomes 12.5. A
            // non-numeric string makes BigDecimal throw a NumberFormatException, which aborts the
            // export.
            double doubleValue = StringUtils.isEmpty(value) ? 0 : new BigDecimal(value).doubleValue();
            cell = row.createCell(columnQuotationDataValue);
            cell.setCellStyle(whiteStyle);
            // Written as a numeric cell so the PDF pass formats it with up to two decimals, for
            // example 12.5 prints "12.5".
            cell.setCellValue(doubleValue);
            PoiHelper.applyBorderToCellRegion(BorderStyle.THIN,
                    new CellRangeAddress(rowIndex, rowIndex, columnQuotationDataValue, columnQuotationDataValue),
                    sheet);

            rowIndex++;
        }
        sheet.autoSizeColumn(columnQuotationDataItem);
        sheet.autoSizeColumn(columnQuotationDataValue);

        return rowIndex;
    }
}
