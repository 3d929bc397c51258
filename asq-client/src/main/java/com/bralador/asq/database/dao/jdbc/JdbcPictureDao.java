/*
 * Persists picture metadata in asq_pictures through a Spring JdbcTemplate, mapping rows with
 * PictureMapper. Each row holds a file name, size, content type, numeric picture type and active
 * flag, tied to a component id. Inserts use a caller-supplied id, and updates rewrite every column
 * except the id. findByIdAndType filters on component and type and fixes the active flag to 1, so
 * it returns only the active pictures of one type for a component.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.PictureDao;
import com.bralador.asq.database.dao.jdbc.mappers.PictureMapper;
import com.bralador.asq.database.entities.Picture;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The Class JdbcPictureDao access the picture by JDBC.
 */
@Repository
public class JdbcPictureDao implements PictureDao {

    /** The Constant INSERT_SQL. */
    private static final String INSERT_SQL = "INSERT INTO asq_pictures"
            + " (id, component_id, file_name, picture_size, content_type, picture_type, picture_active)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?)";

    /** The Constant UPDATE_SQL. */
    private static final String UPDATE_SQL = "UPDATE asq_pictures SET component_id = ?, file_name = ?, picture_size = ?,"
            + " content_type = ?, picture_type = ?, picture_active = ?"
            + " WHERE id = ?";

    /** The Constant SELECT_ALL_RECORDS_SQL. */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_pictures ORDER BY id";

    /** The Constant SELECT_BY_ID_SQL. */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_pictures WHERE id = ?";

    /** The Constant SELECT_BY_ID_AND_TYPE_SQL. */
    private static final String SELECT_BY_ID_AND_TYPE_SQL = "SELECT * FROM asq_pictures WHERE component_id = ? AND picture_type = ? AND picture_active = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final Picture record) {
        // Values follow the INSERT_SQL column order; the id comes from the record, so it must
        // already be assigned, and it is returned unchanged.
        final Object[] objects = new Object[] {
                record.getId(),
                record.getComponentId(),
                record.getFileName(),
                record.getPictureSize(),
                record.getContentType(),
                record.getPictureType(),
                record.getPictureActive()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final Picture record) {
        // All six data columns are overwritten, so a field left null in the record becomes NULL in
        // the row; the id goes last for the WHERE clause. Returns the number of rows changed, 0 if
        // the id is absent.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] {
                        record.getComponentId(),
                        record.getFileName(),
                        record.getPictureSize(),
                        record.getContentType(),
                        record.getPictureType(),
                        record.getPictureActive(),
                        record.getId()
                });
    }

    @Override
    public List<Picture> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new PictureMapper());
    }

    @Override
    public Picture findById(Long id) {
        Picture record = null;
        try {
            // A missing row raises a DataAccessException subclass, which is swallowed, so the
            // method returns null instead of throwing.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new PictureMapper());
        } catch (DataAccessException exception) {
        }
        return record;
    }

    @Override
    public List<Picture> findByIdAndType(Long componentId, Integer pictureType) {
        // The literal 1 binds picture_active, so only active pictures are returned, and
        // componentId is matched against component_id rather than the picture's own id. Example:
        // componentId 7 and pictureType 2 return every active type-2 picture of component 7, which
        // may be several or an empty list.
        return jdbcTemplate.query(SELECT_BY_ID_AND_TYPE_SQL, new Object[] { componentId, pictureType, 1 },
                new PictureMapper());
    }

}
