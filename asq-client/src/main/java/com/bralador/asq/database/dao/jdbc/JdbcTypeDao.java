/*
 * Reads and writes quotation types and returns them with their ordered models attached.
 * getAllRecords and getTypesForStyle first load the types, then query every typ2mods row joined to
 * its model and hand the already loaded list to Typ2modMapper, whose work on that list is what
 * matters, since the second query's own result is discarded. The type query must therefore run
 * first, because the mapper needs the list when it is built. Only getAllRecords is cached, under
 * systemTypes, so its list with models is built once until that cache is cleared.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.TypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.Typ2modMapper;
import com.bralador.asq.database.dao.jdbc.mappers.TypeMapper;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;

import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("typeDao")
public class JdbcTypeDao implements TypeDao {

    private static final String INSERT_SQL = "INSERT INTO types (type_id, type_status, translation_key_id) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE types SET type_status = ?, translation_key_id = ? WHERE type_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM types ORDER BY type_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM types WHERE type_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(QuotationType record) {
        final Object[] objects = new Object[] { record.getTypeId(), record.getTypeStatus(),
                record.getTranslationKeyId() };
        jdbcTemplate.update(INSERT_SQL, objects);

        // The caller supplies the id and it is returned unchanged.
        return record.getTypeId();
    }

    @Override
    public int update(QuotationType record) {
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] { record.getTypeStatus(), record.getTranslationKeyId(), record.getTypeId() });
    }

    @Override
    public QuotationType findById(Long id) {
        QuotationType record = null;
        // Zero or several matching rows, or any data access failure, surface as
        // DataAccessException and give null.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new TypeMapper(), id);
        } catch (DataAccessException e) {
            // Do nothing, simply return null
        }
        return record;
    }

    @Cacheable(value = "systemTypes")
    @Override
    public List<QuotationType> getAllRecords() {
        List<QuotationType> types = jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TypeMapper());

        // retrieve models for types linked each type.
        // Note: list of models will be attached to types
        String allTyp2modsSql = "SELECT typ2mods.*, models.* FROM typ2mods LEFT JOIN models ON typ2mods.typ2mod_model_id = models.model_id ORDER BY typ2mod_parent_type_id, typ2mod_ordnum";
        // Sorting by parent type and then order number delivers each type's models in their stored
        // sequence; because of the left join, a link whose model row is missing still arrives,
        // with null model columns.
        jdbcTemplate.query(allTyp2modsSql, new Typ2modMapper(types));

        return types;
    }

    @Override
    public List<QuotationType> getTypesForStyle(QuotationStyle style) {
        // Types are reached through the style's sty2typs rows; the left join keeps a link even
        // when its type row is missing.
        String justTypes = "SELECT sty2typs.*, types.* FROM sty2typs LEFT JOIN types ON sty2typs.sty2typ_type_id = types.type_id WHERE sty2typs.sty2typ_parent_style_id = ? ORDER BY types.type_id";
        Long styleId = style.getStyleId();
        List<QuotationType> types = jdbcTemplate.query(justTypes, new TypeMapper(), styleId);

        String allTyp2modsSql = "SELECT typ2mods.*, models.* FROM typ2mods LEFT JOIN models ON typ2mods.typ2mod_model_id = models.model_id ORDER BY typ2mod_parent_type_id, typ2mod_ordnum";
        // This loads the links of every type, not only this style's, while the mapper holds just
        // the style's types.
        jdbcTemplate.query(allTyp2modsSql, new Typ2modMapper(types));

        // Reorders by each type's order number, replacing the type_id order from the SQL.
        types.sort(Comparator.comparing(QuotationType::getOrdnum));

        return types;
    }

}
