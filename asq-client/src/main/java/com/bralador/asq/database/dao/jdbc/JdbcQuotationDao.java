/*
 * Stores and loads quotations and their child rows with Spring's JdbcTemplate, building SQL by
 * appending string constants that each end in a space. The fetch methods pick a site filter, map
 * the quotation rows, then pass the list to fillDetails, which reads most child tables with one IN
 * query over all quotation keys and calls services for articles, VMS data, labour times and
 * advisory parameters. insert draws a new id, writes the main row and then each child list. update
 * writes the main row, then for each child table deletes the quotation's rows and re-inserts the
 * list held in memory. Positional values are bound in column order through DatabaseHelper.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService;
import com.bralador.asq.client.service.quotation.AdditionalArticleService;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.service.quotation.QuotationAdvisoryContractParameterService;
import com.bralador.asq.client.service.quotation.QuotationMetaData;
import com.bralador.asq.client.service.quotation.VmsInstanceService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.ParametersGenerator;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.QuotationDao;
import com.bralador.asq.database.dao.jdbc.mappers.ArgumentMapper;
import com.bralador.asq.database.dao.jdbc.mappers.AssetMapper;
import com.bralador.asq.database.dao.jdbc.mappers.DiscountInterestMapper;
import com.bralador.asq.database.dao.jdbc.mappers.DosageMapper;
import com.bralador.asq.database.dao.jdbc.mappers.MaintenanceVisitMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ParamCacheableMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationAnimalTypeMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationDetergentMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationGroupMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationPartMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationSfcMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationSimpleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationSystemGroupMapper;
import com.bralador.asq.database.dao.jdbc.mappers.SystemMapper;
import com.bralador.asq.database.dao.jdbc.mappers.VisitTaskMapper;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationAnimalType;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of {@link QuotationDao}.
 */
@Repository(value = "quotationDao")
public class JdbcQuotationDao implements QuotationDao {

    /**
     * Every call on it in this class is at debug level. The batch setters log each row as it is
     * bound, while the service-backed inserts log after each create call returns.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcQuotationDao.class);

    /**
     * Every fragment ends with a space, so fragments can be joined with plain append calls.
     */
    private static final String SQL_KEYWORD_WHERE = "WHERE ";
    /**
     * Joins a group condition onto a site filter in the three group-aware fetch methods. Each site
     * filter already ends in a space, so nothing extra is needed, e.g. "...quotation_active = true
     * AND q.quotation_system_group_id IS NULL ".
     */
    private static final String SQL_KEYWORD_AND = "AND ";

    /**
     * Appended after SQL_KEYWORD_AND. It adds no placeholder, so only the site id is bound.
     */
    private static final String QUOTATION_FILTER_NOT_IN_GROUP =
            "q.quotation_system_group_id IS NULL ";
    /**
     * Adds one placeholder, so the group id is bound after the site id.
     */
    private static final String QUOTATION_FILTER_IN_GROUP =
            "q.quotation_system_group_id = ? ";
    /**
     * Binds site id, system id and the excluded type id, in that order. A comparison with NULL is
     * unknown in SQL, so rows whose type id or contract_signed is NULL do not satisfy the !=
     * conditions and are left out.
     */
    private static final String QUOTATION_FILTER_OLD_CUSTOMER =
            "q.quotation_parent_site_id = ? "
            + "AND q.quotation_system_id = ? "
            + "AND q.quotation_type_id != ? "
            + "AND q.quotation_contract_signed != true "
            + "AND q.pre_wcf = true "
            + "AND q.quotation_active = true ";
    /**
     * Customer-level quotations only: a farm or barn reference excludes the row.
     */
    private static final String QUOTATION_FILTER_Q_CUSTOMER =
            "q.quotation_parent_site_id = ? "
            + "AND q.farm_id is null "
            + "AND q.barn_id is null "
            + "AND q.quotation_active = true ";
    /**
     * The customer filter without the farm and barn conditions. Rows naming a farm or barn still
     * match when their parent site id is the customer's.
     */
    private static final String QUOTATION_FILTER_Q_ALL_CUSTOMER =
            "q.quotation_parent_site_id = ? "
            + "AND q.quotation_active = true ";
    /**
     * Farm-level quotations only; a row that also names a barn is left to the barn filter.
     */
    private static final String QUOTATION_FILTER_Q_FARM =
            "q.farm_id = ? "
            + "AND q.barn_id is null "
            + "AND q.quotation_active = true ";
    /**
     * Matches on the barn alone; the farm and parent site columns are not checked.
     */
    private static final String QUOTATION_FILTER_Q_BARN =
            "q.barn_id = ? "
            + "AND q.quotation_active = true ";
    /**
     * Two placeholders, updated time then user, ending in a space but no comma. Each statement
     * that uses it adds the following comma itself or puts WHERE straight after it.
     */
    private static final String QUOTATION_UPDATABLE_FIELDS_UPDATED =
            "quotation_updated = ?, "
            + "quotation_updated_by = ? ";
    /**
     * Appended last. Without it, rows come back in whatever order the database picks.
     */
    private static final String ORDER_BY_QUOTATION_ID = "ORDER BY q.quotation_id";

    /**
     * Reads the raw row without joins, so the system, style, type, model and group columns of the
     * joined select are absent. fetchQuotation(Long) maps it with QuotationSimpleMapper, and no
     * child list is loaded.
     */
    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_quotations WHERE quotation_id = ?";
    /**
     * Carries no alias and no ORDER BY. The whole row is mapped by QuotationSimpleMapper in
     * fetchByTransferId, so the result holds only asq_quotations columns.
     */
    private static final String SELECT_BY_TRANSFER_ID_SQL =
            "SELECT * FROM asq_quotations WHERE quotation_transfer_id = ?";
    /**
     * The LEFT JOINs keep quotations whose system, style, type, model or group reference is null
     * or has no match. The joined translation_key_id columns are aliased so they do not collide
     * with each other or with q.*. Callers append WHERE with conditions on alias q.
     */
    private static final String SELECT_ALL_SITE_QUOTATIONS_SQL =
            "SELECT q.*, "
            + "s.system_id, s.system_super_id, s.translation_key_id as system_translation_key_id, s.system_status, "
            + "st.translation_key_id as style_translation_key_id, "
            + "t.translation_key_id as type_translation_key_id, "
            + "m.translation_key_id as model_translation_key_id, "
            + "qsg.group_name as quotation_system_group_name "
            + "FROM asq_quotations q "
            + "LEFT JOIN systems s ON s.system_id = q.quotation_system_id "
            + "LEFT JOIN styles st ON st.style_id = q.quotation_style_id "
            + "LEFT JOIN types t ON t.type_id = q.quotation_type_id "
            + "LEFT JOIN models m ON m.model_id = q.quotation_model_id "
            + "LEFT JOIN asq_quotation_system_groups qsg ON qsg.id = q.quotation_system_group_id ";
    /**
     * Joins groups to their quotations so that only groups with at least one quotation matching
     * the appended filter come back. DISTINCT keeps one row per group even when several quotations
     * share it.
     */
    private static final String SELECT_ALL_SITE_QUOTATION_GROUPS_SQL =
            "SELECT DISTINCT qsg.*"
            + "FROM asq_quotation_system_groups qsg "
            + "JOIN asq_quotations q ON qsg.id = q.quotation_system_group_id ";
    /**
     * Has no WHERE and no ordering, so getAllRecords returns inactive quotations as well, in
     * whatever order the database returns them.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
            "SELECT * FROM asq_quotations";
    /**
     * Aliased as q so the q.-prefixed filter fragments can follow. SELECT_ALL_RECORDS_SQL has no
     * alias and takes no filter.
     */
    private static final String SELECT_ALL_QUOTATIONS_SQL =
            "SELECT * FROM asq_quotations AS q ";
    /**
     * Carries no WHERE clause. deleteAllRecords runs it with execute, which binds no values, so
     * every quotation row in the table is removed.
     */
    private static final String DELETE_ALL_RECORDS_SQL =
            "DELETE FROM asq_quotations";

    /**
     * Any row whose parent site id matches is removed, whatever its farm and barn columns hold.
     * The alias q lets the condition read like the q.-prefixed filter fragments.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_quotations q WHERE q.quotation_parent_site_id = ?";

    /**
     * 75 columns against fifteen rows of five placeholders. A new column needs its ? here and its
     * value at the same position in insertQuotationItself.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_quotations ("
                    + "quotation_id, "
                    + "quotation_name, "
                    + "quotation_ordnum, "
                    + "quotation_parent_site_id, "
                    + "farm_id, "
                    + "barn_id, "
                    + "quotation_system_id, "
                    + "quotation_type_id, "
                    + "quotation_style_id, "
                    + "quotation_model_id, "
                    + "quotation_contract_start_date, "
                    + "quotation_contract_end_date, "
                    + "quotation_plant_installation_date, "
                    + "quotation_agreed_first_service_date, "
                    + "quotation_notes, "
                    + "personal_notes, "
                    + "quotation_created, "
                    + "quotation_updated, "
                    + "quotation_created_by, "
                    + "quotation_updated_by, "
                    + "quotation_modification_num, "
                    + "quotation_labor_sum, "
                    + "quotation_part_discount, "
                    + "quotation_consumable_discount, "
                    + "quotation_labor_discount, "
                    + "quotation_billing_frequency, "
                    + "quotation_payment_term, "
                    + "quotation_yield_per_cow, "
                    + "quotation_contract_signed, "
                    + "quotation_contract_sign_date, "
                    + "quotation_active, "
                    + "quotation_last_known_service_date, "
                    + "additional_labor_fee, "
                    + "show_part_discount, "
                    + "show_consumable_discount, "
                    + "show_labor_discount, "
                    + "use_bralador_terms_of_service, "
                    + "serial_number, "
                    + "quotation_total_sum, "
                    + "labor_type, "
                    + "first_delivery_date, "
                    + "downtime_from_date, "
                    + "downtime_to_date, "
                    + "downtime_maintenance_date, "
                    + "downtime_consumable_delivery_date, "
                    + "interest_application_frequency, "
                    + "quotation_system_group_id, "
                    + "quotation_installation_type, "
                    + "quotation_labor_mileage, "
                    + "quotation_labor_travel_cost, "
                    + "quotation_labor_travel_distance, "
                    + "support_contract_type_id, "
                    + "yearly_support_fee, "
                    + "contract_sapid, "
                    + "wbs_element, "
                    + "quotation_sap_integrated, "
                    + "quotation_order_combination, "
                    + "quotation_bulk_order, "
                    + "quotation_complete_delivery, "
                    + "PART_DEALER_FLAG, "
                    + "CONSUMABLE_DEALER_FLAG,"
                    + "LABOR_DEALER_FLAG, "
                    + "original_contract_quotation_id, "
                    + "renewal_contract_quotation_id, "
                    + "running_hours, "
                    + "system_reference_number, "
                    + "amendment_count, "
                    + "latest_amendment_date, "
                    + "pre_wcf, "
                    + "quotation_transfer_id, "
                    + "transfer_incomplete_tasks, "
                    + "user_supplier_id, "
                    + "upload_contract_file_name, "
                    + "use_cartridge_smt_kit, "
                    + "use_cartridge_delivery_first"
                    + ") VALUES ("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?)";

    /**
     * Four columns and four placeholders, bound in the same order in insertArguments.
     */
    private static final String INSERT_QUOTATION_ARGUMENTS_SQL =
            "INSERT INTO asq_arguments ("
                    + "argument_parent_quotation_id, "
                    + "argument_param_id, "
                    + "argument_datum, "
                    + "argument_measurement_unit_id"
                    + ") VALUES("
                    + "?, ?, ?, ?)";

    /**
     * 33 columns against three rows of ten placeholders plus three; keep in step with
     * insertAssets.
     */
    private static final String INSERT_QUOTATION_ASSETS_SQL =
            "INSERT INTO asq_assets ("
                    + "asset_ordnum, "
                    + "parent_asset_ordnum, "
                    + "asset_installation_date, "
                    + "asset_quantity, "
                    + "asset_supplementary_quantity, "
                    + "asset_parent_quotation_id, "
                    + "asset_component_id, "
                    + "asset_grouping_id, "
                    + "asset_type, "
                    + "asset_consumable_id, "
                    + "asset_consumable_type_id, "
                    + "asset_measurement_unit_id, "
                    + "asset_consumable_quantity, "
                    + "asset_subsystem_id, "
                    + "asset_compatible_flag, "
                    + "asset_request_interval_flag, "
                    + "asset_entity_id, "
                    + "asset_exchange_interval, "
                    + "is_additional, "
                    + "requested_milkings_number, "
                    + "first_delivery_date, "
                    + "cleaning_volume, "
                    + "disinfection_volume, "
                    + "cleaning_interval_choice, "
                    + "cleaning_interval, "
                    + "asset_component_name, "
                    + "consumption_multiplier, "
                    + "dynamically_added, "
                    + "uses_per_towel, "
                    + "requested_max_interval, "
                    + "usage_start_month, "
                    + "usage_end_month, "
                    + "first_year_only"
                    + ") VALUES ("
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?)";

    /**
     * 14 columns. dosage_id is supplied by insertDosages, not generated by the insert.
     */
    private static final String INSERT_QUOTATION_DOSAGES_SQL =
            "INSERT INTO asq_dosages ("
                    + "dosage_parent_quotation_id, "
                    + "dosage_id, "
                    + "dosage_day_number, "
                    + "dosage_cleaning_number, "
                    + "dosage_alkaline, "
                    + "dosage_alkaline_checked, "
                    + "dosage_acid, "
                    + "dosage_acid_checked, "
                    + "dosage_sanitizer, "
                    + "dosage_sanitizer_checked, "
                    + "dosage_second_alkaline, "
                    + "dosage_second_alkaline_checked, "
                    + "subsystem_id, "
                    + "asset_ordnum"
                    + ") VALUES("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?)";

    /**
     * Nine columns, bound in this order in insertQuotationGroups.
     */
    private static final String INSERT_QUOTATION_GROUPS_SQL =
            "INSERT INTO asq_quotation_groups ("
                    + "quo2gro_parent_quotation_id, "
                    + "quo2gro_grouping_id, "
                    + "quo2gro_notes, "
                    + "personal_notes, "
                    + "quo2gro_part_sum, "
                    + "quo2gro_consumable_sum, "
                    + "quo2gro_digital_services_sum, "
                    + "force_requested_interval, "
                    + "quo2gro_updated"
                    + ") VALUES("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?)";

    /**
     * 18 columns, bound in this order in insertQuotationDetergents.
     */
    private static final String INSERT_QUOTATION_DETERGENTS_SQL =
            "INSERT INTO asq_quotation_detergents ("
                    + "quo2det_parent_quotation_id, "
                    + "quo2det_detergent_id, "
                    + "quo2det_appmethod_id, "
                    + "quo2det_consumption_per_cow, "
                    + "quo2det_user_measurement_unit_id, "
                    + "quo2det_consumable_quantity, "
                    + "quo2det_exchange_interval, "
                    + "quo2det_ordnum, "
                    + "quo2det_first_delivery_date, "
                    + "quo2det_usage_start_month, "
                    + "quo2det_usage_end_month, "
                    + "quo2det_usage_type_code, "
                    + "cleaning_volume, "
                    + "first_year_only, "
                    + "dilution_rate_id, "
                    + "use_until_date, "
                    + "override_schedule, "
                    + "drums_delivered_per_year"
                    + ") VALUES("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?)";

    /**
     * 19 columns. visit_id is supplied from the entity, not generated by the insert.
     */
    private static final String INSERT_QUOTATION_VISITS_SQL =
            "INSERT INTO asq_maintenance_visits ("
                    + "visit_parent_quotation_id, "
                    + "visit_id, "
                    + "visit_type_id, "
                    + "visit_completed, "
                    + "visit_date, "
                    + "actual_service_date, "
                    + "visit_labor_time, "
                    + "visit_completed_frequency, "
                    + "asset_ordnum, "
                    + "subsystem_id, "
                    + "actual_pump_running_hours, "
                    + "actual_compressor_running_hours, "
                    + "reduced_test, "
                    + "reduced_test_date, "
                    + "full_test, "
                    + "full_test_date, "
                    + "notes, "
                    + "downtime, "
                    + "transfer_incomplete_tasks"
                    + ") VALUES ("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?)";

    /**
     * 23 columns, bound in this order for each task in insertVisits.
     */
    private static final String INSERT_QUOTATION_VISIT_TASKS_SQL =
            "INSERT INTO asq_visit_tasks ("
                    + "visit_id, "
                    + "quotation_id, "
                    + "component_id, "
                    + "task_id, "
                    + "part_id, "
                    + "part_quantity, "
                    + "part_price, "
                    + "part_currency_id, "
                    + "grouping_id, "
                    + "subsystem_id, "
                    + "recommended_interval, "
                    + "agreed_interval, "
                    + "asset_ordnum, "
                    + "recommended_frequency_unit_id, "
                    + "agreed_frequency_unit_id, "
                    + "ref_task_id, "
                    + "task_module, "
                    + "task_priority, "
                    + "task_status, "
                    + "done, "
                    + "comments, "
                    + "transferred, "
                    + "transferred_comments"
                    + ") VALUES ("
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?)";

    /**
     * Seven columns, bound in this order in insertDiscounts.
     */
    private static final String INSERT_QUOTATION_DISCOUNTS_SQL =
            "INSERT INTO asq_quotation_discounts_interests ("
                    + "quotation_id, "
                    + "discount_interest_type, "
                    + "show_discount, "
                    + "discount, "
                    + "interest, "
                    + "dealer_flag, "
                    + "fixed_discount"
                    + ") VALUES("
                    + "?, ?, ?, ?, ?, "
                    + "?, ?)";

    /**
     * vmu2 is joined on the consumable's unit, so it depends on the v_consumables join before it.
     * Its columns carry a consumable_ prefix so they stay apart from vmu's. Callers append WHERE
     * on alias a.
     */
    private static final String SELECT_QUOTATION_ASSETS_SQL =
            "SELECT a.*, "
                    + "vmu.measurement_unit_short_name_translation_key_id, "
                    + "vmu.measurement_unit_full_name_translation_key_id, "
                    + "vmu.measurement_unit_id, "
                    + "vmu.measurement_system_id, "
                    + "vmu.measurement_system_translation_key_id, "
                    + "vmu.measurement_unit_type_id, "
                    + "vmu.measurement_unit_category, "
                    + "vmu2.measurement_unit_short_name_translation_key_id as consumable_measurement_unit_short_name_translation_key_id, "
                    + "vmu2.measurement_unit_full_name_translation_key_id as consumable_measurement_unit_full_name_translation_key_id, "
                    + "vmu2.measurement_unit_id as consumable_measurement_unit_id, "
                    + "vmu2.measurement_system_id as consumable_measurement_system_id, "
                    + "vmu2.measurement_system_translation_key_id as consumable_measurement_system_translation_key_id, "
                    + "vmu2.measurement_unit_type_id as consumable_measurement_unit_type_id, "
                    + "vmu2.measurement_unit_category as consumable_measurement_unit_category, "
                    + "comp.component_id, comp.component_article_number, comp.component_status, comp.component_favorite, "
                    + "comp.component_capacity, comp.component_consumption, comp.count_editable as component_count_editable, "
                    + "comp.installation_date_editable as component_installation_date_editable, "
                    + "comp.default_count_formula as component_default_count_formula, "
                    + "comp.translation_key_id as component_translation_key_id, "
                    + "comp.default_cleaning_volume AS component_default_cleaning_volume, "
                    + "comp.default_disinfection_volume AS component_default_disinfection_volume, "
                    + "comp.support_contract_available AS component_support_contract_available, "
                    + "comp.pulsator_included AS pulsator_included, "
                    + "comp.acr_included AS acr_included, "
                    + "comp.model_key AS model_key, "
                    + "cons.*, cons.translation_key_id as consumable_translation_key_id,"
                    + "ct.consumabletype_id AS asset_consumabletype_id, "
                    + "ct.translation_key_id AS asset_consumabletype_translation_key_id, "
                    + "cet.type_name AS asset_consumabletype_entity, cet.id as asset_consumabletype_entity_id, "
                    + "g.grouping_id, g.grouping_type, g.translation_key_id as group_translation_key_id, "
                    + "ss.subsystem_id, ss.subsystem_descr, ss.subsystem_status, ss.translation_key_id as subsystem_translation_key_id, "
                    + "ss.additional_information_translation_key_id "
                    + "FROM ((((((((asq_assets AS a "
                    + "LEFT JOIN components AS comp ON comp.component_id = a.asset_component_id) "
                    + "LEFT JOIN groupings AS g ON g.grouping_id = a.asset_grouping_id) "
                    + "LEFT JOIN subsystems AS ss ON ss.subsystem_id = a.asset_subsystem_id) "
                    + "LEFT JOIN v_consumables AS cons ON a.asset_consumable_id = cons.consumable_id) "
                    + "LEFT JOIN v_measurement_units AS vmu ON vmu.measurement_unit_id = a.asset_measurement_unit_id) "
                    + "LEFT JOIN v_measurement_units AS vmu2 ON vmu2.measurement_unit_id = cons.consumable_measurement_unit_id) "
                    + "LEFT JOIN consumabletypes AS ct ON ct.consumabletype_id = a.asset_consumable_type_id) "
                    + "LEFT JOIN asq_consumable_entity_types cet ON cet.id = ct.consumable_entity_type_id) ";
    /**
     * The subsystem is reached through the component (comp.subsystem_id), not through
     * aqp.subsystem_id. The row's own subsystem id is re-exposed as quo2par_subsystem_id, because
     * s.* also has a subsystem_id column.
     */
    private static final String SELECT_QUOTATION_PARTS_SQL =
            "SELECT aqp.*, "
                    + "aqp.subsystem_id as quo2par_subsystem_id, "
                    + "aqp.service_task_id as quo2par_service_task_id, "
                    + "s.*, "
                    + "comp.component_id, comp.component_article_number, comp.component_status, comp.component_favorite, "
                    + "comp.component_capacity, comp.component_consumption, comp.translation_key_id as component_translation_key_id, "
                    + "comp.subsystem_id as component_subsystem_id, "
                    + "comp.installation_date_editable as component_installation_date_editable, "
                    + "comp.count_editable as component_count_editable, "
                    + "comp.default_count_formula as component_default_count_formula, "
                    + "comp.suppl_count_editable as component_suppl_count_editable, "
                    + "comp.suppl_default_count_formula as component_suppl_default_count_formula, "
                    + "comp.default_cleaning_volume as component_default_cleaning_volume, "
                    + "comp.default_disinfection_volume as component_default_disinfection_volume, "
                    + "comp.support_contract_available as component_support_contract_available, "
                    + "comp.pulsator_included AS pulsator_included, "
                    + "comp.acr_included AS acr_included, "
                    + "comp.model_key AS model_key, "
                    + "p.part_id, p.part_article_number, p.part_modification_num, p.service_kit, "
                    + "p.translation_key_id as part_translation_key_id, "
                    + "g.grouping_id, g.grouping_status, g.grouping_type, g.translation_key_id as group_translation_key_id, "
                    + "s.translation_key_id as subsystem_translation_key_id "
                    + "FROM (((asq_quotation_parts aqp "
                    + "LEFT JOIN parts p ON p.part_id = aqp.quo2par_part_id) "
                    + "LEFT JOIN components comp ON comp.component_id = aqp.quo2par_component_id) "
                    + "LEFT JOIN groupings g ON g.grouping_id = aqp.quo2par_grouping_id) "
                    + "LEFT JOIN subsystems s ON comp.subsystem_id = s.subsystem_id ";
    /**
     * Every asq_sfc column is prefixed s_ to keep it apart from the asq_quotation_sfcs columns of
     * aqs.*.
     */
    private static final String SELECT_QUOTATION_SFCS_SQL =
            "SELECT aqs.*, "
                    + "s.id as s_id, s.component_id as s_component_id, s.service_task_id as s_service_task_id, s.part_id as s_part_id, "
                    + "s.frequency as s_frequency, s.interval as s_interval, s.qty_formula as s_qty_formula, s.qty_product as s_qty_product, "
                    + "s.frequency_unit_id as s_frequency_unit_id, s.sfc_status as s_sfc_status, s.task_id as s_task_id, s.task_priority as s_task_priority, "
                    + "s.one_time as s_one_time, s.fixed_schedule as s_fixed_schedule, s.visit_schedule as s_visit_schedule, "
                    + "s.task_module_id as s_task_module_id, s.task_status_id as s_task_status_id, s.optional as s_optional, "
                    + "g.grouping_id, g.grouping_status, g.grouping_type, g.translation_key_id as group_translation_key_id "
                    + "FROM asq_quotation_sfcs aqs "
                    + "LEFT JOIN asq_sfc s ON s.id = aqs.sfc_id "
                    + "LEFT JOIN groupings g ON g.grouping_id = aqs.group_id ";
    /**
     * The animal type columns are prefixed aat_ so they do not clash with aqat.*.
     */
    private static final String SELECT_QUOTATION_ANIMAL_TYPES_SQL =
            "SELECT aqat.*, "
                    + "aat.id as aat_id, aat.translation_key_id as aat_translation_key_id, "
                    + "aat.description as aat_description, aat.default_animal_type as aat_default_animal_type "
                    + "FROM asq_quotation_animal_types aqat "
                    + "LEFT JOIN asq_animal_types aat ON aat.id = aqat.animal_type_id ";
    /**
     * aqg.* and g.* are both selected without aliases, so a column name the two tables share would
     * appear twice in each row. Callers append WHERE on alias aqg, as fillQuotationGroups and
     * getQuotationGroups both do.
     */
    private static final String SELECT_QUOTATION_GROUPS_SQL =
            "SELECT aqg.*, g.* FROM asq_quotation_groups aqg "
                    + "LEFT JOIN groupings g ON g.grouping_id = aqg.quo2gro_grouping_id ";

    /**
     * v_measurement_units is joined twice. The unprefixed join is for the detergent's consumable
     * unit. The join aliased v_quo2det_measurement_units is for the unit chosen on the row,
     * exposed with quo2det_ prefixes. app2dets matches on both appmethod and detergent, so its
     * columns are NULL when that pair has no entry.
     */
    private static final String SELECT_QUOTATION_DETERGENTS_SQL =
            "SELECT aqd.*, "
                    + "v_detergents.*, appmethods.*, adr.*, "
                    + "appmethods.translation_key_id AS appmethod_translation_key_id, "
                    + "v_measurement_units.*, "
                    + "v_quo2det_measurement_units.measurement_unit_short_name_translation_key_id AS quo2det_measurement_unit_short_name_translation_key_id, "
                    + "v_quo2det_measurement_units.measurement_unit_full_name_translation_key_id AS quo2det_measurement_unit_full_name_translation_key_id, "
                    + "v_quo2det_measurement_units.measurement_unit_id AS quo2det_measurement_unit_id, "
                    + "v_quo2det_measurement_units.measurement_system_id AS quo2det_measurement_system_id, "
                    + "v_quo2det_measurement_units.measurement_system_translation_key_id AS quo2det_measurement_system_translation_key_id, "
                    + "v_quo2det_measurement_units.measurement_unit_type_id AS quo2det_measurement_unit_type_id, "
                    + "v_quo2det_measurement_units.measurement_unit_category AS quo2det_measurement_unit_category, "
                    + "ad.app2det_status, ad.app2det_detergent_id "
                    + "FROM asq_quotation_detergents aqd "
                    + "LEFT JOIN v_detergents ON v_detergents.detergent_id = aqd.quo2det_detergent_id "
                    + "LEFT JOIN v_measurement_units ON v_detergents.consumable_measurement_unit_id = v_measurement_units.measurement_unit_id "
                    + "LEFT JOIN appmethods ON aqd.quo2det_appmethod_id = appmethods.appmethod_id "
                    + "LEFT JOIN app2dets ad ON ad.app2det_appmethod_id = aqd.quo2det_appmethod_id AND ad.app2det_detergent_id = aqd.quo2det_detergent_id "
                    + "LEFT JOIN asq_dilution_rates adr ON aqd.dilution_rate_id = adr.id "
                    + "LEFT JOIN v_measurement_units AS v_quo2det_measurement_units ON v_quo2det_measurement_units.measurement_unit_id = aqd.quo2det_user_measurement_unit_id ";
    /**
     * Reads from the v_maintenance_visits view, while insertVisits writes asq_maintenance_visits.
     */
    private static final String SELECT_QUOTATION_VISITS_SQL =
            "SELECT * FROM v_maintenance_visits ";
    /**
     * Read without joins. fillDosages appends an IN condition on the text form of
     * dosage_parent_quotation_id, while getDosages compares that id directly.
     */
    private static final String SELECT_QUOTATION_DOSAGES_SQL =
            "SELECT * FROM asq_dosages ";
    /**
     * Read without joins. Callers append a condition on quotation_id, compared as text in
     * fillDiscounts and directly in getDiscounts.
     */
    private static final String SELECT_QUOTATION_DISCOUNTS_SQL =
            "SELECT * FROM asq_quotation_discounts_interests ";

    /**
     * Returns a single column, as queryForList with Long.class requires.
     */
    private static final String SELECT_QUOTATIONS_IN_GROUP_SQL =
            "SELECT q.quotation_id AS id FROM asq_quotations q WHERE q.quotation_system_group_id = ? ";

    /**
     * Binds farm id, updated time, user and barn id. All quotations under the barn move to the
     * farm in one statement and barn_id is cleared. quotation_parent_site_id is left as it is. The
     * modification number rises in SQL, e.g. 3 becomes 4.
     */
    private static final String MOVE_QUOTATIONS_TO_FARM_SQL =
            "UPDATE asq_quotations "
            + "SET farm_id = ?, "
            + "barn_id = null, "
            + QUOTATION_UPDATABLE_FIELDS_UPDATED
            + ", quotation_modification_num = quotation_modification_num + 1 "
            + "WHERE barn_id = ? ";
    /**
     * Binds customer id, updated time, user and farm id. All quotations of the farm move to the
     * customer, with farm and barn cleared and the modification number raised by one.
     */
    private static final String MOVE_QUOTATIONS_TO_CUSTOMER_SQL =
            "UPDATE asq_quotations "
            + "SET quotation_parent_site_id = ?, "
            + "farm_id = null, "
            + "barn_id = null, "
            + QUOTATION_UPDATABLE_FIELDS_UPDATED
            + ", quotation_modification_num = quotation_modification_num + 1 "
            + "WHERE farm_id = ? ";
    /**
     * QUOTATION_UPDATABLE_FIELDS_UPDATED ends without a comma, so the fragment after it has to
     * begin with ", ". Every ? maps by position to the array in updateQuotationItself: 73 SET
     * values, then the id.
     */
    private static final String UPDATE_SQL =
            "UPDATE asq_quotations "
                    + "SET quotation_name = ?, "
                    + "quotation_ordnum = ?, "
                    + "quotation_parent_site_id = ?, "
                    + "farm_id = ?, "
                    + "barn_id = ?, "
                    + "quotation_system_id = ?, "
                    + "quotation_type_id = ?, "
                    + "quotation_style_id = ?, "
                    + "quotation_model_id = ?, "
                    + "quotation_contract_start_date = ?, "
                    + "quotation_contract_end_date = ?, "
                    + "quotation_plant_installation_date = ?, "
                    + "quotation_agreed_first_service_date = ?, "
                    + "quotation_notes = ?, "
                    + "personal_notes = ?, "
                    + "quotation_created = ?, "
                    + "quotation_created_by = ?, "
                    + QUOTATION_UPDATABLE_FIELDS_UPDATED
                    + ", quotation_modification_num = ?, "
                    + "quotation_labor_sum = ?, "
                    + "quotation_part_discount = ?, "
                    + "quotation_consumable_discount = ?, "
                    + "quotation_labor_discount = ?, "
                    + "quotation_billing_frequency = ?, "
                    + "quotation_payment_term = ?, "
                    + "quotation_yield_per_cow =?, "
                    + "quotation_contract_signed = ?, "
                    + "quotation_contract_sign_date = ?, "
                    + "quotation_active = ?, "
                    + "quotation_last_known_service_date = ?, "
                    + "additional_labor_fee = ?, "
                    + "show_part_discount = ?, "
                    + "show_consumable_discount = ?, "
                    + "show_labor_discount = ?, "
                    + "use_bralador_terms_of_service = ?, "
                    + "serial_number= ?, "
                    + "quotation_total_sum = ?, "
                    + "labor_type = ?, "
                    + "first_delivery_date = ?, "
                    + "downtime_from_date = ?, "
                    + "downtime_to_date = ?, "
                    + "downtime_maintenance_date = ?, "
                    + "downtime_consumable_delivery_date = ?, "
                    + "interest_application_frequency = ?,"
                    + "quotation_system_group_id = ?, "
                    + "quotation_installation_type = ?, "
                    + "quotation_labor_mileage = ?, "
                    + "quotation_labor_travel_cost = ?, "
                    + "quotation_labor_travel_distance = ?, "
                    + "support_contract_type_id = ?, "
                    + "yearly_support_fee = ?, "
                    + "contract_sapid = ?, "
                    + "wbs_element = ?, "
                    + "quotation_sap_integrated = ?, "
                    + "quotation_order_combination = ?, "
                    + "quotation_bulk_Order = ?, "
                    + "quotation_complete_delivery = ?, "
                    + "PART_DEALER_FLAG = ?, "
                    + "CONSUMABLE_DEALER_FLAG = ?, "
                    + "LABOR_DEALER_FLAG = ?, "
                    + "original_contract_quotation_id = ?, "
                    + "renewal_contract_quotation_id = ?, "
                    + "running_hours = ?, "
                    + "system_reference_number = ?, "
                    + "amendment_count = ?, "
                    + "latest_amendment_date = ?, "
                    + "pre_wcf = ?, "
                    + "transfer_incomplete_tasks = ?, "
                    + "user_supplier_id = ?, "
                    + "upload_contract_file_name = ?, "
                    + "use_cartridge_smt_kit = ?, "
                    + "use_cartridge_delivery_first = ? "
                    + "WHERE quotation_id = ?";
    /**
     * After insert, this is the only statement that changes quotation_transfer_id.
     */
    private static final String UPDATE_TRANSFER_ID_SQL =
            "UPDATE asq_quotations SET quotation_transfer_id = ? WHERE quotation_id = ?";
    /**
     * Binds the new reference number first and the quotation id second. Only that one column
     * changes: no audit field and no modification number is touched.
     */
    private static final String UPDATE_SYSTEM_REFERENCE_NUMBER_SQL =
            "UPDATE asq_quotations SET system_reference_number = ? WHERE quotation_id = ?";
    /**
     * Binds customer, farm, barn, updated time, user and quotation id. Unlike the move statements,
     * the modification number is not raised.
     */
    private static final String UPDATE_QUOTATION_PARENT_SQL =
            "UPDATE asq_quotations "
            + "SET "
            + "quotation_parent_site_id = ?, "
            + "farm_id = ?, "
            + "barn_id = ?, "
            + QUOTATION_UPDATABLE_FIELDS_UPDATED
            + "WHERE quotation_id = ?";
    /**
     * Binds group id, updated time, user, then quotation id. The updated-fields fragment ends in a
     * space, so WHERE follows it directly. changeQuotationSystemGroup runs it once per quotation
     * key in one batch.
     */
    private static final String UPDATE_QUOTATION_SYSTEM_GROUP_SQL =
            "UPDATE asq_quotations "
            + "SET "
            + "quotation_system_group_id = ?, "
            + QUOTATION_UPDATABLE_FIELDS_UPDATED
            + "WHERE quotation_id = ?";

    /**
     * Detaches every quotation of the group in one statement, binding time, user and group id.
     */
    private static final String UPDATE_REMOVE_QUOTATION_SYSTEM_GROUP_SQL =
            "UPDATE asq_quotations "
                    + "SET quotation_system_group_id = NULL, "
                    + QUOTATION_UPDATABLE_FIELDS_UPDATED
                    + "WHERE quotation_system_group_id = ?";

    /**
     * Only the two response columns and the update audit fields change.
     */
    private static final String UPDATE_QUOTATION_SAP_RESPONSE_SQL =
            "UPDATE asq_quotations "
            + "SET contract_sapid = ?,"
            + "wbs_element = ?,"
            + QUOTATION_UPDATABLE_FIELDS_UPDATED
            + "WHERE quotation_id = ?";

    /**
     * Reads the additional articles of a quotation by its id during fillDetails, and creates each
     * article again when a quotation is inserted or updated.
     */
    @Autowired
    private AdditionalArticleService additionalArticleService;
    /**
     * Consulted only for articles with no original entity id whose entity type is Part or
     * Consumable, to find, create or reactivate the matching custom article.
     */
    @Autowired
    private CustomAdditionalArticleService customAdditionalArticleService;
    /**
     * Maps key texts to instance ids. fetchCustomerOldQuotations asks it for two ids on every call
     * and binds them as filter values.
     */
    @Autowired
    private InstanceKeyService instanceKeyService;
    /**
     * Loads the VMS instances per quotation in fillVmsInstances and creates them one at a time
     * when a quotation is saved.
     */
    @Autowired
    private VmsInstanceService vmsInstanceService;
    /**
     * Same role as vmsInstanceService for the asset VMS instances. In update its rows are removed
     * before and recreated after the VMS instances, so the two pairs nest.
     */
    @Autowired
    private AssetVmsService assetVmsService;
    /**
     * Loads and creates the labour time entries of a quotation. Their rows are deleted by SQL in
     * this class, but reading and writing go through the service.
     */
    @Autowired
    private MaintenanceVisitTypeLabourTimeService visitTypeLabourTimeService;
    /**
     * Finds at most one advisory contract parameter per quotation and creates it again when the
     * quotation holds one.
     */
    @Autowired
    private QuotationAdvisoryContractParameterService advisoryContractParameterService;
    /**
     * Hands out sequence values for new quotation, dosage and maintenance visit ids, each drawn
     * from the sequence named in SequenceEnum.
     */
    @Autowired
    private DatabaseDao databaseDao;
    /**
     * Runs every positional query, update and batch in this class; only one method uses the named
     * template instead.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Only findRenewalQuotationsByOriginalQuotations uses it, because a named list parameter is
     * expanded into its IN clause there.
     */
    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    /**
     * Customer-level quotations only (no farm or barn), ordered by id, with all child lists
     * loaded. A null customer gives an empty, modifiable list.
     */
    @Override
    public List<Quotation> fetchCustomerQuotations(final Customer customer,
            final QuotationMetaData metaData) {
        if (customer == null) {
            return new ArrayList<>();
        }

        // The customer's id is the only bound value, filling the one placeholder of
        // QUOTATION_FILTER_Q_CUSTOMER.
        final Long siteId = customer.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Append order matters: joined select, WHERE, customer filter, then ORDER BY. The ordering
        // fragment has no trailing space, so nothing may be appended after it.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_CUSTOMER)
                .append(ORDER_BY_QUOTATION_ID);
        // QuotationMapper is handed the customer and the metadata, while the positional array
        // holds just the site id.
        final List<Quotation> quotations = jdbcTemplate
                .query(queryBuilder.toString(), new Object[] {siteId}, new QuotationMapper(
                        customer, metaData));
        // Runs only after every row is mapped, so each child table is read once for the whole list
        // rather than once per quotation.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Same filter, but plain row mapping: no joins, no ordering and no child lists.
     */
    @Override
    public List<Quotation> fetchCustomerQuotations(final Customer customer) {
        if (customer == null) {
            return new ArrayList<>();
        }
        // The same single site id as the richer overload, bound to q.quotation_parent_site_id.
        final Long siteId = customer.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // No joined columns and no ORDER BY are added, so rows come back in database order and
        // carry only asq_quotations columns.
        queryBuilder.append(SELECT_ALL_QUOTATIONS_SQL).append(SQL_KEYWORD_WHERE)
                .append(QUOTATION_FILTER_Q_CUSTOMER);
        // QuotationSimpleMapper takes neither the customer nor metadata, and fillDetails is not
        // called, so no child table is read for these quotations.
        return jdbcTemplate.query(queryBuilder.toString(), new Object[] {siteId}, new QuotationSimpleMapper());
    }

    /**
     * Returns active, unsigned, pre_wcf quotations of the customer. The system must be the one
     * stored under "System Milking" and the type must differ from the one under "System Type VMS".
     * Both instance ids are looked up on every call. Plain row mapping only, with no child lists.
     */
    @Override
    public List<Quotation> fetchCustomerOldQuotations(final Customer customer) {
        if (customer == null) {
            return new ArrayList<>();
        }
        // Bound first, to q.quotation_parent_site_id.
        final Long siteId = customer.getId();
        // Looked up by key text on each call and bound second, to q.quotation_system_id. If the
        // lookup gives null, the equality with NULL is unknown in SQL and no row matches.
        final Long systemId = instanceKeyService.getInstanceId("System Milking");
        // Bound third, to the != test on q.quotation_type_id. A null id here likewise makes that
        // condition unknown for every row, so the result is empty.
        final Long typeId = instanceKeyService.getInstanceId("System Type VMS");
        final StringBuilder queryBuilder = new StringBuilder(256);
        queryBuilder.append(SELECT_ALL_QUOTATIONS_SQL).append(SQL_KEYWORD_WHERE)
                .append(QUOTATION_FILTER_OLD_CUSTOMER);
        // No ORDER BY is appended, so unlike the joined fetches the list comes back in whatever
        // order the database returns.
        return jdbcTemplate.query(queryBuilder.toString(), new Object[] {siteId, systemId, typeId},
                new QuotationSimpleMapper());
    }

    /**
     * Farm-level quotations ordered by id, with child lists loaded. A null farm gives an empty
     * list.
     */
    @Override
    public List<Quotation> fetchFarmQuotations(final Farm farm,
            final QuotationMetaData metaData) {
        if (farm == null) {
            return new ArrayList<>();
        }

        // Bound to q.farm_id, the only placeholder in the farm filter.
        final Long siteId = farm.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // The farm filter requires barn_id to be null, so a quotation that names both a farm and a
        // barn is returned by fetchBarnQuotations and not here.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_FARM)
                .append(ORDER_BY_QUOTATION_ID);
        // The farm object takes the site argument that the customer variant fills with its
        // customer.
        final List<Quotation> quotations = jdbcTemplate
                .query(queryBuilder.toString(), new Object[] {siteId}, new QuotationMapper(farm,
                        metaData));
        // Reads every child table once for all farm quotations, keyed by their ids through the
        // shared generator.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Barn quotations ordered by id, with child lists loaded. A null barn gives an empty list.
     */
    @Override
    public List<Quotation> fetchBarnQuotations(final Barn barn,
            final QuotationMetaData metaData) {
        if (barn == null) {
            return new ArrayList<>();
        }

        // Bound to q.barn_id. The barn filter checks neither farm nor parent site, so every active
        // row naming this barn is returned.
        final Long siteId = barn.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Joined select, barn filter, then ORDER BY last; e.g. a barn with quotations 30 and 31
        // yields 30 before 31.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_BARN)
                .append(ORDER_BY_QUOTATION_ID);
        // The barn goes to the mapper in the site slot that the customer and farm variants fill
        // with their own objects.
        final List<Quotation> quotations = jdbcTemplate
                .query(queryBuilder.toString(), new Object[] {siteId}, new QuotationMapper(barn,
                        metaData));
        // Loads all child lists for the barn quotations with the shared IN queries.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Loads one quotation with the site joins and all child lists. The mapper gets no site object.
     * When no row is read, null is returned and fillDetails is skipped.
     */
    @Override
    public Quotation fetchQuotation(final Long quotationId,
                                    final QuotationMetaData metaData) {
        // The WHERE condition is appended inline because no constant holds it; the builder grows
        // past its starting size of 64 as needed.
        final StringBuilder sql = new StringBuilder(64);
        // The joined select supplies the system, style, type, model and group name columns that
        // fetchQuotation(Long) does not read.
        sql.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("q.quotation_id = ?");
        // Stays null when queryForObject throws, so callers cannot tell a missing id from a
        // duplicated one or any other access failure.
        Quotation quotation = null;
        // queryForObject throws when there are no rows or several. Both cases, and any other data
        // access failure, leave quotation null.
        try {
            quotation =
                    jdbcTemplate
                            .queryForObject(sql.toString(), new Object[]{quotationId}, new QuotationMapper(
                                    null, metaData));
        } catch (DataAccessException e) {
            // ignore
        }

        if (quotation != null) {
            // fillDetails takes a list, so the single quotation is wrapped in a list of one and
            // each IN query then binds just this key.
            final List<Quotation> quotations = new ArrayList<>();
            quotations.add(quotation);
            fillDetails(quotations);
        }
        // Either null or a quotation with every child list loaded.
        return quotation;
    }

    /**
     * @param quotationId
     *            To search for.
     * @return Quotation with given Id if existed, <code>null</code> otherwise.
     */
    @Override
    public Quotation fetchQuotation(Long quotationId) {
        // Plain row mapping only; child lists stay empty. No row and several rows both come back
        // as null.
        Quotation quotation = null;
        try {
            // No joins: the mapped row carries only asq_quotations columns, and no child list is
            // read.
            quotation =
                    jdbcTemplate.queryForObject(SELECT_BY_ID_SQL,
                            new Object[] {quotationId}, new QuotationSimpleMapper());
        } catch (DataAccessException e) {
            // ignore
        }

        return quotation;
    }

    /**
     * queryForObject allows one row per transfer id. Several matches throw and, like no match,
     * give null.
     */
    @Override
    public Quotation fetchByTransferId(final Long transferId) {
        // Starts null and is replaced only by a successful single-row lookup.
        Quotation quotation = null;
        try {
            // A null transferId binds NULL, and quotation_transfer_id = NULL is never true in SQL,
            // so such a call returns null.
            quotation =
                    jdbcTemplate.queryForObject(SELECT_BY_TRANSFER_ID_SQL,
                            new Object[]{transferId}, new QuotationSimpleMapper());
        } catch (DataAccessException e) {
            // ignore
        }

        return quotation;
    }

    /**
     * Refreshes only the child lists of a quotation already in memory. Its own row is not read
     * again, so the main-row fields keep their in-memory values.
     */
    @Override
    public void reloadQuotationDetails(final Quotation quotation) {
        // The lists are emptied first because the fill steps add to them (addAll for articles and
        // VMS instances). Without the clears, a reload would keep the old entries and append the
        // new ones after them.
        quotation.getArgumentList().clear();
        quotation.getAssetList().clear();
        quotation.getQuotationDetergentList().clear();
        quotation.getQuotationGroupList().clear();
        quotation.getQuotationPartList().clear();
        quotation.getQuotationSfcList().clear();
        quotation.getDosageList().clear();
        quotation.getAdditionalArticleList().clear();
        quotation.getVisitList().clear();
        quotation.getVmsInstanceList().clear();
        quotation.getAssetVmsInstanceList().clear();
        quotation.getDiscountList().clear();
        quotation.getMaintenanceVisitTypeLabourTimeList().clear();
        // The animal type list and the advisory contract parameter are not reset here; the
        // parameter is replaced only when the service finds one.
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Runs the same loading path as the fetch methods with a one-entry list, so every IN query
        // binds only this quotation's key.
        fillDetails(quotations);
    }

    /**
     * One ParametersGenerator is built for all quotations and shared, so each child table is read
     * with a single IN query rather than one query per quotation. An empty list returns at once;
     * an IN list with no values is not valid SQL.
     */
    private void fillDetails(final List<Quotation> quotations) {
        if (quotations.isEmpty()) {
            return;
        }

        // generate sql query parameters from database pks (primary keys)
        final ParametersGenerator<Quotation> quotationPks = new ParametersGenerator<Quotation>(quotations);
        // The system parameters are loaded first. Visit tasks are read inside fillVisits, once the
        // visits exist.
        this.fillSystems(quotations);
        // Each step from here that takes quotationPks reuses the same keys, so all these child
        // queries see the same set of quotations.
        this.fillArguments(quotationPks);
        this.fillAssets(quotationPks);
        this.fillQuotationParts(quotationPks);
        this.fillQuotationSfcs(quotationPks);
        this.fillQuotationAnimalTypes(quotationPks);
        this.fillQuotationGroups(quotationPks);
        this.fillQuotationDetergents(quotationPks);
        // Dosages are read without joins and filtered on the text form of their parent id, like
        // the other shared IN queries.
        this.fillDosages(quotationPks);
        this.fillVisits(quotationPks);
        // fillAdditionalArticles, fillVmsInstances, fillAssetVmsInstances and the last two steps
        // call a service once per quotation, so their cost grows with the list. fillDiscounts uses
        // the shared IN query.
        this.fillAdditionalArticles(quotations);
        // getVmsInstances and getAssetVmsInstances are given the quotation object itself, while
        // additional articles are looked up by the quotation id.
        this.fillVmsInstances(quotations);
        this.fillAssetVmsInstances(quotations);
        this.fillDiscounts(quotationPks);
        // Labour times and the advisory parameter are fetched one quotation at a time, like the
        // VMS steps above.
        this.fillMaintenanceVisitTypeLabourTimes(quotations);
        this.fillQuotationAdvisoryContractParameter(quotations);
    }

    // load the parameters of the systems used by the quotations
    private void fillSystems(final List<Quotation> quotations) {
        // A HashSet keeps one entry per distinct system, as QuotationSystem's equals decides, so
        // quotations sharing a system add it only once.
        final Set<QuotationSystem> systems = new HashSet<>();
        for (final Quotation q : quotations) {
            // Adding a system already in the set leaves the set unchanged; e.g. five quotations on
            // two systems give a set of two.
            systems.add(q.getSystem());
        }
        // The set becomes a list because fillParameters takes a List; the set's iteration order
        // carries no meaning for the result.
        fillParameters(new ArrayList<>(systems));
    }

    /**
     * Reads the arguments of all given quotations in one query, joined with their param and
     * measurement unit rows.
     */
    private void fillArguments(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        // The parent id is compared as text: char() turns it into a string and trim drops any
        // padding, and the generator's keys are matched against that form. getQuestionMarks and
        // getPrimaryKeys come from the same generator, so the count of ? and of bound values
        // agree.
        sql.append("SELECT asq_arguments.*, params.*, v_measurement_units.* FROM ")
                .append("(asq_arguments LEFT JOIN params ON param_id = argument_param_id) ")
                .append("LEFT JOIN v_measurement_units ")
                .append("ON v_measurement_units.measurement_unit_id = argument_measurement_unit_id ")
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(argument_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')');
        // The generator's keys are copied into a list and passed as an array, in the same order as
        // the placeholders they fill.
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        // The returned list is not used. Whatever the rows add to the quotations reaches them
        // through the mapper, which is given those quotations.
        jdbcTemplate
                .query(sql.toString(),
                        parameters.toArray(),
                        new ArgumentMapper(quotationPks.getObjects()));
    }

    /**
     * Arguments with a null datum are not written. Each row is bound to quotation.getId() rather
     * than to an id on the argument, so the arguments always follow the quotation being saved.
     */
    private void insertArguments(final Quotation quotation) {
        final List<Argument> argumentList = quotation.getArgumentList();
        final List<Argument> arguments = new ArrayList<>();
        for (final Argument rec : argumentList) {
            // A null datum skips the argument. In update its old row has already been deleted, so
            // such an argument has no row afterwards.
            if (rec.getArgumentDatum() == null) {
                continue;
            }
            arguments.add(rec);
        }
        // No batch is sent for an empty filtered list, e.g. when every argument's datum is null.
        if (!arguments.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_ARGUMENTS_SQL,
                            new BatchPreparedStatementSetter() {

                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    // i runs from 0 to getBatchSize() minus one over the filtered
                                    // list, so it never points at a skipped argument.
                                    final Argument argument = arguments.get(i);
                                    LOGGER.debug("            insert {}", argument);
                                    // JDBC parameter positions start at 1.
                                    int psIndex = 1;
                                    // quotation.getId() fills argument_parent_quotation_id. Each
                                    // call returns the position for the next value, so the calls
                                    // must follow the column order of
                                    // INSERT_QUOTATION_ARGUMENTS_SQL.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            quotation.getId(),
                                                            psIndex);
                                    // Second value, argument_param_id.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            argument.getArgumentParamId(),
                                                            psIndex);
                                    // Third value, argument_datum, which the filter above has made
                                    // sure is non-null.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            argument.getArgumentDatum(),
                                                            psIndex);
                                    // Fourth and last value; the returned index would only feed a
                                    // further call, so it is not stored.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(
                                                    ps,
                                                    argument.getArgumentMeasurementUnitId(),
                                                    psIndex);
                                }

                                // The batch size is taken from the filtered list that setValues
                                // indexes. The original list would be longer whenever entries were
                                // skipped.
                                @Override
                                public int getBatchSize() {
                                    return arguments.size();
                                }
                            });
        }
    }

    /**
     * The ORDER BY hands the mapper each quotation's assets by group, subsystem and ordnum.
     */
    private void fillAssets(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_ASSETS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(a.asset_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')')
                .append(" ORDER BY a.asset_parent_quotation_id, a.asset_grouping_id, a.asset_subsystem_id, a.asset_ordnum");
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new AssetMapper(quotationPks.getObjects()));
    }

    private void fillQuotationParts(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_PARTS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(aqp.quo2par_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new QuotationPartMapper(quotationPks.getObjects()));
    }

    private void fillQuotationSfcs(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_SFCS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(aqs.quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new QuotationSfcMapper(quotationPks.getObjects()));
    }

    private void fillQuotationAnimalTypes(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_ANIMAL_TYPES_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(aqat.quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new QuotationAnimalTypeMapper(quotationPks.getObjects()));
    }

    private void fillQuotationGroups(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_GROUPS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(aqg.quo2gro_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new QuotationGroupMapper(quotationPks.getObjects()));
    }

    /**
     * Rows reach the mapper ordered by quotation, then by quo2det_ordnum.
     */
    private void fillQuotationDetergents(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_DETERGENTS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append("trim(char(aqd.quo2det_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks())
                .append(") ORDER BY aqd.quo2det_parent_quotation_id, aqd.quo2det_ordnum");
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new QuotationDetergentMapper(quotationPks.getObjects()));
    }

    /**
     * Assets with neither a component nor a consumable are skipped. As with arguments, the parent
     * id comes from quotation.getId(), bound as the sixth value to match
     * asset_parent_quotation_id.
     */
    private void insertAssets(final Quotation quotation) {
        final List<Asset>  assetList = quotation.getAssetList();
        final List<Asset> assets = new ArrayList<>();
        for (final Asset rec : assetList) {
            // Dropped only when both are null; e.g. a consumable with no component is kept, as is
            // a component with no consumable.
            if (rec.getAssetComponent() == null && rec.getAssetConsumable() == null) {
                continue;
            }
            assets.add(rec);
        }
        // No batch for an empty filtered list.
        if (!assets.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_ASSETS_SQL,
                            new BatchPreparedStatementSetter() {
                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    // Indexes the filtered list, never the quotation's own asset
                                    // list.
                                    final Asset asset = assets.get(i);
                                    LOGGER.debug("            insert {}", asset);
                                    // The first placeholder is position 1, as JDBC requires.
                                    int psIndex = 1;
                                    // 33 values in the order of INSERT_QUOTATION_ASSETS_SQL.
                                    // Inserting a column means inserting its call at the same
                                    // position, because each returned index feeds the next call.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetOrdnum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getParentAssetOrdnum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetInstallationDate(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetQuantity(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetSupplementaryQuantity(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            quotation.getId(),
                                                            psIndex);
                                    // Seventh value, asset_component_id, read as an id from the
                                    // asset, while the filter above tested the component object.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetComponentId(),
                                                            psIndex);
                                    // Eighth value, asset_grouping_id, from getGroupId; fillAssets
                                    // orders by this column within each quotation.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getGroupId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetType(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getConsumableId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getConsumableTypeId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetMeasurementUnitId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetConsumableQuantity(),
                                                            psIndex);
                                    // Fourteenth value, asset_subsystem_id, the column fillAssets
                                    // orders by after the grouping id.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getSubsystemId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetCompatibleFlag(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetRequestIntervalFlag(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getEntityId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            asset.getAssetExchangeInterval(),
                                                            psIndex);
                                    // Nineteenth value, is_additional. From here the calls use a
                                    // shorter layout but the same rule: each returned index feeds
                                    // the next call.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.isAdditional(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getRequestedMilkingsNumber(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getFirstDeliveryDate(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getCleaningVolume(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getDisinfectionVolume(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getCleaningIntervalChoice(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getCleaningInterval(),
                                                    psIndex);
                                    // Twenty-sixth value, asset_component_name, taken from the
                                    // asset as it stands at save time.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getComponentName(),
                                            psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getConsumptionMultiplier(),
                                            psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getDynamicallyAdded(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getUsesPerTowel(),
                                            psIndex);
                                    // Thirtieth value. Unlike parts and sfcs, the asset's
                                    // requested max interval is bound without
                                    // getRequestedMaxInterval, so a null is handed to
                                    // DatabaseHelper rather than turned into 0.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getRequestedMaxInterval(),
                                            psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getUsageStartMonth(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getUsageEndMonth(),
                                                    psIndex);
                                    // Thirty-third and last value, first_year_only; its returned
                                    // index is not kept.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    asset.getFirstYearOnly(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    // Size of the filtered list that setValues indexes, which is
                                    // shorter than the quotation's list whenever an asset was
                                    // skipped.
                                    return assets.size();
                                }
                            });
        }
    }

    /**
     * Parts carry their own parent id (getQuotationId), which must already equal the quotation's
     * id. Every part in the list is written; none is filtered out.
     */
    private void insertQuotationParts(final Quotation quotation) {
        final List<QuotationPart> parts = quotation.getQuotationPartList();
        // An empty part list sends nothing. The statement is written inline, with 14 columns and
        // 14 placeholders bound in the order below.
        if (!parts.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            "INSERT INTO asq_quotation_parts (quo2par_parent_quotation_id, quo2par_part_id, "
                                    + "quo2par_requested_service_interval, quo2par_requested_fixed_schedule, "
                                    + "quo2par_discount_price, quo2par_grouping_id, quo2par_component_id, "
                                    + "asset_ordnum, subsystem_id, service_task_id, frequency_unit_id, "
                                    + "requested_one_time, requested_max_interval, requested_optional) "
                                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new BatchPreparedStatementSetter() {

                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    // i indexes the quotation's own list, since parts are not
                                    // filtered before the batch.
                                    final QuotationPart part = parts.get(i);
                                    LOGGER.debug("            insert {}", part);
                                    int psIndex = 1;
                                    // First value, quo2par_parent_quotation_id, read from the part
                                    // rather than from the quotation being saved.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getQuotationId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getPartId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getRequestedServiceInterval(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getRequestedFixedSchedule(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getDiscountPrice(),
                                                            psIndex);
                                    // Sixth value, quo2par_grouping_id.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getGroupId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getComponentId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getAssetOrdnum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getSubsystemId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getServiceTaskId(),
                                                            psIndex);
                                    // Eleventh value, frequency_unit_id.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            part.getFrequencyUnitId(),
                                                            psIndex);
                                    // Twelfth value, requested_one_time.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    part.isRequestedOneTime(),
                                                    psIndex);
                                    // A null requested max interval is stored as 0, so reading the
                                    // row back yields 0 rather than null.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    getRequestedMaxInterval(
                                                            part.getRequestedMaxInterval()),
                                                    psIndex);
                                    // Fourteenth and last value, requested_optional; its returned
                                    // index is not kept.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    part.isRequestedOptional(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    // Equal to the whole list length, since no part is skipped.
                                    return parts.size();
                                }
                            });
        }
    }

    /**
     * Same pattern as parts: every sfc is written with its own quotation id, and a null requested
     * max interval becomes 0.
     */
    private void insertQuotationSfcs(final Quotation quotation) {
        // Used as is: no sfc is filtered out before the batch.
        final List<QuotationSfc> scfs = quotation.getQuotationSfcList();
        // No batch for an empty list.
        if (!scfs.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            "INSERT INTO asq_quotation_sfcs (quotation_id, sfc_id, group_id, "
                                    + "requested_service_interval, frequency_unit_id, requested_one_time, "
                                    + "requested_max_interval, asset_ordnum) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                            new BatchPreparedStatementSetter() {

                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final QuotationSfc sfc = scfs.get(i);
                                    LOGGER.debug("            insert {}", sfc);
                                    int psIndex = 1;
                                    // First value, quotation_id, read from the sfc itself rather
                                    // than from the quotation.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            sfc.getQuotationId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            sfc.getSfcId(),
                                                            psIndex);
                                    // Third value, group_id.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            sfc.getGroupId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            sfc.getRequestedServiceInterval(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            sfc.getFrequencyUnitId(),
                                                            psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    sfc.isRequestedOneTime(),
                                                    psIndex);
                                    // Null is written as 0 here too, through
                                    // getRequestedMaxInterval.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    getRequestedMaxInterval(
                                                            sfc.getRequestedMaxInterval()),
                                                    psIndex);
                                    // Eighth and last value, asset_ordnum.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    sfc.getAssetOrdnum(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    // Equal to the list length, since setValues indexes the
                                    // unfiltered list.
                                    return scfs.size();
                                }
                            });
        }
    }

    /**
     * Each animal type is stored as a pair of quotation id and animal type id, both taken from the
     * entity.
     */
    private void insertQuotationAnimalTypes(final Quotation quotation) {
        // Not filtered; every entry becomes one row.
        final List<QuotationAnimalType> animalTypes = quotation.getQuotationAnimalTypeList();
        // No batch for an empty list.
        if (!animalTypes.isEmpty()) {
            jdbcTemplate
                    .batchUpdate("INSERT INTO asq_quotation_animal_types (quotation_id, animal_type_id) VALUES (?, ?)",
                            new BatchPreparedStatementSetter() {

                                @Override
                                public void setValues(final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final QuotationAnimalType animalType = animalTypes.get(i);
                                    LOGGER.debug("            insert {}", animalType);
                                    int psIndex = 1;
                                    // First value, quotation_id, from the entity rather than from
                                    // the quotation.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    animalType.getQuotationId(),
                                                    psIndex);
                                    // Second and last value, animal_type_id.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    animalType.getAnimalTypeId(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return animalTypes.size();
                                }
                            });
        }
    }

    /**
     * All groups are written as they stand, each with its own quotation id in
     * quo2gro_parent_quotation_id.
     */
    private void insertQuotationGroups(final Quotation quotation) {
        // Every group is written; none is skipped.
        final List<QuotationGroup> groups = quotation.getQuotationGroupList();
        // No batch for an empty list.
        if (!groups.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_GROUPS_SQL,
                            new BatchPreparedStatementSetter() {
                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final QuotationGroup group =
                                            groups.get(i);
                                    LOGGER.debug("            insert {}", group);
                                    int psIndex = 1;
                                    // First value, quo2gro_parent_quotation_id, read from the
                                    // group.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groQuotationId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groGroupingId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groNotes(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getPersonalNotes(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groPartSum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groConsumableSum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.getQuo2groDigitalServicesSum(),
                                                            psIndex);
                                    // Eighth value, force_requested_interval.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            group.isForceRequestedInterval(),
                                                            psIndex);
                                    // Ninth and last value, quo2gro_updated, taken from the group
                                    // entity and not from the quotation's audit time.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(
                                                    ps,
                                                    group.getUpdated(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return groups.size();
                                }
                            });
        }
    }

    /**
     * Entries without a detergent are skipped. For every entry kept, getUsageTypeCode() must be
     * non-null, since its id is read unconditionally below.
     */
    private void insertQuotationDetergents(final Quotation quotation) {
        final List<QuotationDetergent> detergentList =
                quotation.getQuotationDetergentList();
        final List<QuotationDetergent> detergents = new ArrayList<>();
        for (final QuotationDetergent rec : detergentList) {
            // The filter tests getDetergent(), while the value bound later is getDetergentId().
            if (rec.getDetergent() == null) {
                continue;
            }
            detergents.add(rec);
        }
        // No batch when every entry lacked a detergent.
        if (!detergents.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_DETERGENTS_SQL,
                            new BatchPreparedStatementSetter() {

                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final QuotationDetergent detergent =
                                            detergents.get(i);
                                    LOGGER.debug("            insert {}", detergent);
                                    int psIndex = 1;
                                    // First value, quo2det_parent_quotation_id, read from the
                                    // detergent entry.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getQuotationId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getDetergentId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getApplicationMethodId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getConsumptionPerCow(),
                                                            psIndex);
                                    // Fifth value, the unit chosen on the row;
                                    // SELECT_QUOTATION_DETERGENTS_SQL reads it back through the
                                    // join exposed with quo2det_ prefixes.
                                    psIndex =
                                            DatabaseHelper
                                            .addParameterToPreparedStatement(
                                                    ps,
                                                    detergent
                                                            .getUserMeasurementUnitId(),
                                                    psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getConsumableQuantity(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getExchangeInterval(),
                                                            psIndex);
                                    // Eighth value, quo2det_ordnum, the column that
                                    // fillQuotationDetergents orders by within each quotation.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            detergent
                                                                    .getOrdnum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getFirstDeliveryDate(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getUsageStartMonth(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getUsageEndMonth(),
                                                            psIndex);
                                    // Twelfth value, quo2det_usage_type_code, is the id of the
                                    // usage type code object, not the object itself.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getUsageTypeCode().getId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getCleaningVolume(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getFirstYearOnly(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getDilutionRateId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.getUseUntilDate(),
                                                            psIndex);
                                    // Seventeenth value, override_schedule.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(ps,
                                                            detergent.isOverrideSchedule(),
                                                            psIndex);
                                    // Eighteenth and last value, drums_delivered_per_year.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                            detergent.getDrumsDeliveredPerYear(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return detergents.size();
                                }
                            });
        }
    }

    private void fillDosages(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        // Dosages are filtered on the text form of their parent id, like the other child tables
        // read through the shared generator.
        sql.append(SELECT_QUOTATION_DOSAGES_SQL).append(SQL_KEYWORD_WHERE)
                .append("trim(char(dosage_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks()).append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new DosageMapper(quotationPks.getObjects()));
    }

    private void insertDosages(final Quotation quotation) {
        final List<Dosage> dosageList = quotation.getDosageList();
        final List<Dosage> dosages = new ArrayList<>();
        // Each dosage passes two steps, the flag test and then id assignment; e.g. alkaline null
        // with acid TRUE is kept, while one with every flag FALSE is dropped before any id is
        // drawn.
        for (final Dosage rec : dosageList) {
            // A dosage is kept only if at least one of the alkaline, second alkaline, acid or
            // sanitizer flags is TRUE; a null flag counts as unchecked. A dosage with all four
            // flags null or false is dropped, and after an update its row no longer exists.
            if (!((rec.getAlkalineChecked() != null && rec.getAlkalineChecked())
                    || (rec.getSecondAlkalineChecked() != null && rec
                            .getSecondAlkalineChecked())
                    || (rec.getAcidChecked() != null && rec.getAcidChecked()) || (rec
                    .getSanitizerChecked() != null && rec.getSanitizerChecked()))) {
                continue;
            }
            // The sequence id is stored on the entity, so repeated saves reuse it. Only dosages
            // without an id draw a new sequence number.
            if (rec.getId() == null) {
                // One sequence call per new dosage, made while filtering and before the batch, so
                // the id is already on the entity even if the batch then fails.
                final Long newDosageId =
                        databaseDao.nextSequenceId(SequenceEnum.DOSAGES
                                .getSequenceName());
                rec.setId(newDosageId);
            }

            // Holds only kept dosages, each now carrying an id.
            dosages.add(rec);
        }
        // No batch when every dosage was dropped.
        if (!dosages.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_DOSAGES_SQL,
                            new BatchPreparedStatementSetter() {
                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final Dosage dosage = dosages.get(i);
                                    LOGGER.debug("            insert {}", dosage);
                                    int psIndex = 1;
                                    // First value, dosage_parent_quotation_id, read from the
                                    // dosage and not from the quotation being saved.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getDosageParentQuotationId(),
                                                            psIndex);
                                    // Second value, dosage_id, the id kept or drawn above.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getDayNumber(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getCleaningNumber(),
                                                            psIndex);
                                    // Fifth and sixth values pair the alkaline amount with its
                                    // flag; acid, sanitizer and second alkaline follow in the same
                                    // amount-then-flag pattern.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getAlkalineDosage(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getAlkalineChecked(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getAcidDosage(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getAcidChecked(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getSanitizerDosage(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getSanitizerChecked(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getSecondAlkalineDosage(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getSecondAlkalineChecked(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            dosage.getSubsystemId(),
                                                            psIndex);
                                    // Fourteenth and last value, asset_ordnum.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(
                                                    ps,
                                                    dosage.getAssetOrdnum(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return dosages.size();
                                }
                            });
        }
    }

    private void fillDiscounts(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        // Discounts are filtered on the text form of quotation_id, as the other shared IN queries
        // are.
        sql.append(SELECT_QUOTATION_DISCOUNTS_SQL).append(SQL_KEYWORD_WHERE)
                .append("trim(char(quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks()).append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new DiscountInterestMapper(quotationPks.getObjects()));
    }

    /**
     * All discounts are written as they stand, each with its own quotation id.
     */
    private void insertDiscounts(final Quotation quotation) {
        // Written as they stand; no entry is skipped.
        final List<DiscountInterest> discounts = quotation.getDiscountList();
        // No batch for an empty list.
        if (!discounts.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_DISCOUNTS_SQL,
                            new BatchPreparedStatementSetter() {
                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    final DiscountInterest discount =
                                            discounts.get(i);
                                    LOGGER.debug("            insert {}", discount);
                                    int psIndex = 1;
                                    // First value, quotation_id, read from each discount.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.getQuotationId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.getDiscountInterestType(),
                                                            psIndex);
                                    // Third value, show_discount.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.isShowDiscount(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.getDiscount(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.getInterest(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            discount.getDealerFlag(),
                                                            psIndex);
                                    // Seventh and last value, fixed_discount.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(
                                                    ps,
                                                    discount.getFixedDiscount(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return discounts.size();
                                }
                            });
        }
    }

    /**
     * The visits are read first. Their tasks need the visit keys, so they are loaded afterwards in
     * fillVisitTasks.
     */
    private void fillVisits(final ParametersGenerator<Quotation> quotationPks) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append(SELECT_QUOTATION_VISITS_SQL).append(SQL_KEYWORD_WHERE)
                .append("trim(char(visit_parent_quotation_id)) IN (")
                .append(quotationPks.getQuestionMarks()).append(')');
        final List<Object> parameters =
                new ArrayList<>(quotationPks.getPrimaryKeys());
        // Unlike the other fill steps, the mapped visits are kept, because they are the input for
        // the task query.
        final List<Visit> visits = jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new MaintenanceVisitMapper(quotationPks.getObjects()));

        // With no visits there is nothing to key the task query on, so it is not run and no empty
        // IN list is built.
        if (!visits.isEmpty()) {
            // The visits are put in GenericSyncEntityComparator order before their tasks are read.
            visits.sort(new GenericSyncEntityComparator());
            // Null entries in the mapper's result are dropped before the task query, because every
            // visit left supplies a key to the IN list.
            fillVisitTasks(filteredNotNullVisits(visits));
        }
    }

    /**
     * Removes {@code null} entries from the given visits.
     *
     * @param visits to be iterated over.
     * @return only non-null visits.
     */
    private List<Visit> filteredNotNullVisits(final List<Visit> visits) {
        // Builds a new list and leaves the list passed in as it is.
        return visits.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Reads the tasks of the given visits with one IN query on visit_id, compared as text like the
     * quotation keys. The mapper is given the visits themselves.
     */
    private void fillVisitTasks(final List<Visit> visits) {
        // Built from the visits, so its placeholders and keys are visit ids and not quotation ids.
        final ParametersGenerator<Visit> visitPks = new ParametersGenerator<Visit>(
                visits);

        // A larger starting size than the other builders, for the long select below.
        final StringBuilder sql = new StringBuilder(1024);

        // The INNER JOIN with asq_visit_tasks means only visits with at least one task produce
        // rows. The columns of subsystems, components, service tasks and currencies carry task_,
        // component_ or servicetask_ aliases because the same names occur in several joined
        // tables. The ORDER BY fixes the order in which the mapper sees tasks: visit date, group,
        // subsystem, agreed interval, then service type order.
        sql.append("SELECT amv.*, avt.*, ")
                .append("avt.asset_ordnum AS task_asset_ordnum, ")
                .append("s.subsystem_id AS task_subsystem_id, ")
                .append("s.subsystem_descr AS task_subsystem_descr, ")
                .append("s.subsystem_status AS task_subsystem_status, ")
                .append("s.additional_information_translation_key_id, ")
                .append("comp.component_id, comp.component_article_number, comp.component_status, ")
                .append("comp.component_favorite, comp.component_capacity, comp.component_consumption, ")
                .append("comp.translation_key_id AS component_translation_key_id, ")
                .append("comp.subsystem_id AS component_subsystem_id, ")
                .append("comp.installation_date_editable AS component_installation_date_editable, ")
                .append("comp.count_editable AS component_count_editable, ")
                .append("comp.default_count_formula AS component_default_count_formula, ")
                .append("comp.suppl_count_editable AS component_suppl_count_editable, ")
                .append("comp.suppl_default_count_formula AS component_suppl_default_count_formula, ")
                .append("comp.default_cleaning_volume AS component_default_cleaning_volume, ")
                .append("comp.default_disinfection_volume AS component_default_disinfection_volume, ")
                .append("comp.support_contract_available AS component_support_contract_available, ")
                .append("comp.pulsator_included AS pulsator_included, comp.acr_included AS acr_included, ")
                .append("comp.model_key AS model_key, ")
                .append("ast.id AS service_task_id, ast.service_type_id AS servicetask_service_type_id, ")
                .append("ast.service_person_id AS servicetask_service_person_id, ast.service_task_status, ")
                .append("ast.translation_key_id AS servicetask_translation_key_id, ")
                .append("st.servicetype_id, st.servicetype_order, st.translation_key_id AS servicetype_translation_key_id, ")
                .append("sp.serviceperson_id, sp.translation_key_id AS serviceperson_translation_key_id, ")
                .append("currencies.currency_id AS task_currency_id, ")
                .append("currencies.translation_key_id AS task_translation_key_id, ")
                .append("currencies.currency_symbol AS task_currency_symbol, ")
                .append("currencies.iso_code AS task_currency_iso_code, ")
                .append("currencies.iso_code_alpha AS task_currency_iso_code_alpha, ")
                .append("p.part_id, ")
                .append("p.part_status, ")
                .append("p.part_article_number, ")
                .append("p.part_modification_num, ")
                .append("p.service_kit, ")
                .append("p.advisory_technical_service, ")
                .append("p.advisory_contract_service, ")
                .append("p.digital_service, ")
                .append("p.translation_key_id AS part_translation_key_id, p.short_name, ")
                .append("g.grouping_id, g.grouping_status, g.grouping_type, g.translation_key_id AS group_translation_key_id,")
                .append("s.translation_key_id AS task_subsystem_translation_key_id, ")
                .append("comp_s.subsystem_id AS component_subsystem_id, ")
                .append("comp_s.translation_key_id AS component_subsystem_translation_key_id, ")
                .append("comp_s.subsystem_descr AS component_subsystem_descr, ")
                .append("comp_s.subsystem_status AS component_subsystem_status ")
                .append("FROM ")
                .append("(((((((((asq_maintenance_visits amv INNER JOIN asq_visit_tasks avt on amv.visit_id = avt.visit_id) ")
                .append("LEFT JOIN components comp ON avt.component_id = comp.component_id) ")
                .append("LEFT JOIN asq_service_tasks ast ON avt.task_id = ast.id) ")
                .append("LEFT JOIN servicepersons sp ON sp.serviceperson_id = ast.service_person_id) ")
                .append("LEFT JOIN servicetypes st ON st.servicetype_id = ast.service_type_id) ")
                .append("LEFT JOIN parts p ON avt.part_id = p.part_id) ")
                .append("LEFT JOIN currencies ON avt.part_currency_id = currencies.currency_id) ")
                .append("LEFT JOIN groupings g ON avt.grouping_id = g.grouping_id) ")
                .append("LEFT JOIN subsystems s ON avt.subsystem_id = s.subsystem_id) ")
                .append("LEFT JOIN subsystems comp_s ON comp.subsystem_id = comp_s.subsystem_id ")
                .append("WHERE trim(char(amv.visit_id)) IN (")
                .append(visitPks.getQuestionMarks())
                .append(") ")
                .append("ORDER BY amv.visit_date, avt.grouping_id, avt.subsystem_id, avt.agreed_interval, st.servicetype_order");
        // Visit keys bound in generator order, one per placeholder.
        final List<Object> parameters = new ArrayList<>(
                visitPks.getPrimaryKeys());
        // VisitTaskMapper is given the visit list, the same objects fillVisits sorted.
        jdbcTemplate.query(sql.toString(), parameters.toArray(),
                new VisitTaskMapper(visits));
    }

    /**
     * Null entries and visits without a type are not stored. A visit lacking an id gets one from
     * the maintenance visit sequence and keeps it on the entity, so a later update deletes and
     * re-inserts it under the same id.
     */
    private void insertVisits(final Quotation quotation) {
        final List<Visit> visits = new ArrayList<>();
        for (final Visit rec : quotation.getVisitList()) {
            // A null entry or a visit with no type is dropped before an id is drawn, so no
            // sequence value is spent on it.
            if (rec == null || rec.getVisitType() == null) {
                continue;
            }
            // Same id rule as for dosages: only a visit with no id draws one.
            if (rec.getId() == null) {
                final Long newVisitId =
                        databaseDao.nextSequenceId(SequenceEnum.MAINTENANCE_VISITS
                                .getSequenceName());
                rec.setId(newVisitId);
            }

            visits.add(rec);
        }
        // No visit batch when every entry was dropped; the task loop below then has nothing to
        // walk.
        if (!visits.isEmpty()) {
            jdbcTemplate
                    .batchUpdate(
                            INSERT_QUOTATION_VISITS_SQL,
                            new BatchPreparedStatementSetter() {
                                @Override
                                public void setValues(
                                        final PreparedStatement ps, final int i)
                                        throws SQLException {
                                    // Indexes the filtered list.
                                    final Visit visit = visits.get(i);
                                    LOGGER.debug("insertVisits {}", visit);
                                    int psIndex = 1;
                                    // First value, visit_parent_quotation_id, read from the visit.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitParentQuotationId(),
                                                            psIndex);
                                    // Second value, visit_id, kept or drawn above.
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getId(),
                                                            psIndex);
                                    // Third value, visit_type_id; the filter tested
                                    // getVisitType(), while the bound value comes from
                                    // getVisitTypeId().
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitTypeId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitCompleted(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitDate(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getActualServiceDate(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitLaborTime(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getVisitCompletedFrequency(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getAssetOrdnum(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getSubsystemId(),
                                                            psIndex);
                                    psIndex =
                                            DatabaseHelper
                                                    .addParameterToPreparedStatement(
                                                            ps,
                                                            visit.getActualPumpRunningHours(),
                                                            psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.getActualCompressorRunningHours(),
                                                    psIndex);
                                    // Thirteenth value, reduced_test, followed by its date;
                                    // full_test and its date come next in the same pattern.
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.isReducedTest(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.getReducedTestDate(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.isFullTest(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.getFullTestDate(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.getNotes(),
                                                    psIndex);
                                    psIndex = DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.isDowntime(),
                                                    psIndex);
                                    // Nineteenth and last value, transfer_incomplete_tasks.
                                    DatabaseHelper
                                            .addParameterToPreparedStatement(ps,
                                                    visit.isTransferIncompleteTasks(),
                                                    psIndex);
                                }

                                @Override
                                public int getBatchSize() {
                                    return visits.size();
                                }
                            });
        }

        // Tasks are written only after the whole visit batch, one batch per visit, so each task's
        // visit id can refer to a visit row that now exists.
        for (final Visit visit : visits) {
            // A fresh list per visit, so each visit's tasks go in their own batch.
            final List<VisitTask> visitTasks = new ArrayList<>();
            // Only visits that passed the filter are walked, so tasks of a dropped visit are not
            // written.
            for (final VisitTask existTask : visit.getTaskList()) {
                // A task is stored only when it is done or has a comment. Because deleteVisits
                // clears all tasks first, an open task with empty comments does not survive an
                // update.
                if (!existTask.isDone() && StringUtils.isEmpty(existTask.getComments())) {
                    continue;
                }

                // Kept when done, or when open but commented; e.g. an open task with a note is
                // stored, an open task with no comment is not.
                visitTasks.add(existTask);
            }
            // A visit with no task to store sends no batch.
            if (!visitTasks.isEmpty()) {
                jdbcTemplate
                        .batchUpdate(
                                INSERT_QUOTATION_VISIT_TASKS_SQL,
                                new BatchPreparedStatementSetter() {
                                    @Override
                                    public void setValues(
                                            final PreparedStatement ps,
                                            final int i) throws SQLException {
                                        final VisitTask visitTask =
                                                visitTasks.get(i);
                                        LOGGER.debug("            insert {}", visitTask);
                                        int psIndex = 1;
                                        // First value, visit_id, read from the task and not from
                                        // the enclosing visit.
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getVisitId(),
                                                                psIndex);
                                        // Second value, quotation_id, also read from the task.
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getQuotationId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getComponentId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getTaskId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getPartId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getPartQuantity(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getPartPrice(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getPartCurrencyId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getGroupId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getSubsystemId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getRecommendedInterval(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getAgreedInterval(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getAssetOrdnum(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getRecommendedFrequencyUnitId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getAgreedFrequencyUnitId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getRefTaskId(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getTaskModule(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getTaskPriority(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.getTaskStatus(),
                                                                psIndex);
                                        // Twentieth value, done.
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.isDone(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask
                                                                        .getComments(),
                                                                psIndex);
                                        psIndex =
                                                DatabaseHelper
                                                        .addParameterToPreparedStatement(
                                                                ps,
                                                                visitTask.isTransferred(),
                                                                psIndex);
                                        // Twenty-third and last value, transferred_comments.
                                        DatabaseHelper
                                                .addParameterToPreparedStatement(
                                                        ps,
                                                        visitTask
                                                                .getTransferredComments(),
                                                        psIndex);
                                    }

                                    @Override
                                    public int getBatchSize() {
                                        return visitTasks.size();
                                    }
                                });
            }
        }
    }

    /**
     * One service call per quotation, with the result appended to that quotation's list.
     */
    private void fillAdditionalArticles(final List<Quotation> quotations) {
        for (final Quotation quotation : quotations) {
            // Fetched by quotation id, one service call per quotation in list order.
            final List<AdditionalArticle> articles = additionalArticleService.getAdditionalArticlesByQuotation(quotation.getId());

            // addAll appends to whatever the list holds, which is why reloadQuotationDetails
            // clears it beforehand.
            quotation.getAdditionalArticleList().addAll(articles);
        }
    }

    /**
     * A matching custom article is ensured before each article is created. A ServiceException from
     * either call ends the loop for the articles that follow.
     */
    private void insertAdditionalArticles(final Quotation quotation) throws ServiceException {
        final List<AdditionalArticle> articleList = quotation.getAdditionalArticleList();
        for (final AdditionalArticle rec : articleList) {
            // Runs before create, so a Part or Consumable article without an original entity id
            // has an active custom article by the time it is written.
            checkAndCreateCustomAdditionalArticle(rec);
            // create is called for every article, whether or not the custom-article step did
            // anything.
            additionalArticleService.create(rec);
            LOGGER.debug("            insert {}", rec);
        }
    }

    /**
     * Only articles without an original entity id whose entity type is Part or Consumable are
     * handled. A missing custom article is created active. An inactive one is reactivated with the
     * article's current name and price. An existing active one is left as it is, name and price
     * included.
     */
    private void checkAndCreateCustomAdditionalArticle(final AdditionalArticle additionalArticle) throws ServiceException {
        // Make sure that an active custom additional article exists for the article
        final String articleNumber = additionalArticle.getArticleNumber();
        // The original entity id is checked first, so isPartOrConsumableEntityType runs only for
        // articles without one. For those, getEntityType() must be non-null.
        if (additionalArticle.getOriginalEntityId() == null &&
                isPartOrConsumableEntityType(additionalArticle.getEntityType())) {
            // The same id is used for the lookup and copied onto a new custom article, so lookup
            // and creation share one key.
            final Long entityTypeId = additionalArticle.getEntityTypeId();
            // Looked up by article number and entity type id together; e.g. one number under both
            // Part and Consumable leads to two separate custom articles.
            final CustomAdditionalArticle customAdditionalArticle = customAdditionalArticleService
                    .getByArticleNumberAndEntityType(articleNumber, entityTypeId);
            // null means no custom article exists for this number and type pair.
            if (customAdditionalArticle == null) {
                final CustomAdditionalArticle newCustomAdditionalArticle = new CustomAdditionalArticle();
                newCustomAdditionalArticle.setEntityType(additionalArticle.getEntityType());
                newCustomAdditionalArticle.setEntityTypeId(entityTypeId);
                newCustomAdditionalArticle.setArticleNumber(articleNumber);
                newCustomAdditionalArticle.setArticleName(additionalArticle.getArticleName());
                newCustomAdditionalArticle.setArticlePrice(additionalArticle.getArticlePrice());
                // A newly created custom article starts active.
                newCustomAdditionalArticle.setActive(true);
                customAdditionalArticleService.create(newCustomAdditionalArticle);
                LOGGER.debug("            insert {}", newCustomAdditionalArticle);
            } else if (!customAdditionalArticle.isActive()) {
                // reactivate the inactive custom article with the current name and price
                customAdditionalArticle.setArticleName(additionalArticle.getArticleName());
                customAdditionalArticle.setArticlePrice(additionalArticle.getArticlePrice());
                customAdditionalArticle.setActive(true);
                // Saved through update, so the existing record is reused rather than a second one
                // created.
                customAdditionalArticleService.update(customAdditionalArticle);
                LOGGER.debug("            update {}", customAdditionalArticle);
            }
        }
    }

    /**
     * Case-sensitive match on the type text. The type must be non-null, since equals is called on
     * it.
     */
    private boolean isPartOrConsumableEntityType(final EntityType entityType) {
        // getType() must also return non-null text, because equals is called on it; e.g. "part" in
        // lower case gives false.
        final String typeEntityType = entityType.getType();
        return typeEntityType.equals("Consumable")
                || typeEntityType.equals("Part");
    }

    private void fillVmsInstances(final List<Quotation> quotations) {
        for (final Quotation quotation : quotations) {
            // Asked with the quotation object, one call per quotation.
            final List<VmsInstance> articles = vmsInstanceService.getVmsInstances(quotation);

            // Appended to the list; reloadQuotationDetails clears it first so entries do not pile
            // up.
            quotation.getVmsInstanceList().addAll(articles);
        }
    }

    /**
     * Instances are created through the service one at a time, in list order.
     */
    private void insertVmsInstances(final Quotation quotation) throws ServiceException {
        final List<VmsInstance> vmsInstanceList = quotation.getVmsInstanceList();
        for (final VmsInstance rec : vmsInstanceList) {
            // Each create runs separately; a ServiceException stops the loop with the earlier
            // instances already created.
            vmsInstanceService.create(rec);
            LOGGER.debug("            insert {}", rec);
        }
    }

    private void fillAssetVmsInstances(final List<Quotation> quotations) {
        for (final Quotation quotation : quotations) {
            // One service call per quotation, with the result appended to its list.
            final List<AssetVmsInstance> instances = assetVmsService.getAssetVmsInstances(quotation);

            quotation.getAssetVmsInstanceList().addAll(instances);
        }
    }

    private void insertAssetVmsInstances(final Quotation quotation) throws ServiceException {
        final List<AssetVmsInstance> assetVmsInstanceList = quotation.getAssetVmsInstanceList();
        for (final AssetVmsInstance rec : assetVmsInstanceList) {
            // Created in list order; in update this runs after insertVmsInstances.
            assetVmsService.create(rec);
            LOGGER.debug("            insert {}", rec);
        }
    }

    /**
     * Each entry is created through the service; an empty list writes nothing.
     */
    private void insertMaintenanceVisitTypeLabourTimes(final Quotation quotation) {
        final List<MaintenanceVisitTypeLabourTime> visitTypeLabourTimes = quotation.getMaintenanceVisitTypeLabourTimeList();

        // Created one by one in list order; a runtime exception from create leaves forEach and
        // stops the remaining entries.
        visitTypeLabourTimes.forEach(visitTypeLabourTime -> {
            visitTypeLabourTimeService.create(visitTypeLabourTime);
            LOGGER.debug("            insert {}", visitTypeLabourTime);
        });
    }

    /**
     * At most one parameter object per quotation; nothing is written when it is null.
     */
    private void insertQuotationAdvisoryContractParameter(final Quotation quotation) {
        final QuotationAdvisoryContractParameter advisoryContractParameter = quotation.getQuotationAdvisoryContractParameter();
        // A quotation holds at most one parameter object, so this is a single create rather than a
        // loop.
        if (advisoryContractParameter != null) {
            advisoryContractParameterService.create(advisoryContractParameter);
            LOGGER.debug("            insert {}", advisoryContractParameter);
        }
    }

    /**
     * Appends the service result to each quotation's labour time list.
     */
    private void fillMaintenanceVisitTypeLabourTimes(final List<Quotation> quotations) {
        quotations.forEach(quotation -> {
            // One service call per quotation, its result appended to the existing list.
            final List<MaintenanceVisitTypeLabourTime> visitTypeLabourTimes = visitTypeLabourTimeService.getAllByQuotation(quotation);

            quotation.getMaintenanceVisitTypeLabourTimeList().addAll(visitTypeLabourTimes);
        });
    }

    /**
     * The setter runs only on a non-null result, so a quotation keeps any parameter it already had
     * when the service finds none.
     */
    private void fillQuotationAdvisoryContractParameter(final List<Quotation> quotations) {
        quotations.forEach(quotation -> {
            final QuotationAdvisoryContractParameter advisoryContractParameter = advisoryContractParameterService.findByQuotation(quotation);
            if (advisoryContractParameter != null) {
                quotation.setQuotationAdvisoryContractParameter(advisoryContractParameter);
            }
        });
    }

    /**
     * A ServiceException from the article or VMS services propagates after the main row and the
     * earlier child batches have already been sent by this method.
     */
    @Override
    public Long insert(final Quotation rec) throws ServiceException {
        // insertItself stores the new id on rec before any child insert runs. Arguments and assets
        // bind quotation.getId() and so pick it up. Parts, groups, detergents, dosages and visits
        // bind the parent id read from each child, which has to equal this id.
        Long id = this.insertItself(rec);
        // Arguments and assets bind quotation.getId(), which insertItself has just replaced with
        // the new sequence value.
        this.insertArguments(rec);
        this.insertAssets(rec);
        this.insertQuotationParts(rec);
        this.insertQuotationGroups(rec);
        this.insertQuotationDetergents(rec);
        this.insertDosages(rec);
        // Visits go after dosages and write their own tasks, each task batch following the visit
        // batch.
        this.insertVisits(rec);
        // The service-backed steps come last; any of them may throw ServiceException.
        this.insertAdditionalArticles(rec);
        this.insertVmsInstances(rec);
        this.insertAssetVmsInstances(rec);
        // Written only when the quotation holds a parameter object.
        this.insertQuotationAdvisoryContractParameter(rec);
        return id;
    }

    /**
     * @param rec
     *            Asq quotation to insert.
     * @return Id of inserted record. The id is also set in the
     *         parameter.
     */
    public Long insertItself(final Quotation rec) {
        // A fresh sequence value is always taken, replacing any id rec had. A caller that must
        // keep an existing id goes through insertQuotationItself directly.
        final Long newQuotationId =
                databaseDao.nextSequenceId(SequenceEnum.QUOTATIONS.getSequenceName());
        // Replaces any id rec had, so inserting an entity that was already saved creates a second
        // row under a new id.
        rec.setId(newQuotationId);

        // The active user fills both created-by and updated-by.
        final String username = Utils.getActiveUserUsername();
        // One time value feeds both created and updated, so a new quotation starts with equal
        // timestamps and modification number 0.
        final long currentTime = System.currentTimeMillis();
        rec.setCreated(new Timestamp(currentTime));
        rec.setCreatedBy(username);
        rec.setUpdated(new Timestamp(currentTime));
        rec.setUpdatedBy(username);
        // A new quotation starts at modification number 0; update raises it by one, so the first
        // update stores 1.
        rec.setModificationNum(Integer.valueOf(0));

        LOGGER.debug("            insert {}", rec);

        // Called after every audit field is set, because insertQuotationItself writes the fields
        // as they are.
        return insertQuotationItself(rec);
    }

    /**
     * Writes only the quotation row, using the id rec already holds. No sequence value is drawn
     * and no audit field is filled, so rec must be complete before this call.
     */
    @Override
    public Long insertQuotationItself(final Quotation rec) {
        // Values are positional and must follow the 75 columns of INSERT_SQL one to one. Here
        // created, updated, createdBy and updatedBy sit in column order (positions 17 to 20),
        // which differs from the update array. The transfer id is included at this point, while
        // UPDATE_SQL never sets it.
        final Object[] objects =
            {
                rec.getId(),
                rec.getQuotationName(),
                rec.getQuotationOrdnum(),
                rec.getCustomerId(),
                rec.getFarmId(),
                rec.getBarnId(),
                rec.getQuotationSystemId(),
                rec.getQuotationTypeId(),
                rec.getQuotationStyleId(),
                rec.getQuotationModelId(),
                rec.getQuotationContractStartDate(),
                rec.getQuotationContractEndDate(),
                rec.getQuotationPlantInstallationDate(),
                rec.getQuotationAgreedFirstServiceDate(),
                rec.getQuotationNotes(),
                rec.getPersonalNotes(),
                rec.getCreated(),
                rec.getUpdated(),
                rec.getCreatedBy(),
                rec.getUpdatedBy(),
                rec.getModificationNum(),
                rec.getQuotationLaborSum(),
                rec.getQuotationPartDiscount(),
                rec.getQuotationConsumableDiscount(),
                rec.getQuotationLaborDiscount(),
                rec.getQuotationBillingFrequency(),
                rec.getQuotationPaymentTerm(),
                rec.getQuotationYieldPerCow(),
                rec.isQuotationContractSigned(),
                rec.getQuotationContractSignDate(),
                rec.isQuotationActive(),
                rec.getQuotationLastKnownServiceDate(),
                rec.getAdditionalLaborFee(),
                rec.isShowPartDiscount(),
                rec.isShowConsumableDiscount(),
                rec.isShowLaborDiscount(),
                rec.isUseBraladorTermsOfService(),
                rec.getSerialNumber(),
                rec.getQuotationTotalSum(),
                rec.getLaborType(),
                rec.getFirstDeliveryDate(),
                rec.getDowntimeFromDate(),
                rec.getDowntimeToDate(),
                rec.getDowntimeMaintenanceDate(),
                rec.getDowntimeConsumableDeliveryDate(),
                rec.getInterestApplicationFrequency(),
                rec.getQuotationSystemGroupId(),
                rec.getInstallationType(),
                rec.getQuotationLaborMileage(),
                rec.getQuotationLaborTravelCost(),
                rec.getQuotationLaborTravelDistance(),
                rec.getSupportContractTypeId(),
                rec.getYearlySupportFee(),
                rec.getContractSapId(),
                rec.getWbsElement(),
                rec.isSapIntegrated(),
                rec.isOrderCombination(),
                rec.getQuotationBulkOrder(),
                rec.getQuotationCompleteDelivery(),
                rec.isPartDealerFlag(),
                rec.isConsumableDealerFlag(),
                rec.isLaborDealerFlag(),
                rec.getOriginalContractQuotationId(),
                rec.getRenewalContractQuotationId(),
                rec.getRunningHours(),
                rec.getSystemReferenceNumber(),
                rec.getAmendmentCount(),
                rec.getLatestAmendmentDate(),
                rec.isPreWcf(),
                rec.getTransferId(),
                rec.isTransferIncompleteTasks(),
                rec.getUserSupplierId(),
                rec.getUploadContractFileName(),
                rec.getUseCartridgeSmtKit(),
                rec.getUseCartridgeDeliveryFirst()
            };
        // One positional update; the returned row count is not passed on.
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id rec already held, not a key generated by the database.
        return rec.getId();
    }

    /**
     * Changes rec in place: updated time, user and modification number are written back to the
     * entity before any SQL runs.
     */
    @Override
    public int update(final Quotation rec) throws ServiceException {
        // An updated timestamp already set by the caller is kept; only a missing one is filled
        // with the current time. The same holds for updatedBy, so an entity saved twice keeps the
        // first audit values unless the caller clears them.
        if (rec.getUpdated() == null) {
            rec.setUpdated(new Timestamp(System.currentTimeMillis()));
        }
        if (StringUtils.isEmpty(rec.getUpdatedBy())) {
            rec.setUpdatedBy(Utils.getActiveUserUsername());
        }
        // getModificationNum must be non-null here, because the Integer is unboxed to add 1. For
        // example, 4 becomes 5, and 5 is what the UPDATE stores.
        rec.setModificationNum(rec.getModificationNum() + 1);

        // The main row is written before any child table. The count returned to the caller comes
        // from this statement alone. A result of 0 means no quotation row had this id, yet the
        // child deletes and inserts below still run.
        final int updatedRecordCount = updateQuotationItself(rec);

        // Each child table is replaced wholesale: its rows for this quotation are deleted and the
        // in-memory list is written back. Anything missing from a list when update is called is
        // gone from the database afterwards. Keep every delete directly before its insert. Dosages
        // and visits are re-inserted under the ids they already carry, which only works once their
        // old rows are gone.
        deleteArguments(rec);
        // Arguments are deleted and re-inserted as a pair, so arguments with a null datum vanish
        // from the table.
        insertArguments(rec);
        deleteAssets(rec);
        insertAssets(rec);
        deleteQuotationAnimalTypes(rec);
        // Animal type rows are replaced from getQuotationAnimalTypeList, one row per entry.
        insertQuotationAnimalTypes(rec);
        deleteQuotationParts(rec);
        insertQuotationParts(rec);
        deleteQuotationSfcs(rec);
        insertQuotationSfcs(rec);
        deleteQuotationGroups(rec);
        insertQuotationGroups(rec);
        deleteQuotationDetergents(rec);
        insertQuotationDetergents(rec);
        deleteDosages(rec);
        // Dosages with no checked flag are not re-inserted, so an update can drop dosage rows that
        // existed before.
        insertDosages(rec);
        deleteVisits(rec);
        // deleteVisits removes tasks and then visits; insertVisits writes visits first and then
        // their tasks.
        insertVisits(rec);
        // Rows with system_dealer_price true are not removed by this delete and stay in place
        // across an update.
        deleteAdditionalArticles(rec);
        // Articles are recreated through the service, each after its custom-article check.
        insertAdditionalArticles(rec);
        deleteDiscounts(rec);
        // Discount rows are replaced from getDiscountList as they stand.
        insertDiscounts(rec);
        // Asset VMS rows are deleted before the VMS instances and inserted after them, so the two
        // pairs nest. Keep that nesting when moving either call.
        deleteAssetVmsInstances(rec);
        deleteVmsInstances(rec);
        insertVmsInstances(rec);
        insertAssetVmsInstances(rec);
        deleteMaintenanceVisitTypeLabourTimes(rec);
        // Labour times are deleted by SQL and recreated through the service.
        insertMaintenanceVisitTypeLabourTimes(rec);
        deleteQuotationAdvisoryContractParameter(rec);
        // The parameter row is deleted and written again only when the quotation holds one.
        insertQuotationAdvisoryContractParameter(rec);

        // Only the main row's count; child deletes and inserts add nothing to it.
        return updatedRecordCount;
    }

    @Override
    public void updateTransferId(final Long transferId, final Long id) {
        // Transfer id first, then the quotation id, matching the placeholder order.
        final Object[] objects = {transferId, id};
        jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, objects);
    }

    /**
     * Each delete removes every row of its table for the quotation. update calls it just before
     * the matching insert.
     */
    private void deleteArguments(final Quotation rec) {
        jdbcTemplate.update("DELETE FROM asq_arguments WHERE argument_parent_quotation_id = ?",
                new Object[] {rec.getId()});
    }

    private void deleteAssets(final Quotation rec) {
        // Removes every asset row of the quotation, including ones insertAssets would now skip.
        jdbcTemplate.update("DELETE FROM asq_assets WHERE asset_parent_quotation_id = ?",
                new Object[] {rec.getId()});
    }

    private void deleteQuotationAnimalTypes(final Quotation rec) {
        // Keyed on quotation_id, the column insertQuotationAnimalTypes fills from each entry.
        jdbcTemplate.update(
                "DELETE FROM asq_quotation_animal_types WHERE quotation_id = ?",
                new Object[] {rec.getId()});
    }

    private void deleteQuotationParts(final Quotation rec) {
        // Removes all part rows of the quotation before insertQuotationParts writes the current
        // list.
        jdbcTemplate
                .update("DELETE FROM asq_quotation_parts WHERE quo2par_parent_quotation_id = ?",
                        new Object[] {rec.getId()});
    }

    private void deleteQuotationSfcs(final Quotation rec) {
        jdbcTemplate
                .update("DELETE FROM asq_quotation_sfcs WHERE quotation_id = ?", new Object[] {rec.getId()});
    }

    private void deleteQuotationGroups(final Quotation rec) {
        jdbcTemplate
                .update("DELETE FROM asq_quotation_groups WHERE quo2gro_parent_quotation_id = ?",
                        new Object[] {rec.getId()});
    }

    private void deleteQuotationDetergents(final Quotation rec) {
        jdbcTemplate
                .update("DELETE FROM asq_quotation_detergents WHERE quo2det_parent_quotation_id = ?",
                        new Object[] {rec.getId()});
    }

    private void deleteQuotationLinerGuideData(final Quotation rec) {
        jdbcTemplate
                .update("DELETE FROM asq_quotation_liner_guide_data WHERE quotation_id = ?",
                        new Object[] {rec.getId()});
    }

    private void deleteQuotationLinerGuideHerdStandardDeviations(final Quotation rec) {
        jdbcTemplate
                .update("DELETE FROM asq_quotation_liner_guide_herd_stdev WHERE quotation_id = ?",
                        new Object[] {rec.getId()});
    }

    private void deleteDosages(final Quotation rec) {
        // Removes all dosage rows, so the ids kept on the entities can be inserted again without
        // clashing.
        jdbcTemplate.update("DELETE FROM asq_dosages WHERE dosage_parent_quotation_id = ?",
                new Object[] {rec.getId()});
    }

    private void deleteDiscounts(final Quotation rec) {
        jdbcTemplate.update("DELETE FROM asq_quotation_discounts_interests WHERE quotation_id = ?",
                new Object[] {rec.getId()});
    }

    /**
     * Tasks are deleted first because they are found through the visit ids of this quotation. Once
     * the visit rows are gone, the subquery would match nothing and the tasks would stay in
     * asq_visit_tasks.
     */
    private void deleteVisits(final Quotation rec) {
        // The subquery finds this quotation's visit ids in asq_maintenance_visits, so tasks of
        // other quotations' visits are left alone.
        jdbcTemplate
                .update("DELETE FROM asq_visit_tasks WHERE visit_id IN "
                                + "(SELECT visit_id FROM asq_maintenance_visits WHERE visit_parent_quotation_id = ?)",
                        new Object[] {rec.getId()});
        // Runs second, once no task refers to these visits any more.
        jdbcTemplate.update("DELETE FROM asq_maintenance_visits WHERE visit_parent_quotation_id = ?",
                new Object[] {rec.getId()});
    }

    private void deleteAdditionalArticles(final Quotation rec) {
        // Rows flagged system_dealer_price are kept. The id is passed as a varargs value rather
        // than in an Object array, which binds the same single placeholder.
        jdbcTemplate.update(
                "DELETE FROM asq_additional_articles WHERE quotation_id = ? AND system_dealer_price = false",
                rec.getId());
    }

    private void deleteVmsInstances(final Quotation rec) {
        // In update this runs after deleteAssetVmsInstances and before the VMS instances are
        // recreated.
        jdbcTemplate.update("DELETE FROM asq_vms_instances WHERE quotation_id = ?", rec.getId());
    }

    /**
     * In update this runs before deleteVmsInstances.
     */
    private void deleteAssetVmsInstances(final Quotation rec) {
        jdbcTemplate.update("DELETE FROM asq_assets_vms_instances WHERE quotation_id = ?", rec.getId());
    }

    private void deleteMaintenanceVisitTypeLabourTimes(final Quotation rec) {
        // Removes all labour time rows of the quotation; in update the service recreates them
        // afterwards.
        jdbcTemplate.update("DELETE FROM asq_maintenance_visit_type_labour_times WHERE quotation_id = ?",
                rec.getId());
    }

    private void deleteQuotationAdvisoryContractParameter(final Quotation rec) {
        // Removes the quotation's parameter row; at most one is recreated afterwards.
        jdbcTemplate.update("DELETE FROM ASQ_QUOTATION_ADVISORY_CONTRACT_PARAMETERS WHERE quotation_id = ?",
                rec.getId());
    }

    /**
     * Systems with no super id, ordered by id, with their parameters loaded.
     */
    @Override
    public List<QuotationSystem> getTopLevelSystems() {
        final StringBuilder sql = new StringBuilder(64);
        sql.append("SELECT * FROM systems ")
                .append(SQL_KEYWORD_WHERE)
                .append("system_super_id IS NULL ")
                .append("ORDER BY system_id");
        // SystemMapper maps each row; fillParameters then runs on this same list.
        final List<QuotationSystem> list =
                jdbcTemplate.query(sql.toString(), new SystemMapper());
        // Parameters are loaded after the list is complete, with one read of the params table.
        fillParameters(list);
        return list;
    }

    /**
     * Returns null when no system has the id. fillParameters runs even for the empty list.
     */
    @Override
    public QuotationSystem getSystem(final Long systemId) {
        final StringBuilder sql = new StringBuilder(64);
        sql.append("SELECT * FROM systems ")
                .append(SQL_KEYWORD_WHERE)
                .append("system_id = ?");
        // A list query returns an empty list rather than throwing when the id is unknown.
        final List<QuotationSystem> list =
                jdbcTemplate.query(sql.toString(), new Object[] {systemId},
                        new SystemMapper());
        fillParameters(list);
        if (!list.isEmpty()) {
            // If several rows shared the id, only the first would be returned.
            return list.get(0);
        }
        return null;
    }

    /**
     * Reads the whole params table on every call, with no filter on the given systems. The mapper
     * receives the systems and the rows ordered by parent system and param ordnum.
     */
    private void fillParameters(final List<QuotationSystem> systems) {
        final StringBuilder sql = new StringBuilder(64);
        // No WHERE: every param row is read, with its measurement unit joined in, ordered by
        // parent system and ordnum.
        sql.append("SELECT params.*, v_measurement_units.* FROM params ")
                .append("LEFT JOIN v_measurement_units ")
                .append("ON v_measurement_units.measurement_unit_id = params.param_measurement_unit_id ")
                .append("ORDER BY parent_system_id, param_ordnum");
        // ParamCacheableMapper is given the systems; this method returns nothing itself.
        jdbcTemplate.query(sql.toString(), new ParamCacheableMapper(systems));
    }

    /**
     * Every quotation row, with plain mapping and no child lists.
     */
    @Override
    public List<Quotation> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationSimpleMapper());
    }

    /**
     * Removes quotation rows only; child tables keyed by quotation id are not touched by this
     * statement.
     */
    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Deletes the quotations of the given customer.
     *
     * @param customerId
     *            Id of the customer whose quotations are removed.
     */
    @Override
    public void deleteByCustomer(final Long customerId) {
        // Child rows keyed by quotation id are not touched by this statement.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    /**
     * Single-quotation form of fillAssets. It compares the id directly rather than as text and
     * returns the mapped assets in the same order.
     */
    @Override
    public List<Asset> getAssets(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // The single quotation is wrapped in a list so AssetMapper receives the same kind of
        // argument fillAssets passes.
        return jdbcTemplate
                .query(SELECT_QUOTATION_ASSETS_SQL + SQL_KEYWORD_WHERE
                        + "a.asset_parent_quotation_id = ? "
                        + "ORDER BY a.asset_parent_quotation_id, a.asset_grouping_id, a.asset_subsystem_id, a.asset_ordnum",
                        new Object[] {quotation.getId()}, new AssetMapper(
                                quotations));
    }

    @Override
    public List<QuotationPart> getQuotationParts(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares the id directly, with no ORDER BY, so parts come back in database order.
        return jdbcTemplate
                .query(SELECT_QUOTATION_PARTS_SQL + SQL_KEYWORD_WHERE
                        + "aqp.quo2par_parent_quotation_id = ? ", new Object[] {quotation.getId()},
                        new QuotationPartMapper(quotations));
    }

    @Override
    public List<QuotationSfc> getQuotationSfcs(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares aqs.quotation_id directly; no ordering is applied.
        return jdbcTemplate
                .query(SELECT_QUOTATION_SFCS_SQL + SQL_KEYWORD_WHERE
                                + "aqs.quotation_id = ? ",
                        new Object[] {quotation.getId()},
                        new QuotationSfcMapper(quotations));
    }

    @Override
    public List<QuotationAnimalType> getQuotationAnimalTypes(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares aqat.quotation_id directly; no ordering is applied.
        return jdbcTemplate
                .query(SELECT_QUOTATION_ANIMAL_TYPES_SQL + SQL_KEYWORD_WHERE + "aqat.quotation_id = ? ",
                        new Object[] {quotation.getId()},
                        new QuotationAnimalTypeMapper(quotations));
    }

    @Override
    public List<QuotationGroup> getQuotationGroups(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares the parent id directly; no ordering is applied.
        return jdbcTemplate
                .query(SELECT_QUOTATION_GROUPS_SQL + SQL_KEYWORD_WHERE
                        + "aqg.quo2gro_parent_quotation_id = ? ", new Object[] {quotation.getId()},
                        new QuotationGroupMapper(quotations));
    }

    /**
     * Single-quotation form of fillQuotationDetergents, ordered by ordnum.
     */
    @Override
    public List<QuotationDetergent> getQuotationDetergents(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        return jdbcTemplate
                .query(SELECT_QUOTATION_DETERGENTS_SQL + SQL_KEYWORD_WHERE
                        + "aqd.quo2det_parent_quotation_id = ? "
                        + "ORDER BY aqd.quo2det_parent_quotation_id, aqd.quo2det_ordnum",
                        new Object[] {quotation.getId()},
                        new QuotationDetergentMapper(quotations));
    }

    @Override
    public List<Dosage> getDosages(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares the parent id directly rather than as text, with no ordering.
        return jdbcTemplate.query(SELECT_QUOTATION_DOSAGES_SQL + SQL_KEYWORD_WHERE
                + "dosage_parent_quotation_id = ?", new Object[] {quotation.getId()},
                new DosageMapper(quotations));
    }

    @Override
    public List<DiscountInterest> getDiscounts(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // Compares quotation_id directly, with no ordering.
        return jdbcTemplate.query(SELECT_QUOTATION_DISCOUNTS_SQL
                + SQL_KEYWORD_WHERE
                + "quotation_id = ? ", new Object[] {quotation.getId()},
                new DiscountInterestMapper(quotations));
    }

    /**
     * Sorted and given tasks like fillVisits, except that null entries are not filtered out before
     * fillVisitTasks.
     */
    @Override
    public List<Visit> getVisits(final Quotation quotation) {
        final List<Quotation> quotations = new ArrayList<>();
        quotations.add(quotation);
        // The visits are kept because their tasks are read against them.
        final List<Visit> list =
                jdbcTemplate
                        .query(SELECT_QUOTATION_VISITS_SQL + SQL_KEYWORD_WHERE
                                + "visit_parent_quotation_id = ? ",
                                new Object[] {quotation.getId()},
                                new MaintenanceVisitMapper(quotations));
        // An empty list skips the task query, so no empty IN list is built.
        if (!list.isEmpty()) {
            Collections.sort(list, new GenericSyncEntityComparator());
            // Tasks of every visit in the list are read with one IN query on visit ids.
            fillVisitTasks(list);
        }
        return list;
    }

    /**
     * farm and barn must be non-null. The timestamp and user apply to every quotation moved.
     */
    @Override
    public void moveQuotationsToFarm(final Barn barn, final Farm farm) {
        // One timestamp for every quotation moved by this call.
        final long updated = System.currentTimeMillis();
        final String username = Utils.getActiveUserUsername();
        // e.g. barn 12 to farm 4 binds {4, now, user, 12}; every quotation under barn 12 then has
        // farm 4, no barn and its modification number raised by one.
        final Object[] objects =
            {farm.getId(), new Timestamp(updated), username, barn.getId()};
        jdbcTemplate.update(MOVE_QUOTATIONS_TO_FARM_SQL, objects);
    }

    /**
     * farm and customer must be non-null. The timestamp and user apply to every quotation moved.
     */
    @Override
    public void moveQuotationsToCustomer(final Farm farm, final Customer customer) {
        final long updated = System.currentTimeMillis();
        final String username = Utils.getActiveUserUsername();
        // e.g. farm 4 to customer 2 binds {2, now, user, 4}; every quotation of farm 4 then has
        // site 2 and no farm or barn.
        final Object[] objects =
            {customer.getId(), new Timestamp(updated), username, farm.getId()};
        jdbcTemplate.update(MOVE_QUOTATIONS_TO_CUSTOMER_SQL, objects);
    }

    /**
     * Update quotation item.
     * <p>
     * Does not update the sub-items of the given quotation item.
     *
     * @param rec
     *            Asq quotation to update.
     * @return Number of updated records.
     */
    @Override
    public int updateQuotationItself(final Quotation rec) {
        // Positional values for UPDATE_SQL: 73 column values followed by the id for the WHERE
        // clause, 74 in all. created and createdBy come before updated and updatedBy, because
        // QUOTATION_UPDATABLE_FIELDS_UPDATED is spliced in after quotation_created_by. There is no
        // transfer id here; that column changes only through updateTransferId.
        final Object[] objects =
                {
                        rec.getQuotationName(),
                        rec.getQuotationOrdnum(),
                        rec.getCustomerId(),
                        rec.getFarmId(),
                        rec.getBarnId(),
                        rec.getQuotationSystemId(),
                        rec.getQuotationTypeId(),
                        rec.getQuotationStyleId(),
                        rec.getQuotationModelId(),
                        rec.getQuotationContractStartDate(),
                        rec.getQuotationContractEndDate(),
                        rec.getQuotationPlantInstallationDate(),
                        rec.getQuotationAgreedFirstServiceDate(),
                        rec.getQuotationNotes(),
                        rec.getPersonalNotes(),
                        rec.getCreated(),
                        rec.getCreatedBy(),
                        rec.getUpdated(),
                        rec.getUpdatedBy(),
                        rec.getModificationNum(),
                        rec.getQuotationLaborSum(),
                        rec.getQuotationPartDiscount(),
                        rec.getQuotationConsumableDiscount(),
                        rec.getQuotationLaborDiscount(),
                        rec.getQuotationBillingFrequency(),
                        rec.getQuotationPaymentTerm(),
                        rec.getQuotationYieldPerCow(),
                        rec.isQuotationContractSigned(),
                        rec.getQuotationContractSignDate(),
                        rec.isQuotationActive(),
                        rec.getQuotationLastKnownServiceDate(),
                        rec.getAdditionalLaborFee(),
                        rec.isShowPartDiscount(),
                        rec.isShowConsumableDiscount(),
                        rec.isShowLaborDiscount(),
                        rec.isUseBraladorTermsOfService(),
                        rec.getSerialNumber(),
                        rec.getQuotationTotalSum(),
                        rec.getLaborType(),
                        rec.getFirstDeliveryDate(),
                        rec.getDowntimeFromDate(),
                        rec.getDowntimeToDate(),
                        rec.getDowntimeMaintenanceDate(),
                        rec.getDowntimeConsumableDeliveryDate(),
                        rec.getInterestApplicationFrequency(),
                        rec.getQuotationSystemGroupId(),
                        rec.getInstallationType(),
                        rec.getQuotationLaborMileage(),
                        rec.getQuotationLaborTravelCost(),
                        rec.getQuotationLaborTravelDistance(),
                        rec.getSupportContractTypeId(),
                        rec.getYearlySupportFee(),
                        rec.getContractSapId(),
                        rec.getWbsElement(),
                        rec.isSapIntegrated(),
                        rec.isOrderCombination(),
                        rec.getQuotationBulkOrder(),
                        rec.getQuotationCompleteDelivery(),
                        rec.isPartDealerFlag(),
                        rec.isConsumableDealerFlag(),
                        rec.isLaborDealerFlag(),
                        rec.getOriginalContractQuotationId(),
                        rec.getRenewalContractQuotationId(),
                        rec.getRunningHours(),
                        rec.getSystemReferenceNumber(),
                        rec.getAmendmentCount(),
                        rec.getLatestAmendmentDate(),
                        rec.isPreWcf(),
                        rec.isTransferIncompleteTasks(),
                        rec.getUserSupplierId(),
                        rec.getUploadContractFileName(),
                        rec.getUseCartridgeSmtKit(),
                        rec.getUseCartridgeDeliveryFirst(),
                        rec.getId()
                };
        // Returns the rows changed: 1 when the id exists and 0 when it does not.
        return jdbcTemplate.update(UPDATE_SQL, objects);
    }

    /**
     * Binds the number first, then the id, matching the SQL.
     */
    @Override
    public void updateSystemReferenceNumber(final Long quotationId, final String systemReferenceNumber) {
        final Object[] objects = {systemReferenceNumber, quotationId};
        jdbcTemplate.update(UPDATE_SYSTEM_REFERENCE_NUMBER_SQL, objects);
    }

    /**
     * @return Next record id from the quotation sequence.
     */
    @Override
    public long findNextValidId() {
        // Each call advances the sequence, so a value is used up even if no row ever takes it.
        return databaseDao.nextSequenceId(SequenceEnum.QUOTATIONS
                .getSequenceName());
    }

    /**
     * Active, ungrouped customer quotations with no original contract quotation id; farm_id and
     * barn_id are not checked. fillDetails is not called, so the child lists stay as the mapper
     * leaves them.
     */
    @Override
    public List<Quotation> findAllUngroupedCustomerQuotations(final Customer customer,
            final QuotationMetaData metaData) {
        List<Quotation> result;

        // A null customer returns an empty list with no query.
        if (customer == null) {
            result = new ArrayList<>();
        } else {
            final Long siteId = customer.getId();
            final StringBuilder sql = new StringBuilder(64);
            // Unlike QUOTATION_FILTER_Q_CUSTOMER, no farm or barn condition is added, so farm- and
            // barn-level rows carrying this site id are included.
            sql.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                    .append(SQL_KEYWORD_WHERE)
                    .append("q.quotation_parent_site_id = ? ")
                    .append("AND q.quotation_active = true ")
                    .append("AND q.quotation_system_group_id IS NULL ")
                    .append("AND q.original_contract_quotation_id IS NULL ")
                    .append(ORDER_BY_QUOTATION_ID);
            // The mapper gets the customer, and the result is returned without fillDetails.
            result =
                    jdbcTemplate.query(sql.toString(), new Object[] {siteId}, new QuotationMapper(customer,
                            metaData));
        }
        return result;
    }

    /**
     * One batch row per id in quotationKeys, all with the same timestamp and user. A null group
     * writes NULL and detaches the quotations. The modification number is not raised.
     */
    @Override
    public void changeQuotationSystemGroup(final QuotationSystemGroup quotationSystemGroup, final List<Long> quotationKeys) {
        // One timestamp and user for the whole batch, so all rows changed by this call carry the
        // same audit values.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        final String username = Utils.getActiveUserUsername();

        jdbcTemplate
                .batchUpdate(
                        UPDATE_QUOTATION_SYSTEM_GROUP_SQL,
                        new BatchPreparedStatementSetter() {

                            @Override
                            public void setValues(final PreparedStatement ps, final int i) throws SQLException {
                                // siteKey holds the quotation id bound to the WHERE placeholder.
                                final Long siteKey = quotationKeys.get(i);
                                int psIndex = 1;
                                // Resolved for each row; null writes NULL and detaches the
                                // quotation from any group.
                                Long quotationSystemGroupId = quotationSystemGroup == null ? null : quotationSystemGroup.getId();
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, quotationSystemGroupId, psIndex);
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, timestamp, psIndex);
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, username, psIndex);
                                // The quotation key fills the WHERE placeholder last.
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, siteKey, psIndex);
                            }

                            @Override
                            public int getBatchSize() {
                                // One statement per key; e.g. three keys send three updates.
                                return quotationKeys.size();
                            }
                        });
    }

    /**
     * Each null parent writes NULL to its column, so passing only a customer clears farm and barn.
     * Every row gets the same timestamp and user.
     */
    @Override
    public void switchQuotationParent(Customer parentCustomer,
                                      Farm parentFarm,
                                      Barn parentBarn,
                                      List<Long> quotationKeys) {
        // One timestamp and user for every row in the batch.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        final String username = Utils.getActiveUserUsername();

        jdbcTemplate
                .batchUpdate(
                        UPDATE_QUOTATION_PARENT_SQL,
                        new BatchPreparedStatementSetter() {

                            @Override
                            public void setValues(final PreparedStatement ps, final int i) throws SQLException {
                                final Long siteKey = quotationKeys.get(i);
                                int psIndex = 1;
                                // e.g. customer 5 with null farm and barn binds 5, NULL, NULL,
                                // moving the quotation to customer level.
                                Long customerId = (parentCustomer == null ? null : parentCustomer.getId());
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, customerId, psIndex);
                                Long farmId = (parentFarm == null ? null : parentFarm.getId());
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, farmId, psIndex);
                                Long barnId = (parentBarn == null ? null : parentBarn.getId());
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, barnId, psIndex);
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, timestamp, psIndex);
                                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, username, psIndex);
                                // Last value, the quotation id for WHERE; its returned index is
                                // not needed.
                                DatabaseHelper.addParameterToPreparedStatement(ps, siteKey, psIndex);
                            }

                            @Override
                            public int getBatchSize() {
                                // One update per quotation key.
                                return quotationKeys.size();
                            }
                        });
    }

    /**
     * quotationSystemGroup must be non-null.
     */
    @Override
    public void removeQuotationsFromQuotationSystemGroup(final QuotationSystemGroup quotationSystemGroup) {
        // One timestamp for every quotation detached by this call.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        final String username = Utils.getActiveUserUsername();
        // Time, user and group id fill the three placeholders in order; every member of the group
        // is detached in one statement.
        jdbcTemplate.update(
                UPDATE_REMOVE_QUOTATION_SYSTEM_GROUP_SQL,
                timestamp, username, quotationSystemGroup.getId());
    }

    /**
     * allCustomerQuotations chooses between the customer-only filter and one that ignores farm and
     * barn. A null group limits the result to ungrouped quotations; a group limits it to that
     * group's members. The bound values, one or two, follow the same choice.
     */
    @Override
    public List<Quotation> fetchCustomerQuotations(final Customer customer,
                                                   final QuotationSystemGroup quotationSystemGroup,
                                                   final QuotationMetaData metaData,
                                                   final boolean allCustomerQuotations) {
        if (customer == null) {
            return new ArrayList<>();
        }
        final Long siteId = customer.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL);
        queryBuilder.append(SQL_KEYWORD_WHERE);
        // true drops the farm and barn conditions, so rows naming a farm or barn under this site
        // id are included.
        queryBuilder.append(allCustomerQuotations ?
                QUOTATION_FILTER_Q_ALL_CUSTOMER :
                QUOTATION_FILTER_Q_CUSTOMER);

        final Object[] criteria;
        // e.g. no group gives criteria {siteId}; group 8 gives {siteId, 8}, filling the extra
        // placeholder.
        if (quotationSystemGroup == null) {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_NOT_IN_GROUP);
            criteria = new Object[] {siteId};
        } else {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_IN_GROUP);
            criteria = new Object[] {siteId, quotationSystemGroup.getId()};
        }
        // ORDER BY goes after the group condition because it has to end the statement.
        queryBuilder.append(ORDER_BY_QUOTATION_ID);
        final List<Quotation> quotations =
                jdbcTemplate.query(queryBuilder.toString(),
                                   criteria,
                                   new QuotationMapper(customer,
                                                       metaData));
        // Child lists are loaded for whichever set of quotations matched.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Farm-level quotations, narrowed to ungrouped ones or to one group as in the customer
     * variant.
     */
    @Override
    public List<Quotation> fetchFarmQuotations(final Farm farm,
                                               final QuotationSystemGroup quotationSystemGroup,
                                               final QuotationMetaData metaData) {
        if (farm == null) {
            return new ArrayList<>();
        }

        final Long siteId = farm.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Farm filter first, then the group condition joined with AND.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_FARM);

        final Object[] criteria;
        // A null group limits the result to ungrouped farm quotations, with one bound value.
        if (quotationSystemGroup == null) {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_NOT_IN_GROUP);
            criteria = new Object[] {siteId};
        } else {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_IN_GROUP);
            // The group id is bound after the farm id, matching the placeholder order.
            criteria = new Object[] {siteId, quotationSystemGroup.getId()};
        }
        queryBuilder.append(ORDER_BY_QUOTATION_ID);
        final List<Quotation> quotations =
                jdbcTemplate
                        .query(queryBuilder.toString(), criteria, new QuotationMapper(farm,
                                                                                      metaData));
        // Child lists are loaded for the matched farm quotations.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Barn quotations, narrowed to ungrouped ones or to one group as in the customer variant.
     */
    @Override
    public List<Quotation> fetchBarnQuotations(final Barn barn,
                                               final QuotationSystemGroup quotationSystemGroup,
                                               final QuotationMetaData metaData) {
        if (barn == null) {
            return new ArrayList<>();
        }

        final Long siteId = barn.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Barn filter first, then the group condition joined with AND.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_BARN);

        final Object[] criteria;
        // A null group limits the result to ungrouped barn quotations, with one bound value.
        if (quotationSystemGroup == null) {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_NOT_IN_GROUP);
            criteria = new Object[] {siteId};
        } else {
            queryBuilder.append(
                    SQL_KEYWORD_AND).append(QUOTATION_FILTER_IN_GROUP);
            // The group id is bound after the barn id, matching the placeholder order.
            criteria = new Object[] {siteId, quotationSystemGroup.getId()};
        }
        queryBuilder.append(ORDER_BY_QUOTATION_ID);
        final List<Quotation> quotations =
                jdbcTemplate
                        .query(queryBuilder.toString(), criteria, new QuotationMapper(barn,
                                                                                      metaData));
        // Child lists are loaded for the matched barn quotations.
        fillDetails(quotations);
        return quotations;
    }

    /**
     * Groups holding at least one active customer-level quotation. A null customer gives an empty
     * list.
     */
    @Override
    public List<QuotationSystemGroup> fetchCustomerQuotationSystemGroups(final Customer customer) {
        if (customer == null) {
            return new ArrayList<>();
        }

        final Long siteId = customer.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // A group used only by farm or barn quotations of this site is absent, since the customer
        // filter requires farm and barn to be null.
        queryBuilder
                .append(SELECT_ALL_SITE_QUOTATION_GROUPS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append(QUOTATION_FILTER_Q_CUSTOMER);
        // One bound value, the site id.
        return jdbcTemplate.query(queryBuilder.toString(), new Object[] {siteId},
                new QuotationSystemGroupMapper());
    }

    @Override
    public List<QuotationSystemGroup> fetchFarmQuotationSystemGroups(final Farm farm) {
        if (farm == null) {
            return new ArrayList<>();
        }

        final Long siteId = farm.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Groups reached through active farm-level quotations of this farm only, since the farm
        // filter excludes rows with a barn.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATION_GROUPS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_FARM);
        return jdbcTemplate.query(queryBuilder.toString(), new Object[] {siteId},
                new QuotationSystemGroupMapper());
    }

    @Override
    public List<QuotationSystemGroup> fetchBarnQuotationSystemGroups(final Barn barn) {
        if (barn == null) {
            return new ArrayList<>();
        }

        final Long siteId = barn.getId();
        final StringBuilder queryBuilder = new StringBuilder(256);
        // Groups reached through active quotations naming this barn, whatever their farm or site
        // columns hold.
        queryBuilder.append(SELECT_ALL_SITE_QUOTATION_GROUPS_SQL)
                .append(SQL_KEYWORD_WHERE).append(QUOTATION_FILTER_Q_BARN);
        return jdbcTemplate.query(queryBuilder.toString(), new Object[] {siteId},
                new QuotationSystemGroupMapper());
    }

    /**
     * Ids of every quotation in the group, active or not. The group must be non-null.
     */
    @Override
    public List<Long> getGroupedQuotationPks(final QuotationSystemGroup quotationSystemGroup) {
        // queryForList with Long.class reads the single id column of each row; no ordering is
        // applied.
        return jdbcTemplate.queryForList(SELECT_QUOTATIONS_IN_GROUP_SQL,
                new Object[] {quotationSystemGroup.getId()}, Long.class);
    }

    /**
     * The updated time and user are taken from rec as they are; neither is filled in here.
     */
    @Override
    public void updateQuotationSAPResponse(final Quotation rec) {
        // Values follow the placeholder order: SAP id, WBS element, updated time, user, quotation
        // id.
        jdbcTemplate.update(UPDATE_QUOTATION_SAP_RESPONSE_SQL, rec.getContractSapId(), rec.getWbsElement(),
                rec.getUpdated(), rec.getUpdatedBy(), rec.getId());
    }

    /**
     * Named parameters: the id collection is expanded to one placeholder per element, so
     * originalQuotationIds should hold at least one id. A null customer gives an empty list
     * without a query. No child lists are loaded.
     */
    @Override
    public List<Quotation> findRenewalQuotationsByOriginalQuotations(Customer customer,
                                                                     List<Long> originalQuotationIds,
                                                                     QuotationMetaData metaData) {
        List<Quotation> result;

        if (customer != null) {
            MapSqlParameterSource queryParameters = new MapSqlParameterSource();
            // Named values are bound by name, so the order in which they are added does not
            // matter.
            queryParameters.addValue("siteId", customer.getId());
            // The list is expanded into one placeholder per id; e.g. ids 40 and 41 give IN (?, ?).
            queryParameters.addValue("originalQuotationIds", originalQuotationIds);
            final StringBuilder sql = new StringBuilder(64);
            sql.append(SELECT_ALL_SITE_QUOTATIONS_SQL)
                    .append(SQL_KEYWORD_WHERE)
                    .append("q.quotation_parent_site_id = :siteId ")
                    .append("AND q.quotation_active = true ")
                    .append("AND q.original_contract_quotation_id IN (:originalQuotationIds) ")
                    .append(ORDER_BY_QUOTATION_ID);
            // The named template is used because it expands the id list, which the positional
            // template does not.
            result = namedJdbcTemplate.query(sql.toString(),
                                             queryParameters,
                                             new QuotationMapper(customer,
                                                                 metaData));
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Every quotation in the group, whatever its site or active flag, with plain mapping only.
     */
    @Override
    public List<Quotation> fetchQuotations(final QuotationSystemGroup quotationSystemGroup) {
        final StringBuilder queryBuilder = new StringBuilder(256);
        // QUOTATION_FILTER_IN_GROUP alone follows WHERE; the group must be non-null, since its id
        // is read for the single bound value.
        queryBuilder.append(SELECT_ALL_QUOTATIONS_SQL)
                .append(SQL_KEYWORD_WHERE)
                .append(QUOTATION_FILTER_IN_GROUP)
                .append(ORDER_BY_QUOTATION_ID);
        return jdbcTemplate.query(queryBuilder.toString(),
                                  new Object[]{quotationSystemGroup
                                          .getId()},
                                  new QuotationSimpleMapper());
    }

    /**
     * Null maps to 0 and any other value passes through: null gives 0, 6 gives 6.
     */
    private Integer getRequestedMaxInterval(final Integer requestedMaxInterval) {
        // Used for parts and sfcs, so a missing value is stored as 0 in those two tables.
        return (requestedMaxInterval != null) ? requestedMaxInterval : 0;
    }
}
