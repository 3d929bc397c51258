/*
 * Maps rows of a quotation-SFC join into QuotationSfc records created by already loaded parent
 * quotations. The parent is found by binary search on the row's quotation_id in the supplied list.
 * The Sfc comes from SfcMapper and the grouping from GroupingMapper, the parent adds the record,
 * and the id and request columns are then copied onto it. Rows without a quotation id or without a
 * matching parent map to null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class QuotationSfcMapper implements RowMapper<QuotationSfc> {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationSfcMapper.class);

    /**
     * Must be sorted as GenericSyncEntityComparator orders it, for the binary search in mapRow.
     * The parent quotations gain SFC records as rows are mapped.
     */
    private final List<Quotation> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public QuotationSfcMapper(List<Quotation> cache) {
        this.parents = cache;
        this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public QuotationSfc mapRow(ResultSet rs, int rowNum) throws SQLException {
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        // A null or zero quotation id means the row belongs to no quotation and is skipped without
        // logging.
        Long quotationId = SqlUtils.getLong(rs, "quotation_id");
        // Filter by parent (primary main query)
        if (quotationId == null || quotationId == 0) {
            return null;
        }

        SyncEntity seek = new SyncEntity();
        seek.setId(quotationId);
        // Example, with parents ordered by id as 5, 8, 12: quotation_id 8 gives bi 1. An id of 9
        // gives a negative value, and the row is logged and dropped.
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        if (bi >= 0) {
            // SfcMapper reads the Sfc from this row, given the "s_" argument.
            Sfc sfc = SfcMapper.fetchSfc(rs, "s_");
            // Grouping
            Grouping group = GroupingMapper.fetchGrouping(translationMap, rs);

            Quotation parent = parents.get(bi);
            int asssetOrdnum = rs.getInt("asset_ordnum");
            // The parent creates and keeps this record, and the setters below fill it in place.
            QuotationSfc rec = parent.addQuotationSfc(sfc, group, asssetOrdnum);
            rec.setQuotationId(quotationId);
            rec.setSfcId(SqlUtils.getLong(rs, "sfc_id"));
            rec.setGroupId(SqlUtils.getLong(rs, "group_id"));
            rec.setRequestedServiceInterval(rs.getInt("requested_service_interval"));
            rec.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
            rec.setRequestedOneTime(rs.getBoolean("requested_one_time"));
            rec.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
            rec.setAssetOrdnum(asssetOrdnum);

            return rec;
        } else {
            LOGGER.error("Join record without parent quotation: {}", quotationId);
        }
        return null;
    }
}
