/*
 * Manages teams and team users through TeamDao and TeamUserDao, and the write methods wrap
 * failures into ServiceException via ExceptionFactory. The session-based listings are scoped to
 * the team of the user held in UserSession. The filtered listing puts the session user first and
 * sorts the rest by username. validateTeamUser falls back to the team user stored under user id -1
 * and team id -1 when the requested pair is not found.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.TeamDao;
import com.bralador.asq.database.dao.TeamUserDao;
import com.bralador.asq.database.entities.Team;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.utils.StringUtils;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link TeamService} interface.
 * 
 * @see TeamService
 */
@Service("teamService")
@DependsOn("teamUserDao")
public class TeamServiceImpl implements TeamService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TeamServiceImpl.class);

    @Autowired
    private TeamDao teamDao;

    @Autowired
    private TeamUserDao teamUserDao;

    @Override
    public void createTeam(final Team record) throws ServiceException {
        LOGGER.debug("createTeam({})", record);
        try {
            teamDao.insert(record);

        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void updateTeam(final Team record) throws ServiceException {
        LOGGER.debug("updateTeam({})", record);
        try {
            teamDao.update(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void createUser(final TeamUser record) throws ServiceException {
        LOGGER.debug("createUser({})", record);
        try {
            teamUserDao.insert(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void updateUser(final TeamUser record) throws ServiceException {
        LOGGER.debug("updateUser({})", record);
        try {
            teamUserDao.update(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public TeamUser getTeamUser(final Long userId, final Long teamId) {
        return teamUserDao.getTeamUser(userId, teamId);
    }

    /**
     * A team user must be in the session, because its team id is read without a null check. The
     * filter text is turned into a key by StringUtils.getFilterCustomerNameKey before the DAO
     * query. The DAO's list is then sorted in place, so it must be mutable.
     */
    @Override
    public List<TeamUser> getTeamUsers(final String filterCustomerName) {
        final TeamUser currentUser = UserSession.getInstance().getTeamUser();
        final List<TeamUser> teamUsers = teamUserDao.getTeamUsers(currentUser.getTeamId(), StringUtils.getFilterCustomerNameKey(filterCustomerName));

        // Boolean ordering puts false before true, so reversed() moves the current user (true) to
        // the front. reversed() applies only to that boolean comparator, and ties are then ordered
        // by username. For example, current user "mia" with others "zoe" and "ann" gives mia, ann,
        // zoe.
        final Comparator<TeamUser> teamUserComparator = Comparator.<TeamUser, Boolean> comparing(user -> isCurrentUser(currentUser, user))
                .reversed().thenComparing(TeamUser::getUsername);

        teamUsers.sort(teamUserComparator);

        return teamUsers;
    }

    /**
     * Check if the user and the team user have the same user id.
     *
     * @param currentUser
     *            The current user instance.
     * @param user
     *            The team user instance to check.
     * @return 'true' if the ID are equal, otherwise 'false'.
     */
    private boolean isCurrentUser(final TeamUser currentUser, final TeamUser user) {
        // A null user or a null id counts as not current, instead of throwing inside the
        // comparator.
        return currentUser != null && currentUser.getUserId() != null && user != null && user.getUserId() != null
                && currentUser.getUserId().equals(user.getUserId());
    }

    /**
     * Returns the given team's users with no filter and no sorting.
     */
    @Override
    public List<TeamUser> getTeamUsers(final Long teamId) {
        return teamUserDao.getTeamUsers(teamId);
    }

    /**
     * Uses the same team scope as the filtered listing but applies no filter and no sorting. A
     * team user must be in the session.
     */
    @Override
    public List<TeamUser> getAllUsers() {
        final TeamUser currentUser = UserSession.getInstance().getTeamUser();
        return teamUserDao.getTeamUsers(currentUser.getTeamId());
    }

    /**
     * TeamUserDao.inactivateTeamUsers decides which users become inactive. A failure is wrapped
     * without a record.
     */
    @Override
    public void inactivateTeamUsers() throws ServiceException {
        LOGGER.debug("inactivateTeamUsers()");
        try {
            teamUserDao.inactivateTeamUsers();
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public Team getTeam(final Long id) {
        return teamDao.findById(id);
    }

    /**
     * A null team user maps to the pair (-1, -1), the same key that the fallback lookup uses. A
     * non-null user's ids are unboxed and passed on unchanged.
     */
    @Override
    public TeamUser validateTeamUser(final TeamUser teamUser) {
        final Long userId = teamUser != null ? teamUser.getUserId().longValue() : -1L;
        final Long teamId = teamUser != null ? teamUser.getTeamId().longValue() : -1L;
        return validateTeamUser(userId, teamId);
    }

    /**
     * Looks up the pair and, if it is absent, logs a warning and returns the (-1, -1) team user.
     * If that default is also absent, the result is null.
     */
    @Override
    public TeamUser validateTeamUser(final Long userId, final Long teamId) {
        TeamUser teamUser = getTeamUser(userId, teamId);
        if (teamUser == null) {
            LOGGER.warn("Cannot find team user: user {}, team {}. Returning default.", userId, teamId);
            teamUser = getTeamUser(-1L, -1L);
        }
        return teamUser;
    }

}
