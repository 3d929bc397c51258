/*
 * Builds the JavaFX lists of ReplacementInterval choices in months, hours or days. Each item pairs
 * a count with a FrequencyUnit from the FrequencyUnits singleton and uses the caller's resource
 * bundle. Every list except the 1–999 month list ends with entries that have no unit: -1 after the
 * real values, then 0 last, which the code's own comments call not applicable and None. The
 * CMS/VMS variant picks a fixed month list by system type and adds the value being edited, so the
 * current selection always has a matching item. Each call returns a new list that callers may
 * change.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.ui.controller.sfc.ReplacementInterval;
import com.bralador.asq.database.entities.FrequencyUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * {@link ReplacementInterval} value helper class.
 */
public class ReplacementIntervalHelper {
    /**
     * Inclusive bounds of getReplacementMaxIntervalValues, which gives 999 entries from 1 to 999.
     */
    private static final int MAX_INTERVAL_MIN_VALUE = 1;

    private static final int MAX_INTERVAL_MAX_VALUE = 999;

    private ReplacementIntervalHelper() {

    }

    /**
     * Gets replacement interval values which unit is MONTH.
     *
     * @param resourceBundle - (hardcoded) language resource bundle
     * @return list of {@link ReplacementInterval}
     */
    public static ObservableList<ReplacementInterval> getReplacementIntervalInMonth(ResourceBundle resourceBundle) {
        // Wrapping a new ArrayList gives an observable list that JavaFX controls can listen to.
        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());

        FrequencyUnit frequencyUnit = FrequencyUnits.getInstance().getMonthUnit();

        // Twelve ascending month values, from 6 to 240.
        intervals.add(new ReplacementInterval(resourceBundle, 6, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 12, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 24, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 36, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 48, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 60, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 72, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 96, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 120, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 144, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 192, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 240, frequencyUnit));

        // The -1 and 0 entries have no unit and come after every real value; a UI that shows the
        // list as given shows them last.
        intervals.add(new ReplacementInterval(resourceBundle, -1, null));
        intervals.add(new ReplacementInterval(resourceBundle, 0, null));

        return intervals;
    }

    /**
     * Gets values based on CMS / VMS replacement intervals, unit is MONTH.
     *
     * @param resourceBundle  - (hardcoded) language resource bundle
     * @param currentInterval interval value to be edited
     * @param voluntary       flag if need to get for VMS type
     * @return list of {@link ReplacementInterval}
     */
    public static ObservableList<ReplacementInterval> getReplacementIntervalInMonthWithInterval(ResourceBundle resourceBundle,
                                                                                                Integer currentInterval, boolean voluntary) {
        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
        FrequencyUnit frequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
        // Both helpers return a new mutable ArrayList, so adding the current value changes only
        // this call's list.
        List<Integer> intervalList = voluntary ? getVmsReplacementIntervalList() : getCmsReplacementIntervalList();

        // Add interval value which is needed to be edited
        // That value might not be in the default list
        // But to prevent missing selected value and keeping on same quotation
        if (currentInterval != null && !intervalList.contains(currentInterval)) {
            intervalList.add(currentInterval);
            // Sorting after the append puts the extra value in order instead of at the end.
            intervalList.sort(Integer::compareTo);
        }

        // Each value becomes an interval in months; the two unitless entries are added after
        // these.
        List<ReplacementInterval> replacementIntervals = intervalList.stream()
                .map(interval -> new ReplacementInterval(resourceBundle, interval, frequencyUnit))
                .collect(Collectors.toList());

        intervals.addAll(replacementIntervals);
        // Add not applicable interval
        intervals.add(new ReplacementInterval(resourceBundle, -1, null));
        // Add None interval as last added
        intervals.add(new ReplacementInterval(resourceBundle, 0, null));
        return intervals;
    }

    /**
     * Gets replacement interval values which unit is HOUR.
     *
     * @param resourceBundle - (hardcoded) language resource bundle
     * @return list of {@link ReplacementInterval}
     */
    public static ObservableList<ReplacementInterval> getReplacementIntervalInHours(ResourceBundle resourceBundle) {
        // Hour values rise from 1000 to 40000, followed by the -1 and 0 entries.
        FrequencyUnit frequencyUnit = FrequencyUnits.getInstance().getHourUnit();

        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
        intervals.add(new ReplacementInterval(resourceBundle, 1000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 2000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 4000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 8000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 12000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 16000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 20000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 24000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 32000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 40000, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, -1, null));
        intervals.add(new ReplacementInterval(resourceBundle, 0, null));

        return intervals;
    }

    /**
     * Gets replacement interval values which unit is DAY.
     *
     * @param resourceBundle - (hardcoded) language resource bundle
     * @return list of {@link ReplacementInterval}
     */
    public static ObservableList<ReplacementInterval> getReplacementIntervalInDays(ResourceBundle resourceBundle) {
        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
        FrequencyUnit frequencyUnit = FrequencyUnits.getInstance().getDayUnit();

        intervals.add(new ReplacementInterval(resourceBundle, 10, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 20, frequencyUnit));
        intervals.add(new ReplacementInterval(resourceBundle, 30, frequencyUnit));
        // Unlike the month and hour lists, the day list has no -1 entry, only the final 0.
        intervals.add(new ReplacementInterval(resourceBundle, 0, null));

        return intervals;
    }

    /**
     * Gets {@link ReplacementInterval} max interval value.
     *
     * @param resourceBundle - (hardcoded) language resource bundle
     * @return list of {@link ReplacementInterval}
     */
    public static ObservableList<ReplacementInterval> getReplacementMaxIntervalValues(ResourceBundle resourceBundle) {
        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
        FrequencyUnit frequencyUnit = FrequencyUnits.getInstance().getMonthUnit();

        // One entry per month, 999 in total, with no -1 or 0 entries.
        for (int months = MAX_INTERVAL_MIN_VALUE; months <= MAX_INTERVAL_MAX_VALUE; months++) {
            intervals.add(new ReplacementInterval(resourceBundle, months, frequencyUnit));
        }

        return intervals;
    }

    /**
     * Sets up {@link ReplacementInterval} value list CMS.
     *
     * @return list CMS replacementIntervalList
     */
    private static List<Integer> getCmsReplacementIntervalList() {
        // CMS intervals: 1, 2, 3 and 6 months, then yearly steps up to 84 months
        List<Integer> interval = new ArrayList<>();
        // Kept in ascending order, because the caller sorts only when it adds an extra value.
        interval.add(1);
        interval.add(2);
        interval.add(3);
        interval.add(6);
        interval.add(12);
        interval.add(24);
        interval.add(36);
        interval.add(48);
        interval.add(60);
        interval.add(72);
        interval.add(84);
        return interval;
    }

    /**
     * Sets up {@link ReplacementInterval} value list VMS.
     *
     * @return list VMS replacementIntervalList
     */
    private static List<Integer> getVmsReplacementIntervalList() {
        // A new list on each call, so a value added by one caller never appears in later calls; it
        // must also stay ascending.
        List<Integer> interval = new ArrayList<>();
        // VMS intervals: 4 and 8 months, then yearly steps up to 84 months
        interval.add(4);
        interval.add(8);
        interval.add(12);
        interval.add(24);
        interval.add(36);
        interval.add(48);
        interval.add(60);
        interval.add(72);
        interval.add(84);
        return interval;

    }
}
