/*
 * Builds a Cartridge from a row that joins cartridge and consumable columns, resolving its name,
 * measurement unit and consumable type through a map from translation key id to text. mapRow takes
 * the name map from a TranslationMapFactoryBean found once at construction and delegates to the
 * static fetchCartridge, which can also be called directly with any such map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class CartridgeMapper implements RowMapper<Cartridge> {
	private final TranslationMapFactoryBean translationMapFactoryBean;

	public CartridgeMapper() {
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

    public Cartridge mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		return fetchCartridge(translationMap, rs);
    }

	public static Cartridge fetchCartridge(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		Cartridge c = new Cartridge();
		// table cartridge
		c.setCartridgeId(SqlUtils.getLong(rs, "cartridge_id"));

		// Read once and used twice: to set the replacement-kit flag and to fill the consumable
		// article number.
		String articleNumber =  rs.getString("consumable_article_number");
		// Cartridge does not have an article_number. Use consumables or components instead!

		c.setBfrOrFda(rs.getString("cartridge_bfr_or_fda"));
		// Unlike CartridgeBasicMapper, plain getInt is used here, so a NULL frequency or interval
		// becomes 0.
		c.setReplaceFrequency(rs.getInt("cartridge_replace_frequency"));

		c.setMaxInterval(rs.getInt("cartridge_max_interval"));
		c.setReplacementKit(Utils.isCartridgeServiceKit(articleNumber));

		// table consumable
		c.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));

		c.setConsumableArticleNumber(articleNumber);

		c.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
		c.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
		c.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
		c.setConsumableTypeId(SqlUtils.getLong(rs, "consumabletype_id"));
		c.setFavorite(rs.getInt("consumable_favorite"));
		c.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

		if (c.getTranslationKeyId() != null) {
			// A key absent from the map gives a null name.
			c.setName(translationMap.get(c.getTranslationKeyId()));
		}
		// Unit and type come from the same row, so the query must also select the columns these
		// helpers read; the type helper receives its three labels explicitly.
		MeasurementUnit measurementUnit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
		c.setMeasurementUnit(measurementUnit);

		ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs, "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
		c.setConsumableType(consumableType);

		return c;
	}
}
