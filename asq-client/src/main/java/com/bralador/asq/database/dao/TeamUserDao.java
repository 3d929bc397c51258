/*
 * Generic DAO for TeamUser with team-scoped lookups, optionally narrowed by search text or a user
 * key, plus a bulk inactivation.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TeamUser;

import java.util.List;

public interface TeamUserDao extends GenericDao<TeamUser> {

    List<TeamUser> getTeamUsers(Long teamPk, String searchText);

    List<TeamUser> getTeamUsers(Long teamPk);

    TeamUser getTeamUser(Long teamPk, Long userPk);

    void inactivateTeamUsers();
}
