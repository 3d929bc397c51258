/*
 * Stores links between style ids and animal type ids in asq_styles_animal_types via an injected
 * JdbcTemplate, mapping result rows with StyleAnimalTypeMapper. Links can be added, listed in
 * full, listed for one style, or all deleted. There is no update or lookup by single key; both
 * throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.StyleAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.StyleAnimalTypeMapper;
import com.bralador.asq.database.entities.StyleAnimalType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("styleAnimalTypeDao")
public class JdbcStyleAnimalTypeDao implements StyleAnimalTypeDao {

    private static final String INSERT_SQL = "INSERT INTO asq_styles_animal_types (style_id, animal_type_id) VALUES (?, ?)";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_styles_animal_types";
    /**
     * Built by appending to the select-all string, so both queries read the same columns and only
     * the WHERE filter differs.
     */
    private static final String SELECT_BY_STYLE_ID_SQL = SELECT_ALL_RECORDS_SQL + " WHERE style_id = ?";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_styles_animal_types";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(StyleAnimalType record) {
        Object[] objects = new Object[]{record.getStyleId(), record.getAnimalTypeId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns null; no key is read back from the insert.
        return null;
    }

    @Override
    public int update(StyleAnimalType record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<StyleAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new StyleAnimalTypeMapper());
    }

    @Override
    public StyleAnimalType findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<StyleAnimalType> findByStyleId(Long styleId) {
        // The style id is bound as the only parameter; a style with no links yields an empty list
        // rather than null.
        return jdbcTemplate.query(SELECT_BY_STYLE_ID_SQL, new Object[]{styleId}, new StyleAnimalTypeMapper());
    }

}
