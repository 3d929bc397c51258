/*
 * Converts Apache POI cells into trimmed strings, BigDecimal, Long or Integer values, and applies
 * protection and outer borders to sheets. Every getter returns null for a null cell and for any
 * cell type other than NUMERIC and STRING. STRING cells are trimmed before parsing, so malformed
 * text surfaces as NumberFormatException. The static methods share no state except the fixed
 * password that lockSheetInWorkbook applies to every sheet it protects.
 */
package com.bralador.asq.client.util;

import java.math.BigDecimal;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@Slf4j
public final class PoiHelper {

    /**
     * Single password applied to every sheet lockSheetInWorkbook protects, so unprotecting any of
     * them needs this same value.
     */
    private static final String WORKSHEET_SECURITY = "Protected123!";

    /**
     * Only static members exist, so the constructor is private to block instantiation.
     */
    private PoiHelper() {

    }

    /**
     * Only an XSSF sheet in an XSSF workbook is protected; any other combination is left unchanged
     * and only logged.
     */
    public static void lockSheetInWorkbook(Sheet sheetToLock, Workbook workbookToLock) {

        if (workbookToLock instanceof XSSFWorkbook && sheetToLock instanceof XSSFSheet) {
            XSSFSheet sheet = (XSSFSheet) sheetToLock;
            XSSFWorkbook workbook = (XSSFWorkbook) workbookToLock;

            // Each lock flag forbids its action only once enableLocking below turns protection on.
            sheet.lockDeleteColumns(true);
            sheet.lockDeleteRows(true);
            sheet.lockFormatCells(true);
            sheet.lockFormatColumns(true);
            sheet.lockFormatRows(true);
            sheet.lockInsertColumns(true);
            sheet.lockInsertRows(true);

            // The password is set before enableLocking turns sheet protection on. lockStructure
            // then blocks adding, removing or renaming sheets.
            sheet.setSheetPassword(WORKSHEET_SECURITY, null);
            sheet.enableLocking();
            workbook.lockStructure();
        } else {
            log.warn("Wrong workbook or sheet class passed.");
        }
    }

    /**
     * Returns the trimmed text of a STRING cell, or a NUMERIC value as whole digits. A STRING cell
     * holding only spaces gives an empty string rather than null, since null comes only from the
     * null check and the other cell types.
     */
    public static String getStringCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        String result;
        switch (cell.getCellType()) {
            case NUMERIC:
                // Numeric cells are truncated, not rounded: 12.7 gives "12". Formula cells yield
                // null even when they hold a cached value.
                result = String.valueOf((long)cell.getNumericCellValue());
                break;
            case STRING:
                result = cell.getStringCellValue();
                break;
            case BOOLEAN:
            case BLANK:
            case FORMULA:
            case _NONE:
            case ERROR:
            default:
                result = null;
                break;
        }
        if (result != null) {
            result = result.trim();
        }
        return result;
    }

    public static BigDecimal getBigDecimalCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        BigDecimal result;
        switch (cell.getCellType()) {
            case NUMERIC:
                // BigDecimal.valueOf goes through the double's shortest decimal string, so a cell
                // holding 0.1 gives 0.1 rather than the long binary expansion of that double.
                result = BigDecimal.valueOf(cell.getNumericCellValue());
                break;
            case STRING:
                // Commas become periods, so "1,5" parses as 1.5, but text with both separators,
                // like "1,234.5", becomes "1.234.5" and throws NumberFormatException; blank text
                // gives null.
                result = cell.getStringCellValue() != null && !cell.getStringCellValue().isBlank() ?
                    new BigDecimal(cell.getStringCellValue().trim().replaceAll(",", ".")) : null;
                break;
            case BOOLEAN:
            case BLANK:
            case FORMULA:
            case _NONE:
            case ERROR:
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Numeric values beyond the long range are clamped by the cast to Long.MIN_VALUE or
     * Long.MAX_VALUE.
     */
    public static Long getLongCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        Long result;
        switch (cell.getCellType()) {
            case NUMERIC:
                // Truncates toward zero, so 3.9 gives 3. A string cell such as "12.0" throws
                // NumberFormatException.
                result = (long) cell.getNumericCellValue();
                break;
            case STRING:
                // Unlike the BigDecimal reader, commas are not converted, so "1,5" throws
                // NumberFormatException; blank text gives null.
                result = cell.getStringCellValue() != null && !cell.getStringCellValue().isBlank() ? Long.valueOf(cell.getStringCellValue().trim()) : null;
                break;
            case BOOLEAN:
            case BLANK:
            case FORMULA:
            case _NONE:
            case ERROR:
            default:
                result = null;
                break;
        }
        return result;
    }

    public static Integer getIntegerCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        Integer result;
        switch (cell.getCellType()) {
            case NUMERIC:
                // The double-to-int cast truncates and clamps to the int range, so 3e10 gives
                // 2147483647.
                result = (int) cell.getNumericCellValue();
                break;
            case STRING:
                // Text outside the int range, such as "3000000000", throws NumberFormatException,
                // whereas numeric cells are clamped by the cast.
                result = cell.getStringCellValue() != null && !cell.getStringCellValue().isBlank() ? Integer.valueOf(cell.getStringCellValue().trim()) : null;
                break;
            case BOOLEAN:
            case BLANK:
            case FORMULA:
            case _NONE:
            case ERROR:
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * The same style goes on all four edges, so the region gets a uniform outline.
     */
    public static void applyBorderToCellRegion(BorderStyle style, CellRangeAddress region, Sheet sheet) {
        // RegionUtil sets the border on the region's outer edges only; borders between inner cells
        // are left as they are.
        RegionUtil.setBorderTop(style, region, sheet);
        RegionUtil.setBorderRight(style, region, sheet);
        RegionUtil.setBorderLeft(style, region, sheet);
        RegionUtil.setBorderBottom(style, region, sheet);
    }
}
