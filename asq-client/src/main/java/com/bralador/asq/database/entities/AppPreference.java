/*
 * Holds one preference as a plain bean with text storage. isSet gives a boolean view of that text.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * One application preference row: a fixed id and name with its value stored as text.
 */
public class AppPreference implements Serializable {

	private static final long serialVersionUID = -1911786213726359925L;

	private Integer id;
	private String name;
	private String value;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Reads the stored text as a flag: only "true" (in any case) is set; null and any other text are not.
	 */
	public boolean isSet() {
		// Boolean.parseBoolean does not trim, so " true" with a leading space reads as not set,
		// while "TRUE" reads as set.
		return Boolean.parseBoolean(value);
	}

	@Override
	public String toString() {
		return "AppPreference{" + "id=" + id + ", name=" + name + ", value=" + value + '}';
	}

}
