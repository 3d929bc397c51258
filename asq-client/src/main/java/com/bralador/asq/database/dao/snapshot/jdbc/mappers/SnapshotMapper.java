/*
 * Rebuilds a Snapshot, the stored copy of a quotation, from one row of its table. The row covers
 * contract dates, discounts, labor and travel figures, support fees, dealer flags and transfer
 * data. A Spring JdbcTemplate calls mapRow once for each row. Nullable numbers and some flags go
 * through the statically imported SqlUtils helpers. Everything else uses the plain ResultSet
 * getters, and each getter's NULL behaviour decides what the entity sees.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.Snapshot;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getBoolean;
import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotMapper implements RowMapper<Snapshot> {

    @Override
    public Snapshot mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final Snapshot snapshot = new Snapshot();
        // Every id and foreign key is read through SqlUtils.getLong, never rs.getLong.
        snapshot.setId(getLong(rs, "id"));
        snapshot.setQuotationId(getLong(rs, "quotation_id"));
        snapshot.setName(rs.getString("name"));
        snapshot.setSystemId(getLong(rs, "system_id"));
        // The column names differ from the setters here: system_style_id, system_type_id and
        // system_model_id fill styleId, typeId and modelId.
        snapshot.setStyleId(getLong(rs, "system_style_id"));
        snapshot.setTypeId(getLong(rs, "system_type_id"));
        snapshot.setModelId(getLong(rs, "system_model_id"));
        // All dates come back as java.sql.Date through rs.getDate, which returns null for a NULL
        // column.
        snapshot.setContractStartDate(rs.getDate("contract_start_date"));
        snapshot.setContractEndDate(rs.getDate("contract_end_date"));
        snapshot.setPlantInstallationDate(rs.getDate("plant_installation_date"));
        snapshot.setAgreedFirstServiceDate(rs.getDate("agreed_first_service_date"));
        snapshot.setLastKnownServiceDate(rs.getDate("last_known_service_date"));
        // Money and discount values are BigDecimal; rs.getBigDecimal returns null for NULL, so
        // callers must not assume a zero.
        snapshot.setLaborSum(rs.getBigDecimal("labor_sum"));
        snapshot.setPartDiscount(rs.getBigDecimal("part_discount"));
        snapshot.setConsumableDiscount(rs.getBigDecimal("consumable_discount"));
        snapshot.setLaborDiscount(rs.getBigDecimal("labor_discount"));
        // billing_frequency and payment_term go through SqlUtils.getInt, whereas labor_type and
        // amendment_count below use rs.getInt.
        snapshot.setBillingFrequency(getInt(rs, "billing_frequency"));
        snapshot.setPaymentTerm(getInt(rs, "payment_term"));
        snapshot.setContractSigned(rs.getBoolean("contract_signed"));
        snapshot.setContractSignDate(rs.getDate("contract_sign_date"));
        snapshot.setYieldPerCow(rs.getBigDecimal("yield_per_cow"));
        snapshot.setAdditionalLaborFee(rs.getBigDecimal("additional_labor_fee"));
        snapshot.setShowPartDiscount(rs.getBoolean("show_part_discount"));
        snapshot.setShowConsumableDiscount(rs.getBoolean("show_consumable_discount"));
        snapshot.setShowLaborDiscount(rs.getBoolean("show_labor_discount"));
        snapshot.setInstallationType(getInt(rs, "installation_type"));
        snapshot.setQuotationTotalSum(rs.getBigDecimal("quotation_total_sum"));
        // rs.getInt returns 0 for a NULL labor_type, so a missing value cannot be told apart from
        // type 0.
        snapshot.setLaborType(rs.getInt("labor_type"));
        snapshot.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
        snapshot.setDowntimeFromDate(rs.getDate("downtime_from_date"));
        snapshot.setDowntimeToDate(rs.getDate("downtime_to_date"));
        snapshot.setDowntimeMaintenanceDate(rs.getDate("downtime_maintenance_date"));
        snapshot.setDowntimeConsumableDeliveryDate(rs.getDate("downtime_consumable_delivery_date"));
        snapshot.setInterestApplicationFrequency(getInt(rs, "interest_application_frequency"));
        snapshot.setLaborMileage(rs.getBigDecimal("labor_mileage"));
        snapshot.setLaborTravelCost(rs.getBigDecimal("labor_travel_cost"));
        snapshot.setLaborTravelDistance(rs.getBigDecimal("labor_travel_distance"));
        snapshot.setSupportContractTypeId(getLong(rs, "support_contract_type_id"));
        snapshot.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));
        // The three dealer flags use rs.getBoolean, so each reads false when its column is NULL.
        snapshot.setLaborDealerFlag(rs.getBoolean("labor_dealer_flag"));
        snapshot.setConsumableDealerFlag(rs.getBoolean("consumable_dealer_flag"));
        snapshot.setPartDealerFlag(rs.getBoolean("part_dealer_flag"));
        snapshot.setCompleteDelivery(getInt(rs, "complete_delivery"));
        snapshot.setRunningHours(getInt(rs, "running_hours"));
        // A NULL amendment_count becomes 0 through rs.getInt.
        snapshot.setAmendmentCount(rs.getInt("amendment_count"));
        snapshot.setLatestAmendmentDate(rs.getDate("latest_amendment_date"));
        snapshot.setPreWcf(rs.getBoolean("pre_wcf"));
        // The transfer id is read from the column named snapshot_transfer_id, not transfer_id.
        snapshot.setTransferId(getLong(rs, "snapshot_transfer_id"));
        snapshot.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
        snapshot.setUserSupplierId(getInt(rs, "user_supplier_id"));
        // Only these two cartridge flags go through SqlUtils.getBoolean; every other flag in this
        // row uses rs.getBoolean.
        snapshot.setUseCartridgeSmtKit(getBoolean(rs, "use_cartridge_smt_kit"));
        snapshot.setUseCartridgeDeliveryFirst(getBoolean(rs, "use_cartridge_delivery_first"));
        return snapshot;
    }
}
