/*
 * Builds a Barn for one row. It first assembles the Address and Country from the joined columns
 * and resolves the country name through the cached translation name map. Each Barn is constructed
 * with the single Farm passed to this mapper, so every barn mapped by one instance points to that
 * same Farm object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class BarnMapper implements RowMapper<Barn> {

    private final TranslationMapFactoryBean translationMapFactoryBean;

    private final Farm parent;

    public BarnMapper(final Farm farm) {
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
        parent = farm;
    }

    @Override
    public Barn mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        final Address address = new Address();
        
        // address_id is read twice, into the Address here and into the barn's own addressId below,
        // so both hold the same value for a row.
        address.setId(SqlUtils.getLong(rs, "address_id"));
        address.setTransferId(SqlUtils.getLong(rs, "address_transfer_id"));
        address.setAddressCountryId(SqlUtils.getLong(rs, "address_country_id"));
        address.setStreetAddress(rs.getString("street_address"));
        address.setStreetAddress2(rs.getString("street_address2"));
        address.setCity(rs.getString("city"));
        address.setZipCode(rs.getString("zip_code"));
        
        Country country = new Country();
        country.setCountryId(SqlUtils.getLong(rs, "country_id"));
        country.setCountryCode(rs.getString("country_code"));
        country.setCountryFullName(rs.getString("country_full_name"));
        country.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // With a null translation key the country gets no name. A key that is missing from the map
        // also leaves the name null, since Map.get returns null.
        if (country.getTranslationKeyId() != null) {
            country.setName(translationMap.get(country.getTranslationKeyId())); 
        }
        address.setCountry(country);
        
        // The address and parent farm go in through the constructor. All other barn fields are
        // then set from the barn_-prefixed and site columns.
        final Barn barn = new Barn(address, parent);
        barn.setId(SqlUtils.getLong(rs, "barn_id"));
        barn.setTransferId(SqlUtils.getLong(rs, "barn_transfer_id"));
        barn.setBarnLocation(rs.getString("barn_location"));
        barn.setBarnName(rs.getString("barn_name"));
        barn.setPublicNotes(rs.getString("barn_comments"));
        barn.setPersonalNotes(rs.getString("personal_notes"));
        barn.setCreated(rs.getTimestamp("barn_created"));
        barn.setUpdated(rs.getTimestamp("barn_updated"));
        barn.setCreatedBy(rs.getString("barn_created_by"));
        barn.setUpdatedBy(rs.getString("barn_updated_by"));
        // A NULL modification number or active flag reads as 0 or false.
        barn.setModificationNum(rs.getInt("barn_modification_num"));
        barn.setActive(rs.getBoolean("barn_active"));
        
        barn.setSiteLatitude(rs.getBigDecimal("site_latitude"));
        barn.setSiteLongitude(rs.getBigDecimal("site_longitude"));    
        barn.setAddressId(SqlUtils.getLong(rs, "address_id"));

        return barn;
    }

}
