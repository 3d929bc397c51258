/*
 * Reads and writes rows of asq_team_users, joining asq_teams where a fuller user view is needed.
 * Plain lookups and writes use positional JdbcTemplate parameters and TeamUserMapper. The per-team
 * listing with customer aggregates uses NamedParameterJdbcTemplate and TeamUserFullMapper. Both
 * templates are injected by Spring, and the class keeps no other state.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.TeamUserDao;
import com.bralador.asq.database.dao.jdbc.mappers.TeamUserFullMapper;
import com.bralador.asq.database.dao.jdbc.mappers.TeamUserMapper;
import com.bralador.asq.database.entities.TeamUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access object for the 'team users' table.
 *
 */
@Repository("teamUserDao")
public class JdbcTeamUserDao implements TeamUserDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_team_users";
    /**
     * For each active user of one team, three correlated subqueries over asq_customers filter by
     * LOWER(customer_name) LIKE the key. They count distinct customer transfer ids among active,
     * non-deleted customers, sum contracts over validated customers, and sum systems over active
     * customers. The name is lower-cased but the key is not, so a pattern such as '%abc%' must
     * itself be lower case to match. Over no matching customers, COUNT gives 0 but SUM gives NULL.
     */
    private static final String SELECT_TEAM_USERS_SQL = "SELECT atu.*, atu.company_name AS user_company_name, ats.*, "
            + "ats.company_name AS team_company_name, "
            + "(SELECT COUNT(DISTINCT acs.CUSTOMER_TRANSFER_ID) "
            + "FROM asq_customers acs "
            + "WHERE acs.user_id = atu.user_id AND acs.customer_active = true AND acs.deleted = false "
            + "AND LOWER(acs.customer_name) like :customerNameKey) AS customers_count, ("
            + "SELECT SUM(acs.contracts) "
            + "FROM asq_customers acs "
            + "WHERE LOWER(acs.customer_name) like :customerNameKey "
            + "AND acs.user_id = atu.user_id AND acs.validated = true) AS contracts_count, ("
            + "SELECT SUM(acs.systems) "
            + "FROM asq_customers acs "
            + "WHERE LOWER(acs.customer_name) like :customerNameKey "
            + "AND acs.user_id = atu.user_id AND acs.customer_active = true) AS systems_count "
            + "FROM asq_team_users atu "
            + "LEFT JOIN asq_teams ats ON atu.team_id = ats.team_id "
            + "WHERE atu.team_id = :teamId AND atu.active = true";
    /**
     * company_name exists in both joined tables, so each is re-exposed under its own alias. The
     * LEFT JOIN keeps a user even when no asq_teams row matches, leaving the team columns null.
     */
    private static final String SELECT_ALL_USERS_SQL = "SELECT atu.*, atu.company_name AS user_company_name, "
            + "ats.*, ats.company_name AS team_company_name "
            + "FROM asq_team_users atu "
            + "LEFT JOIN asq_teams ats ON atu.team_id = ats.team_id "
            + "WHERE atu.team_id = ? AND atu.active = true";
    /**
     * Unlike SELECT_ALL_USERS_SQL, there is no active filter here, so an inactive user is still
     * found.
     */
    private static final String SELECT_USER_SQL = "SELECT atu.*, atu.company_name AS user_company_name, "
            + "ats.*, ats.company_name AS team_company_name "
            + "FROM asq_team_users atu "
            + "LEFT JOIN asq_teams ats ON atu.team_id = ats.team_id "
            + "WHERE atu.user_id = ? AND atu.team_id = ?";
    private static final String INSERT_SQL = "INSERT INTO asq_team_users "
            + "(user_id, team_id, username, first_name, last_name, company_name, email,"
            + "main_phone, mobile_phone, country_id, last_login_timestamp, "
            + "last_backup_timestamp, active, "
            + "supplier_company_name, supplier_reg_number, supplier_address, "
            + "supplier_main_phone, supplier_mobile_phone) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_team_users "
            + "SET username = ?, first_name = ?, last_name = ?, "
            + "company_name = ?, email = ?, main_phone = ?, mobile_phone = ?, "
            + "country_id = ?, last_login_timestamp = ?, last_backup_timestamp = ?, active = ?, "
            + "supplier_company_name = ?, supplier_reg_number = ?, supplier_address = ?, "
            + "supplier_main_phone = ?, supplier_mobile_phone = ? "
            + "WHERE user_id = ? AND team_id = ?";
    /**
     * Marks every user inactive except rows with team_id -1. A row with a NULL team_id is also
     * left unchanged, because NULL != -1 is not true in SQL.
     */
    private static final String SET_INACTIVE_SQL = "UPDATE asq_team_users SET active = false WHERE team_id != -1";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    @Override
    public Long insert(TeamUser record) {
        // Array order must match the eighteen columns in INSERT_SQL; user_id is supplied by the
        // caller, and the method returns null rather than a key.
        Object[] objects = new Object[]{record.getUserId(), record.getTeamId(), record.getUsername(), record.getFirstName(),
            record.getLastName(), record.getCompanyName(), record.getEmail(), record.getMainPhone(),
            record.getMobilePhone(), record.getCountryId(), record.getLastLoginTimestamp(),
            record.getLastBackupTimestamp(), record.isActive(), record.getSupplierCompanyName(), record.getSupplierRegNumber(),
            record.getSupplierAddress(), record.getSupplierMainPhone(), record.getSupplierMobilePhone()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return null;
    }

    @Override
    public int update(TeamUser record) {
        // userId and teamId come last to bind the composite WHERE key; the result is the number of
        // rows changed, which is 0 if that pair is absent.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[]{record.getUsername(), record.getFirstName(), record.getLastName(),
                    record.getCompanyName(), record.getEmail(), record.getMainPhone(), record.getMobilePhone(),
                    record.getCountryId(), record.getLastLoginTimestamp(), record.getLastBackupTimestamp(),
                    record.isActive(), record.getSupplierCompanyName(), record.getSupplierRegNumber(),
                    record.getSupplierAddress(), record.getSupplierMainPhone(), record.getSupplierMobilePhone(),
                    record.getUserId(), record.getTeamId()});
    }

    @Override
    public List<TeamUser> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TeamUserMapper());
    }

    @Override
    public TeamUser findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<TeamUser> getTeamUsers(Long teamId, String customerNameKey) {
        MapSqlParameterSource queryParams = new MapSqlParameterSource();
        // The named template lets the single customerNameKey value bind all three subquery
        // placeholders.
        queryParams.addValue("teamId", teamId);
        queryParams.addValue("customerNameKey", customerNameKey);
        return namedJdbcTemplate.query(SELECT_TEAM_USERS_SQL, queryParams, new TeamUserFullMapper());
    }

    @Override
    public List<TeamUser> getTeamUsers(Long teamId) {
        // Only active users of the team are returned; an unknown team yields an empty list.
        return jdbcTemplate.query(SELECT_ALL_USERS_SQL, new Object[]{teamId}, new TeamUserMapper());
    }

    @Override
    public TeamUser getTeamUser(Long userId, Long teamId) {
        TeamUser record = null;
        try {
            // Returns null when no row or more than one row matches the user and team pair, or on
            // any other DataAccessException.
            record = jdbcTemplate.queryForObject(SELECT_USER_SQL, new Object[]{userId, teamId}, new TeamUserMapper());
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    @Override
    public void inactivateTeamUsers() {
        jdbcTemplate.update(SET_INACTIVE_SQL);
    }
}
