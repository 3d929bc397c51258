/*
 * Models one row of a monthly delivery grid: a month number plus fifteen Boolean cells. Each named
 * column maps to a fixed index in one shared array. The generic setColumn and getColumn methods
 * and the named accessors read and write the same storage, so setColumn(7, true) has the same
 * effect as setOils(true). getMonthName turns the stored month into an abbreviated month name in
 * the row's locale.
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.internationalization.AsqLocale;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeliveryMonthField {

    /**
     * The count must stay one above the highest index, which is 14 for towels. Adding a column
     * needs a new index constant and a larger count; otherwise the new accessor throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int COLUMN_COUNT = 15;
    private static final int COLUMN_INDEX_LINERS_OR_CARTRIDGES = 0;
    private static final int COLUMN_INDEX_MILK_TUBES = 1;
    private static final int COLUMN_INDEX_SHORT_PULSE_TUBES = 2;
    private static final int COLUMN_INDEX_TWIN_PULSE_TUBES = 3;
    private static final int COLUMN_INDEX_WASH_TUBES = 4;
    private static final int COLUMN_INDEX_ADDITIONAL_TUBES = 5;
    private static final int COLUMN_INDEX_FILTERS = 6;
    private static final int COLUMN_INDEX_OILS = 7;
    private static final int COLUMN_INDEX_PRE_DIPPING = 8;
    private static final int COLUMN_INDEX_POST_DIPPING = 9;
    private static final int COLUMN_INDEX_ALKALINES = 10;
    private static final int COLUMN_INDEX_ACIDS = 11;
    private static final int COLUMN_INDEX_SANITIZERS = 12;
    private static final int COLUMN_INDEX_SHORT_MILK_TUBES = 13;
    private static final int COLUMN_INDEX_TOWELS = 14;

    /**
     * Expected to be 1 to 12, as getMonthName subtracts one; it is 0 until setMonth is called.
     */
    private int month;
    /**
     * The cells are boxed Booleans, so the setters accept null. The constructor fills every cell
     * with false, so a cell that is never set reads false, not null.
     */
    private final Boolean[] columns = new Boolean[COLUMN_COUNT];
    private final AsqLocale locale;

    public DeliveryMonthField(AsqLocale locale) {
        this.locale = locale;
        // Initialize all columns to false
        for (int i = 0; i < columns.length; i++) {
            columns[i] = false;
        }
    }


    /**
     * colNumber is not range-checked, so any value outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setColumn(int colNumber, Boolean newValue) {
        columns[colNumber] = newValue;
    }

    public Boolean getColumn(int colNumber) {
        return columns[colNumber];
    }


    /**
     * Calendar.MONTH is zero-based, so month 3 becomes 2 and formats as "Mar" in an English
     * locale. Calendar is lenient by default, so an unset month of 0 gives -1, which rolls back to
     * December of the previous year.
     */
    public String getMonthName() {
        Calendar cal = Calendar.getInstance();
        // Day 1 keeps short months from rolling over into the next one
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month - 1);
        // The "MMM" pattern gives the abbreviated month name, in the Locale obtained from the
        // row's AsqLocale.
        return new SimpleDateFormat("MMM", locale.toLocale()).format(cal.getTime());
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Each named getter returns the same element that getColumn returns for its index constant.
     */
    public Boolean getLinersOrCartridges() {
        return columns[COLUMN_INDEX_LINERS_OR_CARTRIDGES];
    }

    public Boolean getMilkTubes() {
        return columns[COLUMN_INDEX_MILK_TUBES];
    }

    public Boolean getShortPulseTubes() {
        return columns[COLUMN_INDEX_SHORT_PULSE_TUBES];
    }

    public Boolean getTwinPulseTubes() {
        return columns[COLUMN_INDEX_TWIN_PULSE_TUBES];
    }

    public Boolean getWashTubes() {
        return columns[COLUMN_INDEX_WASH_TUBES];
    }

    public Boolean getAdditionalTubes() {
        return columns[COLUMN_INDEX_ADDITIONAL_TUBES];
    }

    public Boolean getFilters() {
        return columns[COLUMN_INDEX_FILTERS];
    }

    public Boolean getOils() {
        return columns[COLUMN_INDEX_OILS];
    }

    public Boolean getPreDipping() {
        return columns[COLUMN_INDEX_PRE_DIPPING];
    }

    public Boolean getPostDipping() {
        return columns[COLUMN_INDEX_POST_DIPPING];
    }

    public Boolean getAlkalines() {
        return columns[COLUMN_INDEX_ALKALINES];
    }

    public Boolean getAcids() {
        return columns[COLUMN_INDEX_ACIDS];
    }

    public Boolean getSanitizers() {
        return columns[COLUMN_INDEX_SANITIZERS];
    }

    public Boolean getShortMilkTubes() {
        return columns[COLUMN_INDEX_SHORT_MILK_TUBES];
    }

    public Boolean getTowels() {
        return columns[COLUMN_INDEX_TOWELS];
    }

    public void setLinersOrCartridges(Boolean value) {
        columns[COLUMN_INDEX_LINERS_OR_CARTRIDGES] = value;
    }

    public void setMilkTubes(Boolean value) {
        columns[COLUMN_INDEX_MILK_TUBES] = value;
    }

    public void setShortPulseTubes(Boolean value) {
        columns[COLUMN_INDEX_SHORT_PULSE_TUBES] = value;
    }

    public void setTwinPulseTubes(Boolean value) {
        columns[COLUMN_INDEX_TWIN_PULSE_TUBES] = value;
    }

    public void setWashTubes(Boolean value) {
        columns[COLUMN_INDEX_WASH_TUBES] = value;
    }

    public void setAdditionalTubes(Boolean value) {
        columns[COLUMN_INDEX_ADDITIONAL_TUBES] = value;
    }

    public void setFilters(Boolean value) {
        columns[COLUMN_INDEX_FILTERS] = value;
    }

    public void setOils(Boolean value) {
        columns[COLUMN_INDEX_OILS] = value;
    }

    public void setPreDipping(Boolean value) {
        columns[COLUMN_INDEX_PRE_DIPPING] = value;
    }

    public void setPostDipping(Boolean value) {
        columns[COLUMN_INDEX_POST_DIPPING] = value;
    }

    public void setAlkalines(Boolean value) {
        columns[COLUMN_INDEX_ALKALINES] = value;
    }

    public void setAcids(Boolean value) {
        columns[COLUMN_INDEX_ACIDS] = value;
    }

    public void setSanitizers(Boolean value) {
        columns[COLUMN_INDEX_SANITIZERS] = value;
    }

    public void setShortMilkTubes(Boolean value) {
        columns[COLUMN_INDEX_SHORT_MILK_TUBES] = value;
    }

    public void setTowels(Boolean value) {
        columns[COLUMN_INDEX_TOWELS] = value;
    }
}
