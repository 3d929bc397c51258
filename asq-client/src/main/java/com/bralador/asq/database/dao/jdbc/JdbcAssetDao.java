/*
 * Persists the assets of a quotation in asq_assets through a field-injected JdbcTemplate. Each
 * asset row is tied to its quotation by asset_parent_quotation_id. Listing and the scoped delete
 * both go through that column, and the scoped delete reaches the quotations through
 * asq_quotations. Rows are built from Asset getters on insert and turned back into Asset objects
 * by AssetSimpleMapper on read.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AssetDao;
import com.bralador.asq.database.dao.jdbc.mappers.AssetSimpleMapper;
import com.bralador.asq.database.entities.Asset;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("assetDao")
public class JdbcAssetDao implements AssetDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_assets";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_assets";

    /**
     * Removes the assets of every quotation whose quotation_parent_site_id equals the parameter,
     * resolved through a subquery on asq_quotations.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_assets a WHERE "
            + "a.asset_parent_quotation_id IN (SELECT q.quotation_id FROM asq_quotations q WHERE"
            + " q.quotation_parent_site_id = ?)";

    /**
     * There are 33 columns and 33 placeholders, 24 on the first VALUES line and 9 on the second. A
     * new column needs a placeholder here and a getter at the same position in insert, or the
     * values shift into the wrong columns.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_assets ("
            + "asset_installation_date, asset_parent_quotation_id, asset_component_id,"
            + " asset_ordnum, parent_asset_ordnum, asset_grouping_id, asset_type,"
            + " asset_consumable_id, asset_consumable_type_id, asset_measurement_unit_id,"
            + " asset_quantity, asset_supplementary_quantity, asset_consumable_quantity,"
            + " asset_subsystem_id, asset_compatible_flag, asset_request_interval_flag,"
            + " asset_entity_id, asset_exchange_interval, is_additional,"
            + " requested_milkings_number, first_delivery_date, cleaning_volume,"
            + " disinfection_volume,cleaning_interval_choice, cleaning_interval,"
            + " asset_component_name, consumption_multiplier, dynamically_added,"
            + " uses_per_towel, requested_max_interval, usage_start_month,"
            + " usage_end_month, first_year_only)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
            + " ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Matches on the parent quotation id, so one call returns all assets of that quotation, or an
     * empty list.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_assets WHERE asset_parent_quotation_id = ?";

    @Autowired private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final Asset record) {
        // Values are bound by position against INSERT_SQL. Some getters differ in name from their
        // columns: getGroupId fills asset_grouping_id, getEntityId fills asset_entity_id,
        // isAdditional fills is_additional and getComponentName fills asset_component_name.
        jdbcTemplate.update(INSERT_SQL,
                record.getAssetInstallationDate(),
                record.getAssetParentQuotationId(),
                record.getAssetComponentId(),
                record.getAssetOrdnum(),
                record.getParentAssetOrdnum(),
                record.getGroupId(),
                record.getAssetType(),
                record.getConsumableId(),
                record.getConsumableTypeId(),
                record.getAssetMeasurementUnitId(),
                record.getAssetQuantity(),
                record.getAssetSupplementaryQuantity(),
                record.getAssetConsumableQuantity(),
                record.getSubsystemId(),
                record.getAssetCompatibleFlag(),
                record.getAssetRequestIntervalFlag(),
                record.getEntityId(),
                record.getAssetExchangeInterval(),
                record.isAdditional(),
                record.getRequestedMilkingsNumber(),
                record.getFirstDeliveryDate(),
                record.getCleaningVolume(),
                record.getDisinfectionVolume(),
                record.getCleaningIntervalChoice(),
                record.getCleaningInterval(),
                record.getComponentName(),
                record.getConsumptionMultiplier(),
                record.getDynamicallyAdded(),
                record.getUsesPerTowel(),
                record.getRequestedMaxInterval(),
                record.getUsageStartMonth(),
                record.getUsageEndMonth(),
                record.getFirstYearOnly());
        // The constant 1 is returned rather than a key read back from the database.
        return 1L;
    }

    @Override
    public int update(final Asset record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Asset findById(final Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Asset> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new AssetSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        // execute runs the statement with no parameters, so every asset row of every quotation is
        // removed.
        this.jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<Asset> getQuotationAssets(final Long quotationId) {
        return this.jdbcTemplate.query(SELECT_BY_ID_SQL,
                new AssetSimpleMapper(),
                quotationId);
    }

    @Override
    public void deleteByCustomer(final Long customerId) {
        this.jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }
}
