package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Dealership;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a dealership row. The column-name overload lets joined queries with aliased columns reuse
 * the same mapping.
 */
public class DealershipMapper implements RowMapper<Dealership>
{
    @Override
    public Dealership mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        return fetchDealership(rs);
    }

    public static Dealership fetchDealership(ResultSet rs) throws SQLException
    {
        // Default column names for a query on the dealership table itself.
        return fetchDealership(rs, "id", "company_sap_id", "company_name", "country_id");
    }

    public static Dealership fetchDealership(ResultSet rs, String dealershipIdColumn, String companySapIdColumn,
                                             String companyNameColumn, String countryIdColumn)
            throws SQLException
    {
        Dealership rec = new Dealership();
        // rs.getLong returns 0 for a NULL id, unlike the other columns read through SqlUtils.
        rec.setId(rs.getLong(dealershipIdColumn));
        rec.setCompanySapId(SqlUtils.getLong(rs, companySapIdColumn));
        rec.setName(rs.getString(companyNameColumn));
        rec.setCountryId(SqlUtils.getLong(rs, countryIdColumn));

        return rec;
    }
}
