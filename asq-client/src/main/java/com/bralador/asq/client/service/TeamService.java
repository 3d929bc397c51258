package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Team;
import com.bralador.asq.database.entities.TeamUser;

import java.util.List;

/** Business Service for Teams. */
public interface TeamService
{
    /**
     * Creates a Team.
     *
     * @param team
     *            The Team to be created.
     * @throws ServiceException
     *             when no record found.
     */
    void createTeam(Team team) throws ServiceException;

    /**
     * Updates a Team.
     *
     * @param team
     *            The Team to be updated.
     * @throws ServiceException
     *             when no record found.
     */
    void updateTeam(Team team) throws ServiceException;

    /**
     * Gets a Team object that matches the id parameter.
     *
     * @param teamId
     *            The id of the team to get.
     * @return Team.
     */
    Team getTeam(Long teamId);

    /**
     * Creates a TeamUser.
     *
     * @param teamUser
     *            The object to be created.
     * @throws ServiceException
     *             when no record found.
     */
    void createUser(TeamUser teamUser) throws ServiceException;

    /**
     * Updates a TeamUser.
     *
     * @param teamUser
     *            The object to be updated.
     * @throws ServiceException
     *             when no record found.
     */
    void updateUser(TeamUser teamUser) throws ServiceException;

    /**
     * Gets a TeamUser object identified by its team and user ids.
     *
     * @param teamId
     *            The Team Id.
     * @param userId
     *            The User id.
     * @return The TeamUser object as defined by the parameters, or null if none match.
     */
    TeamUser getTeamUser(Long teamId, Long userId);

    /**
     * Gets a List of all the TeamUser entities following the given context.
     *
     * @param teamRoleCode
     *            The Context of what filters to apply to the entity record retrieval. The team role code will be used to
     *            filter the records for just a specific team role code.
     * @return List of all the TeamUser entities that match the given context.
     */
    List<TeamUser> getTeamUsers(String teamRoleCode);

    /**
     * Gets a List of all the TeamUser entities following the given context.
     *
     * @param teamId
     *            The Context of what filters to apply to the entity record retrieval. The team id will be used to filter
     *            the records for just a specific team.
     * @return List of all the TeamUser entities that match the given context.
     */
    List<TeamUser> getTeamUsers(Long teamId);

    /**
     * Gets all the TeamUser records.
     *
     * @return List<TeamUser>.
     */
    List<TeamUser> getAllUsers();

    /**
     * Marks all TeamUsers as inactive.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void inactivateTeamUsers() throws ServiceException;

    /**
     * Validates the teamUser and gets the Updated one if teamRole is valid.
     *
     * @param teamUser
     *            The TeamUser to valide.
     * @return Updated TeamUser if the teamRole is valid, or null otherwise.
     */
    TeamUser validateTeamUser(TeamUser teamUser);

    /**
     * Validates of not an user has access with the given teamRole_id
     * 
     * @param teamId
     *            The teamId to validate
     * @param userId
     *            The userId to validate
     * @return Updated TeamUser if the teamRole is valid, or null otherwise.
     */
    TeamUser validateTeamUser(Long teamId, Long userId);
}
