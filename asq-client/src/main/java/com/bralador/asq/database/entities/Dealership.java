/*
 * Stores a dealership's id, company SAP id, name and country id. It is filled either field by
 * field through the no-argument constructor and setters, or all at once through the four-argument
 * constructor. It has no equals or hashCode, so two instances with the same id are still unequal.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The dealership (company) a user belongs to.
 */
public class Dealership implements Serializable {

	private static final long serialVersionUID = 3623321960630638699L;

	private Long id;
	private Long companySapId;
	private String name;
	private Long countryId;

	/**
	 * Builds an empty object for filling through setters; all fields stay null until then.
	 */
	public Dealership() {
	}

	public Dealership(Long id, Long companySapId, String name, Long countryId) {
		this.id = id;
		this.companySapId = companySapId;
		this.name = name;
		this.countryId = countryId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCompanySapId() {
		return companySapId;
	}

	public void setCompanySapId(Long companySapId) {
		this.companySapId = companySapId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCountryId() {
		return countryId;
	}

	public void setCountryId(Long countryId) {
		this.countryId = countryId;
	}

	@Override
	public String toString() {
		return "Dealership{" + "id=" + id + ", companySapId=" + companySapId + ", name=" + name
				+ ", countryId=" + countryId + '}';
	}

}
