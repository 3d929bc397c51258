/*
 * Maps a row to a DashboardDealer with contact details, three counters, its group id and a Country
 * from CountryMapper.fetchCountry. mapRow takes the translation map from the cached bean and calls
 * the two-argument fetch, which passes the default labels in a fixed order to the full overload.
 * That order must match the parameters; they are all plain strings, so a swap compiles silently.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class DashboardDealerMapper implements RowMapper<DashboardDealer> {

    /**
     * Looked up once when the mapper is constructed; getNameMap is called again for each row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public DashboardDealer mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fetchDashboardDealer(translationMap, rs);
    }

    public static DashboardDealer fetchDashboardDealer(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        // Labels pair with parameters by position: the group id label comes before the three count
        // labels, matching the order of the full overload.
        return fetchDashboardDealer(translationMap, rs, "id", "username", "first_name", "last_name", "email", "main_phone", "mobile_phone", "dashboard_dealer_group_id",
                "customer_count", "quotation_count", "contract_count");
    }

    public static DashboardDealer fetchDashboardDealer(Map<Long, String> translationMap, ResultSet rs, String idColumn, String usernameColumn, String firstNameColumn, String lastNameColumn,
                                                       String emailColumn, String mainPhoneColumn, String mobilePhoneColumn, String dashboardDealerGroupIdColumn,
                                                       String customerCountColumn, String quotationCountColumn, String contractCountColumn) throws SQLException {
        DashboardDealer dashboardDealer = new DashboardDealer();

        dashboardDealer.setId(SqlUtils.getLong(rs, idColumn));
        dashboardDealer.setUsername(rs.getString(usernameColumn));
        dashboardDealer.setFirstName(rs.getString(firstNameColumn));
        dashboardDealer.setLastName(rs.getString(lastNameColumn));
        dashboardDealer.setEmail(rs.getString(emailColumn));
        dashboardDealer.setMainPhone(rs.getString(mainPhoneColumn));
        dashboardDealer.setMobilePhone(rs.getString(mobilePhoneColumn));

        // The three counts read SQL NULL as 0, so a dealer whose count column is NULL shows zero.
        dashboardDealer.setCustomerCount(rs.getInt(customerCountColumn));
        dashboardDealer.setQuotationCount(rs.getInt(quotationCountColumn));
        dashboardDealer.setContractCount(rs.getInt(contractCountColumn));

        dashboardDealer.setDashboardDealerGroupId(SqlUtils.getLong(rs, dashboardDealerGroupIdColumn));

        Country dealerCountry = CountryMapper.fetchCountry(translationMap, rs);

        dashboardDealer.setCountry(dealerCountry);

        // countryId is set only when fetchCountry returned a Country. Otherwise country is set to
        // null and countryId stays unset.
        if(dealerCountry != null)
            dashboardDealer.setCountryId(dealerCountry.getCountryId());

        return dashboardDealer;
    }

}
