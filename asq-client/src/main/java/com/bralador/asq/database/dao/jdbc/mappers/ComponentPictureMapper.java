/*
 * Builds a Component from a row joining component and picture columns. The component part is read
 * with the same fixed labels as ComponentMapper.mapRow, minus exclude_emergency_service, and a
 * Picture filled from the picture columns of the same row is then attached. Names come from the
 * translation map of a TranslationMapFactoryBean fetched once at construction.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Picture;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component table & a row retrieved from the picture table into a Component object.
 * Including the picture object linked to the component.
 * Several fields with different name usages are provided here to allow using this mapper even with joins.
 * Used to retrieve component objects including their linked picture object.
 */
public class ComponentPictureMapper implements RowMapper<Component> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public ComponentPictureMapper() {
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

    public Component mapRow(ResultSet rs, int rowNum) throws SQLException {

        // Fetched per row from the cached bean, as in ComponentMapper.
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

		// component
        Component c = new Component();
        c.setComponentId(SqlUtils.getLong(rs, "component_id"));
        c.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        c.setArticleNumber(rs.getString("component_article_number"));
        c.setComponentStatus(SqlUtils.getInt(rs, "component_status"));
        // Capacity, favorite and the volumes use plain getInt, so NULL becomes 0.
        c.setComponentCapacity(rs.getInt("component_capacity"));
        c.setComponentConsumption(rs.getBigDecimal("component_consumption"));
        c.setFavorite(rs.getInt("component_favorite"));
        c.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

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
		c.setModelKey(rs.getString("model_key"));

        if (c.getTranslationKeyId() != null) {
            c.setName(translationMap.get(c.getTranslationKeyId()));
        }

		// picture
		Picture p = new Picture();
		// A Picture is created and attached for every row, so the component always carries a
		// Picture object even when all picture columns are NULL.
		p.setId(SqlUtils.getLong(rs, "picture_id"));
		// Copied from the component instead of read from a picture column, so both ids always
		// agree.
		p.setComponentId(c.getComponentId());
		p.setFileName(rs.getString("file_name"));
		// getLong turns a NULL size into 0, while id, type and active go through SqlUtils.getLong.
		p.setPictureSize(rs.getLong("picture_size"));
		p.setContentType(rs.getString("content_type"));
		p.setPictureType(SqlUtils.getLong(rs, "picture_type"));
		// The active flag is read as a long, not a boolean.
		p.setPictureActive(SqlUtils.getLong(rs, "picture_active"));
		c.setPicture(p);

        return c;
    }
}
