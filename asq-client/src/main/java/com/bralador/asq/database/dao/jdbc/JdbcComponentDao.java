/*
 * Reads and writes the components table through Spring's JdbcTemplate and works out which
 * components fit an asset of a quotation. Fit is checked at three levels: the quotation's system
 * type, its model, and the components already installed on other assets of the same quotation; the
 * group-to-subsystem pairs that have component-to-component rules come from a map held by
 * ApplicationCache. A level only restricts anything when rules exist for it, so a count query
 * gates each list query, and a component is incompatible only when rules exist and it is missing
 * from the returned list. getComponentsForSubsystem flags every offered component with the objects
 * that rule it out and then sorts the list by favorites. isIncompatible applies the same levels to
 * the asset's own component and collects the subsystems that clash with it.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.comparator.FavoritableEntityComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.enumeration.PictureTypeEnum;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ComponentToComponentCompatibilityFactoryBean;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentIdMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentPictureMapper;
import com.bralador.asq.database.dao.jdbc.mappers.DefaultComponentForModelHolderMapper;
import com.bralador.asq.database.dao.jdbc.mappers.GroupAndSubsystemCompatibilityHolderMapper;
import com.bralador.asq.database.entities.CompatibilityResultKey;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.DefaultComponentForModelHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/*
 * Implementation of the ComponentDao interface using the Spring JDBC Template.
 */
@Slf4j
@Repository(value = "componentDao")
public class JdbcComponentDao implements ComponentDao {

    /**
     * Twenty columns in a fixed order; placeholders bind by position, so the argument list in
     * insert must keep exactly this order.
     */
    private static final String INSERT_SQL = "INSERT INTO components (component_id, component_article_number, component_status, component_favorite, " +
            "exclude_emergency_service,component_capacity, component_consumption, translation_key_id, subsystem_id, installation_date_editable," +
            " count_editable, default_count_formula, suppl_count_editable, suppl_default_count_formula, default_cleaning_volume, " +
            "default_disinfection_volume, support_contract_available, pulsator_included, acr_included, model_key) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Nineteen SET placeholders followed by component_id for the WHERE clause, bound in the same
     * order as the arguments passed in update.
     */
    private static final String UPDATE_SQL = "UPDATE components SET component_article_number = ?, component_status = ?, component_favorite = ?, " +
            "exclude_emergency_service = ?, component_capacity = ?, component_consumption = ?, translation_key_id = ?, subsystem_id = ?," +
            " installation_date_editable = ?, count_editable = ?, default_count_formula = ?, suppl_count_editable = ?, " +
            "suppl_default_count_formula = ?, default_cleaning_volume = ?, default_disinfection_volume = ?, " +
            "support_contract_available = ?, pulsator_included = ?, acr_included = ?, model_key = ? WHERE component_id = ?";

    /**
     * Rows come back sorted by component_id, so getAllRecords has a stable order.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM components ORDER BY component_id";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM components WHERE component_id = ?";

    /**
     * No ORDER BY, and getComponents reads each row through ComponentIdMapper instead of
     * ComponentMapper, so the result holds whatever that mapper builds, in database order.
     */
    private static final String SELECT_COMPONENTS_SQL = "SELECT * FROM components";

    /**
     * The picture type is the first placeholder because it sits in the LEFT JOIN condition, which
     * comes before the WHERE subsystem id. Filtering the picture type there rather than in WHERE
     * keeps components that have no picture, with null picture columns, and a component with
     * several pictures of that type yields one row per picture. Only rows with component_status =
     * 1 are returned. Both c.* and s.* carry translation_key_id, so each copy gets its own alias,
     * and the picture id is exposed as picture_id.
     */
    private static final String SELECT_SUBSYSTEM_COMPONENTS = "SELECT c.*, s.*, p.id as picture_id, p.file_name, p.picture_size, " +
            "p.content_type, p.picture_type, p.picture_active, s.translation_key_id as subsystem_translation_key_id, c.translation_key_id as component_translation_key_id " +
            "FROM (components c LEFT JOIN subsystems s ON c.subsystem_id = s.subsystem_id) " +
                "LEFT JOIN asq_pictures p ON c.component_id = p.component_id AND p.picture_type = ? " +
                "WHERE c.subsystem_id = ? AND c.component_status = 1 ORDER BY c.component_id";

    /**
     * Uses the same joins and filters as SELECT_COMPONENT_TO_SYSTEM_TYPE_COMPATIBILITY, so a count
     * above zero means the list query returns at least one component for that type, subsystem and
     * group.
     */
    private static final String SELECT_COUNT_COMPONENT_TO_SYSTEM_TYPE_COMPATIBILITY =  "SELECT count(*) FROM ASQ_COMPONENT_SYSTEM_TYPE_COMPATIBILITIES cstc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cstc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID " +
            "JOIN COMPONENTS c ON cck.COMPONENT_ID = c.COMPONENT_ID WHERE cstc.SYSTEM_TYPE_ID = ? AND c.SUBSYSTEM_ID = ? " +
            "AND cck.GROUP_ID = ?";

    /**
     * Lists the components linked through a compatibility key to the system type, limited to those
     * whose own subsystem matches and whose key group matches.
     */
    private static final String SELECT_COMPONENT_TO_SYSTEM_TYPE_COMPATIBILITY =  "SELECT c.* FROM ASQ_COMPONENT_SYSTEM_TYPE_COMPATIBILITIES cstc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cstc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID " +
            "JOIN COMPONENTS c ON cck.COMPONENT_ID = c.COMPONENT_ID WHERE cstc.SYSTEM_TYPE_ID = ? AND c.SUBSYSTEM_ID = ? " +
            "AND cck.GROUP_ID = ?";

    /**
     * Model counterpart of the type count query, with the same joins and the same
     * count-equals-list guarantee against SELECT_COMPONENT_TO_MODEL_COMPATIBILITY.
     */
    private static final String SELECT_COUNT_COMPONENT_TO_MODEL_COMPATIBILITY =  "SELECT count(*) FROM ASQ_COMPONENT_MODEL_COMPATIBILITIES cmc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cmc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID " +
            "JOIN COMPONENTS c ON cck.COMPONENT_ID = c.COMPONENT_ID WHERE cmc.MODEL_ID = ? AND c.SUBSYSTEM_ID = ? " +
            "AND cck.GROUP_ID = ?";

    /**
     * Lists the components linked through a compatibility key to the model, limited to the given
     * subsystem and key group.
     */
    private static final String SELECT_COMPONENT_TO_MODEL_COMPATIBILITY =  "SELECT c.* FROM ASQ_COMPONENT_MODEL_COMPATIBILITIES cmc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cmc.COMPONENT_COMPATIBILITY_KEY_ID = cck.ID " +
            "JOIN COMPONENTS c ON cck.COMPONENT_ID = c.COMPONENT_ID WHERE cmc.MODEL_ID = ? AND c.SUBSYSTEM_ID = ? " +
            "AND cck.GROUP_ID = ?";

    /**
     * AND binds tighter than OR, so this counts rules whose first side is (subsystem, group) A and
     * second side is B, plus rules with B first and A second.
     * isComponentToComponentCompatibilityDefined passes the two pairs in both orders to fill the
     * eight placeholders.
     */
    private static final String SELECT_COUNT_COMPONENT_TO_COMPONENT_COMPATIBILITY =  "SELECT count(*) as compatibilities FROM ASQ_COMPONENT_COMPONENT_COMPATIBILITIES ccc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck1 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_1 = cck1.ID " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck2 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_2 = cck2.ID " +
            "JOIN COMPONENTS c1 ON cck1.COMPONENT_ID = c1.COMPONENT_ID " +
            "JOIN COMPONENTS c2 ON cck2.COMPONENT_ID = c2.COMPONENT_ID " +
            "WHERE c1.SUBSYSTEM_ID = ? AND cck1.GROUP_ID = ? AND c2.SUBSYSTEM_ID = ? AND cck2.GROUP_ID = ? " +
            "OR c1.SUBSYSTEM_ID = ? AND cck1.GROUP_ID = ? AND c2.SUBSYSTEM_ID = ? AND cck2.GROUP_ID = ?";

    /**
     * A rule can name the given component on either side. The first half returns second-side
     * components in the target subsystem and group, and the second half returns first-side
     * components there. UNION removes rows that both halves return.
     */
    private static final String SELECT_COMPONENT_TO_COMPONENT_COMPATIBILITY =  "SELECT c2.* FROM ASQ_COMPONENT_COMPONENT_COMPATIBILITIES ccc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck1 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_1 = cck1.ID " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck2 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_2 = cck2.ID " +
            "JOIN COMPONENTS c2 ON cck2.COMPONENT_ID = c2.COMPONENT_ID " +
            "WHERE cck1.COMPONENT_ID = ? AND cck1.GROUP_ID = ? AND c2.SUBSYSTEM_ID = ? AND cck2.GROUP_ID = ? " +
            "UNION " +
            "SELECT c1.* FROM ASQ_COMPONENT_COMPONENT_COMPATIBILITIES ccc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck1 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_1 = cck1.ID " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck2 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_2 = cck2.ID " +
            "JOIN COMPONENTS c1 ON cck1.COMPONENT_ID = c1.COMPONENT_ID " +
            "WHERE c1.SUBSYSTEM_ID = ? AND cck1.GROUP_ID = ? AND cck2.COMPONENT_ID = ? AND cck2.GROUP_ID = ?";

    /**
     * GROUP BY reduces every component-to-component rule to its distinct combination of from
     * group, from subsystem, to group and to subsystem. Each combination becomes one row for
     * GroupAndSubsystemCompatibilityHolderMapper.
     */
    private static final String SELECT_GROUP_TO_SUBSYSTEM_COMPATIBILITIES =
            "SELECT cck1.GROUP_ID as from_group_id, c1.SUBSYSTEM_ID as from_subsystem_id, cck2.GROUP_ID as to_group_id, c2.SUBSYSTEM_ID as to_subsystem_id " +
            "FROM ASQ_COMPONENT_COMPONENT_COMPATIBILITIES ccc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck1 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_1 = cck1.ID " +
            "JOIN COMPONENTS c1 ON cck1.COMPONENT_ID = c1.COMPONENT_ID " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck2 ON ccc.COMPONENT_COMPATIBILITY_KEY_ID_2 = cck2.ID " +
            "JOIN COMPONENTS c2 ON cck2.COMPONENT_ID = c2.COMPONENT_ID " +
            "GROUP by cck1.GROUP_ID, c1.SUBSYSTEM_ID, cck2.GROUP_ID, c2.SUBSYSTEM_ID";

    /**
     * Returns only model compatibilities flagged DEFAULT_FOR_MODEL, each as compatibility key id,
     * component id, group id and model id.
     */
    private static final String SELECT_DEFAULT_COMPONENTS_FOR_MODELS =
            "SELECT cck.ID, cck.COMPONENT_ID, cck.GROUP_ID, cmc.MODEL_ID FROM ASQ_COMPONENT_MODEL_COMPATIBILITIES cmc " +
            "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cck.ID = cmc.COMPONENT_COMPATIBILITY_KEY_ID " +
            "WHERE cmc.DEFAULT_FOR_MODEL = TRUE";

    /**
     * Injected by Spring and the only state this DAO keeps; every method runs its SQL through it.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Component record) {
        // A null editable flag is stored as TRUE, both here and in update; every other null value
        // is written through as SQL NULL.
        Boolean installationDateEditable = record.getInstallationDateEditable() == null ? Boolean.TRUE : record.getInstallationDateEditable();
        Boolean countEditable = record.getCountEditable() == null ? Boolean.TRUE : record.getCountEditable();
        Boolean supplementaryCountEditable = record.getSupplementaryCountEditable() == null ? Boolean.TRUE : record.getSupplementaryCountEditable();

        jdbcTemplate.update(INSERT_SQL,
                record.getId(),
                record.getArticleNumber(),
                record.getComponentStatus(),
                record.getFavorite(),
                record.getExcludeEmergencyServiceCountry(),
                record.getComponentCapacity(),
                record.getComponentConsumption(),
                record.getTranslationKeyId(),
                record.getSubsystemId(),
                installationDateEditable,
                countEditable,
                record.getDefaultCountFormula(),
                supplementaryCountEditable,
                record.getSupplementaryDefaultCountFormula(),
                record.getDefaultCleaningVolume(),
                record.getDefaultDisinfectionVolume(),
                record.getSupportContractAvailable(),
                record.isPulsatorIncluded(),
                record.isAcrIncluded(),
                record.getModelKey());
        // Returns the id the caller set on the record; no generated key is read back from the
        // insert.
        return record.getId();
    }

    @Override
    public int update(Component record) {
        Boolean installationDateEditable = record.getInstallationDateEditable() == null ? Boolean.TRUE : record.getInstallationDateEditable();
        Boolean countEditable = record.getCountEditable() == null ? Boolean.TRUE : record.getCountEditable();
        Boolean supplementaryCountEditable = record.getSupplementaryCountEditable() == null ? Boolean.TRUE : record.getSupplementaryCountEditable();
        // Returns the number of rows changed, which is 0 when no row has record.getId() as its
        // component_id.
        return jdbcTemplate.update(UPDATE_SQL,
                record.getArticleNumber(),
                record.getComponentStatus(),
                record.getFavorite(),
                record.getExcludeEmergencyServiceCountry(),
                record.getComponentCapacity(),
                record.getComponentConsumption(),
                record.getTranslationKeyId(),
                record.getSubsystemId(),
                installationDateEditable,
                countEditable,
                record.getDefaultCountFormula(),
                supplementaryCountEditable,
                record.getSupplementaryDefaultCountFormula(),
                record.getDefaultCleaningVolume(),
                record.getDefaultDisinfectionVolume(),
                record.getSupportContractAvailable(),
                record.isPulsatorIncluded(),
                record.isAcrIncluded(),
                record.getModelKey(),
                record.getId());
    }

    @Override
    public Component findById(Long id) {
        // Returns null if the component cannot be fetched (none found, more than one found or any other data access error).
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ComponentMapper(), id);
        } catch (DataAccessException e) {
            // The failure is logged at debug level only, with the exception attached, before null
            // is returned.
            log.debug("Failed to fetch Component with ID: {}", id, e);
            return null;
        }
    }

    @Override
    public List<Component> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentMapper());
    }

    @Override
    public List<Component> getComponents() {
        return jdbcTemplate.query(SELECT_COMPONENTS_SQL, new ComponentIdMapper());
    }

    /**
     * Runs the type, model and component-to-component checks in turn, OR-ing each outcome into one
     * result flag, so once the flag is set no later check clears it.
     */
    @Override
    public CompatibilityResultKey isIncompatible(AssetModel asset) {
        log.debug("calling isIncompatible({})...", asset);

        CompatibilityResultKey result = new CompatibilityResultKey();

        // For the assetSubSystem, get the components that are compatible with asset group and that subsystem
        // and check if the asset component is one of those

        SubsystemModel subsystem = asset.getSubsystem();
        // The asset's own subsystem and group are the compatible side in every query below; the
        // asset's quotation must be set because its type, model and other assets are read from it.
        GroupModel group = asset.getGroup();

        QuotationType type = asset.getQuotation().getType();
        // A quotation without a type, or a type with no rules for this subsystem and group, leaves
        // the flag unchanged at this step.
        if (type != null) {
            boolean componentToTypeCompatibilityDefined = isComponentToTypeCompatibilityDefined(type.getTypeId(), subsystem.getId(), group.getId());
            if (componentToTypeCompatibilityDefined) {
                // If there exists a component to type compatibility for the subsystem and group, we check if the asset component is part
                // of them.
                result.setIncompatible(result.isIncompatible() || checkIncompatible(getCompatibleComponentsForType(type, subsystem, group), asset.getComponent()));
            }
        }

        Model model = asset.getQuotation().getModel();
        if (model != null) {
            boolean componentToModelCompatibilityDefined = isComponentToModelCompatibilityDefined(model.getModelId(), subsystem.getId(), group.getId());
            if (componentToModelCompatibilityDefined) {
                // Because of the short-circuit, the model list query is skipped when the flag is
                // already true, for example after the type check failed.
                result.setIncompatible(result.isIncompatible() || checkIncompatible(getCompatibleComponentsForModel(model, subsystem, group), asset.getComponent()));
            }
        }

        // Key of the asset's own group and subsystem, looked up in the cached map whose values are
        // the pairs holding components that rules link to it.
        GroupAndSubsystemKey groupToSubSystemCompatibility  = new GroupAndSubsystemKey(group.getId(), subsystem.getId());
        ComponentToComponentCompatibilityFactoryBean compatibilityFactoryBean =
                ApplicationCache.getInstance().getCacheBean(ComponentToComponentCompatibilityFactoryBean.class);
        // We first check if a group-subsystem key exists for the given group and subsystem
        boolean componentToComponentCompatibilityDefined = compatibilityFactoryBean.getAvailableGroupToSubSystemCompatibilities()
                .containsKey(groupToSubSystemCompatibility);
        // If a compatibility exists, first find the corresponding assets in the quotation for the given compatible group id and subsystem id
        // For that asset, fetch all the compatible components, based on the assigned component to that asset.
        if (componentToComponentCompatibilityDefined) {
            Set<GroupAndSubsystemKey> compatibleGroupAndSubsystems =
                    compatibilityFactoryBean.getAvailableGroupToSubSystemCompatibilities().get(groupToSubSystemCompatibility);
            // Each linked group and subsystem pair is checked against every matching asset the
            // quotation returns for it.
            for (GroupAndSubsystemKey compatibleGroupAndSubsystem : compatibleGroupAndSubsystems) {
                Long subsystemId = compatibleGroupAndSubsystem.getSubsystemId();
                log.debug("isIncompatible. Checking if asset exists for group id: {} and subsystem id: {}",
                        compatibleGroupAndSubsystem.getGroupId(), subsystemId);
                log.debug("isIncompatible. assetOrdnum: {}", asset.getAssetOrdnum());
                QuotationModel quotation = asset.getQuotation();
                // The ordnum from Utils.getCurrentAssetOrdnum is passed to the quotation lookup
                // and is also used by getAssetModels when exactly one asset is found.
                Integer currentAssetOrdnum = Utils.getCurrentAssetOrdnum(asset);
                List<AssetModel> seekAssets = quotation.findNonAdditionalComponentAssets(compatibleGroupAndSubsystem.getGroupId(), subsystemId, currentAssetOrdnum);
                // A null result from the quotation skips this pair without affecting the flag.
                if (seekAssets != null) {
						 // Narrows the found assets to one ordnum when the current asset is in one
						 // of the feeding-station subsystems.
						 seekAssets = getAssetModels(asset, seekAssets, currentAssetOrdnum);
                    for (AssetModel seekAsset : seekAssets) {
                        log.debug("getComponentsForSubsystem. AssetModel found for group id: {} and subsystem id: {}. AssetModel: {}",
                                compatibleGroupAndSubsystem.getGroupId(), subsystemId, seekAsset);
                        // Assets with nothing installed impose no restriction.
                        if (seekAsset.isComponentInstalled()) {
                            // The seek asset's component and group are the known side, and the
                            // current asset's subsystem and group are the side returned, so the
                            // list holds what may sit here next to that installed component.
                            List<Component> components = getCompatibleComponentsForComponent(seekAsset.getComponent(), seekAsset.getGroup(), subsystem, group);
                            // Computed per seek asset and not short-circuited, so every installed
                            // seek asset is queried and each clashing one adds its subsystem id.
                            boolean incompatible = checkIncompatible(components, asset.getComponent());
                            // If this component is incompatible, we add the subsystemId
                            if (incompatible) {
                                result.getSubsystemIds().add(subsystemId);
                            }
                            result.setIncompatible(result.isIncompatible() || incompatible);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<Component> getComponentsForSubsystem(AssetModel asset) {
        log.debug("calling getComponentsForSubsystem({})...", asset);

        ComponentToComponentCompatibilityFactoryBean compatibilityFactoryBean =
                ApplicationCache.getInstance().getCacheBean(ComponentToComponentCompatibilityFactoryBean.class);

        SubsystemModel subsystem = asset.getSubsystem(); // This is the subsystem for which we fetch components
        GroupModel group = asset.getGroup();
        // Each component here is a fresh object with its incompatibility state unset, so the marks
        // below start clean on every call.
        List<Component> components = fetchSubsystemComponents(asset.getSubsystem());

        QuotationType type = asset.getQuotation().getType();
        if (type != null) {
            boolean componentToTypeCompatibilityDefined = isComponentToTypeCompatibilityDefined(type.getTypeId(), subsystem.getId(), group.getId());
            if (componentToTypeCompatibilityDefined) {
                // If there exists a component to type compatibility for the subsystem and group, we mark all incompatible components
                markIncompatible(components, getCompatibleComponentsForType(type, subsystem, group), type);
            }
        }

        Model model = asset.getQuotation().getModel();
        if (model != null) {
            boolean componentToModelCompatibilityDefined = isComponentToModelCompatibilityDefined(model.getModelId(), subsystem.getId(), group.getId());
            if (componentToModelCompatibilityDefined) {
                // Same as the type step, with the Model object as the reason.
                markIncompatible(components, getCompatibleComponentsForModel(model, subsystem, group), model);
            }
        }

        GroupAndSubsystemKey groupToSubsystemCompatibility = new GroupAndSubsystemKey(group.getId(), subsystem.getId());
        // We first check if a group-subsystem key exists for the given group and subsystem
        boolean componentToComponentCompatibilityDefined = compatibilityFactoryBean.getAvailableGroupToSubSystemCompatibilities()
                .containsKey(groupToSubsystemCompatibility);
        // If a compatibility exists, first find the corresponding assets in the quotation for the given compatible group id and subsystem id
        // For that asset, fetch all the compatible components, based on the assigned component to that asset.
        if (componentToComponentCompatibilityDefined) {
            Set<GroupAndSubsystemKey> compatibleGroupAndSubsystems =
                    compatibilityFactoryBean.getAvailableGroupToSubSystemCompatibilities().get(groupToSubsystemCompatibility);
            for (GroupAndSubsystemKey compatibleGroupAndSubsystem : compatibleGroupAndSubsystems) {
                Long subsystemId = compatibleGroupAndSubsystem.getSubsystemId();
                log.debug("getComponentsForSubsystem. Checking if asset exists for group id: {} and subsystem id: {}",
                        compatibleGroupAndSubsystem.getGroupId(), subsystemId);
                log.debug("getComponentsForSubsystem. assetOrdnum: {}", asset.getAssetOrdnum());
                QuotationModel quotation = asset.getQuotation();
                Integer currentAssetOrdnum = Utils.getCurrentAssetOrdnum(asset);
                List<AssetModel> seekAssets = quotation.findNonAdditionalComponentAssets(compatibleGroupAndSubsystem.getGroupId(), subsystemId, currentAssetOrdnum);
                if (seekAssets != null) {
						 seekAssets = getAssetModels(asset, seekAssets, currentAssetOrdnum);
						 // One list per linked pair, built from all found seek assets together, so
						 // each installed seek asset below is compared against the same list. For
						 // example, if assets with components X and Y allow {1,2} and {2,3}, the
						 // list is {1,2,3}, and component 4 is flagged with both X and Y as
						 // reasons.
						 List<Component> compatibleComponents = getCompatibleComponents(seekAssets, subsystem, group);
						 // Decided once per linked pair; when true, nothing is flagged for this
						 // pair, even for installed seek assets.
						 boolean skipMarkingIncompatible = isSkipMarkingIncompatible(asset, subsystemId);
						 seekAssets.forEach(seekAsset -> {
							 log.debug("getComponentsForSubsystem. AssetModel found for group id: {} and subsystem id: {}. AssetModel: {}",
								 compatibleGroupAndSubsystem.getGroupId(), subsystemId, seekAsset);
							 if (seekAsset.isComponentInstalled() && !skipMarkingIncompatible) {
								 markIncompatible(components, compatibleComponents, seekAsset.getComponent());
							 }
						 });
                }
            }
        }
        // Sort the components by favorites.
        components.sort(new FavoritableEntityComparator());
        // The list was sorted in place by FavoritableEntityComparator, and incompatible components
        // stay in it with their flags and reasons.
        return components;
    }

	 /**
	  * Gives the components allowed for the given subsystem and group next to the seek assets'
	  * installed components.
	  */
	 private List<Component> getCompatibleComponents(List<AssetModel> seekAssets, SubsystemModel subsystem, GroupModel group) {
		 // For the "Subsystem Calf feeder" instance key, the first seek asset passing
		 // isSubsystemFeedingStationComponentCfr100OrIfs alone decides the list; its
		 // isComponentInstalled is not checked, only that its component is non-null.
		 if (Utils.isInstanceKeyFound("Subsystem Calf feeder", subsystem.getId())) {
			 Optional<AssetModel> optionalAssetModel = seekAssets.stream().filter(this::isSubsystemFeedingStationComponentCfr100OrIfs).findFirst();
			 if (optionalAssetModel.isPresent()) {
				 AssetModel assetModel = optionalAssetModel.get();
				 return getCompatibleComponentsForComponent(assetModel.getComponent(), assetModel.getGroup(), subsystem, group);
			 }
		 }
		 // Otherwise the lists of all installed seek assets are merged, and distinct() drops
		 // repeats by Component.equals, so a component allowed by any seek asset counts as
		 // compatible.
		 return seekAssets.stream().filter(AssetModel::isComponentInstalled)
			 .map(seekAsset -> getCompatibleComponentsForComponent(seekAsset.getComponent(), seekAsset.getGroup(), subsystem, group))
			 .flatMap(Collection::stream).distinct().collect(Collectors.toList());
	 }

	 private boolean isSubsystemFeedingStationComponentCfr100OrIfs(AssetModel assetModel) {
		 Component component = assetModel.getComponent();
		 // True only when the asset has a component, its subsystem matches the "Subsystem Feeding
		 // Station" instance key, and the component id matches either the "Component CFR100" or
		 // the "Component IFS" key.
		 return component != null && Utils.isInstanceKeyFound("Subsystem Feeding Station", assetModel.getSubsystem().getId()) &&
			 (Utils.isInstanceKeyFound("Component CFR100", component.getComponentId()) || Utils.isInstanceKeyFound("Component IFS", component.getComponentId()));
	 }

	 /**
	  * Filtering applies only when the current asset's subsystem matches "Subsystem Feeding
	  * Station" or "Subsystem Feeding Station Hose"; for any other subsystem the list is returned
	  * unchanged.
	  */
	 private List<AssetModel> getAssetModels(AssetModel asset, List<AssetModel> seekAssets, Integer currentAssetOrdnum) {
		 Long subSystemId = asset.getSubsystem().getId();
		 if (!Utils.isInstanceKeyFound("Subsystem Feeding Station", subSystemId) && !Utils.isInstanceKeyFound("Subsystem Feeding Station Hose", subSystemId)) {
			 return seekAssets;
		 }
		 // With one found asset, the current ordnum is used; with several, the asset's own ordnum
		 // is used. For example, found ordnums [1, 2] and asset ordnum 2 keep only the asset
		 // numbered 2, while found [3] with current ordnum 3 keeps that one asset. A found asset
		 // whose ordnum differs is dropped, which can leave the list empty.
		 Integer selectedAssetOrdnum = seekAssets.size() == 1 ? currentAssetOrdnum : asset.getAssetOrdnum();
		 return seekAssets.stream().filter(seekAsset -> seekAsset.getAssetOrdnum().equals(selectedAssetOrdnum)).collect(Collectors.toList());
	 }

	 private boolean isSkipMarkingIncompatible(AssetModel asset, Long subsystemId) {
		 // True only when the current asset has no component, its subsystem matches "Subsystem
		 // Feeding Station", and the linked subsystem being checked matches "Subsystem Feeding
		 // Station Hose".
		 return asset.getComponent() == null && Utils.isInstanceKeyFound("Subsystem Feeding Station", asset.getSubsystem().getId()) && Utils.isInstanceKeyFound("Subsystem Feeding Station Hose", subsystemId);
	 }

	 @Override
    public List<GroupAndSubsystemCompatibilityHolder> fetchAvailableGroupToSubSystemCompatibilities() {
        // One holder per distinct group and subsystem combination produced by
        // SELECT_GROUP_TO_SUBSYSTEM_COMPATIBILITIES.
        List<GroupAndSubsystemCompatibilityHolder> compatibilityHolders =
                jdbcTemplate.query(SELECT_GROUP_TO_SUBSYSTEM_COMPATIBILITIES, new GroupAndSubsystemCompatibilityHolderMapper());
        log.debug("fetchAvailableGroupToSubSystemCompatibilities. Loaded {} Group to SubSystem compatibilities.", compatibilityHolders.size());
        return compatibilityHolders;
    }

    /**
     * Retrieve all components for a given subsystem.
     * @param subsystem Subsystem for which to find components.
     * @return List of components for the given subsystem.
     */
    private List<Component> fetchSubsystemComponents(SubsystemModel subsystem) {
        Long subsystemId = subsystem.getId();
        // Arguments follow the placeholder order: the COMPONENT_PICTURE type for the join
        // condition, then the subsystem id for WHERE.
        return this.jdbcTemplate.query(SELECT_SUBSYSTEM_COMPONENTS,
                new ComponentPictureMapper(),
                new Object[] {
                        PictureTypeEnum.COMPONENT_PICTURE.getPictureType(),
                        subsystemId});
    }

    /**
     * Marks the components that are uncompatible as uncompatible.
     * Populates the incompatilties list of potential uncompatible objects.
     * @param components List of components to mark as compatible or uncompatible.
     * @param compatibleComponents List of compatible components.
     * @param reason Object that is used to make components uncompatible.
     */
    private void markIncompatible(List<Component> components, List<Component> compatibleComponents, Object reason) {

        // Flags are only ever set, never cleared, so a component failing several checks keeps true
        // and collects one reason per failure.
        for(Component component: components) {
            // Membership uses Component.equals, so a match depends on how equals compares rows
            // built by different mappers.
            if (!compatibleComponents.contains(component)) {
                component.setIncompatible(true);
                component.getIncObj().add(reason);
            }
        }
    }

    /**
     * Checks whether the given component is missing from the list of compatible components.
     * @param components List of compatible components.
     * @param component Component to check for compatibility.
     * @return true if the component is incompatible.
     */
    private boolean checkIncompatible(List<Component> components, Component component) {
        // Negates List.contains, so a null component counts as incompatible unless the list holds
        // null.
        return !components.contains(component);
    }


    @Override
    public boolean isComponentToComponentCompatibilityDefined(Long assetSubsystemId, Long assetGroupId, Long compatibleSubsystemId, Long compatibleGroupId) {
        // The pairs are passed in both orders to match the two halves of the OR. For example,
        // asset (10, 1) and compatible (20, 2) bind as 10,1,20,2 then 20,2,10,1.
        Integer compatibilityCount = jdbcTemplate.queryForObject(SELECT_COUNT_COMPONENT_TO_COMPONENT_COMPATIBILITY, Integer.class,
                assetSubsystemId, assetGroupId, compatibleSubsystemId, compatibleGroupId, compatibleSubsystemId, compatibleGroupId, assetSubsystemId, assetGroupId);
        log.debug("isComponentToComponentCompatibilityDefined. {} compatibilities defined for Asset Subsystem ID {}, Asset Group ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibilityCount, assetSubsystemId, assetGroupId, compatibleSubsystemId, compatibleGroupId);

        // count(*) always yields a row, so the Integer can be unboxed; any count above zero means
        // rules exist between the two pairs.
        return compatibilityCount > 0;
    }

    @Override
    public List<Component> getCompatibleComponentsForComponent(Component assetComponent, GroupModel assetGroup, SubsystemModel compatibleSubsystem, GroupModel compatibleGroup) {
        // Arguments follow the two UNION halves: component, group, subsystem, group for the first,
        // and subsystem, group, component, group for the second.
        List<Component> compatibleComponents = this.jdbcTemplate.query(SELECT_COMPONENT_TO_COMPONENT_COMPATIBILITY,
                new ComponentMapper(),
                new Object[] {assetComponent.getComponentId(), assetGroup.getId(), compatibleSubsystem.getId(), compatibleGroup.getId(),
                        compatibleSubsystem.getId(), compatibleGroup.getId(), assetComponent.getComponentId(), assetGroup.getId()});
        log.debug("getCompatibleComponentsForComponent. {} compatible components found for Asset Component ID {}, Asset Group ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibleComponents.size(), assetComponent.getComponentId(), assetGroup.getId(), compatibleSubsystem.getId(), compatibleGroup.getId());
        return compatibleComponents;
    }

    @Override
    public boolean isComponentToTypeCompatibilityDefined(Long typeId, Long compatibleSubsystemId, Long compatibleGroupId) {
        // The same three ids as getCompatibleComponentsForType, so a true result here means that
        // query returns a non-empty list.
        Integer compatibilityCount = jdbcTemplate.queryForObject(SELECT_COUNT_COMPONENT_TO_SYSTEM_TYPE_COMPATIBILITY, Integer.class,
                typeId, compatibleSubsystemId, compatibleGroupId);
        log.debug("isComponentToTypeCompatibilityDefined. {} compatibilities defined for Quotation System Type ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibilityCount, typeId, compatibleSubsystemId, compatibleGroupId);

        return compatibilityCount > 0;
    }

    @Override
    public List<Component> getCompatibleComponentsForType(QuotationType type, SubsystemModel compatibleSubsystem, GroupModel compatibleGroup) {
        // A type with no rules for this subsystem and group yields an empty list, which would flag
        // every component, so callers check isComponentToTypeCompatibilityDefined first.
        List<Component> compatibleComponents = this.jdbcTemplate.query(SELECT_COMPONENT_TO_SYSTEM_TYPE_COMPATIBILITY,
                new ComponentMapper(), type.getTypeId(), compatibleSubsystem.getId(), compatibleGroup.getId());
        log.debug("getCompatibleComponentsForType. {} compatible components found for System Type ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibleComponents.size(), type.getTypeId(), compatibleSubsystem.getId(), compatibleGroup.getId());
        return compatibleComponents;
    }

    @Override
    public boolean isComponentToModelCompatibilityDefined(Long modelId, Long compatibleSubsystemId, Long compatibleGroupId) {
        // The same three ids as getCompatibleComponentsForModel, so a true result means its list
        // is non-empty.
        Integer compatibilityCount = jdbcTemplate.queryForObject(SELECT_COUNT_COMPONENT_TO_MODEL_COMPATIBILITY, Integer.class,
                modelId, compatibleSubsystemId, compatibleGroupId);
        log.debug("isComponentToModelCompatibilityDefined. {} compatibilities defined for Quotation Model ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibilityCount, modelId, compatibleSubsystemId, compatibleGroupId);

        return compatibilityCount > 0;
    }

    @Override
    public List<Component> getCompatibleComponentsForModel(Model model, SubsystemModel compatibleSubsystem, GroupModel compatibleGroup) {
        // An empty result here would flag every component, which is why callers first call
        // isComponentToModelCompatibilityDefined.
        List<Component> compatibleComponents = this.jdbcTemplate.query(SELECT_COMPONENT_TO_MODEL_COMPATIBILITY,
                new ComponentMapper(), model.getModelId(), compatibleSubsystem.getId(), compatibleGroup.getId());
        log.debug("getCompatibleComponentsForModel. {} compatible components found for Quotation Model ID {}, Compatible Subsystem ID {}, Compatible Group ID {}",
                compatibleComponents.size(), model.getModelId(), compatibleSubsystem.getId(), compatibleGroup.getId());
        return compatibleComponents;
    }

    @Override
    public void updateFavorite(Component rec) {
        // Writes only the favorite flag, keyed by getComponentId() rather than the getId() used by
        // update.
        String sql = "UPDATE components SET components.component_favorite = ? WHERE components.component_id = ?";
        jdbcTemplate.update(sql, rec.getFavorite(), rec.getComponentId());
    }

    @Override
    public List<Component> getRecordsByArticle(String article) {
        String sql = "SELECT components.* FROM components " +
                "WHERE components.component_article_number = ? ORDER BY component_id";
        // All components sharing the article number, ordered by component_id; none yields an empty
        // list.
        return jdbcTemplate.query(sql, new ComponentMapper(), article);
    }

    @Override
    public Component getRecordByArticle(String article) {
        String sql = "SELECT components.* FROM components " +
                "WHERE components.component_article_number = ? ORDER BY component_id";
        // Same query as getRecordsByArticle; when several components share the article number, the
        // one with the lowest component_id is returned.
        var list = jdbcTemplate.query(sql, new ComponentMapper(), article);
        // An empty result gives null instead of an exception.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<DefaultComponentForModelHolder> fetchDefaultComponentsForModel() {
        // One holder per default model compatibility, read through
        // DefaultComponentForModelHolderMapper.
        return jdbcTemplate.query(SELECT_DEFAULT_COMPONENTS_FOR_MODELS, new DefaultComponentForModelHolderMapper());
    }

}
