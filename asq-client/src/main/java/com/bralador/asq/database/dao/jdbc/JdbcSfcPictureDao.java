/*
 * Persists picture metadata rows in asq_sfc_pictures through a JdbcTemplate passed in by
 * constructor, with SfcPictureMapper turning rows into SfcPicture objects. As in the neighbouring
 * DAOs, ids come from the caller rather than being generated. The picture_active column works as a
 * flag: findBySfcId looks for exactly one active picture per sfc_id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SfcPictureDao;
import com.bralador.asq.database.dao.jdbc.mappers.SfcPictureMapper;
import com.bralador.asq.database.entities.SfcPicture;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository(value = "sfcPictureDao")
public class JdbcSfcPictureDao implements SfcPictureDao {

    private static final String INSERT_SQL = //
            "INSERT INTO asq_sfc_pictures (id, sfc_id, file_name, picture_size, content_type, picture_active) VALUES (?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = //
            "UPDATE asq_sfc_pictures SET sfc_id = ?, file_name = ?, picture_size = ?, "
                    + "content_type = ?, picture_active = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_sfc_pictures ORDER BY id";
    private static final String SELECT_BY_ID_SQL = //
            "SELECT * FROM asq_sfc_pictures WHERE id = ?";
    /**
     * findBySfcId fills the second placeholder with the literal 1, so only active pictures are
     * matched.
     */
    private static final String SELECT_BY_SFC_ID_SQL = //
            "SELECT * FROM asq_sfc_pictures WHERE sfc_id = ? AND picture_active = ?";

    private final JdbcTemplate jdbcTemplate;

    /**
     * Constructor injection keeps the template final and lets the DAO be built with any
     * JdbcTemplate, not only one injected by Spring.
     */
    public JdbcSfcPictureDao(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** {@inheritDoc} */
    @Override
    public Long insert(final SfcPicture record) {
        // The argument order must match INSERT_SQL's column list exactly: id, sfc_id, file name,
        // size, content type, then the active flag.
        Object[] objects = new Object[] { record.getId(), record.getSfcId(), record.getFileName(),
                record.getPictureSize(), record.getContentType(), record.getPictureActive() };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    /** {@inheritDoc} */
    @Override
    public int update(final SfcPicture record) {
        // Every column except id is overwritten. A record whose id matches no row changes nothing
        // and returns 0.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getSfcId(), record.getFileName(),
                record.getPictureSize(), record.getContentType(), record.getPictureActive(),
                record.getId() });
    }

    /** {@inheritDoc} */
    @Override
    public List<SfcPicture> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SfcPictureMapper());
    }

    /** {@inheritDoc} */
    @Override
    public SfcPicture findById(final Long id) {
        // Unlike findBySfcId, this method turns any DataAccessException, such as no matching row,
        // into a null result.
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new SfcPictureMapper(),
                    new Object[] { id });
        } catch (DataAccessException dae) {
            return null;
        }
    }

    @Override
    public SfcPicture findBySfcId(final Long sfcId) {
        // queryForObject requires exactly one row, and its exception is not caught here. An sfc_id
        // with no active picture, or with two, raises Spring's result-size exception to the caller
        // instead of returning null.
        return jdbcTemplate.queryForObject(SELECT_BY_SFC_ID_SQL, new SfcPictureMapper(),
                new Object[] { sfcId, 1 });
    }

}
