/*
 * Holds one row of column date strings for a plan caption, with eight columns by default.
 */
package com.bralador.asq.client.report.beans;

public class PlanCaptionField {

	protected final String[] dates;

	/**
	 * Every slot starts as the empty string rather than null.
	 */
	public PlanCaptionField(int length) {
		dates = new String[length];
		for (int i = 0; i < length; i++) {
			dates[i] = "";
		}
	}

	public PlanCaptionField() {
		this(MaintenancePlanTable.DEFAULT_COUNT);
	}

	public final String getDate(int colNumber) {
		return dates[colNumber];
	}

	public final void setDate(int colNumber, String newValue) {
		dates[colNumber] = newValue;
	}

	/**
	 * The numbered getters read fixed indexes 0 to 7; on an instance built with fewer columns, for
	 * example length 6, getDate7 and getDate8 throw ArrayIndexOutOfBoundsException.
	 */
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

	public String getDate7() {
		return dates[6];
	}

	public String getDate8() {
		return dates[7];
	}

}
