package com.bralador.asq.client.transfer;

import com.bralador.asq.client.util.PoiHelper;

import java.io.File;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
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
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * {@link FileExporter} implementation for customer list feature.
 *
  * remarks {@link File} (*.xlsx) will be generated with:</br>
 * - the sheet Sites.
 * Check first line for detail on each column.<br/>
 * 
 * - the sheet Contacts.
 * Each contact refers to its site by the parent id<br/>
 */
@Slf4j
public class CustomerListExporter extends FileExporter {
	
    /**
     * Fill colour of mandatory columns, given as an RGB byte triple for the XSSF format.
     */
    private static final Color COLOR_MANDATORY = new XSSFColor(new byte[] {(byte) 252, (byte) 228, (byte) 214});
	
	/**
	 * Data to export 
	 */
	private final CustomerData customerData;
		
	/**
	 * @param targetFile the target {@link File}
	 * @param customerData the data to export
	 */
	public CustomerListExporter(File targetFile, CustomerData customerData) {
		super(targetFile);
		this.customerData = customerData;
	}

	/**
	 * Writes a Sites sheet, then a Contacts sheet. The contacts' parent id refers to the ID column
	 * of the Sites sheet.
	 */
	@Override
	protected Workbook prepareExcelWorkbook() {
		log.debug("calling prepareExcelWorkbook()...");
		// The casts to XSSFWorkbook below always hold because the workbook is created here as one.
		// They give access to XSSFCellStyle, which takes the custom XSSFColor.
		final Workbook workbook = new XSSFWorkbook();

		// Cell style grey + border for heading row
		final XSSFCellStyle styleHeadingCell = ((XSSFWorkbook) workbook).createCellStyle();
		styleHeadingCell.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		// Without a solid fill pattern the foreground colour would not be painted.
		styleHeadingCell.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleHeadingCell.setBorderLeft(BorderStyle.THIN);
		styleHeadingCell.setBorderTop(BorderStyle.THIN);
		styleHeadingCell.setBorderRight(BorderStyle.THIN);
		styleHeadingCell.setBorderBottom(BorderStyle.THIN);

		// Cell style white + border for data row
		final XSSFCellStyle styleNormalCell = ((XSSFWorkbook) workbook).createCellStyle();
		styleNormalCell.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		styleNormalCell.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleNormalCell.setBorderLeft(BorderStyle.THIN);
		styleNormalCell.setBorderTop(BorderStyle.THIN);
		styleNormalCell.setBorderRight(BorderStyle.THIN);
		styleNormalCell.setBorderBottom(BorderStyle.THIN);

		// Cell style white + vertical center + no border for table data content
		final CellStyle styleCenterVerticalCell = workbook.createCellStyle();
		styleCenterVerticalCell.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		styleCenterVerticalCell.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleCenterVerticalCell.setVerticalAlignment(VerticalAlignment.CENTER);

		// Cell style with color + border for data row
		final XSSFCellStyle styleMandatoryCell = ((XSSFWorkbook) workbook).createCellStyle();
		styleMandatoryCell.setFillForegroundColor(COLOR_MANDATORY);
		styleMandatoryCell.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleMandatoryCell.setBorderLeft(BorderStyle.THIN);
		styleMandatoryCell.setBorderTop(BorderStyle.THIN);
		styleMandatoryCell.setBorderRight(BorderStyle.THIN);
		styleMandatoryCell.setBorderBottom(BorderStyle.THIN);

		
		// Total number calculation for progression
		done = 0;
		total = customerData.getSites().size() + customerData.getContacts().size();
		
		log.debug("fill Sites...");
		{
			final Sheet sheet = workbook.createSheet(resourceBundle.getString("CustomerListExporter.excel.sheet.sites"));
			
			// The sheet with the sites is created first, so it becomes the first tab of the file.
			prepareSitesCells(sheet, workbook, styleHeadingCell, styleMandatoryCell, styleNormalCell, styleCenterVerticalCell);
		}

		log.debug("fill Contacts...");
		{
			final Sheet sheet = workbook.createSheet(resourceBundle.getString("CustomerListExporter.excel.sheet.contacts"));
			
			prepareContactsCells(sheet, workbook, styleHeadingCell, styleMandatoryCell, styleNormalCell, styleCenterVerticalCell);
		}
		
		return workbook;
	}
	
	/* ==============================
	 * Internal methods
	 * ============================== */
	 
	/**
	 * Prepare site cells rows for the file.
	 *  
	 * @param sheet the {@link Sheet} where we need to write rows
	 * @param workbook the {@link Workbook}
	 * @param styleHeadingCell the style to apply to the heading cell
	 * @param styleMandatoryCell the style for mandatory cell
	 * @param styleNormalCell the style to apply to an usual column cell
	 * @param styleTwoStripeCell the white, vertically centered style
	 */
	private void prepareSitesCells(Sheet sheet, Workbook workbook, CellStyle styleHeadingCell, CellStyle styleMandatoryCell, CellStyle styleNormalCell, CellStyle styleTwoStripeCell) {
		int rowIndex = 0;
		Row row = sheet.createRow(rowIndex);
		// first row - Headings
		for (SiteColumnEnum sc : SiteColumnEnum.values()) {
			final Cell cell = row.createCell(sc.getIndex());
			cell.setCellStyle(styleHeadingCell);
			cell.setCellValue(resourceBundle.getString(sc.getName()));
		}
		PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,
				new CellRangeAddress(rowIndex, rowIndex, 0, SiteColumnEnum.values().length - 1),
				sheet);
		rowIndex++;

		// Generate the data
		for (SiteRow siteRow : customerData.getSites()) {
			row = sheet.createRow(rowIndex);
			Cell cell;

			// ID 
			cell = row.createCell(SiteColumnEnum.ID.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			// The id must be non-null here. It is written as a number so parent ids in both sheets
			// can match it.
			cell.setCellValue(siteRow.getId().intValue());
			// PARENT_ID
			cell = row.createCell(SiteColumnEnum.PARENT_ID.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			// Customer rows have no parent, which leaves this mandatory cell blank but styled.
			if (siteRow.getParentId() != null) {
				cell.setCellValue(siteRow.getParentId().intValue());
			}
			// SITE TYPE
			cell = row.createCell(SiteColumnEnum.TYPE.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			// The site type is stored as a bundle key and translated only when written.
			cell.setCellValue(resourceBundle.getString(siteRow.getSiteType()));
			// NAME
			cell = row.createCell(SiteColumnEnum.NAME.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			cell.setCellValue(siteRow.getName());
			
			// COUNTRY_CODE
			cell = row.createCell(SiteColumnEnum.COUNTRY.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			cell.setCellValue(siteRow.getCountryCode());
			// STREET_ADR
			cell = row.createCell(SiteColumnEnum.STREET_ADDR.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getStreetAddr());
			// STREET_ADR2
			cell = row.createCell(SiteColumnEnum.STREET_ADDR2.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getStreetAddr2());
			// CITY
			cell = row.createCell(SiteColumnEnum.CITY.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getCity());
			// ZIP_CODE
			cell = row.createCell(SiteColumnEnum.ZIP_CODE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getZipCode());
			// MAIN_PHONE
			cell = row.createCell(SiteColumnEnum.MAIN_PHONE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getMainPhone());
			// MOBILE_PHONE
			cell = row.createCell(SiteColumnEnum.MOBILE_PHONE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getMobilePhone());
			// BARN LOCATION
			cell = row.createCell(SiteColumnEnum.LOCATION.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(siteRow.getLocation());
			// LATITUDE
			cell = row.createCell(SiteColumnEnum.LATITUDE.getIndex());
			cell.setCellStyle(styleNormalCell);
			// Missing coordinates leave an empty, styled cell instead of a zero.
			if (siteRow.getLatitude() != null) {
				cell.setCellValue(siteRow.getLatitude().doubleValue());
			}
			// LONGITUDE
			cell = row.createCell(SiteColumnEnum.LONGITUDE.getIndex());
			cell.setCellStyle(styleNormalCell);
			if (siteRow.getLongitude() != null) {
				cell.setCellValue(siteRow.getLongitude().doubleValue());
			}
			// ORGANISATION_CODE
			cell = row.createCell(SiteColumnEnum.ORGANISATION_CODE.getIndex());
			cell.setCellStyle(styleNormalCell);
			if (siteRow.getOrganisationCode() != null) {
				cell.setCellValue(siteRow.getOrganisationCode());
			}
			// CUSTOMER_VATNO
			cell = row.createCell(SiteColumnEnum.CUSTOMER_VATNO.getIndex());
			cell.setCellStyle(styleNormalCell);
			if (siteRow.getCustomerVatNo() != null) {
				cell.setCellValue(siteRow.getCustomerVatNo());
			}
			// CUSTOMER_EMAIL
			cell = row.createCell(SiteColumnEnum.CUSTOMER_EMAIL.getIndex());
			cell.setCellStyle(styleNormalCell);
			if (siteRow.getCustomerEmail() != null) {
				cell.setCellValue(siteRow.getCustomerEmail());
			}
			// CUSTOMER_SAPID
			cell = row.createCell(SiteColumnEnum.CUSTOMER_SAPID.getIndex());
			cell.setCellStyle(styleNormalCell);
			if (siteRow.getCustomerSapId() != null) {
				cell.setCellValue(siteRow.getCustomerSapId());
			}

			rowIndex++;
			// Progress is reported after every row, so it advances continuously across both
			// sheets.
			done++;
			updateProgress();
		}

		// Auto-sizing runs once, after all rows exist, so the widths account for every value in
		// the column.
		for (SiteColumnEnum sc : SiteColumnEnum.values()) {
			sheet.autoSizeColumn(sc.getIndex());
		}
	}
	
	/**
	 * Prepare contact cells rows for the file.
	 *  
	 * @param sheet the {@link Sheet} where we need to write rows
	 * @param workbook the {@link Workbook}
	 * @param styleHeadingCell the style to apply to the heading cell
	 * @param styleMandatoryCell the style for mandatory cell
	 * @param styleNormalCell the style to apply to an usual column cell
	 * @param styleTwoStripeCell the white, vertically centered style
	 */
	private void prepareContactsCells(Sheet sheet, Workbook workbook, CellStyle styleHeadingCell, CellStyle styleMandatoryCell, CellStyle styleNormalCell, CellStyle styleTwoStripeCell) {
		int rowIndex = 0;
		Row row = sheet.createRow(rowIndex);
		// first row - Headings
		for (ContactColumnEnum cc : ContactColumnEnum.values()) {
			final Cell cell = row.createCell(cc.getIndex());
			cell.setCellStyle(styleHeadingCell);
			cell.setCellValue(resourceBundle.getString(cc.getName()));
		}
		PoiHelper.applyBorderToCellRegion(BorderStyle.MEDIUM,				
				new CellRangeAddress(rowIndex, rowIndex, 0, ContactColumnEnum.values().length - 1),
				sheet);
		rowIndex++;

		// Generate the data
		for (ContactRow contactRow : customerData.getContacts()) {
			row = sheet.createRow(rowIndex);
			Cell cell;

			// PARENT_ID
			cell = row.createCell(ContactColumnEnum.PARENT_ID.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			// The parent id must be non-null. CustomerData always sets it from the site counter.
			cell.setCellValue(contactRow.getParentId().intValue());
			// FIRST NAME
			cell = row.createCell(ContactColumnEnum.FIRST_NAME.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			cell.setCellValue(contactRow.getFirstName());
			// LAST NAME
			cell = row.createCell(ContactColumnEnum.LAST_NAME.getIndex());
			cell.setCellStyle(styleMandatoryCell);
			cell.setCellValue(contactRow.getLastName());
			// MAIN PHONE
			cell = row.createCell(ContactColumnEnum.MAIN_PHONE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(contactRow.getMainPhone());
			// MOBILE PHONE
			cell = row.createCell(ContactColumnEnum.MOBILE_PHONE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(contactRow.getMobilePhone());
			// EMAIL
			cell = row.createCell(ContactColumnEnum.EMAIL.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(contactRow.getEmail());
			// ROLE
			cell = row.createCell(ContactColumnEnum.ROLE.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(contactRow.getRole());
			// COMMENTS
			cell = row.createCell(ContactColumnEnum.COMMENTS.getIndex());
			cell.setCellStyle(styleNormalCell);
			cell.setCellValue(contactRow.getComments());

			rowIndex++;
			done++;
			updateProgress();
		}

		for (ContactColumnEnum cc : ContactColumnEnum.values()) {
			sheet.autoSizeColumn(cc.getIndex());
		}
	}
}
