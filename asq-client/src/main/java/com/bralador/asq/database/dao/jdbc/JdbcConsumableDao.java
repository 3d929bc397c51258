/*
 * Spring JDBC repository for consumables. It covers plain inserts, updates and lookups on the
 * consumables table and on the v_consumables / v_measurement_units views, plus the logic that
 * decides which consumables of a type fit a quotation. Compatibility rules come from two cached
 * maps fetched through ApplicationCache, both keyed by consumable type id. One maps a type to
 * group-and-subsystem keys (consumable to component), the other to other consumable type ids
 * (consumable to consumable). For each rule that has a matching non-additional asset in the
 * quotation, the allowed consumables are queried from the compatibility tables and compared with
 * the candidates through List.contains. The sortAndProcessCompatibility methods change the
 * caller's list, setting incompatible flags and then sorting it, while the isIncompatible methods
 * only return a verdict for one consumable.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.comparator.FavoritableEntityComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableToComponentCompatibilityFactoryBean;
import com.bralador.asq.database.cache.ConsumableToConsumableCompatibilityFactoryBean;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableFullMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableIdMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableTypeToGroupAndSubsystemCompatibilityHolderMapper;
import com.bralador.asq.database.dao.jdbc.mappers.TwoIdHolderMapper;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.ConsumableTypeToGroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.database.entities.TwoIdHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("consumableDao")
@Slf4j
public class JdbcConsumableDao implements ConsumableDao {
    private static final String INSERT_SQL = "INSERT INTO consumables (consumable_id, translation_key_id, consumable_consumabletype_id, consumable_article_number, consumable_grosp_code, consumable_quantity_in_package, consumable_measurement_unit_id, consumable_status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE consumables SET translation_key_id = ?, consumable_consumabletype_id = ?, consumable_article_number = ?, consumable_grosp_code = ?, consumable_quantity_in_package = ?, consumable_measurement_unit_id = ?, consumable_status = ? WHERE consumable_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM consumables";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM consumables WHERE consumable_id = ?";
    /**
     * Left join, so a consumable with no measurement unit still yields one row. Both views are
     * selected with *, and translation_key_id is selected again under its own alias, so the
     * consumable's value stays reachable even if the unit view has a column of the same name.
     */
    private static final String SELECT_FULL_RECORD_BY_ID_SQL = "SELECT v_consumables.*, v_measurement_units.*, v_consumables.translation_key_id as consumable_translation_key_id " + "FROM v_consumables " + "LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id " + "WHERE v_consumables.consumable_id = ?";
    private static final String SELECT_CONSUMABLES_SQL = "SELECT * FROM consumables";
    /**
     * The inner join keeps only consumables whose id is present in the oils table, and every row
     * also carries that oil's own columns.
     */
    private static final String SELECT_OILS_SQL = "SELECT oils.*, v_consumables.*, v_consumables.translation_key_id as consumable_translation_key_id, v_measurement_units.* FROM (oils INNER JOIN v_consumables ON v_consumables.consumable_id = oils.oil_id) LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id ORDER BY oils.oil_id ";
    private static final String SELECT_BY_ARTICLE_SQL = "SELECT v_consumables.*, v_measurement_units.*," + "v_consumables.translation_key_id as consumable_translation_key_id " + "FROM v_consumables " + "LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id " + "WHERE v_consumables.consumable_article_number = ? ";
    /**
     * Grouping collapses the individual consumable links into one row per distinct combination of
     * consumable type, key group and the subsystem of the key's component.
     */
    private static final String SELECT_CONSUMABLE_TYPE_TO_GROUP_AND_SUBSYSTEM_COMPATIBILITIES = "SELECT cons.CONSUMABLE_CONSUMABLETYPE_ID AS FROM_CONSUMABLE_TYPE_ID, cck.GROUP_ID as TO_GROUP_ID, comp.SUBSYSTEM_ID as TO_SUBSYSTEM_ID FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN COMPONENTS comp ON cck.COMPONENT_ID = comp.COMPONENT_ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID  GROUP BY cons.CONSUMABLE_CONSUMABLETYPE_ID, cck.GROUP_ID, comp.SUBSYSTEM_ID";
    private static final String SELECT_CONSUMABLE_TO_COMPONENT_COMPATIBILITY = "SELECT cons.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID WHERE cons.CONSUMABLE_CONSUMABLETYPE_ID = ? AND cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?";
    /**
     * Same shape as the component compatibility query, but the OR also admits rows for one fixed
     * article number whatever that consumable's type is.
     */
    private static final String SELECT_LINER_TO_COMPONENT_COMPATIBILITY = "SELECT cons.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID WHERE (cons.CONSUMABLE_CONSUMABLETYPE_ID = ? OR cons.CONSUMABLE_ARTICLE_NUMBER = '2150004719') AND cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?";
    /**
     * One row per distinct ordered pair of type ids found in the consumable-to-consumable table;
     * (A, B) and (B, A) come back as separate rows if both orderings are stored.
     */
    private static final String SELECT_CONSUMABLE_TYPE_TO_COMPONENT_TYPE_COMPATIBILITIES = "SELECT c1.CONSUMABLE_CONSUMABLETYPE_ID AS ID1, c2.CONSUMABLE_CONSUMABLETYPE_ID AS ID2 FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID GROUP BY c1.CONSUMABLE_CONSUMABLETYPE_ID, c2.CONSUMABLE_CONSUMABLETYPE_ID";
    /**
     * A pair may be stored with the asset's consumable in either column, so the first half returns
     * the partner when the asset is on side 2 and the second half when it is on side 1. UNION also
     * removes duplicate rows when the same pair is stored both ways.
     */
    private static final String SELECT_CONSUMABLE_TO_CONSUMABLE_COMPATIBILITY = "SELECT c1.* FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID WHERE c1.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c2.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c2.CONSUMABLE_ID = ? UNION SELECT c2.* FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID WHERE c2.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c1.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c1.CONSUMABLE_ID = ?";
    private static final String UPDATE_CONSUMABLE_FAVORITE = "UPDATE consumables c SET c.consumable_favorite = ? WHERE c.consumable_id = ?";
    /**
     * Injected by Spring after construction; every query and update in this class runs through
     * this template.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Leaves jdbcTemplate null, so the bean can be used only once Spring has filled the field.
     */
    public JdbcConsumableDao() {
    }

    /**
     * The id comes from the record itself, not from a generated key, so the caller must set
     * consumableId beforehand. The method returns that same id back.
     */
    @Override
    public Long insert(Consumable record) {
        // The eight bound values follow the column order in the INSERT list one for one;
        // reordering either side without the other would write values into the wrong columns.
        this.jdbcTemplate.update("INSERT INTO consumables (consumable_id, translation_key_id, consumable_consumabletype_id, consumable_article_number, consumable_grosp_code, consumable_quantity_in_package, consumable_measurement_unit_id, consumable_status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{record.getConsumableId(), record.getTranslationKeyId(), record.getConsumableTypeId(), record.getConsumableArticleNumber(), record.getConsumableGrospCode(), record.getConsumableQuantityInPackage(), record.getMeasurementUnitId(), record.getConsumableStatus()});
        return record.getConsumableId();
    }

    @Override
    public int update(Consumable record) {
        // Returns JdbcTemplate's affected-row count, so 0 means no row had that consumable_id. The
        // id is bound last because it fills the WHERE placeholder that follows the seven SET
        // values.
        return this.jdbcTemplate.update("UPDATE consumables SET translation_key_id = ?, consumable_consumabletype_id = ?, consumable_article_number = ?, consumable_grosp_code = ?, consumable_quantity_in_package = ?, consumable_measurement_unit_id = ?, consumable_status = ? WHERE consumable_id = ?", new Object[]{record.getTranslationKeyId(), record.getConsumableTypeId(), record.getConsumableArticleNumber(), record.getConsumableGrospCode(), record.getConsumableQuantityInPackage(), record.getMeasurementUnitId(), record.getConsumableStatus(), record.getConsumableId()});
    }

    @Override
    public List<Consumable> getAllRecords() {
        // Reads the base table with ConsumableFullMapper; an empty table gives an empty list
        // rather than null.
        return this.jdbcTemplate.query("SELECT * FROM consumables", new ConsumableFullMapper());
    }

    /**
     * Primary-key lookup on the base table mapped with ConsumableFullMapper, unlike
     * getConsumableById, which reads the views with ConsumableMapper.
     */
    @Override
    public Consumable findById(Long id) {
        try {
            return this.jdbcTemplate.queryForObject("SELECT * FROM consumables WHERE consumable_id = ?", new ConsumableFullMapper(), new Object[]{id});
        } catch (DataAccessException e) {
            // queryForObject throws EmptyResultDataAccessException when no row matches; that case
            // and any other DataAccessException are turned into null, with the cause logged only
            // at debug level.
            log.debug("Failed to fetch Consumable with ID: {}", id, e);
            return null;
        }
    }

    /**
     * Same null-on-failure contract as findById, but the row comes from v_consumables joined with
     * its measurement unit, so the mapped object can carry unit data as well.
     */
    @Override
    public Consumable getConsumableById(Long id) {
        try {
            return this.jdbcTemplate.queryForObject("SELECT v_consumables.*, v_measurement_units.*, v_consumables.translation_key_id as consumable_translation_key_id FROM v_consumables LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id WHERE v_consumables.consumable_id = ?", new ConsumableMapper(), new Object[]{id});
        } catch (DataAccessException e) {
            log.debug("Failed to fetch Consumable with ID: {}", id, e);
            return null;
        }
    }

    @Override
    public List<Consumable> getOils() {
        // Rows arrive ordered by oil_id from the ORDER BY clause.
        List<Consumable> oils = this.jdbcTemplate.query("SELECT oils.*, v_consumables.*, v_consumables.translation_key_id as consumable_translation_key_id, v_measurement_units.* FROM (oils INNER JOIN v_consumables ON v_consumables.consumable_id = oils.oil_id) LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id ORDER BY oils.oil_id ", new ConsumableMapper());
        // List.sort is stable, so oils the comparator ranks as equal keep their oil_id order from
        // the query.
        oils.sort(new FavoritableEntityComparator());
        return oils;
    }

    @Override
    public Consumable getConsumable(String articleNumber) {
        // There is no ORDER BY, so if several rows share an article number, which one is returned
        // below depends on the database's row order.
        List<Consumable> consumables = this.jdbcTemplate.query("SELECT v_consumables.*, v_measurement_units.*,v_consumables.translation_key_id as consumable_translation_key_id FROM v_consumables LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id WHERE v_consumables.consumable_article_number = ? ", new ConsumableMapper(), new Object[]{articleNumber});
        // An empty result is answered with null here instead of the exception that queryForObject
        // would raise.
        if (consumables.isEmpty()) {
            return null;
        } else {
            return consumables.get(0);
        }
    }

    /**
     * Runs the same view query as getConsumable, but maps with ConsumableIdMapper and reads only
     * the id from the first row. It returns null when no consumable has that article number.
     */
    @Override
    public Long getConsumableId(String articleNumber) {
        List<Consumable> consumables = this.jdbcTemplate.query("SELECT v_consumables.*, v_measurement_units.*,v_consumables.translation_key_id as consumable_translation_key_id FROM v_consumables LEFT JOIN v_measurement_units ON v_measurement_units.measurement_unit_id = v_consumables.consumable_measurement_unit_id WHERE v_consumables.consumable_article_number = ? ", new ConsumableIdMapper(), new Object[]{articleNumber});
        if (consumables.isEmpty()) {
            return null;
        } else {
            return consumables.get(0).getConsumableId();
        }
    }

    @Override
    public List<Consumable> getConsumableIds() {
        // Every row of the base table goes through ConsumableIdMapper, so the returned objects
        // hold only what that mapper fills in.
        return this.jdbcTemplate.query("SELECT * FROM consumables", new ConsumableIdMapper());
    }

    @Override
    public List<ConsumableTypeToGroupAndSubsystemCompatibilityHolder> getDefinedConsumableToComponentCompatibilities() {
        // Each holder is one distinct (consumable type, group, subsystem) triple. The subsystem
        // comes from the component the compatibility key points to, not from the key itself.
        return this.jdbcTemplate.query("SELECT cons.CONSUMABLE_CONSUMABLETYPE_ID AS FROM_CONSUMABLE_TYPE_ID, cck.GROUP_ID as TO_GROUP_ID, comp.SUBSYSTEM_ID as TO_SUBSYSTEM_ID FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN COMPONENTS comp ON cck.COMPONENT_ID = comp.COMPONENT_ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID  GROUP BY cons.CONSUMABLE_CONSUMABLETYPE_ID, cck.GROUP_ID, comp.SUBSYSTEM_ID", new ConsumableTypeToGroupAndSubsystemCompatibilityHolderMapper());
    }

    @Override
    public List<TwoIdHolder> getDefinedConsumableToConsumableCompatibilities() {
        // Each TwoIdHolder carries the ID1 and ID2 column aliases, i.e. the types on side 1 and
        // side 2 of stored pairs.
        return this.jdbcTemplate.query("SELECT c1.CONSUMABLE_CONSUMABLETYPE_ID AS ID1, c2.CONSUMABLE_CONSUMABLETYPE_ID AS ID2 FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID GROUP BY c1.CONSUMABLE_CONSUMABLETYPE_ID, c2.CONSUMABLE_CONSUMABLETYPE_ID", new TwoIdHolderMapper());
    }

    @Override
    public void sortAndProcessCompatibility(QuotationModel quotation, List<? extends Consumable> consumables, ConsumableType consumableType) {
        // Passes linerGuide as false, so component rules are checked with the type-only query and
        // the cluster skip rules can apply.
        this.sortAndProcessCompatibility(quotation, consumables, consumableType, false);
    }

    /**
     * Runs the component step, then the consumable step, then sorts. Flags are only ever set to
     * true here, never cleared. A consumable rejected by any matching asset therefore stays
     * flagged, and it ends unflagged only if every asset checked lists it. A type missing from
     * both cached maps gets no flags, only the sort.
     */
    @Override
    public void sortAndProcessCompatibility(QuotationModel quotation, List<? extends Consumable> consumables, ConsumableType consumableType, boolean linerGuide) {
        log.debug("processCompatibility. Processing [{}] consumable(s) of ConsumableType [{}]", consumables.size(), consumableType);
        // Both cache beans are fetched up front, even though each map is consulted only after its
        // containsKey test.
        ConsumableToComponentCompatibilityFactoryBean consumableToComponentCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToComponentCompatibilityFactoryBean.class);
        ConsumableToConsumableCompatibilityFactoryBean consumableToConsumableCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToConsumableCompatibilityFactoryBean.class);
        // The cached map's key set decides whether this type has any component rule at all; the
        // value is read separately below.
        boolean consumableToComponentCompatibilityDefined = consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
        if (consumableToComponentCompatibilityDefined) {
            log.debug("processCompatibility. Consumable to Component compatibility defined for {}", consumableType);
            // Raw cast: the map value is used as a set of GroupAndSubsystemKey, one per group and
            // subsystem that this type has compatibility rows for.
            Set<GroupAndSubsystemKey> compatibles = (Set) consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
            Iterator iterator = compatibles.iterator();

            while(iterator.hasNext()) {
                GroupAndSubsystemKey compatibleGroupAndSubsystem = (GroupAndSubsystemKey)iterator.next();
                log.debug("processCompatibility. Checking if asset exists for GroupId: {} and SubsystemId: {}", compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId());
                AssetModel asset = quotation.findNonAdditionalComponentAsset(compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), 0);
                // A key with no matching asset in the quotation, or whose asset has no component,
                // adds no flags.
                if (asset != null) {
                    log.debug("processCompatibility. Asset found for GroupId: {} and SubsystemId: {}. Asset: {}", new Object[]{compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), asset});
                    if (asset.getComponent() != null) {
                        // The allowed list is queried fresh for the asset's component and group;
                        // linerGuide decides whether the fixed extra article number is admitted as
                        // well.
                        List<Consumable> compatibleConsumables = this.getCompatibleConsumablesForComponent(asset, consumableType, linerGuide);
                        // For example, take a cartridge type with a cluster/shell key and a
                        // cluster/claw key. If the shell asset lists no cartridges, the shell key
                        // is skipped. The claw key is skipped when the shell asset yields at least
                        // one unflagged cartridge. In every other case the candidates are marked
                        // against the allowed list.
                        boolean isMarkIncompatible = !this.skipMarkIncompatibleForClusterGroupClawSubsystem(quotation, consumableType, compatibles, compatibleGroupAndSubsystem, compatibleConsumables, linerGuide);
                        if (isMarkIncompatible) {
                            this.markIncompatible(consumables, compatibleConsumables);
                        }
                    }
                }
            }
        }

        // This step runs whatever the component step did. It looks for a non-additional consumable
        // asset of each partner type id in the set.
        boolean consumableToConsumableCompatibilityDefined = consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
        if (consumableToConsumableCompatibilityDefined) {
            log.debug("processCompatibility. Consumable to Consumable compatibility defined for {}", consumableType);
            Set<Long> compatibles = (Set) consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
            Iterator iterator = compatibles.iterator();

            while(iterator.hasNext()) {
                Long compatible = (Long)iterator.next();
                AssetModel asset = quotation.findNonAdditionalConsumableAssetByConsumableType(compatible);
                if (asset != null) {
                    log.debug("processCompatibility. Asset found for ConsumableType ID: {}. Asset: {}", compatible, asset);
                    if (asset.getConsumable() != null) {
                        // Candidates of consumableType are matched against partners of the asset's
                        // own consumable, in either direction of the stored pair.
                        this.markIncompatible(consumables, this.getCompatibleConsumablesForConsumable(asset.getConsumable(), consumableType));
                    }
                }
            }
        }

        // Sorting comes last, after all flags are set. It reorders the caller's list in place and
        // runs even when no rule applied.
        consumables.sort(new FavoritableEntityComparator());
    }

    /**
     * Both branches use the asset's component and group. Only the query differs: the liner query
     * also admits the fixed article number.
     */
    private List<Consumable> getCompatibleConsumablesForComponent(AssetModel asset, ConsumableType consumableType, boolean linerGuide) {
        return linerGuide ? this.getCompatibleLinersForComponent(asset.getComponent(), asset.getGroup(), consumableType)
                : this.getCompatibleConsumablesForComponent(asset.getComponent(), asset.getGroup(), consumableType);
    }

    /**
     * Returns true to skip marking for the current key. It can return true only when linerGuide is
     * false and the type's entity name is exactly "cartridge"; every other case gives false, so
     * marking goes ahead.
     */
    private boolean skipMarkIncompatibleForClusterGroupClawSubsystem(QuotationModel quotation, ConsumableType consumableType, Set<GroupAndSubsystemKey> compatibles, GroupAndSubsystemKey currentCompatible, List<Consumable> currentCompatibleConsumables, boolean linerGuide) {
        if (!linerGuide && "cartridge".equals(consumableType.getEntityTypeName())) {
            boolean isClusterGroupShellSubsystem = Utils.isInstanceKeyFound("Grouping Cluster", currentCompatible.getGroupId()) && Utils.isInstanceKeyFound("Subsystem Shell", currentCompatible.getSubsystemId());
            if (isClusterGroupShellSubsystem) {
                // For the cluster/shell key itself, an empty allowed list means skip, so a shell
                // with no cartridge rows does not flag every candidate.
                return currentCompatibleConsumables.isEmpty();
            } else {
                boolean isClusterGroupClawSubsystem = Utils.isInstanceKeyFound("Grouping Cluster", currentCompatible.getGroupId()) && Utils.isInstanceKeyFound("Subsystem Claw", currentCompatible.getSubsystemId());
                // For the cluster/claw key, the first cluster/shell key met in the set's iteration
                // order is checked. The claw key is skipped only if that shell has a usable
                // cartridge; with no shell key, or no such cartridge, orElse(false) lets marking
                // go ahead.
                return isClusterGroupClawSubsystem ? compatibles.stream().filter(this::isClusterGroupShellSubsystem).findFirst().map((groupAndSubsystemKey) -> {
                    return this.isAtLeastOneShellCompatibleConsumable(quotation, consumableType, groupAndSubsystemKey);
                }).orElse(false) : false;
            }
        } else {
            return false;
        }
    }

    private boolean isClusterGroupShellSubsystem(GroupAndSubsystemKey currentCompatible) {
        // Same group and subsystem test as the shell branch in the skip method, reused here as a
        // stream filter.
        return Utils.isInstanceKeyFound("Grouping Cluster", currentCompatible.getGroupId()) && Utils.isInstanceKeyFound("Subsystem Shell", currentCompatible.getSubsystemId());
    }

    /**
     * Looks up the quotation's shell asset for the key and re-queries its allowed consumables with
     * the standard query. It answers true if any of them reports getIncompatible false.
     */
    private boolean isAtLeastOneShellCompatibleConsumable(QuotationModel quotation, ConsumableType consumableType, GroupAndSubsystemKey groupAndSubsystemKey) {
        AssetModel asset = quotation.findNonAdditionalComponentAsset(groupAndSubsystemKey.getGroupId(), groupAndSubsystemKey.getSubsystemId(), 0);
        if (asset != null && asset.getComponent() != null) {
            List<Consumable> shellCompatibleConsumables = this.getCompatibleConsumablesForComponent(asset, consumableType, false);
            // These are freshly mapped objects, not the caller's candidates, so flags set by
            // markIncompatible on the candidate list are not what this check reads.
            return shellCompatibleConsumables.stream().anyMatch((consumable) -> {
                return !consumable.getIncompatible();
            });
        } else {
            return false;
        }
    }

    /**
     * Single-asset variant. It applies one component rule taken straight from the given asset,
     * with no cache maps and no skip rules; a null asset or component leaves only the sort.
     */
    @Override
    public void sortAndProcessCompatibility(AssetModel asset, List<? extends Consumable> consumables, ConsumableType consumableType) {
        log.debug("processCompatibility. Processing [{}] consumable(s) of ConsumableType [{}]", consumables.size(), consumableType);
        if (asset != null && asset.getComponent() != null) {
            this.markIncompatible(consumables, this.getCompatibleConsumablesForComponent(asset.getComponent(), asset.getGroup(), consumableType));
        }

        consumables.sort(new FavoritableEntityComparator());
    }

    /**
     * Same two steps as sortAndProcessCompatibility, but it uses the standard component query only
     * and has no cluster skip rules. It returns true as soon as a matching asset's allowed list
     * lacks the consumable.
     */
    @Override
    public boolean isIncompatible(QuotationModel quotation, Consumable consumable, ConsumableType consumableType) {
        // Overwritten on each checked asset; the break below keeps the first true from being
        // replaced by a later false.
        boolean incompatible = false;
        ConsumableToComponentCompatibilityFactoryBean consumableToComponentCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToComponentCompatibilityFactoryBean.class);
        ConsumableToConsumableCompatibilityFactoryBean consumableToConsumableCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToConsumableCompatibilityFactoryBean.class);
        boolean consumableToComponentCompatibilityDefined = consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
        if (consumableToComponentCompatibilityDefined) {
            log.debug("isIncompatible. Consumable to Component compatibility defined for {}", consumableType);
            Set<GroupAndSubsystemKey> compatibles = (Set) consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
            Iterator iterator = compatibles.iterator();

            while(iterator.hasNext()) {
                GroupAndSubsystemKey compatibleGroupAndSubsystem = (GroupAndSubsystemKey)iterator.next();
                log.debug("isIncompatible. Checking if asset exists for GroupId: {} and SubsystemId: {}", compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId());
                AssetModel asset = quotation.findNonAdditionalComponentAsset(compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), 0);
                if (asset != null) {
                    log.debug("isIncompatible. Asset found for GroupId: {} and SubsystemId: {}. Asset: {}", new Object[]{compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), asset});
                    if (asset.getComponent() != null) {
                        // True when the allowed list for this asset does not contain the
                        // consumable; an empty allowed list therefore always gives true.
                        incompatible = this.checkIncompatible(this.getCompatibleConsumablesForComponent(asset.getComponent(), asset.getGroup(), consumableType), consumable);
                        if (incompatible) {
                            break;
                        }
                    }
                }
            }
        }

        // The consumable-to-consumable rules are consulted only if no component asset has already
        // rejected the consumable.
        if (!incompatible) {
            boolean consumableToConsumableCompatibilityDefined = consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
            if (consumableToConsumableCompatibilityDefined) {
                log.debug("isIncompatible. Consumable to Consumable compatibility defined for {}", consumableType);
                Set<Long> compatibles = (Set) consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
                Iterator iterator = compatibles.iterator();

                while(iterator.hasNext()) {
                    Long compatible = (Long)iterator.next();
                    AssetModel asset = quotation.findNonAdditionalConsumableAssetByConsumableType(compatible);
                    if (asset != null) {
                        log.debug("isIncompatible. Asset found for ConsumableType ID: {}. Asset: {}", compatible, asset);
                        if (asset.getConsumable() != null) {
                            incompatible = this.checkIncompatible(this.getCompatibleConsumablesForConsumable(asset.getConsumable(), consumableType), consumable);
                            if (incompatible) {
                                // Returns on the first partner asset whose allowed list lacks the
                                // consumable, without looking at the remaining partner types.
                                return incompatible;
                            }
                        }
                    }
                }
            }
        }

        return incompatible;
    }

    /**
     * Same as the quotation variant, except that the quotation, consumable and type are all read
     * from the asset. Its component step also applies the cluster skip rules with linerGuide
     * false, matching the non-liner branch of sortAndProcessCompatibility.
     */
    @Override
    public boolean isIncompatible(AssetModel asset) {
        log.debug("calling isIncompatible({})...", asset);
        boolean incompatible = false;
        ConsumableToComponentCompatibilityFactoryBean consumableToComponentCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToComponentCompatibilityFactoryBean.class);
        ConsumableToConsumableCompatibilityFactoryBean consumableToConsumableCompatibilityFactoryBean = ApplicationCache.getInstance().getCacheBean(ConsumableToConsumableCompatibilityFactoryBean.class);
        // The quotation is dereferenced only inside the loops, so a missing quotation matters only
        // when a rule exists for the type.
        QuotationModel quotation = asset.getQuotation();
        Consumable consumable = asset.getConsumable();
        ConsumableType consumableType = asset.getConsumableType();
        boolean consumableToComponentCompatibilityDefined = consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
        if (consumableToComponentCompatibilityDefined) {
            log.debug("isIncompatible. Consumable to Component compatibility defined for {}", consumableType);
            Set<GroupAndSubsystemKey> compatibles = (Set) consumableToComponentCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
            Iterator iterator = compatibles.iterator();

            while(iterator.hasNext()) {
                GroupAndSubsystemKey compatibleGroupAndSubsystem = (GroupAndSubsystemKey)iterator.next();
                log.debug("isIncompatible. Checking if asset exists for GroupId: {} and SubsystemId: {}", compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId());
                AssetModel seekAsset = quotation.findNonAdditionalComponentAsset(compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), 0);
                if (seekAsset != null) {
                    log.debug("isIncompatible. Asset found for GroupId: {} and SubsystemId: {}. Asset: {}", new Object[]{compatibleGroupAndSubsystem.getGroupId(), compatibleGroupAndSubsystem.getSubsystemId(), seekAsset});
                    if (seekAsset.getComponent() != null) {
                        List<Consumable> compatibleConsumables = this.getCompatibleConsumablesForComponent(seekAsset.getComponent(), seekAsset.getGroup(), consumableType);
                        // A skipped key is simply passed over. It can neither reject the
                        // consumable nor end the loop.
                        boolean isCheckIncompatible = !this.skipMarkIncompatibleForClusterGroupClawSubsystem(quotation, consumableType, compatibles, compatibleGroupAndSubsystem, compatibleConsumables, false);
                        if (isCheckIncompatible) {
                            incompatible = this.checkIncompatible(compatibleConsumables, consumable);
                            if (incompatible) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (!incompatible) {
            boolean consumableToConsumableCompatibilityDefined = consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().containsKey(consumableType.getConsumableTypeId());
            if (consumableToConsumableCompatibilityDefined) {
                log.debug("isIncompatible. Consumable to Consumable compatibility defined for {}", consumableType);
                Set<Long> compatibles = (Set) consumableToConsumableCompatibilityFactoryBean.getAvailableCompatibilities().get(consumableType.getConsumableTypeId());
                Iterator iterator = compatibles.iterator();

                while(iterator.hasNext()) {
                    Long compatible = (Long)iterator.next();
                    AssetModel seekAsset = quotation.findNonAdditionalConsumableAssetByConsumableType(compatible);
                    if (seekAsset != null) {
                        log.debug("isIncompatible. Asset found for ConsumableType ID: {}. Asset: {}", compatible, seekAsset);
                        if (seekAsset.getConsumable() != null) {
                            // Checks the asset's consumable against the partners of each other
                            // consumable asset found in the same quotation.
                            incompatible = this.checkIncompatible(this.getCompatibleConsumablesForConsumable(seekAsset.getConsumable(), consumableType), consumable);
                            if (incompatible) {
                                return incompatible;
                            }
                        }
                    }
                }
            }
        }

        return incompatible;
    }

    /**
     * List.contains compares with Consumable.equals, so whatever that method treats as equal
     * decides membership.
     */
    private boolean checkIncompatible(List<Consumable> consumables, Consumable searchKey) {
        return !consumables.contains(searchKey);
    }

    /**
     * Example: candidates [A, B, C] and allowed [B] flag A and C, while B keeps whatever flag it
     * already had. An empty allowed list flags every candidate.
     */
    private void markIncompatible(List<? extends Consumable> consumables, List<Consumable> compatibleConsumables) {
        Iterator iterator = consumables.iterator();

        while(iterator.hasNext()) {
            Consumable consumable = (Consumable)iterator.next();
            if (!compatibleConsumables.contains(consumable)) {
                log.debug("markIncompatible. Consumable [{}] marked as incompatible.", consumable);
                consumable.setIncompatible(true);
            }
        }

    }

    @Override
    public List<Consumable> getCompatibleConsumablesForComponent(Component assetComponent, GroupModel assetGroup, ConsumableType consumableType) {
        // Rows are consumables from the base table (cons.*) mapped with ConsumableFullMapper,
        // bound as type, component, group. No matching rows gives an empty list.
        List<Consumable> compatibleConsumables = this.jdbcTemplate.query("SELECT cons.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID WHERE cons.CONSUMABLE_CONSUMABLETYPE_ID = ? AND cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?", new ConsumableFullMapper(), new Object[]{consumableType.getConsumableTypeId(), assetComponent.getComponentId(), assetGroup.getId()});
        log.debug("getCompatibleConsumablesForComponent. {} compatible consumables found for Asset Component ID {}, Asset Group ID {}, ConsumableType ID {}.", new Object[]{compatibleConsumables.size(), assetComponent.getComponentId(), assetGroup.getId(), consumableType.getConsumableTypeId()});
        return compatibleConsumables;
    }

    @Override
    public List<Consumable> getCompatibleConsumablesForComponent(Long componentId, Long groupId, Long consumableTypeId) {
        // The parameters arrive as component, group, type but are bound as type, component, group
        // to fit the placeholder order in the WHERE clause.
        List<Consumable> compatibleConsumables = this.jdbcTemplate.query("SELECT cons.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID WHERE cons.CONSUMABLE_CONSUMABLETYPE_ID = ? AND cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?", new ConsumableFullMapper(), new Object[]{consumableTypeId, componentId, groupId});
        log.debug("getCompatibleConsumablesForComponents. {} compatible consumables found for Asset Component IDs {}, Asset Group ID {}, ConsumableType ID {}.", new Object[]{compatibleConsumables.size(), componentId, groupId, consumableTypeId});
        return compatibleConsumables;
    }

    @Override
    public List<Consumable> getCompatibleLinersForComponent(Component assetComponent, GroupModel assetGroup, ConsumableType consumableType) {
        // Because of the OR on the article number, that one consumable can appear in the result
        // for any requested type whose component and group have a row for it.
        List<Consumable> compatibleConsumables = this.jdbcTemplate.query("SELECT cons.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON ccc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID JOIN CONSUMABLES cons ON ccc.CONSUMABLE_ID = cons.CONSUMABLE_ID WHERE (cons.CONSUMABLE_CONSUMABLETYPE_ID = ? OR cons.CONSUMABLE_ARTICLE_NUMBER = '2150004719') AND cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?", new ConsumableFullMapper(), new Object[]{consumableType.getConsumableTypeId(), assetComponent.getComponentId(), assetGroup.getId()});
        log.debug("getCompatibleLinersForComponent. {} compatible consumables found for Asset Component ID {}, Asset Group ID {}, ConsumableType ID {}.", new Object[]{compatibleConsumables.size(), assetComponent.getComponentId(), assetGroup.getId(), consumableType.getConsumableTypeId()});
        return compatibleConsumables;
    }

    private List<Consumable> getCompatibleConsumablesForConsumable(Consumable assetConsumable, ConsumableType consumableType) {
        // Bound as target type, the asset's type and the asset's id, then the same three again for
        // the mirrored half of the UNION.
        List<Consumable> compatibleConsumables = this.jdbcTemplate.query("SELECT c1.* FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID WHERE c1.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c2.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c2.CONSUMABLE_ID = ? UNION SELECT c2.* FROM ASQ_CONSUMABLE_CONSUMABLE_COMPATIBILITIES ccc JOIN CONSUMABLES c1 ON ccc.CONSUMABLE_ID_1 = c1.CONSUMABLE_ID JOIN CONSUMABLES c2 ON ccc.CONSUMABLE_ID_2 = c2.CONSUMABLE_ID WHERE c2.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c1.CONSUMABLE_CONSUMABLETYPE_ID = ? AND c1.CONSUMABLE_ID = ?", new ConsumableFullMapper(), new Object[]{consumableType.getConsumableTypeId(), assetConsumable.getConsumableTypeId(), assetConsumable.getConsumableId(), consumableType.getConsumableTypeId(), assetConsumable.getConsumableTypeId(), assetConsumable.getConsumableId()});
        log.debug("getCompatibleConsumablesForConsumable. {} compatible consumables found for Asset Consumable ID {}, Asset ConsumableType ID {}, ConsumableType ID {}", new Object[]{compatibleConsumables.size(), assetConsumable.getConsumableId(), assetConsumable.getConsumableTypeId(), consumableType.getConsumableTypeId()});
        return compatibleConsumables;
    }

    @Override
    public void updateFavorite(Consumable rec) {
        // Writes only the favorite column. The affected-row count is dropped, so an id with no row
        // passes silently.
        this.jdbcTemplate.update("UPDATE consumables c SET c.consumable_favorite = ? WHERE c.consumable_id = ?", new Object[]{rec.getFavorite(), rec.getConsumableId()});
    }

    @Override
    public boolean isLinkedConsumableIncompatible(AssetModel asset) {
        log.debug("calling isLinkedConsumableIncompatible({})...", asset);
        // Without a linked consumable there is nothing to test, so the answer is false.
        if (asset.getConsumable() != null) {
            Consumable consumable = asset.getConsumable();
            ConsumableType consumableType = asset.getConsumableType();
            // Tests only the asset's own component and group with the standard query; no cached
            // rules and no consumable-to-consumable rules are consulted.
            return this.checkIncompatible(this.getCompatibleConsumablesForComponent(asset.getComponent(), asset.getGroup(), consumableType), consumable);
        } else {
            return false;
        }
    }
}
