/*
 * Keeps filter rows in asq_filters, each tying a filter id to a consumable, and reads them joined
 * with v_consumables and measurement units. Writes take the filter id from the record itself
 * rather than from a sequence. The by-type reads hand their rows to
 * consumableDao.sortAndProcessCompatibility, passing either an asset or a quotation, and then
 * return that same list. Three reads are cached in the "filters" cache, so repeat calls with equal
 * arguments return the stored list without querying again.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.FilterDao;
import com.bralador.asq.database.dao.jdbc.mappers.FilterBasicMapper;
import com.bralador.asq.database.dao.jdbc.mappers.FilterMapper;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Filter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.DependsOn;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring creates the consumableDao bean before this one, since the by-type reads call it.
 */
@Repository("filterDao")
@DependsOn("consumableDao")
public class JdbcFilterDao implements FilterDao {
	
	private static final String INSERT_SQL = "INSERT INTO asq_filters " +
			"(id, consumable_id) " +
			"VALUES (?, ?)";

	private static final String UPDATE_SQL = "UPDATE asq_filters SET " +
		"consumable_id = ? " +
		"WHERE id = ?";

	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_filters WHERE id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private ConsumableDao consumableDao;

	@Override
	public Long insert(Filter record) {
		// The caller supplies the filter id; it is returned unchanged.
		Object[] objects = {record.getFilterId(), record.getConsumableId()};
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getFilterId();
	}

	@Override
	public int update(Filter record) {
		// consumable_id is bound first and the filter id last, matching the placeholder order in
		// UPDATE_SQL.
		return jdbcTemplate.update(UPDATE_SQL, record.getConsumableId(), record.getFilterId());
	}

	@Override
	public Filter findById(Long id) {
		Filter record = null;
		try {
			// Reads only asq_filters through the basic mapper; a missing row or any other
			// DataAccessException gives null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new FilterBasicMapper(), id);
		} catch (DataAccessException e) {
			// no matching filter; null is returned
		}
		return record;
	}
	
	@Override
	@Cacheable("filters")
	public List<Filter> getAllRecords() {
		// The inner join drops filters with no consumable, the left join keeps consumables without
		// a measurement unit, and only consumables with status 1 are listed.
		final String sql = "SELECT f.*, c.*, vmu.* " +
				"FROM (asq_filters f " +
				"INNER JOIN v_consumables c ON c.consumable_id = f.consumable_id) " +
				"LEFT JOIN v_measurement_units vmu ON vmu.measurement_unit_id = c.consumable_measurement_unit_id " +
				"WHERE c.consumable_status = 1 " +
				"ORDER BY f.id";
			
		return jdbcTemplate.query(sql, new FilterMapper());
	}
	
	@Override
	@Cacheable("filters")
	public List<Filter> getLinkedFiltersByConsumableType(ConsumableType consumableType, AssetModel asset) {
		final String sql = "SELECT f.*, c.*, vmu.* " +
			"FROM (asq_filters f " +
			"INNER JOIN v_consumables c ON c.consumable_id = f.consumable_id) " +
			"LEFT JOIN v_measurement_units vmu ON vmu.measurement_unit_id = c.consumable_measurement_unit_id " +
			"WHERE c.consumable_consumabletype_id = ?  and c.consumable_status = 1 " +
			"ORDER BY f.id";
		Long typeId = consumableType.getConsumableTypeId();
		List<? extends Consumable> filters =  jdbcTemplate.query(sql, new FilterMapper(), typeId);
		// The method's own result is not used; the same list is returned, so its effects reach the
		// caller only through changes made to that list.
		consumableDao.sortAndProcessCompatibility(asset, filters, consumableType);
		return (List<Filter>) filters;
	}

	@Override
	@Cacheable("filters")
	public List<Filter> getFiltersByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
		final String sql = "SELECT f.*, c.*, vmu.* " +
			"FROM (asq_filters f " +
			"INNER JOIN v_consumables c ON c.consumable_id = f.consumable_id) " +
			"LEFT JOIN v_measurement_units vmu ON vmu.measurement_unit_id = c.consumable_measurement_unit_id " +
			"WHERE c.consumable_consumabletype_id = ?  and c.consumable_status = 1 " +
			"ORDER BY f.id";
		Long typeId = consumableType.getConsumableTypeId();
		List<? extends Consumable> filters = jdbcTemplate.query(sql, new FilterMapper(), typeId);
		// Same steps as the asset variant, but compatibility is worked out against the quotation.
		consumableDao.sortAndProcessCompatibility(quotation, filters, consumableType);
		return (List<Filter>) filters;
	}
	
	@Override
	public Filter getFilterForConsumable(Consumable consumable) {
		final String sql = "SELECT f.*, c.*, vmu.* " +
			"FROM (asq_filters f " +
			"INNER JOIN v_consumables c ON c.consumable_id = f.consumable_id) " +
			"LEFT JOIN v_measurement_units vmu ON vmu.measurement_unit_id = c.consumable_measurement_unit_id " +
			"WHERE f.consumable_id = ?  and c.consumable_status = 1 ";
		Long consumableId = consumable.getConsumableId();
		List<Filter> filters =  jdbcTemplate.query(sql, new FilterMapper(), consumableId);
		// Null signals that the consumable has no active filter row.
		if (filters.isEmpty()) {
			return null;
		}
		return filters.get(0);
	}
}
