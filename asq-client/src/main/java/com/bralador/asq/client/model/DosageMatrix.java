/*
 * Records, as a flat boolean array, which detergent types are ticked for each day of each
 * cleaning, and counts those ticks per detergent and per day. Each cleaning owns one block of ROWS
 * × COLS cells, where a row is a day and a column a detergent type, and getIndex maps (col, row,
 * cleaning) into that block. checkCycle and uncheckCycle take 1-based day and cleaning numbers and
 * shift them to the 0-based indexes that get and set use. setCleaningCount, addCleaningCycle,
 * removeCleaningCycle or clear must allocate data before any get or set.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DosageMatrix {

  private static final Logger LOGGER = LoggerFactory.getLogger(DosageMatrix.class);

  private static final int COLS = 4;
  private static final int ROWS = 7;

  /**
   * Number of cleaning blocks in data; each resizing method leaves data.length equal to ROWS *
   * COLS * cleaningCount.
   */
  private int cleaningCount;
  private boolean[] data;

  /**
   * From 0 it allocates a fresh all-false array; otherwise it keeps the leading blocks. Growing
   * from 2 to 3 copies all 56 old cells and leaves block 2 all false, shrinking from 3 to 2 keeps
   * only the first 56 cells, and an equal count changes nothing.
   */
  public void setCleaningCount(int newCount) {
    if (cleaningCount == 0) {
      cleaningCount = newCount;
      data = new boolean[ROWS * COLS * cleaningCount];
    } else if (cleaningCount < newCount) {
      boolean[] newData = new boolean[ROWS * COLS * newCount];
      System.arraycopy(data, 0, newData, 0, data.length);
      cleaningCount = newCount;
      data = newData;
    } else if (cleaningCount > newCount) {
      boolean[] newData = new boolean[ROWS * COLS * newCount];
      System.arraycopy(data, 0, newData, 0, newData.length);
      cleaningCount = newCount;
      data = newData;
    }
  }

  /**
   * Each cleaning takes 28 cells and each row 4, so col 2, row 3, cleaning 1 gives 28 + 12 + 2 =
   * 42.
   */
  private static int getIndex(int col, int row, int cleaningNumber) {
    return cleaningNumber * COLS * ROWS + row * COLS + col;
  }

  public boolean get(int col, int row, int cleaningNumber) {
    return data[getIndex(col, row, cleaningNumber)];
  }

  public void set(int col, int row, int cleaningNumber, boolean value) {
    data[getIndex(col, row, cleaningNumber)] = value;
  }

  /**
   * The detergent's getValue() selects the column; day 1 of cleaning 1 lands in row 0 of block 0.
   * Any other enum constant is rejected.
   */
  public void checkCycle(CleaningDetergentTypeEnum detergentType, int dayNumber, int cleaningNumber) {
    switch (detergentType) {
      case ALKALINE:
      case SECOND_ALKALINE:
      case ACID:
      case SANITIZER:
        set(detergentType.getValue(), dayNumber - 1, cleaningNumber - 1, true);
        break;
      default:
        throw new IllegalStateException("Invalid Cleaning Detergent type!");
    }
  }

  public void uncheckCycle(CleaningDetergentTypeEnum detergentType, int dayNumber, int cleaningNumber) {
    switch (detergentType) {
      case ALKALINE:
      case SECOND_ALKALINE:
      case ACID:
      case SANITIZER:
        set(detergentType.getValue(), dayNumber - 1, cleaningNumber - 1, false);
        break;
      default:
        throw new IllegalStateException("Invalid Cleaning Detergent type!");
    }
  }

  /**
   * Counts ticked days in one detergent column across every cleaning.
   */
  public int getCycleCount(CleaningDetergentTypeEnum detergentType) {
    switch (detergentType) {
      case ALKALINE:
      case SECOND_ALKALINE:
      case ACID:
      case SANITIZER:
        int col = detergentType.getValue();
        int result = 0;
        for (int cleaningNumber = 0; cleaningNumber < cleaningCount; cleaningNumber++) {
          for (int row = 0; row < ROWS; row++) {
            if (get(col, row, cleaningNumber)) {
              result++;
            }
          }
        }
        return result;
      default:
        throw new IllegalStateException("Invalid Cleaning Detergent type!");
    }
  }

  /**
   * Counts (cleaning, day) pairs with at least one detergent ticked, so a day with both alkaline
   * and acid ticked adds one, not two; the inner break stops at the first ticked column.
   */
  public int getTotalCycleCount() {
    int result = 0;
    for (int cleaningNumber = 0; cleaningNumber < cleaningCount; cleaningNumber++) {
      for (int row = 0; row < ROWS; row++) {
        boolean checked = false;
        for (int col = 0; col < COLS; col++) {
          if (get(col, row, cleaningNumber)) {
            checked = true;
            break;
          }
        }
        if (checked) {
          result++;
        }
      }
    }
    return result;
  }

  /**
   * Appends an empty block after the existing ones, leaving earlier cleanings untouched.
   */
  public void addCleaningCycle() {
    cleaningCount++;

    boolean[] newData = new boolean[ROWS * COLS * cleaningCount];
    System.arraycopy(data, 0, newData, 0, data.length);
    data = newData;

  }

  /**
   * deletedCleaningCycle is 1-based: blocks before it are copied in place and blocks after it move
   * down one. With 3 cleanings and deletedCleaningCycle 2, block 0 stays, old block 2 becomes
   * block 1, and old block 1 is dropped.
   */
  public void removeCleaningCycle(int deletedCleaningCycle) {
    cleaningCount--;
    LOGGER.debug("deletedCleaningCycle = {}", deletedCleaningCycle);

    boolean[] newData = new boolean[ROWS * COLS * cleaningCount];
    for (int cleaningNumber = 0; cleaningNumber < deletedCleaningCycle - 1; cleaningNumber++) {
      System.arraycopy(data, cleaningNumber * ROWS * COLS, newData, cleaningNumber * ROWS * COLS, ROWS * COLS);
    }
    // cleaningCount is already decremented here, so <= reaches the old last block.
    for (int cleaningNumber = deletedCleaningCycle; cleaningNumber <= cleaningCount; cleaningNumber++) {
      System.arraycopy(data, cleaningNumber * ROWS * COLS, newData, (cleaningNumber - 1) * ROWS * COLS, ROWS * COLS);
    }

    data = newData;
  }

  /**
   * Drops every tick and allocates newCount empty blocks.
   */
  public final void clear(int newCount) {
    cleaningCount = newCount;
    data = new boolean[ROWS * COLS * cleaningCount];
  }

  @Override
  public String toString() {
    return "DosageMatrix{" +
        "cleaningCount=" + cleaningCount +
        ", data=" + Arrays.toString(data) +
        '}';
  }
}
