/*
 * Maps one row that carries an entity and two prices, country and dealer, into a
 * PricedEntityModel. The entity id, type, article number and translated name come from
 * PRICE_ENTITY_* columns. Each price is built by PriceMapperExtended.fillPrice from its own
 * COUNTRY_ or DEALER_ prefixed columns in the same row. The name map of the cached
 * TranslationMapFactoryBean serves both the entity name and the prices.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PricedEntityModelMapper implements RowMapper<PricedEntityModel> {

    private final TranslationMapFactoryBean translationMapFactoryBean;

    public PricedEntityModelMapper() {
        this.translationMapFactoryBean =
                ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public PricedEntityModel mapRow(ResultSet rs, int rowNum) throws SQLException {
        PricedEntityModel pricedEntityModel = new PricedEntityModel();
        pricedEntityModel.setPricedEntityId(SqlUtils.getLong(rs, "PRICE_ENTITY_ID"));
        pricedEntityModel.setPricedEntityTypeId(SqlUtils.getLong(rs, "PRICE_ENTITY_TYPE_ID"));
        pricedEntityModel.setPricedEntityArticleNumber(rs.getString("PRICED_ENTITY_ARTICLE_NUMBER"));
        final Long translationKeyId = SqlUtils.getLong(rs, "PRICE_ENTITY_TRANSLATION_KEY_ID");
        // The looked-up name is stored on the model as its translation.
        pricedEntityModel.setTranslation(translationMapFactoryBean.getNameMap().get(translationKeyId));
        // Seventeen column names follow the map and the row. The article number and the entity
        // translation key are shared by both prices; only the prefixed names differ. Unlike
        // PriceMapper.fillPrice, the article number sits between the currency alpha code and the
        // status column.
        pricedEntityModel.setCountryPrice(PriceMapperExtended.fillPrice(translationMapFactoryBean.getNameMap(), rs, "COUNTRY_PRICE_ENTITY_ID", "COUNTRY_PRICE_ENTITY_TYPE_ID",
                "COUNTRY_PRICE_VERSION", "COUNTRY_PRICE_VALUE", "COUNTRY_PRICE_START_DATE", "COUNTRY_PRICE_END_DATE",
                "COUNTRY_PRICE_TYPE", "COUNTRY_PRICE_INTEGRATION_ID", "COUNTRY_CURRENCY_ID", "COUNTRY_CURRENCY_TRANSLATION_KEY_ID",
                "COUNTRY_CURRENCY_SYMBOL", "COUNTRY_CURRENCY_ISO_CODE", "COUNTRY_CURRENCY_ISO_CODE_ALPHA",
                "PRICED_ENTITY_ARTICLE_NUMBER", "COUNTRY_PRICE_STATUS_ID", "COUNTRY_PRICE_HIDDEN",
                "PRICE_ENTITY_TRANSLATION_KEY_ID"));
        // Same layout as the country price with DEALER_ in place of COUNTRY_, so both prices of
        // the row are read in one pass.
        pricedEntityModel.setDealerPrice(PriceMapperExtended.fillPrice(translationMapFactoryBean.getNameMap(), rs, "DEALER_PRICE_ENTITY_ID", "DEALER_PRICE_ENTITY_TYPE_ID",
                "DEALER_PRICE_VERSION", "DEALER_PRICE_VALUE", "DEALER_PRICE_START_DATE", "DEALER_PRICE_END_DATE",
                "DEALER_PRICE_TYPE", "DEALER_PRICE_INTEGRATION_ID", "DEALER_CURRENCY_ID", "DEALER_CURRENCY_TRANSLATION_KEY_ID",
                "DEALER_CURRENCY_SYMBOL", "DEALER_CURRENCY_ISO_CODE", "DEALER_CURRENCY_ISO_CODE_ALPHA",
                "PRICED_ENTITY_ARTICLE_NUMBER", "DEALER_PRICE_STATUS_ID", "DEALER_PRICE_HIDDEN",
                "PRICE_ENTITY_TRANSLATION_KEY_ID"));
        return pricedEntityModel;
    }
}
