/*
 * Counts a herd in a 3x3 grid, where the row is a length category and the column a width category,
 * and can keep the raw length and width samples behind each cell. Counts come from the map given
 * at construction, from setMeasurement, or from addMeasurement, which classifies one sample,
 * increments its cell and records the raw values. Per-cell averages use those samples when present
 * and fall back to fixed category values otherwise. Herd size sums only the cells whose keys were
 * given at construction.
 */
package com.bralador.asq.liner.guide.model.herd;

import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class HerdMatrix {

    private static final int MATRIX_SIDE = 3;
    /**
     * A double divisor, so the midpoint of an average band keeps its fraction, e.g. 12.5 rather
     * than 12.
     */
    private static final double TWO = 2d;
    public static final int ROW_SHORT = 0;
    public static final int ROW_AVERAGE = 1;
    public static final int ROW_LONG = 2;
    public static final int COLUMN_THIN = 0;
    public static final int COLUMN_AVERAGE = 1;
    public static final int COLUMN_WIDE = 2;

    // length categories
    public static final int LENGHT_SHORT_THRESHOLD = 35;
    /**
     * Fallback length for the short row when a cell has no samples; see
     * calculateCategoryAverageLength.
     */
    public static final int LENGHT_SHORT_AVERAGE_VALUE = 30;
    public static final int LENGTH_LONG_THRESHOLD = 60;
    public static final int LENGTH_LONG_AVERAGE_VALUE = 65;

    // width categories
    public static final int WIDTH_THIN_THRESHOLD = 24;
    /**
     * Fallback width for the thin column when a cell has no samples; see
     * calculateCategoryAverageWidth.
     */
    public static final int WIDTH_THIN_AVERAGE_VALUE = 20;
    public static final int WIDTH_WIDE_THRESHOLD = 27;
    public static final int WIDTH_WIDE_AVERAGE_VALUE = 31;

    /**
     * Cell counts indexed [row][column]; cells missing from the constructor map stay 0.
     */
    private int[][] matrix = new int[MATRIX_SIDE][MATRIX_SIDE];
    /**
     * The key set of the constructor map, not a copy; it fixes which cells getHerdSize sums and
     * which parameter ids the keys carry.
     */
    private final Set<MeasurementKey> measurementKeys;
    /**
     * Raw samples per cell, filled only by addMeasurement. Its keys carry no parameter id, yet
     * they still match the constructor keys because equality ignores that id.
     */
    private final Map<MeasurementKey, List<Integer>> lengthMeasurementsByCategory = new HashMap<>();
    private final Map<MeasurementKey, List<Integer>> widthMeasurementsByCategory = new HashMap<>();
    private Date updated;
    private boolean manuallyModified = false;

    /**
     * Each key's row and column must lie in 0..2 or the array write throws; a null count fails
     * when it is unboxed.
     */
    public HerdMatrix(Map<MeasurementKey, Integer> measurementMap, Date updated) {
        measurementKeys = measurementMap.keySet();
        for (Map.Entry<MeasurementKey, Integer> entry : measurementMap.entrySet()) {
            final MeasurementKey key = entry.getKey();
            final Integer value = entry.getValue();
            this.matrix[key.getRowIndex()][key.getColumnIndex()] = value;
        }
        this.updated = updated;
    }

    public int getMeasurement(MeasurementKey measurementKey) {
        return matrix[measurementKey.getRowIndex()][measurementKey.getColumnIndex()];
    }

    public void setMeasurement(MeasurementKey measurementKey, int measurementValue) {
        matrix[measurementKey.getRowIndex()][measurementKey.getColumnIndex()] = measurementValue;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isManuallyModified() {
        return manuallyModified;
    }

    public void setManuallyModified(boolean manuallyModified) {
        this.manuallyModified = manuallyModified;
    }

    public Set<MeasurementKey> getMeasurementKeys() {
        return this.measurementKeys;
    }

    /**
     * Compares only the cell counts, not the samples, keys, timestamp or manual flag.
     */
    public boolean measurementsAreEqual(HerdMatrix herdMatrix) {
        if (this.matrix.length != herdMatrix.matrix.length) {
            return false;
        }

        for (int i = 0; i < this.matrix.length; i++) {
            if (!Arrays.equals(this.matrix[i], herdMatrix.matrix[i])) {
                return false;
            }
        }

        return true;
    }

    public void copyMeasurements(HerdMatrix sourceHerdMatrix) {
        // Deep-copies the counts row by row, so the two matrices share no arrays; the keys,
        // timestamp and manual flag stay this matrix's own.
        this.matrix = Arrays.stream(sourceHerdMatrix.matrix).map(int[]::clone)
                .toArray(int[][]::new);
        // Clearing first keeps this matrix's old samples from mixing with the source's. Each sample
        // list is copied, so a later addMeasurement on either matrix leaves the other's samples.
        this.resetMeasurementSamples();
        sourceHerdMatrix.lengthMeasurementsByCategory.forEach((key, samples) ->
                this.lengthMeasurementsByCategory.put(key, new ArrayList<>(samples)));
        sourceHerdMatrix.widthMeasurementsByCategory.forEach((key, samples) ->
                this.widthMeasurementsByCategory.put(key, new ArrayList<>(samples)));
    }

    /**
     * Sums only the cells listed in measurementKeys, so a count raised by addMeasurement in an
     * unlisted cell is left out; for emptyMatrix all nine cells are listed.
     */
    public int getHerdSize() {
        int result = 0;
        for (final MeasurementKey measurementKey : this.measurementKeys) {
            result += this.getMeasurement(measurementKey);
        }
        return result;
    }

    /**
     * Example: length 40 and width 28 classify to row 1 (35..60) and column 2 (above 27), so cell
     * [1][2] rises by one, and 40 and 28 join that cell's sample lists.
     */
    public void addMeasurement(int length, int width) {
        final int lengthCategory = classifyLength(length);
        final int widthCategory = classifyWidth(width);
        final MeasurementKey measurementKey = new MeasurementKey(lengthCategory, widthCategory);

        matrix[lengthCategory][widthCategory]++;

        final List<Integer> lengthMeasurements;
        if (lengthMeasurementsByCategory.containsKey(measurementKey)) {
            lengthMeasurements = lengthMeasurementsByCategory.get(measurementKey);
        } else {
            lengthMeasurements = new ArrayList<>();
            lengthMeasurementsByCategory.put(measurementKey, lengthMeasurements);
        }
        lengthMeasurements.add(length);

        final List<Integer> widthMeasurements;
        if (widthMeasurementsByCategory.containsKey(measurementKey)) {
            widthMeasurements = widthMeasurementsByCategory.get(measurementKey);
        } else {
            widthMeasurements = new ArrayList<>();
            widthMeasurementsByCategory.put(measurementKey, widthMeasurements);
        }
        widthMeasurements.add(width);
    }

    /**
     * The average band is inclusive: 35 and 60 both give ROW_AVERAGE, 34 gives ROW_SHORT and 61
     * gives ROW_LONG.
     */
    private int classifyLength(int length) {
        final int result;
        if (length < LENGHT_SHORT_THRESHOLD) {
            result = ROW_SHORT;
        } else if (length > LENGTH_LONG_THRESHOLD) {
            result = ROW_LONG;
        } else {
            result = ROW_AVERAGE;
        }
        return result;
    }

    /**
     * 24 and 27 both give COLUMN_AVERAGE; 23 is thin and 28 is wide.
     */
    private int classifyWidth(int width) {
        final int result;
        if (width < WIDTH_THIN_THRESHOLD) {
            result = COLUMN_THIN;
        } else if (width > WIDTH_WIDE_THRESHOLD) {
            result = COLUMN_WIDE;
        } else {
            result = COLUMN_AVERAGE;
        }
        return result;
    }

    /**
     * True only when both sample maps hold entries; addMeasurement fills both together, and
     * resetMeasurementSamples clears both together.
     */
    public boolean isMeasurementSamplesAvailable() {
        return !CollectionUtils.isEmpty(this.lengthMeasurementsByCategory)
                && !CollectionUtils.isEmpty(this.widthMeasurementsByCategory);
    }

    public void resetMeasurementSamples() {
        this.lengthMeasurementsByCategory.clear();
        this.widthMeasurementsByCategory.clear();
    }

    /**
     * Pools the length samples of every cell into one list before calling NumericUtils, passing 5
     * as its second argument.
     */
    public BigDecimal lengthStandardDeviation() {
        return NumericUtils.calculateStandardDeviation(this.lengthMeasurementsByCategory.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toList()), 5);
    }

    public BigDecimal widthStandardDeviation() {
        return NumericUtils.calculateStandardDeviation(this.widthMeasurementsByCategory.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toList()), 5);
    }

    /**
     * Builds a matrix whose nine cells all start at 0, with each key tied to its parameter id and
     * the timestamp set to the current time.
     */
    public static HerdMatrix emptyMatrix(long shortThinParameterId, long shortAverageParameterId, long shortWideParameterId,
                                         long averageThinParameterId, long averageParameterId, long averageWideParameterId,
                                         long longThinParameterId, long longAverageParameterId, long longWideParameterId) {
        Map<MeasurementKey, Integer> measurements = new HashMap<>();
        measurements.put(
                new MeasurementKey(ROW_SHORT, COLUMN_THIN, shortThinParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_SHORT, COLUMN_AVERAGE, shortAverageParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_SHORT, COLUMN_WIDE, shortWideParameterId), 0
        );

        measurements.put(
                new MeasurementKey(ROW_AVERAGE, COLUMN_THIN, averageThinParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_AVERAGE, COLUMN_AVERAGE, averageParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_AVERAGE, COLUMN_WIDE, averageWideParameterId), 0
        );

        measurements.put(
                new MeasurementKey(ROW_LONG, COLUMN_THIN, longThinParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_LONG, COLUMN_AVERAGE, longAverageParameterId), 0
        );
        measurements.put(
                new MeasurementKey(ROW_LONG, COLUMN_WIDE, longWideParameterId), 0
        );
        return new HerdMatrix(measurements, new Date());
    }

    /**
     * Uses the mean of this cell's own width samples when it has any; otherwise it uses the fixed
     * category value, e.g. 31 for wide. Samples in other cells never stand in for an empty cell.
     */
    public double calculateMeasurementAverageWidth(MeasurementKey measurementKey) {
        return isMeasurementSamplesAvailable() && widthMeasurementsByCategory.containsKey(measurementKey) ?
                widthMeasurementsByCategory.get(measurementKey)
                        .stream()
                        .mapToDouble(i -> i)
                        .average()
                        .orElse(0.0) : calculateCategoryAverageWidth(measurementKey.getColumnIndex());
    }

    /**
     * Same rule as the width version, falling back to the row's category length, e.g. 65 for long.
     */
    public double calculateMeasurementAverageLength(MeasurementKey measurementKey) {
        return isMeasurementSamplesAvailable() && lengthMeasurementsByCategory.containsKey(measurementKey) ?
                lengthMeasurementsByCategory.get(measurementKey)
                        .stream()
                        .mapToDouble(i -> i)
                        .average()
                        .orElse(0.0) : calculateCategoryAverageLength(measurementKey.getRowIndex());
    }

    private double calculateCategoryAverageLength(int lengthCategory) {
        final double result;
        switch (lengthCategory) {
            case ROW_LONG:
                result = LENGTH_LONG_AVERAGE_VALUE;
                break;

            case ROW_SHORT:
                result = LENGHT_SHORT_AVERAGE_VALUE;
                break;

            case ROW_AVERAGE:
            default:
                // Midpoint of the average length band: 60 - (60 - 35) / 2.0 = 47.5.
                result = LENGTH_LONG_THRESHOLD - (LENGTH_LONG_THRESHOLD - LENGHT_SHORT_THRESHOLD) / TWO;
                break;
        }
        return result;
    }

    private double calculateCategoryAverageWidth(int widthCategory) {
        final double result;
        switch (widthCategory) {
            case COLUMN_WIDE:
                result = WIDTH_WIDE_AVERAGE_VALUE;
                break;
            case COLUMN_THIN:
                result = WIDTH_THIN_AVERAGE_VALUE;
                break;
            case COLUMN_AVERAGE:
            default:
                // Midpoint of the average width band: 27 - (27 - 24) / 2.0 = 25.5.
                result = WIDTH_WIDE_THRESHOLD - (WIDTH_WIDE_THRESHOLD - WIDTH_THIN_THRESHOLD) / TWO;
                break;
        }
        return result;
    }

    /**
     * Mean over every width sample in all cells, e.g. 20 and 30 give 25.0; with no samples it
     * returns 0.0, not a category value.
     */
    public double calculateTotalAverageWidth() {
        return widthMeasurementsByCategory.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList())
                .stream()
                .mapToDouble(i -> i)
                .average()
                .orElse(0.0);
    }

    /**
     * Pools the lengths the same way as the width version, and returns 0.0 when no length samples
     * exist.
     */
    public double calculateTotalAverageLength() {
        return lengthMeasurementsByCategory.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList())
                .stream()
                .mapToDouble(i -> i)
                .average()
                .orElse(0.0);
    }
}
