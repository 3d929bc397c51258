/*
 * Reads and writes Liner records in the liners table and looks up liners together with their
 * consumable and measurement unit data. Writes bind record fields by position. The joined reads
 * link liners to v_consumables, keep only consumables with status 1, left-join v_measurement_units
 * and map rows with LinerMapper. Type-based lookups pass the fetched list to
 * ConsumableDao.sortAndProcessCompatibility before returning it, and those reads and getAllRecords
 * are cached in the Spring cache named liners.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.LinerDao;
import com.bralador.asq.database.dao.jdbc.mappers.LinerBasicMapper;
import com.bralador.asq.database.dao.jdbc.mappers.LinerMapper;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.DependsOn;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * DependsOn makes the container create the consumableDao bean before this one, since the
 * type-based lookups call into it.
 */
@Repository("linerDao")
@DependsOn("consumableDao")
public class JdbcLinerDao implements LinerDao {

    private static final String INSERT_SQL = "INSERT INTO liners (" +
            "liner_id, " +
            "liner_consumable_id, " +
            "liner_bfr_or_fda, " +
            "liner_replace_frequency, " +
            "liner_max_interval, " +
            "description_translation_key_id) " +
            "VALUES (?, ?, ?, ?, ?, ?)";

    private static final String UPDATE_SQL = "UPDATE liners SET " +
            "liner_consumable_id = ?, " +
            "liner_bfr_or_fda = ?, " +
            "liner_replace_frequency = ?, " +
            "liner_max_interval = ?, " +
            "description_translation_key_id = ? " +
            "WHERE liner_id = ?";

    /**
     * Filters on the consumable type id and active status and sorts by liner_id; the LEFT JOIN
     * keeps liners whose consumable has no measurement unit, with the unit columns null.
     */
    private static final String SELECT_LINERS_BY_CONS_TYPE_SQL = "SELECT liners.*, v_consumables.*, v_measurement_units.* FROM " +
    		"(liners INNER JOIN v_consumables " +
    		"ON v_consumables.consumable_id = liners.liner_consumable_id) " +
    		"LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id " +
    		"WHERE consumable_consumabletype_id = ? " +
    		"and v_consumables.consumable_status = 1 ORDER BY liner_id";
    
 
    /**
     * Same as the query above, except the OR also admits the consumable with the fixed article
     * number in the WHERE clause, whatever its type.
     */
    private static final String SELECT_LINERS_BY_CONS_TYPE_AND_SPECIFIC_CART_SQL = "SELECT liners.*, v_consumables.*, v_measurement_units.* FROM "
    		+ "(liners INNER JOIN v_consumables "
    		+ "ON v_consumables.consumable_id = liners.liner_consumable_id) "
    		+ "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
    		+ "WHERE (consumable_consumabletype_id = ? OR consumable_article_number = '2150004719') "
    		+ "and v_consumables.consumable_status = 1 ORDER BY liner_id";
    
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM liners WHERE liner_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ConsumableDao consumableDao;

    @Override
    public Long insert(Liner record) {
        // liner_id is supplied by the caller, not generated, and the array follows the INSERT_SQL
        // column order.
        Object[] objects = new Object[]{
                record.getLinerId(),
                record.getConsumableId(), record.getLinerBfrOrFda(),
                record.getLinerReplaceFrequency(), record.getLinerMaxInterval(),
                record.getDescriptionTranslationKeyId()};

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getLinerId();
    }

    @Override
    public int update(Liner record) {
        // Same field order as insert without the id, which is bound last for the WHERE clause.
        return jdbcTemplate.update(UPDATE_SQL,
                record.getConsumableId(), record.getLinerBfrOrFda(),
                record.getLinerReplaceFrequency(), record.getLinerMaxInterval(),
                record.getDescriptionTranslationKeyId(), record.getLinerId());
    }

    @Override
    public Liner findById(Long id) {
        Liner record = null;
        try {
            // Reads only the liners table and maps with LinerBasicMapper, so no consumable or unit
            // data is loaded; null on no row or on any data access error.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new LinerBasicMapper(), new Object[]{id});
        } catch (DataAccessException ignored) {
        }
        return record;
    }

	/**
	 * With no arguments the method has a single cache entry, so after the first call the stored
	 * list is returned without querying for as long as the entry is kept.
	 */
	@Override
	@Cacheable(value = "liners")
	public List<Liner> getAllRecords() {
		String justLiners = "SELECT liners.*, v_consumables.*, v_measurement_units.*  FROM (liners INNER JOIN v_consumables "
				+ "ON v_consumables.consumable_id = liners.liner_consumable_id) "
				+ "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
				+ "WHERE v_consumables.consumable_status = 1 ORDER BY liner_id";
		return jdbcTemplate.query(justLiners, new LinerMapper());
	}

	/**
	 * By default the cache key is built from both arguments, so the asset takes part in it
	 * alongside the consumable type.
	 */
	@Override
	@Cacheable(value = "liners")
	public List<Liner> getLinkedLinersByConsumableType(ConsumableType consumableType,
	        AssetModel asset) {
	    String justLiners = "SELECT liners.*, v_consumables.*, v_measurement_units.* FROM "
	            + "(liners INNER JOIN v_consumables "
	            + "ON v_consumables.consumable_id = liners.liner_consumable_id) "
	            + "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
	            + "WHERE consumable_consumabletype_id = ? "
	            + " and v_consumables.consumable_status = 1 ORDER BY liner_id";
		// consumableType must not be null, since its type id is read here.
		Long typeId = consumableType.getConsumableTypeId();
		List<? extends Liner> liners = jdbcTemplate.query(justLiners, new LinerMapper(), typeId);
		// The call receives the same list object that is then returned, so anything it changes in
		// place is what the caller and the cache get.
		consumableDao.sortAndProcessCompatibility(asset, liners, consumableType);

		return (List<Liner>) liners;
	}
	

	/**
	 * The cache key covers the quotation and the linerGuide flag as well, so the two modes are
	 * cached separately.
	 */
	@Override
	@Cacheable(value = "liners")
	public List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotation,
			boolean linerGuide) {
		Long typeId = consumableType.getConsumableTypeId();
		// linerGuide both picks the SQL and is passed on to the compatibility processing below.
		List<? extends Liner> liners = jdbcTemplate.query(getSelectLinersByConsTypeSql(linerGuide), new LinerMapper(),
				typeId);
		consumableDao.sortAndProcessCompatibility(quotation, liners, consumableType, linerGuide);

		return (List<Liner>) liners;
	}
	/*
	 * Picks the query for the liner selection; in liner guide mode the liner
	 * with article number 2150004719 is included as well.
	 */
	private String getSelectLinersByConsTypeSql(boolean linerGuide) {
		return linerGuide ? SELECT_LINERS_BY_CONS_TYPE_AND_SPECIFIC_CART_SQL : SELECT_LINERS_BY_CONS_TYPE_SQL;
	}

	@Override
	public Liner getLinerForConsumable(Consumable consumable) {
		Liner liner;
		// A null consumable gives null without querying.
		if (consumable != null) {
			String justLiners = "SELECT liners.*, v_consumables.*, v_measurement_units.* FROM (liners INNER JOIN v_consumables "
					+ "ON v_consumables.consumable_id = liners.liner_consumable_id) "
					+ "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
					+ "WHERE liner_consumable_id = ? "
					+ " and v_consumables.consumable_status = 1 ";
			Long consumableId = consumable.getConsumableId();
			// This query has no ORDER BY, so when several active liners point to the same
			// consumable, whichever row comes first is returned.
			List<Liner> liners = jdbcTemplate.query(justLiners, new LinerMapper(), consumableId);
			if (liners.isEmpty()) {
				liner = null;
			} else {
				liner = liners.getFirst();
			}
		} else {
			liner = null;
		}
		return liner;
	}
    

}
