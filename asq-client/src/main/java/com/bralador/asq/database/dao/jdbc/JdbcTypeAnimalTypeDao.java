/*
 * Persists links between a type id and an animal type id in asq_types_animal_types. Links can be
 * inserted, listed in full or for one type, and deleted all at once; update and lookup by id throw
 * UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.TypeAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.TypeAnimalTypeMapper;
import com.bralador.asq.database.entities.TypeAnimalType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("typeAnimalTypeDao")
public class JdbcTypeAnimalTypeDao implements TypeAnimalTypeDao {
    private static final String INSERT_SQL = "INSERT INTO asq_types_animal_types (type_id, animal_type_id) VALUES (?, ?)";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_types_animal_types";
    private static final String SELECT_BY_TYPE_ID_SQL = "SELECT * FROM asq_types_animal_types WHERE type_id = ?";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_types_animal_types";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(TypeAnimalType record) {
        final Object[] objects = new Object[] { record.getTypeId(), record.getAnimalTypeId() };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns null rather than a key because a row is identified only by its two ids, so
        // callers get no usable value back.
        return null;
    }

    @Override
    public int update(TypeAnimalType record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<TypeAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TypeAnimalTypeMapper());
    }

    @Override
    public TypeAnimalType findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void deleteAllRecords() {
        // There is no per-type delete, so replacing one type's links means clearing the whole
        // table and reinserting.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Retrieve all records based on the 'type_id' attribute
     *
     * @param typeId id of the type
     * @return list of TypeAnimalType records
     */
    @Override
    public List<TypeAnimalType> findByTypeId(Long typeId) {
        // Uses the overload that takes the arguments as an Object array before the row mapper; a
        // type with no links gives an empty list, not null.
        return jdbcTemplate.query(SELECT_BY_TYPE_ID_SQL, new Object[] { typeId }, new TypeAnimalTypeMapper());
    }
}
