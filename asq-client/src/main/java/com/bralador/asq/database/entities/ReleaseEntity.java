/*
 * Carries one release record: a version, a date, a description, and latest and mandatory flags.
 * The date passes through TemporalUtils.safeCopyOfDate both when it is stored and when it is read.
 * Without an equals override, two releases compare by identity.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A release of the program as announced by the server.
 */
public class ReleaseEntity implements Serializable {

	private static final long serialVersionUID = -3210113780116755621L;

	private Integer id;
	private String releaseVersion;
	private Date releaseDate;
	private String releaseDescription;
	/**
	 * Both flags are primitives that default to false, so a release built without setting them is
	 * neither latest nor mandatory.
	 */
	private boolean latest;
	private boolean mandatory;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	public String getReleaseDescription() {
		return releaseDescription;
	}

	public void setReleaseDescription(String releaseDescription) {
		this.releaseDescription = releaseDescription;
	}

	public boolean isLatest() {
		return latest;
	}

	public void setLatest(boolean latest) {
		this.latest = latest;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Date getReleaseDate() {
		return TemporalUtils.safeCopyOfDate(releaseDate);
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = TemporalUtils.safeCopyOfDate(releaseDate);
	}

	@Override
	public String toString() {
		// Reads the raw releaseDate field rather than going through the getter.
		return "ReleaseEntity{" + "id=" + id + ", releaseVersion=" + releaseVersion
				+ ", releaseDate=" + releaseDate + ", releaseDescription=" + releaseDescription
				+ ", latest=" + latest + ", mandatory=" + mandatory + '}';
	}

}
