/*
 * Maps a row to a DashboardDealerGroup and attaches a Country built by CountryMapper.fetchCountry
 * from the same row. mapRow gets the translation map from the cached bean and calls the
 * two-argument fetch, which supplies the id and group_name labels to the full overload. The
 * country is read with fetchCountry's own labels, which neither overload lets a caller change.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class DashboardDealerGroupMapper implements RowMapper<DashboardDealerGroup> {

    /**
     * Looked up once when the mapper is constructed; getNameMap is called again for each row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public DashboardDealerGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fetchDashboardDealerGroup(translationMap, rs);
    }

    public static DashboardDealerGroup fetchDashboardDealerGroup(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        return fetchDashboardDealerGroup(translationMap, rs, "id", "group_name");
    }

    public static DashboardDealerGroup fetchDashboardDealerGroup(Map<Long, String> translationMap, ResultSet rs, String idColumn, String groupNameColumn) throws SQLException {
        DashboardDealerGroup dashboardDealerGroup = new DashboardDealerGroup();

        dashboardDealerGroup.setId(SqlUtils.getLong(rs, idColumn));
        dashboardDealerGroup.setGroupName(rs.getString(groupNameColumn));

        Country dealerCountry = CountryMapper.fetchCountry(translationMap, rs);

        dashboardDealerGroup.setCountry(dealerCountry);

        // countryId is copied only when a Country came back. Otherwise country is set to null and
        // countryId stays unset.
        if(dealerCountry != null)
            dashboardDealerGroup.setCountryId(dealerCountry.getCountryId());

        return dashboardDealerGroup;
    }
}
