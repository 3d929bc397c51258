package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.TeamResponse;

import java.util.Date;

/**
 * Team calls take no credentials or token, and none declares ServiceException. syncAccessRights
 * passes the access rights as a single String.
 */
public interface RemoteTeamSyncService {

	/**
	 * Check if there are new updates available for the user
	 * 
	 * @param lastUpdate
	 * @return
	 */
	TeamResponse checkUpdates(Date lastUpdate);

	/**
	 * Get User team data from master database
	 * 
	 * @return
	 */
	TeamResponse syncTeamData();

	/**
	 * Get User accessRights from master database
	 * 
	 * @param userId
	 * @param teamId
	 * @param roleId
	 * @param accessRights
	 * @return
	 */
	TeamResponse syncAccessRights(Integer userId, Integer teamId, Integer roleId, String accessRights);

	/**
	 * Get User country and teams from master database
	 * 
	 * @return
	 */
	TeamResponse getCountryTeams();

	/**
	 * Change User team on master database
	 * 
	 * @param teamId
	 * @return
	 */
	TeamResponse changeTeam(Integer teamId);
}
