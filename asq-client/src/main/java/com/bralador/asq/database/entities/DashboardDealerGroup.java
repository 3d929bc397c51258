/*
 * Names a group of dashboard dealers and ties it to a country, both by countryId and by an
 * optional Country object that is set separately. Equality and hashCode depend on id only, so
 * groups with the same id but different names count as the same group in sets and maps.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A group of dealers on the dashboard, bound to one country.
 */
public class DashboardDealerGroup implements Serializable {

	private static final long serialVersionUID = -3359545206494680106L;

	private Long id;
	private String groupName;
	private Long countryId;
	private Country country;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getCountryId() {
		return countryId;
	}

	public void setCountryId(Long countryId) {
		this.countryId = countryId;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// With id 3 this yields 31 * 7 + 3 = 220; a null id gives 217, and two groups with null
		// ids are also equal under equals.
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final DashboardDealerGroup other = (DashboardDealerGroup) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "DashboardDealerGroup{" + "id=" + id + ", groupName=" + groupName
				+ ", countryId=" + countryId + '}';
	}

}
