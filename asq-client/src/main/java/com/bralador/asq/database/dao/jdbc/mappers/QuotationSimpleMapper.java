/*
 * Turns the current row of a quotation query into a new Quotation by reading one aliased column
 * per property, and Spring's JdbcTemplate calls mapRow once for each row. The query must supply
 * every column label read below, because a label absent from the ResultSet makes its getter throw
 * SQLException. Identifier columns and some integer and boolean columns go through SqlUtils
 * helpers. The rest use the plain JDBC getters, and these handle SQL NULL differently by type, as
 * noted below.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationSimpleMapper implements RowMapper<Quotation> {


    /**
     * rowNum is not used: the result depends only on the row the cursor is on, and nothing in the
     * method moves the cursor.
     */
    @Override
    public Quotation mapRow(ResultSet rs, int rowNum) throws SQLException {
        Quotation quotation = new Quotation();
        // Identifier and foreign-key columns such as this one are read through SqlUtils.getLong,
        // not rs.getLong.
        quotation.setId(SqlUtils.getLong(rs, "quotation_id"));
        quotation.setTransferId(SqlUtils.getLong(rs, "quotation_transfer_id"));
        // rs.getInt returns 0 for SQL NULL, so a missing ordinal reads the same as a real zero.
        // The same holds for modificationNum, laborType and amendmentCount.
        quotation.setQuotationOrdnum(rs.getInt("quotation_ordnum"));
        quotation.setQuotationName(rs.getString("quotation_name"));
        quotation.setSerialNumber(rs.getString("serial_number"));
        // The customer id comes from the quotation_parent_site_id column, so the query must expose
        // the parent site under that label.
        quotation.setCustomerId(SqlUtils.getLong(rs, "quotation_parent_site_id"));
        quotation.setFarmId(SqlUtils.getLong(rs, "farm_id"));
        quotation.setBarnId(SqlUtils.getLong(rs, "barn_id"));
        quotation.setQuotationSystemId(SqlUtils.getLong(rs, "quotation_system_id"));
        quotation.setQuotationStyleId(SqlUtils.getLong(rs, "quotation_style_id"));
        quotation.setQuotationTypeId(SqlUtils.getLong(rs, "quotation_type_id"));
        quotation.setQuotationModelId(SqlUtils.getLong(rs, "quotation_model_id"));
        // Date columns use rs.getDate and the audit columns below use rs.getTimestamp. Both return
        // null for SQL NULL, so these properties can be null.
        quotation.setQuotationContractStartDate(rs.getDate("quotation_contract_start_date"));
        quotation.setQuotationContractEndDate(rs.getDate("quotation_contract_end_date"));
        quotation.setQuotationPlantInstallationDate(rs.getDate("quotation_plant_installation_date"));
        quotation.setQuotationAgreedFirstServiceDate(rs.getDate("quotation_agreed_first_service_date"));
        quotation.setQuotationNotes(rs.getString("quotation_notes"));
        quotation.setPersonalNotes(rs.getString("personal_notes"));
        quotation.setCreated(rs.getTimestamp("quotation_created"));
        quotation.setUpdated(rs.getTimestamp("quotation_updated"));
        quotation.setCreatedBy(rs.getString("quotation_created_by"));
        quotation.setUpdatedBy(rs.getString("quotation_updated_by"));
        quotation.setModificationNum(rs.getInt("quotation_modification_num"));
        // Money and measure columns are read with rs.getBigDecimal, which returns null for SQL
        // NULL rather than zero, so code that sums these properties meets null for empty columns.
        quotation.setQuotationLaborSum(rs.getBigDecimal("quotation_labor_sum"));
        quotation.setQuotationPartDiscount(rs.getBigDecimal("quotation_part_discount"));
        quotation.setQuotationConsumableDiscount(rs.getBigDecimal("quotation_consumable_discount"));
        quotation.setQuotationLaborDiscount(rs.getBigDecimal("quotation_labor_discount"));
        quotation.setQuotationLaborMileage(rs.getBigDecimal("quotation_labor_mileage"));
        quotation.setQuotationLaborTravelCost(rs.getBigDecimal("quotation_labor_travel_cost"));
        quotation.setQuotationLaborTravelDistance(rs.getBigDecimal("quotation_labor_travel_distance"));
        // Code-like integer columns such as billing frequency and payment term go through
        // SqlUtils.getInt, unlike the ordinal and count columns, which are read directly.
        quotation.setQuotationBillingFrequency(SqlUtils.getInt(rs, "quotation_billing_frequency"));
        quotation.setQuotationPaymentTerm(SqlUtils.getInt(rs, "quotation_payment_term"));
        quotation.setQuotationYieldPerCow(rs.getBigDecimal("quotation_yield_per_cow"));
        quotation.setInstallationType(SqlUtils.getInt(rs, "quotation_installation_type"));
        // rs.getBoolean maps SQL NULL to false, so an unset signed or active flag reads as false.
        quotation.setQuotationContractSigned(rs.getBoolean("quotation_contract_signed"));
        quotation.setQuotationContractSignDate(rs.getDate("quotation_contract_sign_date"));
        quotation.setQuotationActive(rs.getBoolean("quotation_active"));
        quotation.setQuotationLastKnownServiceDate(rs.getDate("quotation_last_known_service_date"));
        quotation.setAdditionalLaborFee(rs.getBigDecimal("additional_labor_fee"));
        quotation.setShowPartDiscount(rs.getBoolean("show_part_discount"));
        quotation.setShowConsumableDiscount(rs.getBoolean("show_consumable_discount"));
        quotation.setShowLaborDiscount(rs.getBoolean("show_labor_discount"));
        quotation.setUseBraladorTermsOfService(rs.getBoolean("use_bralador_terms_of_service"));
        quotation.setQuotationTotalSum(rs.getBigDecimal("quotation_total_sum"));
        quotation.setLaborType(rs.getInt("labor_type"));
        quotation.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
        quotation.setDowntimeFromDate(rs.getDate("downtime_from_date"));
        quotation.setDowntimeToDate(rs.getDate("downtime_to_date"));
        quotation.setDowntimeMaintenanceDate(rs.getDate("downtime_maintenance_date"));
        quotation.setDowntimeConsumableDeliveryDate(rs.getDate("downtime_consumable_delivery_date"));
        quotation.setInterestApplicationFrequency(SqlUtils.getInt(rs, "interest_application_frequency"));
        quotation.setQuotationSystemGroupId(SqlUtils.getLong(rs, "quotation_system_group_id"));
        quotation.setSupportContractTypeId(SqlUtils.getLong(rs, "support_contract_type_id"));
        quotation.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));
        quotation.setContractSapId(rs.getString("contract_sapid"));
        quotation.setWbsElement(rs.getString("wbs_element"));
        quotation.setSapIntegrated(rs.getBoolean("quotation_sap_integrated"));
        quotation.setOrderCombination(rs.getBoolean("quotation_order_combination"));
        // JDBC matches column labels without regard to case, so the mixed-case
        // quotation_bulk_Order and the upper-case dealer flag labels below match however the query
        // spells them.
        quotation.setQuotationBulkOrder(SqlUtils.getInt(rs, "quotation_bulk_Order"));
        quotation.setQuotationCompleteDelivery(SqlUtils.getInt(rs, "quotation_complete_delivery"));
        quotation.setLaborDealerFlag(rs.getBoolean("LABOR_DEALER_FLAG"));
        quotation.setConsumableDealerFlag(rs.getBoolean("CONSUMABLE_DEALER_FLAG"));
        quotation.setPartDealerFlag(rs.getBoolean("PART_DEALER_FLAG"));
        quotation.setOriginalContractQuotationId(SqlUtils.getLong(rs, "original_contract_quotation_id"));
        quotation.setRenewalContractQuotationId(SqlUtils.getLong(rs, "renewal_contract_quotation_id"));
        quotation.setRunningHours(SqlUtils.getInt(rs, "running_hours"));
        quotation.setSystemReferenceNumber(rs.getString("system_reference_number"));
        quotation.setAmendmentCount(rs.getInt("amendment_count"));
        quotation.setLatestAmendmentDate(rs.getDate("latest_amendment_date"));
        quotation.setPreWcf(rs.getBoolean("pre_wcf"));
        quotation.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
        quotation.setUserSupplierId(SqlUtils.getInt(rs, "user_supplier_id"));
        quotation.setUploadContractFileName(rs.getString("upload_contract_file_name"));
        // These two cartridge flags use SqlUtils.getBoolean, while every other boolean in this
        // method uses rs.getBoolean.
        quotation.setUseCartridgeSmtKit(SqlUtils.getBoolean(rs, "use_cartridge_smt_kit"));
        quotation.setUseCartridgeDeliveryFirst(SqlUtils.getBoolean(rs, "use_cartridge_delivery_first"));

        return quotation;
    }

}
