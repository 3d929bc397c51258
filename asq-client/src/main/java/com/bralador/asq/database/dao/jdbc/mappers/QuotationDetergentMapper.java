/*
 * Maps a quotation detergent join row onto a parent Quotation that is already loaded. The parent
 * is found by binary search of the parent list on quo2det_parent_quotation_id. The same row then
 * supplies the detergent, its application method, the user measurement unit and the dilution rate
 * through other mappers' static fetch helpers, which share the translation name map. The parent
 * creates the QuotationDetergent through addDetergent, and this mapper fills in its quantities,
 * schedule and usage fields. Rows without a usable parent id or a matching parent produce null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class QuotationDetergentMapper implements RowMapper<QuotationDetergent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationDetergentMapper.class);

    private final TranslationMapFactoryBean translationMapFactoryBean;
    /**
     * Parent quotations. They must be sorted by GenericSyncEntityComparator for the binary search
     * in mapRow to give defined results.
     */
    private final List<Quotation> parents;

    public QuotationDetergentMapper(List<Quotation> cache) {
        translationMapFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
        this.parents = cache;
    }

    @Override
    public QuotationDetergent mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        Long quo2detParentQuotationId = SqlUtils.getLong(rs, "quo2det_parent_quotation_id");
        // A null or zero parent id skips the row silently, returning null without any log entry.
        if (quo2detParentQuotationId != null && quo2detParentQuotationId != 0) {
            SyncEntity seek = new SyncEntity();
            seek.setId(quo2detParentQuotationId);
            int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
            // Binary search returns a negative index when no parent has this id; that case is
            // logged below and also returns null.
            if (bi >= 0) {
                // All related objects are read from the row before the parent is touched, so a
                // SQLException in any of these reads leaves the parent without a half-filled
                // detergent.
                final Detergent detergent = DetergentMapper.fetchDetergent(translationMap, rs);
                // The application method's name key comes from appmethod_translation_key_id, not
                // the translation_key_id column that the standalone mapper uses.
                final QuotationDetergentApplicationMethod applicationMethod =
                        QuotationDetergentApplicationMethodMapper.fetchApplicationMethod(
                                translationMap, rs, "appmethod_translation_key_id");
                // Passes the quo2det_-prefixed column names so the unit is read from the join
                // row's own measurement columns rather than any other unit columns in the query.
                final MeasurementUnit unit = MeasurementUnitCustomMapper.fillMeasurementUnit(
                        translationMap,
                        rs,
                        "quo2det_measurement_unit_short_name_translation_key_id",
                        "quo2det_measurement_unit_full_name_translation_key_id",
                        "quo2det_measurement_unit_id",
                        "quo2det_measurement_system_id",
                        "quo2det_measurement_system_translation_key_id",
                        "quo2det_measurement_unit_type_id",
                        "quo2det_measurement_unit_category");
                final DilutionRate dilutionRate = DilutionRateMapper.fetchDilutionRate(
                        rs,
                        "dilution_rate_id",
                        "dilution_rate"
                );

                Quotation parent = parents.get(bi);
                QuotationDetergent quo2det = parent.addDetergent(detergent);

                quo2det.setConsumptionPerCow(rs.getBigDecimal("quo2det_consumption_per_cow"));
                quo2det.setConsumableQuantity(rs.getBigDecimal("quo2det_consumable_quantity"));
                // Exchange interval, ordnum and drums per year use getInt, so SQL NULL becomes 0.
                // The usage months go through SqlUtils.getInt instead.
                quo2det.setExchangeInterval(rs.getInt("quo2det_exchange_interval"));
                quo2det.setApplicationMethod(applicationMethod);
                quo2det.setUserMeasurementUnit(unit);
                quo2det.setOrdnum(rs.getInt("quo2det_ordnum"));
                quo2det.setFirstDeliveryDate(rs.getDate("quo2det_first_delivery_date"));
                quo2det.setUsageStartMonth(SqlUtils.getInt(rs, "quo2det_usage_start_month"));
                quo2det.setUsageEndMonth(SqlUtils.getInt(rs, "quo2det_usage_end_month"));
                // The code is read with getInt, so a NULL usage type reaches
                // DetergentUsageTypeEnum.getType as 0.
                quo2det.setUsageTypeCode(DetergentUsageTypeEnum.getType(rs.getInt("quo2det_usage_type_code")));
                quo2det.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
                quo2det.setFirstYearOnly(rs.getBoolean("first_year_only"));
                // The dilution rate id is stored both directly and inside the DilutionRate object
                // set on the next line, and both come from the dilution_rate_id column.
                quo2det.setDilutionRateId(SqlUtils.getLong(rs, "dilution_rate_id"));
                quo2det.setDilutionRate(dilutionRate);
                quo2det.setUseUntilDate(rs.getDate("use_until_date"));
                quo2det.setOverrideSchedule(rs.getBoolean("override_schedule"));
                quo2det.setDrumsDeliveredPerYear(rs.getInt("drums_delivered_per_year"));
                return quo2det;
            } else {
                LOGGER.error("Join record without parent quotation: {}", quo2detParentQuotationId);
            }
        }

        return null;
    }
}
