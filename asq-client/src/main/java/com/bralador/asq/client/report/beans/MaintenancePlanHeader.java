/*
 * Keeps a caption and a type string for each column of a maintenance plan, in two parallel arrays
 * of the same length fixed at construction. Entries stay null until set.
 */
package com.bralador.asq.client.report.beans;

public class MaintenancePlanHeader {

	private final int columnCount;
	private final String[] visitCaptions;

	private final String[] visitTypes;

	public MaintenancePlanHeader(int columnCount) {
		this.columnCount = columnCount;
		visitCaptions = new String[columnCount];
		visitTypes = new String[columnCount];
	}

	/**
	 * Indexes run from 0 to columnCount minus one; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String getVisitCaption(int colNumber) {
		return visitCaptions[colNumber];
	}

	public final void setVisitCaption(int colNumber, String newValue) {
		visitCaptions[colNumber] = newValue;
	}

	public final String getVisitType(int colNumber) {
		return visitTypes[colNumber];
	}

	public final void setVisitType(int colNumber, String newValue) {
		visitTypes[colNumber] = newValue;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	/**
	 * Both array getters return the internal arrays, so writes through them change this header
	 * directly.
	 */
	public final String[] getVisitCaptions() {
		return visitCaptions;
	}

	public final String[] getVisitTypes() {
		return visitTypes;
	}

}
