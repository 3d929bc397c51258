/*
 * Holds nine Boolean flags, one per consumable column, in a single array addressed by fixed index
 * constants. Named getters and setters each touch one slot. getColumn reads a slot by raw index,
 * and containsTrue reports whether any slot is set.
 */
package com.bralador.asq.client.report.beans;

public class DeliveryWarnSignMapping {

	/**
	 * Must equal the number of index constants below, which run from 0 to 8.
	 */
	private static final int COLUMN_COUNT = 9;

	private static final int COLUMN_INDEX_LINERS_OR_CARTRIDGES = 0;
	private static final int COLUMN_INDEX_MILK_TUBES = 1;
	private static final int COLUMN_INDEX_SHORT_MILK_TUBES = 2;
	private static final int COLUMN_INDEX_SHORT_PULSE_TUBES = 3;
	private static final int COLUMN_INDEX_TWIN_PULSE_TUBES = 4;
	private static final int COLUMN_INDEX_WASH_TUBES = 5;
	private static final int COLUMN_INDEX_ADDITIONAL_TUBES = 6;
	private static final int COLUMN_INDEX_FILTERS = 7;
	private static final int COLUMN_INDEX_OILS = 8;

	private final Boolean[] columns = new Boolean[COLUMN_COUNT];

	/**
	 * Every slot starts as Boolean.FALSE rather than null, so containsTrue can unbox each entry
	 * without a NullPointerException on a fresh instance.
	 */
	public DeliveryWarnSignMapping() {
		for (int i = 0; i < columns.length; i++) {
			columns[i] = Boolean.FALSE;
		}
	}

	/**
	 * Scans the slots in index order and returns at the first true; for example, with only filters
	 * (index 7) set it checks eight slots. If a setter has stored null, unboxing that slot throws
	 * a NullPointerException.
	 */
	public Boolean containsTrue() {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Valid indexes are 0 to 8, matching the constants above; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Boolean getColumn(int column) {
		return columns[column];
	}

	public Boolean getLinersOrCartridges() {
		return columns[COLUMN_INDEX_LINERS_OR_CARTRIDGES];
	}

	public Boolean getMilkTubes() {
		return columns[COLUMN_INDEX_MILK_TUBES];
	}

	public Boolean getShortMilkTubes() {
		return columns[COLUMN_INDEX_SHORT_MILK_TUBES];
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

	/**
	 * The setters accept null as well as TRUE or FALSE and store it unchanged.
	 */
	public void setLinersOrCartridges(Boolean value) {
		columns[COLUMN_INDEX_LINERS_OR_CARTRIDGES] = value;
	}

	public void setMilkTubes(Boolean value) {
		columns[COLUMN_INDEX_MILK_TUBES] = value;
	}

	public void setShortMilkTubes(Boolean value) {
		columns[COLUMN_INDEX_SHORT_MILK_TUBES] = value;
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
}
