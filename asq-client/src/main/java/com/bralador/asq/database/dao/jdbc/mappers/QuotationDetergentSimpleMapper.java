/*
 * Maps a quotation detergent join row to a standalone QuotationDetergent that carries only
 * foreign-key ids and plain column values. Unlike QuotationDetergentMapper, it does not find a
 * parent quotation or build the detergent, application method, measurement unit or dilution rate
 * objects.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationDetergentSimpleMapper implements RowMapper<QuotationDetergent> {

    @Override
    public QuotationDetergent mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationDetergent quo2det = new QuotationDetergent();

        quo2det.setQuotationId(SqlUtils.getLong(rs, "quo2det_parent_quotation_id"));
        quo2det.setDetergentId(SqlUtils.getLong(rs, "quo2det_detergent_id"));
        // Related records are kept only as ids here: application method, user measurement unit
        // and, further down, dilution rate, each read with SqlUtils.getLong.
        quo2det.setApplicationMethodId(SqlUtils.getLong(rs, "quo2det_appmethod_id"));
        quo2det.setConsumptionPerCow(rs.getBigDecimal("quo2det_consumption_per_cow"));
        quo2det.setUserMeasurementUnitId(SqlUtils.getLong(rs, "quo2det_user_measurement_unit_id"));
        quo2det.setConsumableQuantity(rs.getBigDecimal("quo2det_consumable_quantity"));
        // Exchange interval, ordnum and drums delivered per year use getInt, so SQL NULL becomes 0
        // on the result.
        quo2det.setExchangeInterval(rs.getInt("quo2det_exchange_interval"));
        quo2det.setOrdnum(rs.getInt("quo2det_ordnum"));
        quo2det.setFirstDeliveryDate(rs.getDate("quo2det_first_delivery_date"));
        quo2det.setUsageStartMonth(SqlUtils.getInt(rs, "quo2det_usage_start_month"));
        quo2det.setUsageEndMonth(SqlUtils.getInt(rs, "quo2det_usage_end_month"));
        // A NULL usage type code reaches DetergentUsageTypeEnum.getType as 0.
        quo2det.setUsageTypeCode(DetergentUsageTypeEnum.getType(rs.getInt("quo2det_usage_type_code")));
        quo2det.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
        quo2det.setFirstYearOnly(rs.getBoolean("first_year_only"));
        quo2det.setDilutionRateId(SqlUtils.getLong(rs, "dilution_rate_id"));
        quo2det.setUseUntilDate(rs.getDate("use_until_date"));
        quo2det.setOverrideSchedule(rs.getBoolean("override_schedule"));
        quo2det.setDrumsDeliveredPerYear(rs.getInt("drums_delivered_per_year"));

        return quo2det;
    }
}
