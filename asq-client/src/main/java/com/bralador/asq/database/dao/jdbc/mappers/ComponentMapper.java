/*
 * Maps component rows to Component entities, with names looked up in a translation map keyed by
 * translation key id. mapRow reads fixed labels and uses the name map of a
 * TranslationMapFactoryBean fetched at construction. The two static fetchComponent overloads take
 * every column label as an argument so aliased joins can reuse the mapping, and they also attach a
 * Subsystem read from the same row. The shorter overload lets SubsystemMapper.fetchSubsystem pick
 * the subsystem labels, while the longer one passes them to SubsystemMapper.fillSubsystem.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component table into a Component object.
 * Several fields with different name usages are provided here to allow using this mapper even with joins.
 * Works for all queries which include all fields from component table.
 */
public class ComponentMapper implements RowMapper<Component> {

	/**
	 * Looked up once from ApplicationCache; mapRow asks it for the name map again on every row
	 * instead of keeping the map in a field.
	 */
	private final TranslationMapFactoryBean translationMapFactoryBean;

	public ComponentMapper() {
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

    /**
     * Unlike the fetchComponent overloads, this attaches no Subsystem; only subsystemId is set.
     */
    public Component mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationNameMap = translationMapFactoryBean.getNameMap();
        Component c = new Component();
		// componentId and subsystemId go through SqlUtils.getLong rather than rs.getLong, the same
		// helper used for the translation key that is checked for null below.
		c.setComponentId(SqlUtils.getLong(rs, "component_id"));
        c.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        c.setArticleNumber(rs.getString("component_article_number"));
        c.setComponentStatus(SqlUtils.getInt(rs, "component_status"));
        // Capacity, favorite and the volumes use plain getInt, so NULL becomes 0, while status and
        // ids go through SqlUtils.
        c.setComponentCapacity(rs.getInt("component_capacity"));
        c.setComponentConsumption(rs.getBigDecimal("component_consumption"));
        c.setFavorite(rs.getInt("component_favorite"));
        c.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

		// JDBC matches column labels case-insensitively, so these upper-case labels match lower-
		// or upper-case aliases alike.
		c.setInstallationDateEditable(rs.getBoolean("INSTALLATION_DATE_EDITABLE"));
		c.setCountEditable(rs.getBoolean("COUNT_EDITABLE"));
		c.setDefaultCountFormula(rs.getString("DEFAULT_COUNT_FORMULA"));
		c.setSupplementaryCountEditable(rs.getBoolean("SUPPL_COUNT_EDITABLE"));
		c.setSupplementaryDefaultCountFormula(rs.getString("SUPPL_DEFAULT_COUNT_FORMULA"));
		c.setDefaultCleaningVolume(rs.getInt("default_cleaning_volume"));
		c.setDefaultDisinfectionVolume(rs.getInt("default_disinfection_volume"));
		c.setSupportContractAvailable(rs.getBoolean("support_contract_available"));
		c.setPulsatorIncluded(rs.getBoolean("pulsator_included"));
		c.setAcrIncluded(rs.getBoolean("acr_included"));
		// Only mapRow sets this flag; neither fetchComponent overload reads a column for it.
		c.setExcludeEmergencyServiceCountry(rs.getBoolean("exclude_emergency_service"));
		c.setModelKey(rs.getString("model_key"));

        // A null key skips the lookup and leaves the name unset; a key missing from the map also
        // gives a null name.
        if (c.getTranslationKeyId() != null) {
            c.setName(translationNameMap.get(c.getTranslationKeyId()));
        }
        return c;
    }

    /**
     * Column labels are passed in so that joined queries with aliased component columns can reuse
     * this mapping. Arguments are positional strings, so their order must match the parameter list
     * exactly. modelKeyColumn is a column label, not a key value.
     */
    public static Component fetchComponent(Map<Long, String> translationMap, ResultSet rs,
			String componentIdColumn,
			String subSystemIdColumn,
			String articleNumberColumn,
			String componentStatusColumn,
			String capacityColumn,
			String consumptionColumn,
			String favoriteColumn,
			String translationKeyIdColumn,
			String installationDateEditableColumn,
			String countEditableColumn,
			String defaultCountFormulaColumn,
			String supplementaryCountEditableColumn,
			String supplementaryDefaultCountFormulaColumn,
			String defaultCleaningVolumeColumn,
			String defaultDisinfectionVolumeColumn,
			String supportContractAvailableColumn,
			String pulsatorIncludedColumn,
			String acrIncludedColumn,
			String modelKeyColumn) throws SQLException {

    	Component c = new Component();

		c.setComponentId(SqlUtils.getLong(rs, componentIdColumn));
		c.setSubsystemId(SqlUtils.getLong(rs, subSystemIdColumn));
		c.setArticleNumber(rs.getString(articleNumberColumn));
		c.setComponentStatus(SqlUtils.getInt(rs, componentStatusColumn));
		c.setComponentCapacity(rs.getInt(capacityColumn));
		// A NULL consumption stays null because getBigDecimal returns an object, unlike the int
		// columns next to it.
		c.setComponentConsumption(rs.getBigDecimal(consumptionColumn));
		c.setFavorite(rs.getInt(favoriteColumn));
		c.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));

        c.setInstallationDateEditable(rs.getBoolean(installationDateEditableColumn));
        c.setCountEditable(rs.getBoolean(countEditableColumn));
        c.setDefaultCountFormula(rs.getString(defaultCountFormulaColumn));
        c.setSupplementaryCountEditable(rs.getBoolean(supplementaryCountEditableColumn));
        c.setSupplementaryDefaultCountFormula(rs.getString(supplementaryDefaultCountFormulaColumn));
        c.setDefaultCleaningVolume(rs.getInt(defaultCleaningVolumeColumn));
        c.setDefaultDisinfectionVolume(rs.getInt(defaultDisinfectionVolumeColumn));
		c.setSupportContractAvailable(rs.getBoolean(supportContractAvailableColumn));
		c.setPulsatorIncluded(rs.getBoolean(pulsatorIncludedColumn));
		c.setAcrIncluded(rs.getBoolean(acrIncludedColumn));
		c.setModelKey(rs.getString(modelKeyColumn));

		// Same name lookup as mapRow, but using the map the caller supplies rather than the cached
		// bean, so callers control which translations apply.
		if (c.getTranslationKeyId() != null) {
			c.setName(translationMap.get(c.getTranslationKeyId()));
		}

		// Subsystem columns are read under SubsystemMapper's own fixed labels, so only the
		// component columns can be aliased through this overload.
		Subsystem subsystem = SubsystemMapper.fetchSubsystem(translationMap, rs);
		c.setSubsystem(subsystem);

    	return c;
	}

	/**
	 * Extends the previous overload with five subsystem labels, inserted between the disinfection
	 * volume and support contract labels, so that joins which alias subsystem columns can also be
	 * mapped. subSystemIdColumn fills the component's subsystemId, while subsystemIdColumn is
	 * handed to fillSubsystem; the two may name different columns.
	 */
	public static Component fetchComponent(Map<Long, String> translationMap, ResultSet rs,
			String componentIdColumn,
			String subSystemIdColumn,
			String articleNumberColumn,
			String componentStatusColumn,
			String capacityColumn,
			String consumptionColumn,
			String favoriteColumn,
			String translationKeyIdColumn,
			String installationDateEditableColumn,
			String countEditableColumn,
			String defaultCountFormulaColumn,
			String supplementaryCountEditableColumn,
			String supplementaryDefaultCountFormulaColumn,
			String defaultCleaningVolumeColumn,
			String defaultDisinfectionVolumeColumn,
			String subsystemIdColumn,
			String subsystemTranslationKeyIdColumn,
			String subsystemDescrColumn,
			String subsystemStatusColumn,
			String additionalInformationTranslationKeyIdColumn,
			String supportContractAvailableColumn,
			String pulsatorIncludedColumn,
			String acrIncludedColumn,
			String modelKeyColumn) throws SQLException {

		// The body matches the shorter overload field for field and only the Subsystem source
		// differs, so a change to component fields must be made in mapRow and in both overloads.
		Component c = new Component();

		c.setComponentId(SqlUtils.getLong(rs, componentIdColumn));
		c.setSubsystemId(SqlUtils.getLong(rs, subSystemIdColumn));
		c.setArticleNumber(rs.getString(articleNumberColumn));
		c.setComponentStatus(SqlUtils.getInt(rs, componentStatusColumn));
		c.setComponentCapacity(rs.getInt(capacityColumn));
		c.setComponentConsumption(rs.getBigDecimal(consumptionColumn));
		c.setFavorite(rs.getInt(favoriteColumn));
		c.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));

		c.setInstallationDateEditable(rs.getBoolean(installationDateEditableColumn));
		c.setCountEditable(rs.getBoolean(countEditableColumn));
		c.setDefaultCountFormula(rs.getString(defaultCountFormulaColumn));
		c.setSupplementaryCountEditable(rs.getBoolean(supplementaryCountEditableColumn));
		c.setSupplementaryDefaultCountFormula(rs.getString(supplementaryDefaultCountFormulaColumn));
		c.setDefaultCleaningVolume(rs.getInt(defaultCleaningVolumeColumn));
		c.setDefaultDisinfectionVolume(rs.getInt(defaultDisinfectionVolumeColumn));
		c.setSupportContractAvailable(rs.getBoolean(supportContractAvailableColumn));
		c.setPulsatorIncluded(rs.getBoolean(pulsatorIncludedColumn));
		c.setAcrIncluded(rs.getBoolean(acrIncludedColumn));
		c.setModelKey(rs.getString(modelKeyColumn));

		if (c.getTranslationKeyId() != null) {
			c.setName(translationMap.get(c.getTranslationKeyId()));
		}

		// The five subsystem labels are passed on in the same order they arrive.
		Subsystem subsystem = SubsystemMapper.fillSubsystem(translationMap, rs, subsystemIdColumn, subsystemTranslationKeyIdColumn, subsystemDescrColumn, subsystemStatusColumn, additionalInformationTranslationKeyIdColumn);
		c.setSubsystem(subsystem);

		return c;
	}
}
