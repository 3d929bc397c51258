/*
 * Builds an Excel template for entering herd measurements and writes it through the inherited
 * Excel export path. prepareExcelWorkbook assembles one sheet with a header row of localized
 * titles, an empty spacer column and a yellow instruction cell. The instruction text is extracted
 * from a PDF located by LicenseService for the active language. Ten sample rows of random length
 * and width values follow the header. The header must be built before the merge is declared,
 * because building it sets instructionRowCount, which sizes the merged instruction column.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.poi.ExcelCell;
import com.bralador.asq.client.poi.ExcelCellStyle;
import com.bralador.asq.client.poi.ExcelRow;
import com.bralador.asq.client.poi.ExcelSheet;
import com.bralador.asq.client.poi.XSSFWorkbookBuilder;
import com.bralador.asq.client.util.RandomHelper;
import com.bralador.asq.client.web.service.LicenseService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Implementation for Excel export of herd measurements.
 *
 */
@Slf4j
public class LinerGuideHerdExporter extends FileExporter {

    /** Excel: line feed character. */
    public static final String LINE_FEED = "\n";

    /**
     * Row 0 holds the header; sample data rows start at index 1.
     */
    public static final int FIRST_ROW_INDEX = 0;
    private static final int SAMPLE_ROW_COUNT = 10;
    /**
     * Bounds passed to RandomHelper for the sample length and width cells.
     */
    private static final int LENGTH_SAMPLE_VALUE_MIN = 30;
    private static final int LENGTH_SAMPLE_VALUE_MAX = 70;
    private static final int WIDTH_SAMPLE_VALUE_MIN = 20;
    private static final int WIDTH_SAMPLE_VALUE_MAX = 30;
    private static final String EMPTY_STRING = "";

    /**
     * Starts at the sample row count and is replaced in getHeaderRow; it decides how far down the
     * instruction column is merged.
     */
    private int instructionRowCount = SAMPLE_ROW_COUNT;

    /**
     * Initializes a new instance of the {@link LinerGuideHerdExporter} class.
     *
     * @param file the file to be exported
     */
    public LinerGuideHerdExporter(final File file) {
        // The single-file constructor of FileExporter fixes the export type to Excel.
        super(file);
    }

    @Override
    protected Workbook prepareExcelWorkbook() {
        log.debug("prepareExcelWorkbook()");
        return prepareWorkbookForExport();
    }

    private Workbook prepareWorkbookForExport() {
        String sheetName = resourceBundle.getString("LinerGuideHerdExporter.excel.sheet.herdMeasurements");

        XSSFWorkbookBuilder workbookBuilder = XSSFWorkbookBuilder.createBuilder();
        ExcelRow headerRow = getHeaderRow();
        ExcelSheet.Builder sheetBuilder = ExcelSheet.Builder.createExcelSheetBuilder().withName(sheetName).addRow(headerRow);

        // Row index equals the measurement number, so rows 1 to 10 sit directly below the header.
        for (int i = 1; i <= SAMPLE_ROW_COUNT; i++) {
            sheetBuilder.addRow(generateDataRow(i));
        }

        // Merges the instruction column from the header row down to instructionRowCount so the
        // wrapped instruction text has room. Longer instructions stretch the merge past the sample
        // rows.
        sheetBuilder
                .mergedCells(FIRST_ROW_INDEX, instructionRowCount, LinerGuideHerdColumnEnum.INSTRUCTION.getIndex(),
                        LinerGuideHerdColumnEnum.INSTRUCTION.getIndex())
                .autoSizeColumn(LinerGuideHerdColumnEnum.NUMBER_OF_MEASUREMENT.getIndex())
                .autoSizeColumn(LinerGuideHerdColumnEnum.LENGTH.getIndex())
                .autoSizeColumn(LinerGuideHerdColumnEnum.WITDH.getIndex())
                .autoSizeColumn(LinerGuideHerdColumnEnum.INSTRUCTION.getIndex());

        // construct excel sheet
        ExcelSheet priceSheet = sheetBuilder.build();
        workbookBuilder.addSheet(priceSheet);

        return workbookBuilder.build();
    }

    private ExcelRow getHeaderRow() {
        ExcelCellStyle.Builder instructionBoxCell = getInstructionBoxCell();
        String instructionsValue = getInstructions();
        // Set here as a side effect and read later by prepareWorkbookForExport when it declares
        // the merged region.
        instructionRowCount = calcInstructionRowCount(instructionsValue);

        ExcelRow.Builder headerRow = ExcelRow.Builder.createExcelRowBuilderForIndex(FIRST_ROW_INDEX)
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.NUMBER_OF_MEASUREMENT))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.LENGTH))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.WITDH))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.SPACER.getIndex()))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.INSTRUCTION.getIndex(), instructionsValue, instructionBoxCell));

        return headerRow.build();
    }

    private ExcelRow generateDataRow(final int measurementNumber) {
        // Each call draws fresh random values, so every export yields different sample numbers.
        // The spacer and instruction cells of data rows hold empty strings.
        ExcelRow.Builder dataRow = ExcelRow.Builder.createExcelRowBuilderForIndex(measurementNumber)
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.NUMBER_OF_MEASUREMENT.getIndex(), measurementNumber))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.LENGTH.getIndex(), RandomHelper.getRandomValue(LENGTH_SAMPLE_VALUE_MIN,
                        LENGTH_SAMPLE_VALUE_MAX)))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.WITDH.getIndex(), RandomHelper.getRandomValue(
                        WIDTH_SAMPLE_VALUE_MIN, WIDTH_SAMPLE_VALUE_MAX)))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.SPACER.getIndex()))
                .addCell(initExcelCell(LinerGuideHerdColumnEnum.INSTRUCTION.getIndex()));

        return dataRow.build();
    }

    private ExcelCellStyle.Builder getInstructionBoxCell() {
        // A solid yellow fill with top alignment and wrapping lets multi-line instruction text
        // fill the tall merged cell from its top.
        return ExcelCellStyle.Builder.buildStyle()
                .fillForegroundWithColor(IndexedColors.YELLOW.getIndex())
                .fillWithPattern(FillPatternType.SOLID_FOREGROUND)
                .verticalAlignment(VerticalAlignment.TOP)
                .wrapText()
                .locked();
    }

    private int calcInstructionRowCount(final String instructionsValue) {
        // Counts lines by splitting on line feeds and never returns less than the sample row
        // count. Example: 25 lines give 25 and 3 lines give 10; an empty text splits into one
        // element and also gives 10.
        int currentInstructionRowCount = instructionsValue.split(LINE_FEED).length;
        return Math.max(currentInstructionRowCount, SAMPLE_ROW_COUNT);
    }

    /**
     * Builds a string cell whose value is the second argument; a style is applied only when one is
     * passed.
     */
    private ExcelCell initExcelCell(final int linerGuideHerdColumnEnumIndex, final String linerGuideHerdColumnEnumName,
            final ExcelCellStyle.Builder excelCellStyle) {
        ExcelCell.Builder excelCellBuilder = ExcelCell.Builder.createExcelCellBuilderForIndex(linerGuideHerdColumnEnumIndex)
                .withValue(linerGuideHerdColumnEnumName)
                .withType(CellType.STRING);

        if (excelCellStyle != null) {
            excelCellBuilder.withCellStyle(excelCellStyle.build());
        }

        return excelCellBuilder.build();
    }

    /**
     * Numeric variant: the second argument is stored as the cell value with a numeric cell type.
     */
    private ExcelCell initExcelCell(final int linerGuideHerdColumnEnumIndex, final int linerGuideHerdColumnEnumName) {
        return ExcelCell.Builder.createExcelCellBuilderForIndex(linerGuideHerdColumnEnumIndex)
                .withValue(linerGuideHerdColumnEnumName)
                .withType(CellType.NUMERIC)
                .build();
    }

    /**
     * Header cell whose value is the localized title looked up by the constant's key. It needs a
     * non-null key, so it is used only for the three titled columns.
     */
    private ExcelCell initExcelCell(final LinerGuideHerdColumnEnum linerGuideHerdColumnEnum) {
        return initExcelCell(linerGuideHerdColumnEnum.getIndex(), resourceBundle.getString(linerGuideHerdColumnEnum.getName()),
                null);
    }

    /**
     * Placeholder cell holding an empty string, used for the spacer and for instruction cells
     * below the header.
     */
    private ExcelCell initExcelCell(final int linerGuideHerdColumnEnumIndex) {
        return initExcelCell(linerGuideHerdColumnEnumIndex, EMPTY_STRING, null);
    }

    private String getInstructions() {
        // Looks up the instruction PDF path for the active locale's language code; any read or
        // parse failure ends in an empty instruction text.
        LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
        String languageCode = UserSession.getInstance().getActiveLocale().getLanguageCode();
        String licenseFilePath = licenseService.retrieveFilePathFor("LINER_GUIDE_INSTRUCTIONS", languageCode);
        return convertPDFToTxt(licenseFilePath);
    }

    /**
     * Converts PDF file to text.
     * 
     * @param filePath source file path
     * @return PDF converted to text, or an empty string if the file cannot be read
     */
    public String convertPDFToTxt(final String filePath) {
        try {
            byte[] thePDFFileBytes = readFileAsBytes(filePath);
            if (thePDFFileBytes == null) {
                return EMPTY_STRING;
            }

            // Loads from the byte array rather than the path, so readFileAsBytes has already
            // closed the file handle.
            PDDocument pddDoc = Loader.loadPDF(thePDFFileBytes);

            PDFTextStripper reader = new PDFTextStripper();
            // Extracts the text of all pages as one string; its line feeds drive
            // calcInstructionRowCount.
            String pageText = reader.getText(pddDoc);
            pddDoc.close();

            return pageText;
        } catch (IOException exception) {
            log.error(exception.getMessage(), exception);
            return EMPTY_STRING;
        }
    }

    private byte[] readFileAsBytes(final String filePath) {
        // try-with-resources closes the stream. A missing or unreadable file is logged and
        // reported as null, which convertPDFToTxt turns into an empty string.
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            return IOUtils.toByteArray(inputStream);
        } catch (IOException exception) {
            log.error(exception.getMessage(), exception);
            return null;
        }
    }
}
