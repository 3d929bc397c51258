/*
 * Turns one row of a user query into a User, copying the user's own columns and then building the
 * nested Country and Dealership from joined columns in the same row. Country names are resolved
 * through the translation name map of a bean held by ApplicationCache. The bean is fetched once
 * per mapper, and its map is read again for every row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Dealership;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class UserMapper implements RowMapper<User> {

  /**
   * Looked up when the mapper is constructed, so each new UserMapper takes whatever bean
   * ApplicationCache holds at that moment.
   */
  private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance()
    .getCacheBean(TranslationMapFactoryBean.class);

  @Override
  public User mapRow(ResultSet rs, int rowNum) throws SQLException {
    Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

    User user = new User();
    user.setId(SqlUtils.getLong(rs, "id"));
    user.setUsername(rs.getString("username"));
    user.setPassword(rs.getString("password"));
    user.setFirstName(rs.getString("first_name"));
    user.setLastName(rs.getString("last_name"));
    user.setEmail(rs.getString("email"));
    user.setLastSyncDate(rs.getDate("last_sync_date"));
    // getBoolean yields false for SQL NULL, so this and every flag below reads an empty column as
    // false.
    user.setAgreementAccepted(rs.getBoolean("agreement_accepted"));
    user.setDealershipId(SqlUtils.getLong(rs, "dealership_id"));
    user.setUserOrigin(SqlUtils.getInt(rs, "user_origin"));
    user.setLocalPrices(rs.getBoolean("local_prices"));
    user.setLocalAssortment(rs.getBoolean("local_assortment"));
    user.setLocalUser(rs.getBoolean("local_user"));
    user.setLocalAdmin(rs.getBoolean("local_admin"));
    user.setLocalDealerUser(rs.getBoolean("local_dealer_user"));
    user.setLocalDealerAdmin(rs.getBoolean("local_dealer_admin"));
    user.setDashboardAdministrator(rs.getBoolean("dashboard_administrator"));
    user.setGlobalAdministrator(rs.getBoolean("global_administrator"));
    user.setCountryAdministrator(rs.getBoolean("country_administrator"));
    user.setRegionalManager(rs.getBoolean("regional_manager"));
    user.setDistrictManager(rs.getBoolean("district_manager"));
    user.setRegionList(rs.getString("region_list"));
    user.setDistrictList(rs.getString("district_list"));
    user.setLinerGuideUser(rs.getBoolean("liner_guide_user"));
    user.setDealerGroupAdmin(rs.getBoolean("dealer_group_admin"));
    user.setServiceTechnician(rs.getBoolean("service_technician"));
    user.setEncryptedPassword(rs.getString("encrypted_password"));
    user.setRememberMe(rs.getBoolean("remember_me"));
    // CountryMapper reads its own columns from this same row and uses the name map for the country
    // name. The id is copied only when a country comes back; otherwise countryId keeps the User
    // default.
    Country userCountry = CountryMapper.fetchCountry(translationMap, rs);
    user.setCountry(userCountry);
    if (userCountry != null) user.setCountryId(userCountry.getCountryId());
    // The dealership_id column feeds both the plain dealershipId set above and this nested
    // Dealership, together with three prefixed company columns.
    Dealership dealership = DealershipMapper.fetchDealership(rs, "dealership_id", "dealership_company_sap_id", "dealership_company_name", "dealership_country_id");
    user.setDealership(dealership);
    return user;
  }

}
