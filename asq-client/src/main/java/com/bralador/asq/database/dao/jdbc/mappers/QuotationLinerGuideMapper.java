/*
 * Maps a quotation liner guide row to QuotationLinerGuideData, copying the quotation and parameter
 * ids and the integer, boolean and timestamp values. It then attaches the full
 * LinerGuideParameter, read from the same row's lgp_-prefixed columns using the shared translation
 * name map. Unlike the parent-linking mappers, it needs no quotation list and always returns a new
 * object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationLinerGuideMapper implements RowMapper<QuotationLinerGuideData> {

    private final TranslationMapFactoryBean translationMapFactoryBean;

    public QuotationLinerGuideMapper() {
        translationMapFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public QuotationLinerGuideData mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationLinerGuideData quotationLinerGuideData = new QuotationLinerGuideData();

        quotationLinerGuideData.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        quotationLinerGuideData.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));
        // All three value columns are read on every row. getInt and getBoolean give 0 and false
        // when a column is NULL, so unset values look like stored zeros.
        quotationLinerGuideData.setValueInteger(rs.getInt("value_integer"));
        quotationLinerGuideData.setValueBoolean(rs.getBoolean("value_boolean"));
        quotationLinerGuideData.setValueTimestamp(rs.getTimestamp("value_timestamp"));

        LinerGuideParameter linerGuideParameter = LinerGuideParameterMapper
                .fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(), rs, "lgp_");
        quotationLinerGuideData.setLinerGuideParameter(linerGuideParameter);

        return quotationLinerGuideData;
    }
}
