package com.bralador.asq.client.ui;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Each call adds a new style to the workbook, and workbooks cap how many styles they can hold.
 * Create each style once per workbook and reuse it.
 */
public class CellStyleFactory {

	private CellStyleFactory() {
		// Factory class
	}

	public static CellStyle createReadOnlyStyle(Workbook workbook) {
		CellStyle readOnlyStyle = workbook.createCellStyle();
		readOnlyStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		readOnlyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		// Locking only takes effect once the sheet is protected.
		readOnlyStyle.setLocked(true);

		return readOnlyStyle;
	}

	/**
	 * Cell style for writable price cells.
	 *
	 * @param workbook the workbook for the cell style
	 *
	 * @return new Cell style for writable price cells
	 */
	public static CellStyle createWritablePriceStyle(Workbook workbook) {
		CellStyle writablePriceStyle = workbook.createCellStyle();
		writablePriceStyle.setFillForegroundColor(IndexedColors.AQUA.getIndex());
		writablePriceStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		// Unlocked so price cells stay editable on a protected sheet.
		writablePriceStyle.setLocked(false);

		return writablePriceStyle;
	}

	/**
	 * Cell style for readonly price cells.
	 *
	 * @param workbook the workbook for the cell style
	 *
	 * @return new Cell style for readonly price cells
	 */
	public static CellStyle createReadOnlyPriceStyle(Workbook workbook) {
		CellStyle readOnlyPriceStyle = workbook.createCellStyle();
		readOnlyPriceStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		readOnlyPriceStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		readOnlyPriceStyle.setLocked(true);

		return readOnlyPriceStyle;
	}

}
