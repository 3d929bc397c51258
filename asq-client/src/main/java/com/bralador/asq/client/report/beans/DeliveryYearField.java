/*
 * Report bean for one delivery year. The year is set by setter and its text form is derived on
 * each read. Month rows are added through getMonthFields, which returns the live list and not a
 * copy.
 */
package com.bralador.asq.client.report.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One year of the delivery table with its month rows in chronological order.
 */
public class DeliveryYearField {

    private int year;
    private final List<DeliveryMonthField> monthFields = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getYearName() {
        return String.valueOf(year);
    }

    public List<DeliveryMonthField> getMonthFields() {
        return monthFields;
    }
}
