/*
 * Maps a quotation–animal type join row onto a Quotation that is already loaded. The row's
 * quotation id is binary-searched in the parent list passed at construction. The animal type is
 * then built from the aat_-prefixed columns using the shared translation name map. The parent
 * creates the join record through addQuotationAnimalType, and this mapper fills in its ids and
 * returns it. Rows with a null id, a zero id or no matching parent yield null, and only the last
 * case is logged.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAnimalType;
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

public class QuotationAnimalTypeMapper implements RowMapper<QuotationAnimalType> {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationAnimalTypeMapper.class);

    /**
     * Quotations that join rows attach to. The list must be sorted by GenericSyncEntityComparator,
     * because mapRow binary-searches it with that comparator and gets undefined results otherwise.
     */
    private final List<Quotation> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public QuotationAnimalTypeMapper(List<Quotation> cache) {
        this.parents = cache;
        translationMapFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public QuotationAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        Long quotationId = SqlUtils.getLong(rs, "quotation_id");
        if (quotationId != null && quotationId != 0) {
            SyncEntity seek = new SyncEntity();
            seek.setId(quotationId);
            int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
            // A negative index means no parent has this id, so the row is logged as an orphan and
            // null is returned.
            if (bi >= 0) {
                final AnimalType animalType = AnimalTypeMapper.fetchAnimalType(translationMap, rs, "aat_");

                Quotation parent = parents.get(bi);
                QuotationAnimalType rec = parent.addQuotationAnimalType(animalType);

                rec.setQuotationId(quotationId);
                rec.setAnimalTypeId(SqlUtils.getLong(rs, "animal_type_id"));

                return rec;
            } else {
                LOGGER.error("Join record without parent quotation: {}", quotationId);
            }
        }

        return null;
    }
}
