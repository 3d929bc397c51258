/*
 * Stores towel settings in asq_towels through Spring's JdbcTemplate, pairing each towel id with a
 * consumable id and a uses-per-towel count. Ids come from the caller, as insert draws none from a
 * sequence. findById reads the bare table with TowelBasicMapper, while getAllRecords joins
 * consumable and measurement-unit views and maps them with TowelMapper.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.TowelDao;
import com.bralador.asq.database.dao.jdbc.mappers.TowelBasicMapper;
import com.bralador.asq.database.dao.jdbc.mappers.TowelMapper;
import com.bralador.asq.database.entities.Towel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("towelDao")
public class JdbcTowelDao implements TowelDao {
	private static final String INSERT_SQL = "INSERT INTO asq_towels (towel_id, towel_consumable_id, uses_per_towel) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_towels SET towel_consumable_id = ?, uses_per_towel = ? WHERE towel_id = ?";
	/**
	 * The inner join drops towels whose consumable id has no match in v_consumables, while the
	 * left join keeps a towel whose consumable has no measurement unit.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT t.*, v_consumables.*, v_measurement_units.* FROM asq_towels t INNER JOIN v_consumables ON v_consumables.consumable_id = t.towel_consumable_id LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id ORDER BY towel_id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_towels WHERE towel_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(Towel record) {
		Object[] p = new Object[] { record.getTowelId(), record.getConsumableId(), record.getUsesPerTowel() };
		jdbcTemplate.update(INSERT_SQL, p);
		return record.getTowelId();
	}

	@Override
	public int update(Towel record) {
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getConsumableId(), record.getUsesPerTowel(), record.getTowelId() });
	}

	/**
	 * Any DataAccessException, including the one for no matching row, leaves the result null.
	 */
	@Override
	public Towel findById(Long id) {
		Towel record = null;
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TowelBasicMapper());
		} catch (DataAccessException dae) {

		}
		return record;
	}

	/**
	 * Results are cached under "towels", so repeated calls may return the stored list without
	 * querying.
	 */
	@Override
	@Cacheable("towels")
	public List<Towel> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TowelMapper());
	}
}
