package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAssetVmsInstanceDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateAssetVmsInstanceMapper;
import com.bralador.asq.database.entities.TemplateAssetVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JdbcTemplateAssetVmsInstanceDao implements the TemplateAssetVmsInstanceDao interface using the Spring JdbcTemplate class.
 */
@Repository("templateAssetVmsInstanceDao")
public class JdbcTemplateAssetVmsInstanceDao implements TemplateAssetVmsInstanceDao {

	/**
	 * This has six columns and six placeholders, bound by position in the order of the array built
	 * in insert.
	 */
	private final static String INSERT_SQL = "INSERT INTO asq_template_assets_vms_instances (id, template_id, " +
			"subsystem_id, asset_ordnum, vms_instance_ordnum, exclude_sub_system) " +
			"VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * The SET list has five columns, and the id is bound last to the WHERE clause.
	 */
	private final static String UPDATE_SQL = "UPDATE asq_template_assets_vms_instances " +
			"SET template_id = ?, subsystem_id = ?, asset_ordnum = ?, vms_instance_ordnum = ?, exclude_sub_system = ? " +
			"WHERE id = ?";

    private final static String DELETE_ALL_SQL = "DELETE FROM asq_template_assets_vms_instances";
    
    /**
     * The subquery reads asq_templates, so this must run while the country template rows still
     * exist. After they are deleted nothing here matches.
     */
    private final static String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_assets_vms_instances WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";

    private final static String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_assets_vms_instances WHERE template_id = ?";

    private final static String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_assets_vms_instances ORDER BY template_id, id";

    private final static String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_assets_vms_instances WHERE template_id = ? ORDER BY id";

    private final static String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_assets_vms_instances WHERE id = ?";

    /**
     * An empty table yields 1, and a highest id of 7 yields 8. The value comes from the table, not
     * from the id sequence.
     */
    private final static String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_assets_vms_instances";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Insert a template asset vms instance. If the record has no id, this method looks up the next sequence Id.
     * Otherwise the supplied id is used.
     *
     * @param record The template asset vms instance
     * @return Inserted template asset vms instance Id
     */
    public Long insert(TemplateAssetVmsInstance record) {
        // The sequence is used only when the id is null, and a supplied id is inserted as given.
        // The record keeps the generated id.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_ASSETS_VMS_INSTANCES.getSequenceName()));
        }

        // The order must match the column list of INSERT_SQL, because values bind by position.
        Object[] objects = new Object[] {
        		record.getId(),
        		record.getTemplateId(),
        		record.getSubsystemId(),
        		record.getAssetOrdnum(),
        		record.getVmsInstanceOrdnum(),
        		record.getExcludeSubSystem()
        	};

        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getId();
    }

    /**
     * Update a template asset vms instance
     *
     * @param record The template asset vms instance
     * @return The number of rows affected
     */
    public int update(TemplateAssetVmsInstance record) {
    	
    	// The id is last because it fills the WHERE placeholder after the five SET values.
    	Object[] objects = new Object[] {
        		record.getTemplateId(),
        		record.getSubsystemId(),
        		record.getAssetOrdnum(),
        		record.getVmsInstanceOrdnum(),
        		record.getExcludeSubSystem(),
        		record.getId()
    	};
    	
        return jdbcTemplate.update(UPDATE_SQL, objects);
    }

    /**
     * Retrieves all template asset vms instance records
     *
     * @return All template asset vms instances
     */
    public List<TemplateAssetVmsInstance> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateAssetVmsInstanceMapper());
    }

    public List<TemplateAssetVmsInstance> getAllRecords(Long templateId) {
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateAssetVmsInstanceMapper());
    }

    /**
     * Retrieves the template asset vms instance given its Id
     *
     * @param id The template asset vms instance Id
     * @return The template asset vms instance, or null if it cannot be read
     */
    public TemplateAssetVmsInstance findById(Long id) {

        TemplateAssetVmsInstance record;
        try {
            // queryForObject throws when no row has this id, so a missing record and a failed read
            // both return null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateAssetVmsInstanceMapper());
        } catch (DataAccessException e) {
            record = null;
        }

        return record;
    }

    /**
     * Delete all template asset vms instance records
     */
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    /**
     * Deletes all template asset vms instance records of one template
     *
     * @param templateId The template Id
     */
    public void deleteAllRecords(Long templateId) {
        // A null templateId compares as SQL NULL and deletes nothing.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[] { templateId });
    }
    
    /**
     * Deletes the template asset vms instance records that belong to country templates
     */
    public void deleteCountryTemplates() {
    	jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }
    
    /**
     * Returns one more than the highest id in use
     */
    public long findNextValidId() {
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
