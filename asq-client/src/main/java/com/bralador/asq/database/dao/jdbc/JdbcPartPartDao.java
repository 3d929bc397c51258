/*
 * Stores parent–child part links with a quantity in asq_parts_parts through a Spring JdbcTemplate.
 * Callers can add one link, list every link under a parent, or remove all links of a parent. Find
 * and delete both key on the parent id alone, so a parent's children can be replaced by deleting
 * by parent and then inserting each link again.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.PartPartDao;
import com.bralador.asq.database.dao.jdbc.mappers.PartPartMapper;
import com.bralador.asq.database.entities.PartPart;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Class JdbcPartPartDao access the part part table via JDBC..
 */
@Repository(value = "partPartDao")
public class JdbcPartPartDao implements PartPartDao {

    /** The Constant INSERT_SQL. */
    private static final String INSERT_SQL = "INSERT INTO asq_parts_parts (parent_part_id, child_part_id, quantity) VALUES (?, ?, ?)";

    /** The Constant SELECT_BY_PARENT_ID_SQL. */
    private static final String SELECT_BY_PARENT_ID_SQL = "SELECT * FROM asq_parts_parts"
            + " WHERE parent_part_id = ?";

    /** The Constant DELETE_BY_PARENT_ID_SQL. */
    private static final String DELETE_BY_PARENT_ID_SQL = "DELETE FROM asq_parts_parts WHERE parent_part_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void insert(PartPart record) {
        // Array order must match the column order in INSERT_SQL: parent, child, quantity.
        final Object[] objects = new Object[] { record.getParentPartId(), record.getChildPartId(), record.getQuantity() };
        jdbcTemplate.update(INSERT_SQL, objects);
    }

    @Override
    public List<PartPart> findByParent(Long parentId) {
        // Returns an empty list when the parent has no child rows; PartPartMapper turns each row
        // into a PartPart.
        return jdbcTemplate.query(SELECT_BY_PARENT_ID_SQL, new PartPartMapper(), (parentId));
    }

    @Override
    public void deleteByParent(Long parentId) {
        jdbcTemplate.update(DELETE_BY_PARENT_ID_SQL, parentId);
    }


}
