/*
 * Reads and writes dashboard dealer groups, the tables linking them to regions and districts, and
 * the region and district lists used with them. Every group read shares one SELECT that left-joins
 * country and currency columns onto each group row, and DashboardDealerGroupMapper turns each row
 * into an entity. A new group takes its id from a database sequence through DatabaseDao unless one
 * is already set. Region and district lookups take an optional comma-separated id string: a
 * non-blank string narrows the result to those ids through a named-parameter IN list, and a blank
 * one returns everything. Link rows are added one pair at a time, and each delete method clears a
 * whole table.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.dao.DashboardDealerGroupDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.DashboardDealerGroupMapper;
import com.bralador.asq.database.dao.jdbc.mappers.DistrictMapper;
import com.bralador.asq.database.dao.jdbc.mappers.RegionMapper;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access object that provides access to records stored on table ASQ_DASHBOARD_DEALER_GROUPS.
 */
@Slf4j
@Repository("dashboardDealerGroupDao")
public class JdbcDashboardDealerGroupDao implements DashboardDealerGroupDao {

    /**
     * The left joins keep groups that have no country or no currency, and those columns then come
     * back null. The currency columns carry a currency_ alias because both joined tables have a
     * translation_key_id column.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT d.id, d.group_name, d.country_id, c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility, c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light, curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha FROM asq_dashboard_dealer_groups d LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID LEFT JOIN CURRENCIES curr ON c.country_currency_id = curr.currency_id";
    /**
     * The WHERE on the joined district column drops groups with no district link, so this behaves
     * like an inner join.
     */
    private static final String SELECT_RECORDS_BY_DISTRICT_SQL = "SELECT d.id, d.group_name, d.country_id, c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility, c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light, curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha FROM asq_dashboard_dealer_groups d LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID LEFT JOIN CURRENCIES curr ON c.country_currency_id = curr.currency_id LEFT JOIN asq_dashboard_dealer_groups_districts ddgd ON ddgd.dashboard_dealer_group_id = d.id WHERE ddgd.district_id = ?";
    /**
     * As with the district query, the WHERE on the joined link column leaves out groups with no
     * region link, and each matching link row yields one result row.
     */
    private static final String SELECT_RECORDS_BY_REGION_SQL = "SELECT d.id, d.group_name, d.country_id, c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility, c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light, curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha FROM asq_dashboard_dealer_groups d LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID LEFT JOIN CURRENCIES curr ON c.country_currency_id = curr.currency_id LEFT JOIN asq_dashboard_dealer_groups_regions ddgr ON ddgr.dashboard_dealer_group_id = d.id WHERE ddgr.region_id = ?";
    private static final String SELECT_BY_ID_SQL = "SELECT d.id, d.group_name, d.country_id, c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility, c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light, curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha FROM asq_dashboard_dealer_groups d LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID LEFT JOIN CURRENCIES curr ON c.country_currency_id = curr.currency_id WHERE d.id = ?";
    /**
     * Only the stored name is lowered here, so the caller must pass the parameter already in lower
     * case.
     */
    private static final String SELECT_BY_GROUP_NAME_SQL = "SELECT d.id, d.group_name, d.country_id, c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility, c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light, curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha FROM asq_dashboard_dealer_groups d LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID LEFT JOIN CURRENCIES curr ON c.country_currency_id = curr.currency_id WHERE LOWER(d.group_name) = ?";
    /**
     * Only id, name and country id are written, so the country and currency fields of the entity
     * are never stored by an insert.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_dashboard_dealer_groups (id, group_name, country_id) VALUES (?, ?, ?)";
    private static final String INSERT_REGION_SQL = "INSERT INTO asq_dashboard_dealer_groups_regions (dashboard_dealer_group_id, region_id) VALUES (?, ?)";
    /**
     * Only region columns are selected, so the join adds no data; DISTINCT folds the repeated rows
     * it yields for a region linked to several groups. Regions with no link are returned as well.
     */
    private static final String SELECT_REGIONS_SQL = "SELECT DISTINCT r.* FROM asq_regions r LEFT JOIN asq_dashboard_dealer_groups_regions ddgr on ddgr.region_id = r.id";
    /**
     * NamedParameterJdbcTemplate expands :ids into one placeholder per element of the list bound
     * to it.
     */
    private static final String SELECT_REGIONS_BY_USER_SQL = "SELECT DISTINCT r.* FROM asq_regions r LEFT JOIN asq_dashboard_dealer_groups_regions ddgr on ddgr.region_id = r.id WHERE r.id IN (:ids)";
    private static final String INSERT_DISTRICT_SQL = "INSERT INTO asq_dashboard_dealer_groups_districts (dashboard_dealer_group_id, district_id) VALUES (?, ?)";
    /**
     * Same as the region query: every district, with the join's duplicates folded by DISTINCT.
     */
    private static final String SELECT_DISTRICTS_SQL = "SELECT DISTINCT d.* FROM asq_districts d LEFT JOIN asq_dashboard_dealer_groups_districts ddgd on ddgd.district_id = d.id";
    private static final String SELECT_DISTRICTS_BY_USER_SQL = "SELECT DISTINCT d.* FROM asq_districts d LEFT JOIN asq_dashboard_dealer_groups_districts ddgd on ddgd.district_id = d.id WHERE d.id IN (:ids)";

    private static final String SELECT_DISTRICTS_BY_REGION_SQL = "SELECT DISTINCT d.* FROM asq_districts d LEFT JOIN asq_dashboard_dealer_groups_districts ddgd on ddgd.district_id = d.id WHERE d.region_id = ?";

    /**
     * Needs both named parameters: the region to filter on and the list of allowed district ids.
     */
    private static final String SELECT_DISTRICTS_BY_REGION_BY_USER_SQL = "SELECT DISTINCT d.* FROM asq_districts d LEFT JOIN asq_dashboard_dealer_groups_districts ddgd on ddgd.district_id = d.id WHERE d.region_id = :regionId AND d.id IN (:ids)";

    /**
     * None of the three delete statements has a WHERE clause, so each one empties its whole table.
     */
    private static final String DELETE_ALL_SQL = "DELETE FROM asq_dashboard_dealer_groups";
    private static final String DELETE_ALL_REGIONS_SQL = "DELETE FROM asq_dashboard_dealer_groups_regions";
    private static final String DELETE_ALL_DISTRICTS_SQL = "DELETE FROM asq_dashboard_dealer_groups_districts";

    /**
     * Runs the statements that use positional ? parameters.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Used only where an id list has to be expanded into an IN clause.
     */
    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Supplies the next value of the group id sequence in insert.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(final DashboardDealerGroup record) {
        // An id set by the caller is used as it is. When none is set, the record is given the
        // sequence value, so the caller finds the new id on the object as well as in the return
        // value.
        if (record.getId() == null) {
            record.setId(this.databaseDao.nextSequenceId(SequenceEnum.DASHBOARD_DEALER_GROUPS.getSequenceName()));
        }

        // The order must match the column order of INSERT_SQL.
        final Object[] objects = {record.getId(), record.getGroupName(), record.getCountryId()};
        this.jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final DashboardDealerGroup record) {
        // Always throws, so existing groups cannot be changed through this class.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<DashboardDealerGroup> getAllRecords() {
        // Returns an empty list when the table has no rows.
        return this.jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DashboardDealerGroupMapper());
    }

    @Override
    public DashboardDealerGroup findById(final Long id) {
        // queryForObject throws EmptyResultDataAccessException when no row is found. That case is
        // logged at info level, and any other data access failure, such as more than one row, is
        // logged as an error. Both return null. The narrower catch must come first, or Java
        // rejects it as unreachable.
        try {
            return this.jdbcTemplate
                    .queryForObject(SELECT_BY_ID_SQL, new DashboardDealerGroupMapper(), new Object[]{id});
        } catch (EmptyResultDataAccessException e) {
            log.info("No record with id={} found.", id, e);
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public DashboardDealerGroup getDashboardDealerGroupByName(final String groupName) {
        // The session's active locale decides how the name is lowered, since lower-casing rules
        // depend on the locale; for example "North Group" becomes "north group".
        AsqLocale activeLocale = UserSession.getInstance().getActiveLocale();
        try {
            return this.jdbcTemplate
                    .queryForObject(SELECT_BY_GROUP_NAME_SQL, new DashboardDealerGroupMapper(), new Object[]{
                            groupName.toLowerCase(activeLocale.toLocale())});
        } catch (EmptyResultDataAccessException e) {
            // The log shows the lowered form, which is the value actually compared.
            log.info("No record with group name = {} found.", groupName.toLowerCase(activeLocale.toLocale()), e);
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public List<DashboardDealerGroup> getDashboardDealerGroupByDistrict(final Long districtId) {
        // Returns an empty list when no group is linked to the district.
        return this.jdbcTemplate.query(SELECT_RECORDS_BY_DISTRICT_SQL, new DashboardDealerGroupMapper(), districtId);
    }

    @Override
    public List<DashboardDealerGroup> getDashboardDealerGroupByRegion(final Long regionId) {
        return this.jdbcTemplate.query(SELECT_RECORDS_BY_REGION_SQL, new DashboardDealerGroupMapper(), regionId);
    }

    @Override
    public void deleteAllRecords() {
        this.jdbcTemplate.execute(DELETE_ALL_SQL);
    }

    @Override
    public List<Region> getRegions() {
        // Gives the same result as getRegions(String) with a blank argument.
        return jdbcTemplate.query(SELECT_REGIONS_SQL, new RegionMapper());
    }

    @Override
    public List<Region> getRegions(final String userRegions) {
        final List<Region> regions;
        // isNotBlank sends null, empty and whitespace-only input to the all-regions branch. For "
        // 3, 7 ,12" the ids are [3, 7, 12]. String.split drops trailing empty parts, so "3,7,"
        // gives [3, 7], but an inner empty part as in "3,,7", or any non-numeric part, makes
        // Long.valueOf throw NumberFormatException out of this method.
        if (StringUtils.isNotBlank(userRegions)) {
            // comma-separated region ids of the user: only those regions
            final List<Long> ids = Stream.of(userRegions.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("ids", ids);
            regions = this.namedParameterJdbcTemplate.query(SELECT_REGIONS_BY_USER_SQL, parameters, new RegionMapper());
        } else {
            // no user regions -> all regions
            regions = this.jdbcTemplate.query(SELECT_REGIONS_SQL, new RegionMapper());
        }
        return regions;
    }

    @Override
    public void insertRegion(final Long dealerGroupId, final Long regionId) {
        // Adds one link row per call; nothing here checks whether the pair already exists.
        this.jdbcTemplate.update(INSERT_REGION_SQL, dealerGroupId, regionId);
    }

    @Override
    public void deleteAllRegions() {
        // Removes every group-to-region link, not just those of one group.
        this.jdbcTemplate.execute(DELETE_ALL_REGIONS_SQL);
    }

    @Override
    public List<District> getDistricts(final String userDistricts) {
        final List<District> districts;
        // Parses the id string the same way as getRegions(String), with the same handling of
        // blank, trailing-comma and non-numeric input.
        if (StringUtils.isNotBlank(userDistricts)) {
            // comma-separated district ids of the user: only those districts
            final List<Long> ids = Stream.of(userDistricts.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("ids", ids);
            districts = this.namedParameterJdbcTemplate.query(SELECT_DISTRICTS_BY_USER_SQL, parameters, new DistrictMapper());
        } else {
            // no user districts -> all districts
            districts = this.jdbcTemplate.query(SELECT_DISTRICTS_SQL, new DistrictMapper());
        }
        return districts;
    }

    @Override
    public List<District> getDistricts(final Long regionId, final String userDistricts) {
        final List<District> districts;
        // The user's district list narrows the region's districts; it does not replace the region
        // filter.
        if (StringUtils.isNotBlank(userDistricts)) {
            // comma-separated district ids of the user: only those districts of the region
            final List<Long> ids = Stream.of(userDistricts.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("ids", ids);
            // A null regionId makes the comparison d.region_id = NULL, which in SQL matches no
            // row, so the result is empty.
            parameters.addValue("regionId", regionId);
            districts = this.namedParameterJdbcTemplate.query(SELECT_DISTRICTS_BY_REGION_BY_USER_SQL, parameters, new DistrictMapper());
        } else {
            // no user districts -> all districts of the region
            districts = this.jdbcTemplate.query(SELECT_DISTRICTS_BY_REGION_SQL, new DistrictMapper(), regionId);
        }
        return districts;
    }

    @Override
    public void insertDistrict(final Long dealerGroupId, final Long districtId) {
        // Adds a single group-to-district link without checking for an existing pair.
        this.jdbcTemplate.update(INSERT_DISTRICT_SQL, dealerGroupId, districtId);
    }

    @Override
    public void deleteAllDistricts() {
        // Removes every group-to-district link in one statement.
        this.jdbcTemplate.execute(DELETE_ALL_DISTRICTS_SQL);
    }
}
