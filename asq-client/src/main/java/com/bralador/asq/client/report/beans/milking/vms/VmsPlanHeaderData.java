/*
 * Holds a name and a fixed-length row of date strings addressed by zero-based column through
 * getDate and setDate, with getDate1 to getDate12 exposing the first twelve.
 */
package com.bralador.asq.client.report.beans.milking.vms;

/**
 * DTO object to show <i>VMS section</i> header visit captions
 */
public class VmsPlanHeaderData {

    private final String name;
    private final String[] dates;

    /**
     * length must be at least 12; otherwise getDate9 to getDate12 throw
     * ArrayIndexOutOfBoundsException.
     */
    public VmsPlanHeaderData(final String name, final int length) {
        this.name = name;
        this.dates = new String[length];

        // Every column starts as an empty string, so unset dates render blank rather than null.
        for (int i = 0; i < length; ++i) {
            dates[i] = "";
        }
    }

    /**
     * colNumber is zero-based, so getDate(0) matches getDate1.
     */
    public final String getDate(final int colNumber) {
        return dates[colNumber];
    }

    public final void setDate(final int colNumber, final String newValue) {
        dates[colNumber] = newValue;
    }

    public final String getDate1() {
        return dates[0];
    }

    public final String getDate2() {
        return dates[1];
    }

    public final String getDate3() {
        return dates[2];
    }

    public final String getDate4() {
        return dates[3];
    }

    public final String getDate5() {
        return dates[4];
    }

    public final String getDate6() {
        return dates[5];
    }

    public final String getDate7() {
        return dates[6];
    }

    public final String getDate8() {
        return dates[7];
    }

    public final String getDate9() {
        return dates[8];
    }

    public final String getDate10() {
        return dates[9];
    }

    public final String getDate11() {
        return dates[10];
    }

    public final String getDate12() {
        return dates[11];
    }

    public String getName() {
        return name;
    }
}
