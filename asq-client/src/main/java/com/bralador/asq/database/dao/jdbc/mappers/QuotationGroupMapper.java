/*
 * Maps a quotation group join row onto a parent Quotation that is already loaded. The parent is
 * binary-searched in the list given at construction, using quo2gro_parent_quotation_id. A Grouping
 * is then built from the row, named through the translation name map, and handed to the parent.
 * The parent returns the QuotationGroup, which this mapper fills with notes, sums, the interval
 * flag and the update timestamp. Rows with a null or zero parent id, or with no matching parent,
 * produce null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationGroup;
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

public class QuotationGroupMapper implements RowMapper<QuotationGroup> {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationGroupMapper.class);

    /**
     * Must be sorted by GenericSyncEntityComparator, because binarySearch with that comparator
     * gives undefined results on an unsorted list.
     */
    private final List<Quotation> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public QuotationGroupMapper(List<Quotation> cache) {
        this.parents = cache;
        translationMapFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public QuotationGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        Long quo2groParentQuotationId = SqlUtils.getLong(rs, "quo2gro_parent_quotation_id");
        if (quo2groParentQuotationId != null && quo2groParentQuotationId != 0) {
            SyncEntity seek = new SyncEntity();
            seek.setId(quo2groParentQuotationId);
            int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
            // A negative index means no parent has this id, so the row is logged and null is
            // returned.
            if (bi >= 0) {
                Quotation parent = parents.get(bi);

                Grouping grouping = new Grouping();
                grouping.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));
                grouping.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
                // grouping_type is read with getInt, so a NULL type becomes 0.
                grouping.setGroupingType(rs.getInt("grouping_type"));

                // Only non-null keys are looked up. A key absent from the map also leaves the name
                // null, since Map.get returns null for a missing key.
                if (grouping.getTranslationKeyId() != null) {
                    grouping.setName(translationMap.get(grouping.getTranslationKeyId()));
                }

                QuotationGroup rec = parent.addQuotationGroup(grouping);

                rec.setQuo2groNotes(rs.getString("quo2gro_notes"));
                rec.setPersonalNotes(rs.getString("personal_notes"));
                rec.setQuo2groPartSum(rs.getBigDecimal("quo2gro_part_sum"));
                rec.setQuo2groConsumableSum(rs.getBigDecimal("quo2gro_consumable_sum"));
                rec.setQuo2groDigitalServicesSum(rs.getBigDecimal("quo2gro_digital_services_sum"));
                rec.setForceRequestedInterval(rs.getBoolean("force_requested_interval"));
                // The timestamp comes from quo2gro_updated, the join record's own update column.
                rec.setUpdated(rs.getTimestamp("quo2gro_updated"));

                return rec;
            } else {
                LOGGER.error("Join record without parent quotation: {}", quo2groParentQuotationId);
            }
        }

        return null;
    }
}
