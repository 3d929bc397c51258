/*
 * Holds a category id and a name that cannot be changed after construction, since the class has no
 * setters.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A category of measurement units (length, weight, volume, density) offered by the units converter.
 */
public class MeasurementCategory implements Serializable {

	private static final long serialVersionUID = -3278720385001441865L;

	/**
	 * A primitive int, so the id is never null.
	 */
	private int measurementCategoryId;
	private String name;

	/**
	 * The name is not checked; if it is null, toString returns null.
	 */
	public MeasurementCategory(int measurementCategoryId, String name) {
		this.measurementCategoryId = measurementCategoryId;
		this.name = name;
	}

	public int getMeasurementCategoryId() {
		return measurementCategoryId;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name, as shown in the category combo box.
	 */
	@Override
	public String toString() {
		return name;
	}

}
