/*
 * Converts each row of the detergent query into a new SnapshotDetergent for Spring's JdbcTemplate.
 * Ids and most integer fields go through the SqlUtils getLong and getInt helpers. Quantities and
 * volumes stay BigDecimal, so NULL stays null. Only the drum count uses rs.getInt, and the two
 * flags use rs.getBoolean, so those three fall back to 0 or false on SQL NULL.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotDetergentMapper implements RowMapper<SnapshotDetergent> {

    @Override
    public SnapshotDetergent mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotDetergent snapshotDetergent = new SnapshotDetergent();
        snapshotDetergent.setId(getLong(rs, "id"));
        snapshotDetergent.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotDetergent.setDetergentId(getLong(rs, "detergent_id"));
        // The column is appmethod_id and fills the application method id.
        snapshotDetergent.setApplicationMethodId(getLong(rs, "appmethod_id"));
        snapshotDetergent.setUserMeasurementUnitId(getLong(rs, "user_measurement_unit_id"));
        snapshotDetergent.setConsumableQuantity(rs.getBigDecimal("consumable_quantity"));
        snapshotDetergent.setConsumptionPerCow(rs.getBigDecimal("consumption_per_cow"));
        snapshotDetergent.setExchangeInterval(getInt(rs, "exchange_interval"));
        snapshotDetergent.setOrdnum(getInt(rs, "ordnum"));
        snapshotDetergent.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
        snapshotDetergent.setUsageStartMonth(getInt(rs, "usage_start_month"));
        snapshotDetergent.setUsageEndMonth(getInt(rs, "usage_end_month"));
        // usage_type_code goes through the getInt helper into the usage type code id.
        snapshotDetergent.setUsageTypeCodeId(getInt(rs, "usage_type_code"));
        snapshotDetergent.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
        snapshotDetergent.setFirstYearOnly(rs.getBoolean("first_year_only"));
        snapshotDetergent.setDilutionRateId(getLong(rs, "dilution_rate_id"));
        // use_until_date becomes a java.sql.Date, or null when not set.
        snapshotDetergent.setUseUntilDate(rs.getDate("use_until_date"));
        snapshotDetergent.setOverrideSchedule(rs.getBoolean("override_schedule"));
        // Unlike the other integer fields, the drum count uses rs.getInt, so NULL reads as 0.
        snapshotDetergent.setDrumsDeliveredPerYear(rs.getInt("drums_delivered_per_year"));
        return snapshotDetergent;
    }
}
