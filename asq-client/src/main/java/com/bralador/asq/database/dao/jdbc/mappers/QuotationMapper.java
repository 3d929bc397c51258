/*
 * Turns each row of a quotation query into a Quotation entity and ties every one to the customer,
 * farm and barn resolved once from the site given at construction. System, style, type and model
 * objects are shared through the QuotationMetaData passed in. The first row carrying a given id
 * builds that object, names it from the translation name map and registers it, and later rows
 * reuse the same instance. Because the metadata fills up as rows are read, the mapper and its
 * metadata object build up state across the whole result set.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.service.quotation.QuotationMetaData;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class QuotationMapper implements RowMapper<Quotation> {

    /**
     * Resolved once in the constructor and possibly null. Every quotation this mapper produces
     * receives these same three references.
     */
    private final Customer customer;
    private final Farm farm;
    private final Barn barn;
    /**
     * Taken once from the ApplicationCache singleton. Its name map turns translation key ids into
     * display names.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean;
    /**
     * Registry of shared lookup entities. Every mapRow call reads it and adds to it.
     */
    private final QuotationMetaData metaData;

    /**
     * Walks up from the given site so each quotation knows all its ancestors. A Customer sets only
     * customer. A Farm sets farm and that farm's customer. A Barn sets barn, its farm and that
     * farm's customer. For example, a Barn whose farm has no customer leaves barn and farm set and
     * customer null. A null site or any other site type fails every instanceof test and leaves all
     * three null.
     */
    public QuotationMapper(Site aSite, QuotationMetaData metaData) {
        if (aSite instanceof Customer) {
            this.barn = null;
            this.farm = null;
            this.customer = (Customer) aSite;
        } else
        if (aSite instanceof Farm) {
            this.barn = null;
            this.farm = (Farm) aSite;
            if (farm.getCustomer() != null) {
                this.customer = farm.getCustomer();
            } else {
                this.customer = null;
            }
        } else
        if (aSite instanceof Barn) {
            this.barn = (Barn) aSite;
            if (barn.getFarm() != null) {
                this.farm = barn.getFarm();
                if (farm.getCustomer() != null) {
                    this.customer = farm.getCustomer();
                } else {
                    this.customer = null;
                }
            } else {
                this.farm = null;
                this.customer = null;
            }
        } else {
            this.customer = null;
            this.farm = null;
            this.barn = null;
        }
        // Looked up once per mapper rather than once per row.
        this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
        this.metaData = metaData;
    }

    @Override
    public Quotation mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Read at the start of each row. The four lookup blocks below use it only when they build
        // a new entity.
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        // System
        Long systemId = SqlUtils.getLong(rs, "system_id");
        // Checking the metadata first means each system id is built at most once per metadata
        // object. On a miss, the system is created from this row's columns and registered, so
        // later rows with the same id get this instance and ignore their own name and status
        // columns.
        QuotationSystem system = metaData.getSystem(systemId);
        if (system == null) {
            system = new QuotationSystem();
            system.setSystemId(systemId);
            system.setTranslationKeyId(rs.getLong("system_translation_key_id"));
            system.setName(translationMap.get(rs.getLong("system_translation_key_id")));
            system.setSystemStatus(SqlUtils.getInt(rs, "system_status"));
            metaData.addSystem(system);
        }
        // Style
        Long styleId = SqlUtils.getLong(rs, "quotation_style_id");
        // Same find-or-register pattern as for the system, keyed by style id. A style carries no
        // status.
        QuotationStyle style = metaData.getStyle(styleId);
        if (style == null) {
            style = new QuotationStyle();
            style.setStyleId(styleId);
            style.setTranslationKeyId(rs.getLong("style_translation_key_id"));
            style.setName(translationMap.get(rs.getLong("style_translation_key_id")));
            metaData.addStyle(style);
        }
        // Type
        Long typeId = SqlUtils.getLong(rs, "quotation_type_id");
        // Same find-or-register pattern, keyed by type id.
        QuotationType type = metaData.getType(typeId);
        if (type == null) {
            type = new QuotationType();
            type.setTypeId(typeId);
            type.setTranslationKeyId(rs.getLong("type_translation_key_id"));
            type.setName(translationMap.get(rs.getLong("type_translation_key_id")));
            metaData.addType(type);
        }
        // Model
        Long modelId = SqlUtils.getLong(rs, "quotation_model_id");
        // Same find-or-register pattern, keyed by model id.
        Model model = metaData.getModel(modelId);
        if (model == null) {
            model = new Model();
            model.setModelId(modelId);
            model.setTranslationKeyId(rs.getLong("model_translation_key_id"));
            model.setName(translationMap.get(rs.getLong("model_translation_key_id")));
            metaData.addModel(model);
        }

        // The owners come from the constructor and are the same for every row. The id columns read
        // below are stored separately per row.
        Quotation quotation = new Quotation(customer, farm, barn, null);

        // Ids and other columns that may be empty are read through SqlUtils. The plain JDBC
        // getters behave differently on SQL NULL: getInt and getBoolean return 0 and false, while
        // getString, getDate, getTimestamp and getBigDecimal return null.
        quotation.setId(SqlUtils.getLong(rs, "quotation_id"));
        quotation.setTransferId(SqlUtils.getLong(rs, "quotation_transfer_id"));
        // The customer id comes from the quotation's parent site column, not from the customer
        // object passed to the constructor.
        quotation.setCustomerId(SqlUtils.getLong(rs, "quotation_parent_site_id"));
        quotation.setFarmId(SqlUtils.getLong(rs, "farm_id"));
        quotation.setBarnId(SqlUtils.getLong(rs, "barn_id"));
        quotation.setQuotationName(rs.getString("quotation_name"));
        quotation.setQuotationOrdnum(rs.getInt("quotation_ordnum"));
        quotation.setSerialNumber(rs.getString("serial_number"));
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
        quotation.setQuotationLaborSum(rs.getBigDecimal("quotation_labor_sum"));
        quotation.setQuotationPartDiscount(rs.getBigDecimal("quotation_part_discount"));
        quotation.setQuotationConsumableDiscount(rs.getBigDecimal("quotation_consumable_discount"));
        quotation.setQuotationLaborDiscount(rs.getBigDecimal("quotation_labor_discount"));
        quotation.setQuotationLaborMileage(rs.getBigDecimal("quotation_labor_mileage"));
        quotation.setQuotationLaborTravelCost(rs.getBigDecimal("quotation_labor_travel_cost"));
        quotation.setQuotationLaborTravelDistance(rs.getBigDecimal("quotation_labor_travel_distance"));
        quotation.setQuotationBillingFrequency(SqlUtils.getInt(rs, "quotation_billing_frequency"));
        quotation.setQuotationPaymentTerm(SqlUtils.getInt(rs, "quotation_payment_term"));
        quotation.setQuotationYieldPerCow(rs.getBigDecimal("quotation_yield_per_cow"));
        quotation.setInstallationType(SqlUtils.getInt(rs, "quotation_installation_type"));
        quotation.setContractSapId(rs.getString("contract_sapid"));
        quotation.setWbsElement(rs.getString("wbs_element"));
        quotation.setSapIntegrated(rs.getBoolean("quotation_sap_integrated"));
        quotation.setOrderCombination(rs.getBoolean("quotation_order_combination"));
        quotation.setQuotationBulkOrder(SqlUtils.getInt(rs, "quotation_bulk_Order"));
        quotation.setQuotationCompleteDelivery(SqlUtils.getInt(rs, "quotation_complete_delivery"));

        // Links to the original and renewal contract quotations are kept as ids only and are not
        // loaded here.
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

        quotation.setUseCartridgeSmtKit(SqlUtils.getBoolean(rs, "use_cartridge_smt_kit"));
        quotation.setUseCartridgeDeliveryFirst(SqlUtils.getBoolean(rs, "use_cartridge_delivery_first"));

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

        // The group block further down reads this id back, so this setter has to run before that
        // block.
        quotation.setQuotationSystemGroupId(SqlUtils.getLong(rs, "quotation_system_group_id"));

        quotation.setSupportContractTypeId(SqlUtils.getLong(rs, "support_contract_type_id"));
        quotation.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));

        // JDBC matches column labels without regard to case, so upper-case labels such as these
        // and the mixed-case quotation_bulk_Order resolve like the others.
        quotation.setLaborDealerFlag(rs.getBoolean("LABOR_DEALER_FLAG"));
        quotation.setConsumableDealerFlag(rs.getBoolean("CONSUMABLE_DEALER_FLAG"));
        quotation.setPartDealerFlag(rs.getBoolean("PART_DEALER_FLAG"));

        // QuotationSystemGroup
        if (quotation.isPartOfQuotationSystemGroup()) {
            // Built only when the quotation reports group membership. It copies the group id set
            // above and takes the group name from the same row.
            QuotationSystemGroup quotationSystemGroup = new QuotationSystemGroup();
            quotationSystemGroup.setId(quotation.getQuotationSystemGroupId());
            quotationSystemGroup.setGroupName(rs.getString("quotation_system_group_name"));
            quotation.setQuotationSystemGroup(quotationSystemGroup);
        }

        // An entity with no id is not attached, so the quotation keeps no system, type, style or
        // model. This happens when the row's id column gave null.
        if (system.getSystemId() != null) quotation.setSystem(system);
        if (type.getTypeId() != null) quotation.setType(type);
        if (style.getStyleId() != null) quotation.setStyle(style);
        if (model.getModelId() != null) quotation.setModel(model);

        return quotation;
    }
}
