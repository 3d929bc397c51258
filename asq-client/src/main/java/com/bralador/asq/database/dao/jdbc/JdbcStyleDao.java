/*
 * Reads and writes quotation styles in the styles table. Listing methods run two queries in a
 * fixed order: styles first, then sty2typs rows left-joined to types and sorted by parent style id
 * and order number. Those rows are handed to a Sty2typMapper built around the style list just
 * loaded. The full listing is cached under systemStyles.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.StyleDao;
import com.bralador.asq.database.dao.jdbc.mappers.Sty2typMapper;
import com.bralador.asq.database.dao.jdbc.mappers.StyleMapper;
import com.bralador.asq.database.entities.QuotationStyle;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("styleDao")
public class JdbcStyleDao implements StyleDao {

    private static final String INSERT_SQL = "INSERT INTO styles (style_id, style_system_id, style_status, translation_key_id) VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE styles SET style_system_id = ?, style_status = ?, translation_key_id = ? WHERE style_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM styles ORDER BY style_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM styles WHERE style_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(QuotationStyle record) {
        Object[] objects = new Object[]{record.getStyleId(), record.getStyleSystemId(), record.getStyleStatus(), record.getTranslationKeyId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getStyleId();
    }

    @Override
    public int update(QuotationStyle record) {
        // style_id is bound last for the WHERE clause; returns the number of rows changed, 0 when
        // no style has that id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{record.getStyleSystemId(), record.getStyleStatus(), record.getTranslationKeyId(), record.getStyleId()});
    }

    @Override
    public QuotationStyle findById(Long id) {
        QuotationStyle record = null;
        try {
            // queryForObject throws when no row or several rows match, e.g. findById(7) with no
            // style 7, so the caller gets null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new StyleMapper(), new Object[]{id});
        } catch (DataAccessException e) {
        } // in this case, null shall be returned
        return record;
    }

    @Override
    @Cacheable("systemStyles")
    public List<QuotationStyle> getAllRecords() {
        List<QuotationStyle> styles = jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new StyleMapper());

        String allSty2typsSql = "SELECT sty2typs.*, types.* FROM sty2typs"
                + " LEFT JOIN types ON sty2typs.sty2typ_type_id = types.type_id"
                + " ORDER BY sty2typ_parent_style_id, sty2typ_ordnum";
        // The list this query returns is discarded; the mapper was given styles, which is what
        // this method returns.
        jdbcTemplate.query(allSty2typsSql, new Sty2typMapper(styles));
        return styles;
    }

    @Override
    public List<QuotationStyle> getStylesForSystem(Long systemId) {
        String justStyles = "SELECT styles.* FROM styles"
                + " WHERE styles.style_system_id = ?"
                + " ORDER BY style_id";
        // Only styles whose style_system_id equals systemId are loaded, while the second query
        // still reads every sty2typs row.
        List<QuotationStyle> styles = jdbcTemplate.query(justStyles, new StyleMapper(), systemId);

        String allSty2typsSql = "SELECT sty2typs.*, types.* FROM sty2typs"
                + " LEFT JOIN types ON sty2typs.sty2typ_type_id = types.type_id"
                + " ORDER BY sty2typ_parent_style_id, sty2typ_ordnum";
        jdbcTemplate.query(allSty2typsSql, new Sty2typMapper(styles));
        return styles;
    }

}
