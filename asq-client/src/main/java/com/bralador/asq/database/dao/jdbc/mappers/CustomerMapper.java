/*
 * Builds a Customer together with its Address and two Country objects, delivery and legal, all
 * from one joined row. mapRow takes the translation map once, fills the Address, and attaches both
 * countries to it. It then hands the address to the Customer constructor before copying the
 * customer columns. Country names come from the map by translation key id, while the full country
 * name keeps the raw column value.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class CustomerMapper implements RowMapper<Customer> {

    /**
     * Taken from the application cache when the mapper is built; getNameMap is asked again on
     * every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Customer mapRow(ResultSet rs, int rowNum) throws SQLException {

        // Fetched once per row and shared by both country lookups, so both names come from the
        // same map.
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        Address address = new Address();
        // address_id is read here and again into customer.addressId, so both hold the same value.
        address.setId(SqlUtils.getLong(rs, "address_id"));
        address.setTransferId(SqlUtils.getLong(rs, "address_transfer_id"));
        // The address keeps its own country ids from address_country_id and
        // legal_address_country_id. The nested Country objects read delivery_country_id and
        // legal_country_id, and the two pairs are not compared.
        address.setAddressCountryId(SqlUtils.getLong(rs, "address_country_id"));
        address.setStreetAddress(rs.getString("street_address"));
        address.setStreetAddress2(rs.getString("street_address2"));
        address.setCity(rs.getString("city"));

        address.setZipCode(rs.getString("zip_code"));

        address.setAddressLegalCountryId(SqlUtils.getLong(rs, "legal_address_country_id"));
        address.setLegalStreetAddress(rs.getString("legal_street_address"));
        address.setLegalStreetAddress2(rs.getString("legal_street_address2"));
        address.setLegalCity(rs.getString("legal_city"));
        address.setLegalZipCode(rs.getString("legal_zip_code"));
        // same_as_legal_address reads NULL as false, and the legal fields are filled from their
        // own columns either way.
        address.setSameAsLegalAddress(rs.getBoolean("same_as_legal_address"));

        // A Country is always created and attached, even when every delivery column is NULL, so
        // only its fields can be null.
        Country deliveryCountry = new Country();
        deliveryCountry.setCountryId(SqlUtils.getLong(rs, "delivery_country_id"));
        deliveryCountry.setCountryCode(rs.getString("delivery_country_code"));
        deliveryCountry.setCountryFullName(rs.getString("delivery_country_full_name"));
        deliveryCountry.setTranslationKeyId(SqlUtils.getLong(rs, "delivery_translation_key_id"));

        // A null key skips the lookup, and a key absent from the map leaves the name null.
        if(deliveryCountry.getTranslationKeyId() != null)
            deliveryCountry.setName(translationMap.get(deliveryCountry.getTranslationKeyId()));

        address.setCountry(deliveryCountry);

        // Same steps as the delivery country, but with the legal_-prefixed columns.
        Country legalCountry = new Country();
        legalCountry.setCountryId(SqlUtils.getLong(rs, "legal_country_id"));
        legalCountry.setCountryCode(rs.getString("legal_country_code"));
        legalCountry.setCountryFullName(rs.getString("legal_country_full_name"));
        legalCountry.setTranslationKeyId(SqlUtils.getLong(rs, "legal_translation_key_id"));

        if(legalCountry.getTranslationKeyId() != null)
            legalCountry.setName(translationMap.get(legalCountry.getTranslationKeyId()));

        address.setLegalCountry(legalCountry);

        Customer customer = new Customer(address);
        customer.setId(SqlUtils.getLong(rs, "customer_id"));
        customer.setTransferId(SqlUtils.getLong(rs, "customer_transfer_id"));
        customer.setCustomerName(rs.getString("customer_name"));
        customer.setPublicNotes(rs.getString("public_notes"));
        customer.setPersonalNotes(rs.getString("personal_notes"));
        customer.setCustomerMainPhone(rs.getString("customer_main_phone"));
        customer.setCustomerMobilePhone(rs.getString("customer_mobile_phone"));
        customer.setUserId(SqlUtils.getLong(rs, "customer_user_id"));
        customer.setUserFullName(rs.getString("user_full_name"));
        customer.setAddressId(SqlUtils.getLong(rs, "address_id"));
        customer.setValidated(rs.getBoolean("customer_validated"));
        customer.setCreated(rs.getTimestamp("customer_created"));
        customer.setUpdated(rs.getTimestamp("customer_updated"));
        customer.setCreatedBy(rs.getString("customer_created_by"));
        customer.setUpdatedBy(rs.getString("customer_updated_by"));
        // modification_num, contracts and systems read NULL as 0 and the boolean flags read it as
        // false. The coordinates stay null when absent.
        customer.setModificationNum(rs.getInt("customer_modification_num"));
        customer.setActive(rs.getBoolean("customer_active"));
        customer.setSiteLatitude(rs.getBigDecimal("site_latitude"));
        customer.setSiteLongitude(rs.getBigDecimal("site_longitude"));
        customer.setOrganisationCode(rs.getString("organisation_code"));
        customer.setCustomerVatNo(rs.getString("customer_vatno"));
        customer.setCustomerEmail(rs.getString("customer_email"));
        customer.setCustomerSapId(rs.getString("customer_sapid"));
        customer.setDeleted(rs.getBoolean("deleted"));
        customer.setRestored(rs.getBoolean("restored"));
        customer.setProhibitRestoreRemoval(rs.getBoolean("prohibit_restore_removal"));
        customer.setContracts(rs.getInt("contracts"));
        customer.setSystems(rs.getInt("systems"));

        return customer;
    }
}
