package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateAnimalTypeMapper;
import com.bralador.asq.database.entities.TemplateAnimalType;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JdbcTemplateAnimalTypeDao implements the TemplateAnimalTypeDao interface using the Spring JdbcTemplate class.
 */
@Repository("templateAnimalTypeDao")
public class JdbcTemplateAnimalTypeDao implements TemplateAnimalTypeDao {

    /**
     * Values bind by position: id, template_id, animal_type_id, in the same order as the array
     * built in insert.
     */
    private final static String INSERT_SQL = "INSERT INTO asq_template_animal_types (id, template_id, animal_type_id) VALUES (?, ?, ?)";

    /**
     * The id is the last parameter because it fills the WHERE clause, so update passes it after
     * the two SET values.
     */
    private final static String UPDATE_SQL = "UPDATE asq_template_animal_types SET template_id = ?, animal_type_id = ? WHERE id = ?";

    private final static String DELETE_ALL_SQL = "DELETE FROM asq_template_animal_types";
    
    /**
     * The subquery reads asq_templates, so this must run while the country template rows still
     * exist. Once they are deleted it matches nothing.
     */
    private final static String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_animal_types WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";

    private final static String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_animal_types WHERE template_id = ?";

    private final static String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_animal_types ORDER BY template_id, id";

    private final static String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_animal_types WHERE template_id = ? ORDER BY id";

    private final static String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_animal_types WHERE id = ?";

    /**
     * An empty table gives coalesce(NULL, 0) + 1 = 1, and a highest id of 41 gives 42. This
     * neither reads nor advances the id sequence.
     */
    private final static String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_animal_types";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Insert a template animal type. If the record has no id, this method looks up the next sequence Id.
     * Otherwise the supplied id is used.
     *
     * @param record The template animal type
     * @return Inserted template animal type Id
     */
    public Long insert(TemplateAnimalType record) {
        // The sequence is used only when the id is null, and a supplied id is written as given.
        // The caller's record is updated with the generated id.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_ANIMAL_TYPES.getSequenceName()));
        }

        Object[] objects = new Object[] { record.getId(), record.getTemplateId(), record.getAnimalTypeId() };
        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getId();
    }

    /**
     * Update a template animal type
     *
     * @param record The template animal type
     * @return The number of rows affected
     */
    public int update(TemplateAnimalType record) {
        // Returns 0 when no row has the record's id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getTemplateId(), record.getAnimalTypeId(), record.getId() });
    }

    /**
     * Retrieves all template animal type records
     *
     * @return All template animal types
     */
    public List<TemplateAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateAnimalTypeMapper());
    }

    public List<TemplateAnimalType> getAllRecords(Long templateId) {
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateAnimalTypeMapper());
    }

    /**
     * Retrieves the template animal type given its Id
     *
     * @param id The template animal type Id
     * @return The template animal type, or null if it cannot be read
     */
    public TemplateAnimalType findById(Long id) {

        TemplateAnimalType record;
        try {
            // queryForObject throws when the id matches no row, so a missing record and a failed
            // read both return null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateAnimalTypeMapper());
        } catch (DataAccessException e) {
            record = null;
        }

        return record;
    }

    /**
     * Delete all template animal type records
     */
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    /**
     * Deletes all template animal type records of one template
     *
     * @param templateId The template Id
     */
    public void deleteAllRecords(Long templateId) {
        // A null templateId compares as SQL NULL and deletes nothing.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[] { templateId });
    }

    /**
     * Deletes the template animal type records that belong to country templates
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
