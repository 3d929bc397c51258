/*
 * Links quotation types to their parent styles while rows are read: each row names a parent style
 * id, which is located by binary search in a list of already loaded QuotationStyle objects. For a
 * match it builds a QuotationType with a translated name, obtains the record through the parent's
 * addSty2typ and returns it; otherwise the row maps to null. The list is shared with the caller
 * and must be sorted by style id for the search to give correct results.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Sty2typ;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class Sty2typMapper implements RowMapper<Sty2typ> {
    private final List<QuotationStyle> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public Sty2typMapper(List<QuotationStyle> cache) {
        parents = cache;
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Sty2typ mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Long sty2typParentStyleId = getLong(rs, "sty2typ_parent_style_id");
        // Null and 0 both mean no parent, so such rows give null; the 0 test unboxes the Long and
        // compares by value.
        if ((sty2typParentStyleId != null) && (sty2typParentStyleId != 0)) {
            QuotationStyle seek = new QuotationStyle();
            seek.setStyleId(sty2typParentStyleId);
            // parents are expected to be sorted by style id
            int bi = Collections.binarySearch(parents, seek, (o1, o2) -> {
                if ((o1 != null) && (o2 != null) && (o1.getStyleId() != null) && (o2.getStyleId() != null)) {
                    return o1.getStyleId().compareTo(o2.getStyleId());
                }
                else {
                    return 0;
                }
            });
            if (bi >= 0) {
                QuotationType type = new QuotationType();
                type.setTypeId(getLong(rs, "type_id"));
                type.setTypeStatus(getInt(rs, "type_status"));
                type.setTranslationKeyId(getLong(rs, "translation_key_id"));
                if (type.getTranslationKeyId() != null) {
                    type.setName(translationMap.get(type.getTranslationKeyId()));
                }

                QuotationStyle parent = parents.get(bi);
                Sty2typ rec = parent.addSty2typ();
                rec.setParentStyle(parent);
                rec.setType(type);
                return rec;
            }
        }
        return null;
    }

}
