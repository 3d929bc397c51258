/*
 * Stores and reads rows of asq_assets_vms_instances, which link a quotation, a subsystem, an asset
 * ordnum and a VMS instance ordnum with an exclusion flag. All access goes through a
 * field-injected JdbcTemplate. Rows are selected by the quotation's id, and the scoped delete goes
 * through asq_quotations, matching quotation_parent_site_id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AssetVmsInstanceDao;
import com.bralador.asq.database.dao.jdbc.mappers.AssetVmsInstanceSimpleMapper;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("assetVmsInstanceDao")
public class JdbcAssetVmsInstanceDao implements AssetVmsInstanceDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_assets_vms_instances";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_assets_vms_instances";

    /**
     * The subquery finds the quotation ids whose quotation_parent_site_id equals the parameter,
     * and every instance row under those quotations is deleted.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_assets_vms_instances a WHERE"
            + " a.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q"
            + " WHERE q.quotation_parent_site_id = ?)";

    /**
     * The five placeholders bind positionally to the five getters in insert, in the same order.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_assets_vms_instances ("
            + "quotation_id, subsystem_id, asset_ordnum, vms_instance_ordnum,"
            + " exclude_sub_system)"
            + " VALUES (?, ?, ?, ?, ?)";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_assets_vms_instances"
            + " WHERE quotation_id = ?";

    @Autowired private JdbcTemplate jdbcTemplate;

    @Override
    public List<AssetVmsInstance> getAllRecords() {
        return this.jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new AssetVmsInstanceSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        this.jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Long insert(final AssetVmsInstance record) {
        this.jdbcTemplate.update(INSERT_SQL,
                record.getQuotationId(),
                record.getSubsystemId(),
                record.getAssetOrdnum(),
                record.getVmsInstanceOrdnum(),
                record.getExcludeSubSystem());
        // The constant 1 is returned; no generated key is read back.
        return 1L;
    }

    @Override
    public List<AssetVmsInstance> getAssetVmsInstances(final Quotation quotation) {
        // Only the quotation's id is used. A null quotation throws NullPointerException before any
        // query runs.
        return this.jdbcTemplate.query(SELECT_BY_ID_SQL,
                new AssetVmsInstanceSimpleMapper(),
                quotation.getId());
    }

    @Override
    public void deleteByCustomer(final Long customerId) {
        this.jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }
}
