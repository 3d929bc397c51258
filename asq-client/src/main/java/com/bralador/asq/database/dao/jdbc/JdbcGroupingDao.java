/*
 * Loads groupings, and the subsystem structure under them, for a model. getSubsystemGroupsForModel
 * reads the groupings linked to a model through mod2gros, then runs one IN-clause query over
 * gro2subs for all of them and hands the grouping list to the row mapper. getSubsystemGroupHolders
 * wraps each subsystem group key of the given groupings in a holder. If any keys exist, it runs
 * one query for their child subsystems and one for their model links, then marks each holder
 * compatible with the model. For every IN clause, the placeholder text and the argument array come
 * from one ParametersGenerator built over the same list.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.ParametersGenerator;
import com.bralador.asq.database.dao.GroupingDao;
import com.bralador.asq.database.dao.jdbc.mappers.Gro2subMapper;
import com.bralador.asq.database.dao.jdbc.mappers.GroupingMapper;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemGroupKeyMapper;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemGroupModelMapper;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemGroupSubsystemMapper;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.SubsystemGroupHolder;
import com.bralador.asq.database.entities.SubsystemGroupKey;
import com.bralador.asq.database.entities.SubsystemModelLink;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the Grouping DAO.
 */
@Slf4j
@Repository("groupingDao")
public class JdbcGroupingDao implements GroupingDao {

	// SQL
	private static final String INSERT_SQL = "INSERT INTO groupings (grouping_id, grouping_type, grouping_status, translation_key_id) VALUES (?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE groupings SET grouping_type = ?, grouping_status = ?, translation_key_id = ? WHERE grouping_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM groupings ORDER BY grouping_id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM groupings WHERE grouping_id = ?";
	/**
	 * The LEFT JOIN keeps a mod2gros row even when no grouping matches it. Ordering by
	 * mod2gro_ordnum returns groupings in the model's link order, with the grouping id breaking
	 * ties.
	 */
	private static final String SELECT_BY_MODEL_ID_SQL = "SELECT mod2gros.*, groupings.* FROM mod2gros" + " LEFT JOIN"
			+ " groupings ON mod2gros.mod2gro_grouping_id = groupings.grouping_id"
			+ " WHERE mod2gros.mod2gro_parent_model_id = ?"
			+ " ORDER BY mod2gros.mod2gro_ordnum, groupings.grouping_id";
	/**
	 * The trailing space lets callers append a WHERE clause directly; the same holds for the two
	 * queries below.
	 */
	private static final String SELECT_SUBSYSTEMS_SQL = "SELECT gro2subs.*, subsystems.* FROM gro2subs" + " LEFT JOIN"
			+ " subsystems ON gro2subs.gro2sub_subsystem_id = subsystems.subsystem_id ";
	/**
	 * The parent subsystem id is aliased so it does not clash with subsystem_id from subsystems.*.
	 * Both joins are LEFT joins, so a link row survives even without its key or its subsystem.
	 */
	private static final String SELECT_CHILD_SUBSYSTEMS_SQL = "SELECT asq_subsystems_subsystems.subsystem_group_key_id,"
			+ " asq_subsystems_subsystems.order_number,"
			+ " asq_subsystem_group_keys.group_id,"
			+ " asq_subsystem_group_keys.subsystem_id as parent_subsystem_id,"
			+ " subsystems.*"
			+ " FROM asq_subsystems_subsystems"
			+ " LEFT JOIN asq_subsystem_group_keys ON asq_subsystems_subsystems.subsystem_group_key_id = asq_subsystem_group_keys.id"
			+ " LEFT JOIN subsystems ON subsystems.subsystem_id = asq_subsystems_subsystems.subsystem_id ";

	private static final String SELECT_COMPATIBLE_MODELS_SQL = "SELECT * FROM asq_subsystems_models ";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(Grouping record) {
		final Object[] objects = { record.getGroupingId(), record.getGroupingType(), record.getGroupingStatus(),
				record.getTranslationKeyId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getGroupingId();
	}

	@Override
	public int update(Grouping record) {
		final Object[] objects = { record.getGroupingType(), record.getGroupingStatus(), record.getTranslationKeyId(),
				record.getGroupingId() };
		// Returns the affected row count; 0 means no grouping has that id.
		return jdbcTemplate.update(UPDATE_SQL, objects);
	}

	@Override
	public Grouping findById(Long id) {
		// Null on any DataAccessException, including no row or more than one row. The failure is
		// logged only at debug level, with the id.
		Grouping grouping = null;
		try {
			// re-use sql-mapping from the general query
			grouping = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new GroupingMapper(), new Object[] { id });
		} catch (DataAccessException e) {
			log.debug("Failed to fetch Grouping with ID: {}", id, e);
		}
		return grouping;
	}

	@Override
	public List<Grouping> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new GroupingMapper());
	}

	@Override
	public List<Grouping> getSubsystemGroupsForModel(Model model) {
		// Get the list of parent-groups (Grouping) belonging to 'model'
		List<Grouping> groupings = fetchGroupings(model);

		// Add the subsystems to the groups
		fetchSubsystems(groupings);

		return groupings;
	}

	/**
	 * Fetches groupings for the given model.
	 * 
	 * @param model
	 *            for which the groupings are to be fetched
	 * 
	 * @return groupings for the given model
	 */
	private List<Grouping> fetchGroupings(Model model) {
		Long modelId = model.getModelId();
		List<Grouping> groupings = jdbcTemplate.query(SELECT_BY_MODEL_ID_SQL, new GroupingMapper(),
				new Object[] { modelId });
		return groupings;
	}

	/**
	 * Fetches subsystems for the given groupings and adds them to these
	 * groupings.
	 * 
	 * @param groupings
	 *            for which the subsystems are to be fetched
	 */
	private void fetchSubsystems(List<Grouping> groupings) {
		// An empty list returns here, so no query with an empty IN list is ever sent.
		if (groupings.isEmpty()) {
			return;
		}
		// generate the parameters for the IN clause
		ParametersGenerator<Grouping> groupIds = new ParametersGenerator<Grouping>(groupings);
		// One query covers every grouping, with rows sorted by parent grouping and then by order
		// number.
		String subsystemsSql = SELECT_SUBSYSTEMS_SQL + "WHERE gro2sub_parent_grouping_id" + " IN ("
				+ groupIds.getQuestionMarks() + ")" + " ORDER BY gro2sub_parent_grouping_id, gro2sub_ordnum";
		// The returned list is not used; the mapper is built with the groupings list.
		jdbcTemplate.query(subsystemsSql, new Gro2subMapper(groupings), groupIds.getPrimaryKeysAsArray());
	}

	@Override
	public List<SubsystemGroupHolder> getSubsystemGroupHolders(List<Grouping> groupings, Model model) {
		ParametersGenerator<Grouping> groupIds = new ParametersGenerator<Grouping>(groupings);
		String sql = "SELECT * FROM asq_subsystem_group_keys WHERE group_id in (" + groupIds.getQuestionMarks() + ")";

		// Each matching key row becomes its own holder below, in the order the query returns them.
		List<SubsystemGroupKey> subsystemGroupKeys = jdbcTemplate.query(sql, new SubsystemGroupKeyMapper(),
				groupIds.getPrimaryKeysAsArray());

		List<SubsystemGroupHolder> subsystemGroupHolders = new ArrayList<>();

		for (SubsystemGroupKey subsystemGroupKey : subsystemGroupKeys) {
			SubsystemGroupHolder subsystemGroupHolder = new SubsystemGroupHolder();
			subsystemGroupHolder.setSubsystemGroupKey(subsystemGroupKey);

			subsystemGroupHolders.add(subsystemGroupHolder);
		}

		// Both follow-up queries are skipped when no keys were found, so they never run with an
		// empty IN list.
		if (!subsystemGroupHolders.isEmpty()) {
			// get child subsystems for the subsystem groups
			fetchChildSubsystems(subsystemGroupHolders);
			// get compatible models for all subsystem group keys
			fetchCompatibleModels(subsystemGroupHolders, model);
		}

		return subsystemGroupHolders;
	}

	private void fetchChildSubsystems(List<SubsystemGroupHolder> subsystemGroups) {
		ParametersGenerator<SubsystemGroupHolder> queryIds = new ParametersGenerator<>(subsystemGroups);

		// Filters by subsystem group key id, and the ORDER BY keeps the children of one group
		// together, sorted by order number.
		String sql = SELECT_CHILD_SUBSYSTEMS_SQL + "WHERE asq_subsystems_subsystems.subsystem_group_key_id" + " IN ("
				+ queryIds.getQuestionMarks() + ")"
				+ " ORDER BY asq_subsystem_group_keys.group_id, asq_subsystems_subsystems.order_number";

		// As in fetchSubsystems, the result list is discarded; the mapper receives the holders
		// from the generator.
		jdbcTemplate.query(sql, new SubsystemGroupSubsystemMapper(queryIds.getObjects()),
				queryIds.getPrimaryKeysAsArray());
	}

	private void fetchCompatibleModels(List<SubsystemGroupHolder> subsystemGroups, Model model) {
		ParametersGenerator<SubsystemGroupHolder> queryIds = new ParametersGenerator<>(subsystemGroups);

		// find the model links of the given subsystem group keys
		String sql = SELECT_COMPATIBLE_MODELS_SQL + "WHERE asq_subsystems_models.subsystem_group_key_id IN ("
				+ queryIds.getQuestionMarks() + ")";

		// Model links are read through the mapper built over the holders, and only afterwards are
		// they checked below.
		jdbcTemplate.query(sql, new SubsystemGroupModelMapper(queryIds.getObjects()), queryIds.getPrimaryKeysAsArray());

		// mark a group as compatible if one of its links points to the given model
		for (SubsystemGroupHolder subsystemGroup : subsystemGroups) {
			for (SubsystemModelLink link : subsystemGroup.getSubsystemModelLinks()) {
				// The compatible flag is reset before each link is checked, and break stops at the
				// first match so that a later link cannot clear it. For model id 7 with links to
				// 3, 7 and 9: link 3 sets false, link 7 sets true and breaks, and link 9 is never
				// seen.
				subsystemGroup.setCompatible(false);
				if (link.getModelId().equals(model.getModelId())) {
					subsystemGroup.setCompatible(true);
					break;
				}
			}
		}
	}
}
