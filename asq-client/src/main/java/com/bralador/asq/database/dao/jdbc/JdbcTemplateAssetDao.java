/*
 * Reads and writes rows of the asq_template_assets table through Spring's JdbcTemplate, mapping
 * each row to a TemplateAsset with TemplateAssetMapper. Inserts take their id from the record or,
 * when it is null, from a database sequence obtained through DatabaseDao. Inserts and updates bind
 * values by position, so each Object array must follow the column order of its SQL string. Lookups
 * by id return null instead of throwing, and deletes can clear the whole table, one template's
 * rows, or the rows of every template flagged as a country template.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAssetDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateAssetMapper;
import com.bralador.asq.database.entities.TemplateAsset;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JdbcTemplateAssetDao implements the TemplateAssetDao interface using the Spring JdbcTemplate class.
 */
@Repository("templateAssetDao")
public class JdbcTemplateAssetDao implements TemplateAssetDao {

	/**
	 * Lists 29 columns, id first; the insert array binds one value per column in this same order,
	 * so a column added here needs its getter at the matching array position.
	 */
	private final static String INSERT_SQL = "INSERT INTO asq_template_assets (id, template_id, component_id, " +
			"ordnum, parent_ordnum, grouping_id, asset_type, consumable_id, consumable_type_id, " +
			"measurement_unit_id, quantity, supplementary_quantity, consumable_quantity, subsystem_id, " +
			"compatible_flag, entity_id, is_additional, cleaning_volume, disinfection_volume, " +
			"cleaning_interval_choice, cleaning_interval, dynamically_added, uses_per_towel, " +
			"usage_start_month, usage_end_month, first_year_only, requested_milkings_number, " +
			"consumption_multiplier, requested_max_interval) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Holds 28 SET columns followed by the id in the WHERE clause; the update array must keep the
	 * same order with the id last.
	 */
	private final static String UPDATE_SQL = "UPDATE asq_template_assets SET template_id = ?, component_id = ?, " +
			"ordnum = ?, parent_ordnum = ?, grouping_id = ?, asset_type = ?, consumable_id = ?, consumable_type_id = ?, " +
			"measurement_unit_id = ?, quantity = ?, supplementary_quantity = ?, consumable_quantity = ?, " +
			"subsystem_id = ?, compatible_flag = ?, entity_id = ?, is_additional = ?, cleaning_volume = ?, disinfection_volume = ?, " +
			"cleaning_interval_choice = ?, cleaning_interval = ?, dynamically_added = ?, uses_per_towel = ?, " +
			"usage_start_month = ?, usage_end_month = ?, first_year_only = ?, requested_milkings_number = ?, " +
			"consumption_multiplier = ?, requested_max_interval = ? " +
			"WHERE id = ?";

    private final static String DELETE_ALL_SQL = "DELETE FROM asq_template_assets";
    
    /**
     * The subquery picks templates with country_template set, so only their asset rows go; the
     * asq_templates rows themselves stay.
     */
    private final static String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_assets WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";

    private final static String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_assets WHERE template_id = ?";

    private final static String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_assets ORDER BY template_id, id";

    private final static String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_assets WHERE template_id = ? ORDER BY id";

    private final static String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_assets WHERE id = ?";

    /**
     * Yields 1 on an empty table because coalesce turns the null max into 0; with ids 3 and 7 it
     * yields 8.
     */
    private final static String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_assets";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Insert a template asset. If the record has no id, this method looks up the next sequence Id.
     * Otherwise the supplied id is used.
     *
     * @param record The template asset
     * @return Inserted template asset Id
     */
    public Long insert(TemplateAsset record) {
        // The sequence is used only when the caller left the id null, and the new id is written
        // back into the record, so the caller sees it after the call.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_ASSETS.getSequenceName()));
        }

        Object[] objects = new Object[] {
        		record.getId(),
        		record.getTemplateId(),
        		record.getComponentId(),
        		record.getOrdnum(),
        		record.getParentOrdnum(),
        		record.getGroupingId(),
        		record.getAssetType(),
        		record.getConsumableId(),
        		record.getConsumableTypeId(),
        		record.getMeasurementUnitId(),
        		record.getQuantity(),
        		record.getSupplementaryQuantity(),
        		record.getConsumableQuantity(),
        		record.getSubsystemId(),
        		record.getCompatibleFlag(),
        		record.getEntityId(),
        		record.getIsAdditional(),
        		record.getCleaningVolume(),
        		record.getDisinfectionVolume(),
        		record.getCleaningIntervalChoice(),
        		record.getCleaningInterval(),
        		record.getDynamicallyAdded(),
        		record.getUsesPerTowel(),
        		record.getUsageStartMonth(),
        		record.getUsageEndMonth(),
        		record.getFirstYearOnly(),
        		record.getRequestedMilkingsNumber(),
        		record.getConsumptionMultiplier(),
        		record.getRequestedMaxInterval()
        	};

        // Any DataAccessException from the insert, such as a duplicate id, goes up to the caller;
        // nothing is caught here.
        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getId();
    }

    /**
     * Update a template asset
     *
     * @param record The template asset
     * @return The number of rows affected
     */
    public int update(TemplateAsset record) {
    	
    	// Same getters as the insert array minus the leading id, which moves to the end to fill
    	// the WHERE placeholder.
    	Object[] objects = new Object[] {
    			record.getTemplateId(),
    			record.getComponentId(),
        		record.getOrdnum(),
        		record.getParentOrdnum(),
        		record.getGroupingId(),
        		record.getAssetType(),
        		record.getConsumableId(),
        		record.getConsumableTypeId(),
        		record.getMeasurementUnitId(),
        		record.getQuantity(),
        		record.getSupplementaryQuantity(),
        		record.getConsumableQuantity(),
        		record.getSubsystemId(),
        		record.getCompatibleFlag(),
        		record.getEntityId(),
        		record.getIsAdditional(),
        		record.getCleaningVolume(),
        		record.getDisinfectionVolume(),
        		record.getCleaningIntervalChoice(),
        		record.getCleaningInterval(),
        		record.getDynamicallyAdded(),
        		record.getUsesPerTowel(),
        		record.getUsageStartMonth(),
        		record.getUsageEndMonth(),
        		record.getFirstYearOnly(),
        		record.getRequestedMilkingsNumber(),
        		record.getConsumptionMultiplier(),
        		record.getRequestedMaxInterval(),
        		record.getId()
    	};
    	
        // Returns 0 when no row has the record's id; nothing is inserted in that case.
        return jdbcTemplate.update(UPDATE_SQL, objects);
    }

    /**
     * Retrieves all template asset records
     *
     * @return All template assets
     */
    public List<TemplateAsset> getAllRecords() {
        // Ordering by template_id then id keeps each template's assets together and in id order.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateAssetMapper());
    }

    /**
     * Returns an empty list when the template has no assets; ordering is by id only.
     */
    public List<TemplateAsset> getAllRecords(Long templateId) {
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateAssetMapper());
    }

    /**
     * Retrieves the template asset given its Id
     *
     * @param id The template asset Id
     * @return The template asset, or null if it cannot be read
     */
    public TemplateAsset findById(Long id) {

        TemplateAsset record;
        try {
            // queryForObject throws an EmptyResultDataAccessException when no row matches, which
            // the catch below turns into null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateAssetMapper());
        } catch (DataAccessException e) {
            // Every DataAccessException lands here, not only a missing row, so a null result can
            // also mean a failed query.
            record = null;
        }

        return record;
    }

    /**
     * Delete all template asset records
     */
    public void deleteAllRecords() {
        // Removes every row with no filter; the table's other delete methods narrow this by
        // template.
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    /**
     * Deletes all template asset records of one template
     *
     * @param templateId The template Id
     */
    public void deleteAllRecords(Long templateId) {
        // Deletes nothing, without error, when no row has this template id.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[] { templateId });
    }
    
    /**
     * Deletes the template asset records that belong to country templates
     */
    public void deleteCountryTemplates() {
    	// Goes through DELETE_ALL_COUNTRY_SQL, so the set of rows removed depends on the
    	// country_template flag at the time of the call.
    	jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }
    
    /**
     * Returns one more than the highest id in use
     */
    public long findNextValidId() {
        // The SQL result is a Long unboxed to long; coalesce keeps it from being null.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
