/*
 * Reads and writes tube rows through a JdbcTemplate, and for its list queries joins each tube to
 * its consumable view row and measurement unit, keeping only consumables whose status is 1.
 * Insert, update and findById work on the tubes table alone with TubeBasicMapper, while the joined
 * queries use TubeMapper. The two lookups by consumable type pass their rows to the injected
 * ConsumableDao for sorting and compatibility processing against an asset or a quotation before
 * returning them. The bean is declared to depend on consumableDao so that bean is created first.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.TubeDao;
import com.bralador.asq.database.dao.jdbc.mappers.TubeBasicMapper;
import com.bralador.asq.database.dao.jdbc.mappers.TubeMapper;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Tube;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.DependsOn;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("tubeDao")
@DependsOn(value = "consumableDao")
public class JdbcTubeDao implements TubeDao {

    private static final String INSERT_SQL = "INSERT INTO tubes (tube_id, tube_consumable_id, tube_bfr_or_fda, tube_replace_frequency, tube_max_interval) VALUES (?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE tubes SET tube_consumable_id = ?, tube_bfr_or_fda = ?, tube_replace_frequency = ?, tube_max_interval = ? WHERE tube_id = ?";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM tubes WHERE tube_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ConsumableDao consumableDao;

    @Override
    public Long insert(Tube record) {
        // The caller supplies the tube id and it is returned unchanged; the array order must match
        // the column list in INSERT_SQL.
        final Object[] objects = new Object[] { record.getTubeId(), record.getConsumableId(),
                record.getTubeBfrOrFda(), record.getTubeReplaceFrequency(), record.getTubeMaxInterval() };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getTubeId();
    }

    @Override
    public int update(Tube record) {
        // The id goes last because it binds the WHERE placeholder; the result is the number of
        // rows changed, 0 when no tube has that id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getConsumableId(), record.getTubeBfrOrFda(),
                record.getTubeReplaceFrequency(), record.getTubeMaxInterval(), record.getTubeId() });
    }

    @Override
    public Tube findById(Long id) {
        Tube record = null;
        // queryForObject throws when zero or more than one row matches, and those exceptions are
        // DataAccessException subclasses, so a missing id, a duplicate or any other data access
        // failure all give null.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new TubeBasicMapper(), id);
        } catch (DataAccessException e) {
            // Do nothing, simply return null
        }
        return record;
    }

    /**
     * The inner join drops tubes with no matching consumable row, while the left join keeps tubes
     * whose consumable has no measurement unit.
     */
    private static final String SimpleTubeSqlSelect = "SELECT tubes.*, v_consumables.*, v_measurement_units.* FROM (tubes INNER JOIN v_consumables ON v_consumables.consumable_id = tubes.tube_consumable_id) LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id WHERE v_consumables.consumable_status = 1 ORDER BY tube_id";
    private static final String SimpleTubeSqlByConsumableType = "SELECT tubes.*, v_consumables.*, v_measurement_units.* FROM (tubes INNER JOIN v_consumables ON v_consumables.consumable_id = tubes.tube_consumable_id) LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id WHERE consumable_consumabletype_id = ? and v_consumables.consumable_status = 1 ORDER BY tube_id";

    /**
     * Cached under tubes, so after the first call the query is not rerun until that cache is
     * cleared.
     */
    @Cacheable(value = "tubes")
    @Override
    public List<Tube> getAllRecords() {
        return jdbcTemplate.query(SimpleTubeSqlSelect, new TubeMapper());
    }

    // retrieve linked tubes
    @Cacheable(value = "tubes")
    @Override
    public List<Tube> getLinkedTubesByConsumableType(ConsumableType consumableType, AssetModel asset) {
        Long typeId = consumableType.getConsumableTypeId();
        List<? extends Tube> tubes = jdbcTemplate.query(SimpleTubeSqlByConsumableType, new TubeMapper(), typeId);

        // Runs on the freshly queried list, so with caching the processing happens only on a cache
        // miss and later calls with the same arguments receive the already processed list.
        consumableDao.sortAndProcessCompatibility(asset, tubes, consumableType);
        return (List<Tube>) tubes;
    }

    @Cacheable(value = "tubes")
    @Override
    public List<Tube> getTubesByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
        // Same query text as SimpleTubeSqlByConsumableType, built locally; the rows are then
        // processed against a quotation rather than an asset.
        String justTubes = "SELECT tubes.*, v_consumables.*, v_measurement_units.* FROM (tubes INNER JOIN v_consumables ON v_consumables.consumable_id = tubes.tube_consumable_id) LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id WHERE consumable_consumabletype_id = ?  and v_consumables.consumable_status = 1 ORDER BY tube_id";
        Long typeId = consumableType.getConsumableTypeId();
        List<? extends Tube> tubes = jdbcTemplate.query(justTubes, new TubeMapper(), typeId);

        consumableDao.sortAndProcessCompatibility(quotation, tubes, consumableType);
        return (List<Tube>) tubes;
    }

    @Override
    public Tube getTubeForConsumable(Consumable consumable) {
        final String tubeBasicSqlByConsId = "SELECT tubes.*, v_consumables.*, v_measurement_units.* FROM (tubes INNER JOIN v_consumables ON v_consumables.consumable_id = tubes.tube_consumable_id) LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id WHERE tube_consumable_id = ?  and v_consumables.consumable_status = 1 ";
        Long consumableId = consumable.getConsumableId();
        List<Tube> tubes = jdbcTemplate.query(tubeBasicSqlByConsId, new TubeMapper(), consumableId);
        // Only the first row is kept and no ORDER BY is given, so when several active tubes share
        // one consumable the one returned depends on the database; no match gives null, since
        // query returns an empty list.
        return tubes.isEmpty() ? null : tubes.get(0);
    }

}
