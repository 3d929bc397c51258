/*
 * Imports herd measurements from the first sheet of an .xlsx workbook into the given HerdMatrix.
 * doImportFile skips header rows and hands every other row to processRow. processRow reads the
 * length and width cells, adds rows with both values in range to a fresh matrix, and records a
 * message for each rejected row. The fresh matrix replaces the current values only when the whole
 * sheet was read without a length or width cell failure. The imported count and rejection messages
 * then feed getSuccessfullyMessage.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.util.PoiHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@Slf4j
public class LinerGuideHerdImporter extends FileImporter {

    /**
     * Both bounds are inclusive: 10 and 100 are accepted, 9 and 101 are rejected.
     */
    private static final Integer MIN_MEASUREMENT_VALUE = 10;
    private static final Integer MAX_MEASUREMENT_VALUE = 100;
    /**
     * Three label and value pairs, which createExcludedMessage fills with the count, the length
     * and the width.
     */
    private static final String EXCLUDED_MESSAGE_TEXT = "{0}: {1}, {2}: {3}, {4}: {5}";
    private static final String NUMBER_FORMAT_EXCEPTION_MESSAGE =
            "Wrong {} column number format in file on line #{}. Message: {}.";
    private static final String EXCEPTION_MESSAGE = "Unexpected exception for {} cell in file on line #{}. Message: {}.";

    private final HerdMatrix currentHerdMatrix;
    /**
     * Holds one line for each rejected row whose count cell could be read, in sheet order.
     */
    private final List<String> excludedMeasurementMessages;

    private int importedMeasurementCount;
    /**
     * Set once a length or width cell throws while being read. doImportFile stops after that row,
     * and nothing in the shown code clears it.
     */
    private boolean exceptionCellValue;

    public LinerGuideHerdImporter(File file, HerdMatrix currentHerdMatrix) {
        super(file);
        this.currentHerdMatrix = currentHerdMatrix;
        this.excludedMeasurementMessages = new ArrayList<>();
        this.importedMeasurementCount = 0;
        exceptionCellValue = false;
    }

    @Override
    protected void doValidation() {
        // Validation always succeeds, because every check is made per row during import.
        validationResult.setSuccessful(true);
    }

    @Override
    protected void doImportFile() {
        try {
            Workbook wb = new XSSFWorkbook(new FileInputStream(file));
            Sheet sheet = wb.getSheetAt(0);
            log.debug("doImportFile() Sheet: {}", sheet.getSheetName());
            // Seeds all nine combinations of two indexes from 0 to 2 with the value 0 before any
            // row is added.
            Map<MeasurementKey, Integer> measurements = new HashMap<>();
            measurements.put(new MeasurementKey(0, 0), 0);
            measurements.put(new MeasurementKey(0, 1), 0);
            measurements.put(new MeasurementKey(0, 2), 0);
            measurements.put(new MeasurementKey(1, 0), 0);
            measurements.put(new MeasurementKey(1, 1), 0);
            measurements.put(new MeasurementKey(1, 2), 0);
            measurements.put(new MeasurementKey(2, 0), 0);
            measurements.put(new MeasurementKey(2, 1), 0);
            measurements.put(new MeasurementKey(2, 2), 0);
            var importedMatrix = new HerdMatrix(measurements, new Date());
            for (Row row : sheet) {
                log.debug("doImportFile() Rownum: {}", row.getRowNum());
                if (isHeaderRow(row)) {
                    continue;
                }
                processRow(row, importedMatrix);
                // Returning here leaves currentHerdMatrix unchanged and skips the success flag
                // below, so the rows already read are not applied.
                if (exceptionCellValue) {
                    return;
                }

            }
            // Reached only after every row was processed; the matrix is then marked as not edited
            // by hand.
            currentHerdMatrix.copyMeasurements(importedMatrix);
            currentHerdMatrix.setManuallyModified(false);
        } catch (IOException | ServiceException ex) {
            log.error(ex.getMessage(), ex);
            importResult.setSuccessful(false);
            return;
        }
        importResult.setSuccessful(true);
    }

    public String getSuccessfullyMessage() {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(MessageFormat.format(
                resourceBundle.getString("HerdParametersTab.message.importSuccessfully"),
                importedMeasurementCount));
        if (!excludedMeasurementMessages.isEmpty()) {
            stringBuilder.append('\n').append(resourceBundle.getString(
                    "HerdParametersTab.message.discardedMeasurements"));
            excludedMeasurementMessages.forEach(message -> stringBuilder.append('\n').append(message));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns true when no row was rejected.
     */
    public boolean isExcludedMeasurementMessage() {
        return excludedMeasurementMessages.isEmpty();
    }

    private void processRow(Row row,
            HerdMatrix matrix) throws ServiceException {
        // Both cells are read even when the first fails, so both values can appear in the
        // rejection message.
        Integer length = initMeasurementValueByCellIndex(row, LinerGuideHerdColumnEnum.LENGTH);
        Integer width = initMeasurementValueByCellIndex(row, LinerGuideHerdColumnEnum.WITDH);
        // The arguments go in as length and then width, while the parameters are named width and
        // then length; both get the same range test, so the order has no effect.
        if (exceptionCellValue || !isValidMeasurement(length, width)) {
            // The count cell is read only for rejected rows, and a count that reads as null leaves
            // no message.
            Integer numberOfMeasurement =
                    initMeasurementValueByCellIndex(row, LinerGuideHerdColumnEnum.NUMBER_OF_MEASUREMENT);
            if (numberOfMeasurement != null) {
                excludedMeasurementMessages.add(createExcludedMessage(numberOfMeasurement, length, width));
            }
            return;
        }
        // For example, length 45 and width 30 pass the check and are added, while length 8 is
        // rejected.
        matrix.addMeasurement(length, width);
        importedMeasurementCount++;
    }

    private String createExcludedMessage(int rowCount,
            Integer length,
            Integer width) {
        // A null length or width is shown as 0, so count 7, length 120 and width null give "<count
        // label>: 7, <length label>: 120, <width label>: 0".
        return MessageFormat.format(EXCLUDED_MESSAGE_TEXT,
                resourceBundle.getString(LinerGuideHerdColumnEnum.NUMBER_OF_MEASUREMENT.getName()),
                rowCount,
                resourceBundle.getString(LinerGuideHerdColumnEnum.LENGTH.getName()),
                length != null ? length : 0,
                resourceBundle.getString(LinerGuideHerdColumnEnum.WITDH.getName()),
                width != null ? width : 0);
    }

    private boolean isValidMeasurement(Integer width,
            Integer length) {
        return isValidMeasurement(width) && isValidMeasurement(length);
    }

    /**
     * Null counts as invalid, so an empty or unreadable cell rejects the row.
     */
    private boolean isValidMeasurement(Integer measurementValue) {
        return measurementValue != null &&
                measurementValue <= MAX_MEASUREMENT_VALUE &&
                measurementValue >= MIN_MEASUREMENT_VALUE;
    }

    /**
     * Returns the helper's value, or null when reading the cell throws; each failure is logged,
     * and a length or width failure also sets the stop flag.
     */
    private Integer initMeasurementValueByCellIndex(Row row, LinerGuideHerdColumnEnum linerGuideColumnEnum) {
        try {
            Cell widthCell = row.getCell(linerGuideColumnEnum.getIndex());
            return PoiHelper.getIntegerCellValue(widthCell);
        } catch (NumberFormatException nfe) {
            log.warn(NUMBER_FORMAT_EXCEPTION_MESSAGE, linerGuideColumnEnum.getName(), row.getRowNum(),
                    nfe.getMessage());
            initExceptionCellValue(linerGuideColumnEnum);
        } catch (Exception exception) {
            log.warn(EXCEPTION_MESSAGE, linerGuideColumnEnum.getName(), row.getRowNum(), exception.getMessage());
            initExceptionCellValue(linerGuideColumnEnum);
        }
        return null;
    }

    private void initExceptionCellValue(LinerGuideHerdColumnEnum linerGuideColumnEnum) {
        // Only a length or width failure sets the flag; a later failure in the count cell keeps it.
        exceptionCellValue |= linerGuideColumnEnum == LinerGuideHerdColumnEnum.WITDH
                || linerGuideColumnEnum == LinerGuideHerdColumnEnum.LENGTH;
    }
}
