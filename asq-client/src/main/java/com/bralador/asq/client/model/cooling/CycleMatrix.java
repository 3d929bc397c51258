/*
 * Records which cleaning cycles use which detergent kinds in a flat boolean array laid out
 * row-major, with four columns per cycle row. get and set take zero-based rows, while checkCycle,
 * uncheckCycle and removeCycle take one-based cycle numbers. The matrix can count flagged cycles
 * per column or overall, grow by one row, drop a row, or be reset to a given size.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;

import java.io.Serializable;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matrix of cycle data, one row per cycle number, and one column per Detergent, Sanitizer etc.
 */
public class CycleMatrix implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CycleMatrix.class);

    private static final long serialVersionUID = 312785740253879538L;
    private int rows;
    /**
     * The column index comes from the detergent type's getValue, so those values must lie in 0 to
     * 3.
     */
    private static final int COLS = 4;
    private boolean[] data;

    public CycleMatrix(int cycleCount) {
        this.rows = cycleCount;
        this.data = new boolean[rows * COLS];
    }

    /**
     * Row-major layout, so column 2 of row 3 is index 3 * 4 + 2 = 14.
     */
    private static int getIndex(int col, int row) {
        return row * COLS + col;
    }

    public boolean get(int col, int row) {
        return data[getIndex(col, row)];
    }

    public void set(int col, int row, boolean value) {
        data[getIndex(col, row)] = value;
    }

    /**
     * cycleRow is one-based, so cycle 1 sets row 0. Detergent kinds outside the four listed throw
     * IllegalStateException.
     */
    public void checkCycle(CleaningDetergentTypeEnum detergentType, int cycleRow) {
        switch (detergentType) {
            case ALKALINE:
            case SECOND_ALKALINE:
            case ACID:
            case SANITIZER:
                set(detergentType.getValue(), cycleRow - 1, true);
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    public void uncheckCycle(CleaningDetergentTypeEnum detergentType, int cycleRow) {
        switch (detergentType) {
            case ALKALINE:
            case SECOND_ALKALINE:
            case ACID:
            case SANITIZER:
                set(detergentType.getValue(), cycleRow - 1, false);
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }
    
    /**
     * Counts the rows whose flag is set in this detergent's column.
     */
    public int getCycleCount(CleaningDetergentTypeEnum detergentType) {
        switch (detergentType) {
            case ALKALINE:
            case SECOND_ALKALINE:
            case ACID:
            case SANITIZER:
                int col = detergentType.getValue();
                int result = 0;

                for (int row = 0; row < rows; row++) {
                    if (get(col, row)) {
                        result++;
                    }
                }

                return result;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * A row counts once if any column is set. A row with both alkaline and acid checked adds 1.
     */
    public int getTotalCycleCount() {
        int result = 0;
        for (int row = 0; row < rows; row++) {
            boolean checked = false;

            for (int col = 0; col < COLS; col++) {
                if (get(col, row)) {
                    checked = true;
                    break;
                }
            }
            
            if (checked) {
                result++;
            }
        }

        return result;
    }
    
    /**
     * Adds a Cycle.
     */
    public void addCycle() {
        // The new last row starts all false, and existing rows keep their positions.
        rows++;
        boolean[] newData = new boolean[rows * COLS];

        System.arraycopy(data, 0, newData, 0, data.length);
        this.data = newData;
    }

    /**
     * deletedRow is one-based: row index deletedRow - 1 is dropped and later rows shift up. With 3
     * rows, removeCycle(2) keeps row 0, drops row 1 and moves row 2 to row 1. deletedRow must lie
     * between 1 and the current row count.
     */
    public void removeCycle(int deletedRow) {
        rows--;
        LOGGER.debug("deletedRow = {}", deletedRow);
        boolean[] newData = new boolean[rows * COLS];

        for (int row = 0; row < deletedRow - 1; row++) {
            System.arraycopy(data, row * COLS, newData, row * COLS, COLS);
        }
        for (int row = deletedRow; row < rows + 1; row++) {
            System.arraycopy(data, row * COLS, newData, (row - 1) * COLS, COLS);
        }

        this.data = newData;
    }

    /**
     * Discards all flags and replaces them with newCount empty rows.
     */
    public final void clear(int newCount) {
        this.rows = newCount;
        this.data = new boolean[rows * COLS];
    }
    
    @Override
    public String toString() {
        return "CycleMatrix{" + "rows=" + rows + ", data=" + Arrays.toString(data) + '}';
    }
}
