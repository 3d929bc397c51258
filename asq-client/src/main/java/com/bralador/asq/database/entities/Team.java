/*
 * Holds the active user's team and company names with the time of the last synchronization. That
 * timestamp passes through TemporalUtils.safeCopyOfTimestamp both when stored and when read.
 * Without an equals override, two teams compare by identity.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The team of the active user and the time it was last synchronized.
 */
public class Team implements Serializable {

	private static final long serialVersionUID = -1674949204420366559L;

	private Long teamId;
	private String teamName;
	private String companyName;
	private Timestamp lastSyncTimestamp;

	public Long getTeamId() {
		return teamId;
	}

	public void setTeamId(Long teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Timestamp getLastSyncTimestamp() {
		return TemporalUtils.safeCopyOfTimestamp(lastSyncTimestamp);
	}

	public void setLastSyncTimestamp(Timestamp lastSyncTimestamp) {
		this.lastSyncTimestamp = TemporalUtils.safeCopyOfTimestamp(lastSyncTimestamp);
	}

	@Override
	public String toString() {
		// Prints the raw timestamp field without going through the getter.
		return "Team{" + "teamId=" + teamId + ", teamName=" + teamName
				+ ", companyName=" + companyName + ", lastSyncTimestamp=" + lastSyncTimestamp + '}';
	}

}
