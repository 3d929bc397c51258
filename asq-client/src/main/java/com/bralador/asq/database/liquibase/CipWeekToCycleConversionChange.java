/*
 * Liquibase custom task that rewrites stored dosage rows from a week grid (a day number 1..7 plus
 * a cleaning number within that day) into a single running cycle number, with the day number set
 * to 0. execute runs four passes on one JDBC connection: CMS quotation dosages, CMS template
 * dosages, VMS quotation dosages and VMS template dosages. A row counts as CMS or VMS by whether
 * its owning model matches the 'Model VMS' instance key. Each pass reads the week-form rows and
 * their owners' cleanings-per-day counts, builds a day-by-cleaning grid per owner, renumbers the
 * rows found in it and creates zero-amount rows for empty cells. It then inserts the created rows
 * with sequence ids and batch-updates the rows it read.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.utils.SqlUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the static logger, the only field is the resource accessor that Liquibase hands in. All
 * per-run data lives in locals of the process methods, so nothing carries over between passes or
 * between executions.
 */
public class CipWeekToCycleConversionChange implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(CipWeekToCycleConversionChange.class);
    /**
     * Set through setFileOpener and readable through the getter; the conversion passes never read
     * it.
     */
    private ResourceAccessor resourceAccessor;

    /**
     * Gives each quotation whose argument is bound to the parameter keyed 'Param Number Of
     * Cleaning Sessions', together with that argument's value as the cleanings count. The model
     * join uses != so that only quotations whose model is not the 'Model VMS' entity are returned.
     */
    private static final String SELECT_CMS_QUOTATION_CLEANINGS_SQL
            = "SELECT a.argument_parent_quotation_id as instance_id, a.argument_datum as cleanings "
            + "FROM local.asq_arguments a "
            + "JOIN local.params p ON a.argument_param_id = p.param_id "
            + "JOIN local.asq_quotations q ON a.argument_parent_quotation_id = q.QUOTATION_ID "
            + "JOIN local.asq_instance_keys ik ON p.param_id = ik.entity_instance_id "
            + "JOIN local.asq_instance_keys ik_model ON q.quotation_model_id != ik_model.entity_instance_id "
            + "WHERE ik.instance_key = 'Param Number Of Cleaning Sessions' AND ik_model.instance_key = 'Model VMS'";

    /**
     * VMS quotations store a cleaning count per asset row, so ordnum is selected as well and the
     * caller keys its grids by quotation id and ordnum.
     */
    private static final String SELECT_VMS_QUOTATION_CLEANINGS_SQL
            = "SELECT vi.quotation_id as instance_id, vi.ordnum, cleaning_sessions_count as cleanings "
            + "FROM local.asq_vms_instances vi";

    /**
     * Cleanings count per template taken from its plant parameters, limited by the != join to
     * templates whose system model is not the 'Model VMS' entity.
     */
    private static final String SELECT_CMS_TEMPLATE_CLEANINGS_SQL
            = "SELECT tpp.template_id as instance_id, tpp.number_of_cleaning_sessions as cleanings "
            + "FROM local.asq_template_plant_parameters tpp "
            + " JOIN local.asq_template_system_parameters tsp ON tpp.template_id = tsp.template_id "
            + "JOIN local.asq_instance_keys ik ON tsp.system_model_id != ik.entity_instance_id "
            + " WHERE ik.instance_key = 'Model VMS'";

    /**
     * Per-asset cleanings count for VMS templates; as with the quotation query, ordnum is returned
     * so the grid can be keyed by template and asset.
     */
    private static final String SELECT_VMS_TEMPLATE_CLEANINGS_SQL
            = "SELECT tvp.template_id as instance_id, tvp.ordnum, tvp.cleaning_sessions_count as cleanings "
            + "FROM local.asq_template_vms_parameters tvp";

    /**
     * The filter day_number > 0 picks only rows still in week form. Converted and inserted rows
     * carry day 0, so running this change again finds none of them.
     */
    private static final String SELECT_CMS_DOSAGES_SQL
            = "SELECT d.* FROM local.asq_dosages d "
            + "JOIN local.asq_quotations q ON d.dosage_parent_quotation_id = q.quotation_id "
            + "JOIN local.asq_instance_keys ik_model ON q.quotation_model_id != ik_model.entity_instance_id "
            + "WHERE d.dosage_day_number > 0 AND ik_model.instance_key = 'Model VMS'";

    /**
     * Same selection as SELECT_CMS_DOSAGES_SQL but with = on the model join, so the two queries
     * split the week-form dosages between the CMS and VMS passes.
     */
    private static final String SELECT_VMS_DOSAGES_SQL
            = "SELECT d.* FROM local.asq_dosages d "
            + "JOIN local.asq_quotations q ON d.dosage_parent_quotation_id = q.quotation_id "
            + "JOIN local.asq_instance_keys ik_model ON q.quotation_model_id = ik_model.entity_instance_id "
            + "WHERE d.dosage_day_number > 0 AND ik_model.instance_key = 'Model VMS'";

    /**
     * Template dosages still in week form (day_number > 0) whose template's system model is not
     * 'Model VMS'.
     */
    private static final String SELECT_CMS_TEMPLATE_DOSAGES_SQL
            = "SELECT td.* FROM local.asq_template_dosages td "
            + "JOIN local.asq_template_system_parameters tsp ON td.template_id = tsp.template_id "
            + "JOIN local.asq_instance_keys ik ON tsp.system_model_id != ik.entity_instance_id "
            + "WHERE ik.instance_key = 'Model VMS' AND td.day_number > 0";

    /**
     * Complement of SELECT_CMS_TEMPLATE_DOSAGES_SQL: week-form template dosages whose system model
     * is 'Model VMS'.
     */
    private static final String SELECT_VMS_TEMPLATE_DOSAGES_SQL
            = "SELECT td.* FROM local.asq_template_dosages td "
            + "JOIN local.asq_template_system_parameters tsp ON td.template_id = tsp.template_id "
            + "JOIN local.asq_instance_keys ik ON tsp.system_model_id = ik.entity_instance_id "
            + "WHERE ik.instance_key = 'Model VMS' AND td.day_number > 0";

    /**
     * The column order here must match the order of the bind calls in insertDosages, since
     * parameters are bound by position, 14 in all.
     */
    private static final String INSERT_DOSAGES_SQL
            = "INSERT INTO local.asq_dosages (dosage_id, dosage_parent_quotation_id, dosage_cleaning_number, dosage_day_number, "
            + "dosage_alkaline, dosage_acid, dosage_sanitizer, dosage_alkaline_checked, dosage_acid_checked, "
            + "dosage_sanitizer_checked, dosage_second_alkaline, dosage_second_alkaline_checked,"
            + "subsystem_id, asset_ordnum) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Only the two numbering columns are rewritten; amounts and checked flags stay as stored.
     */
    private static final String UPDATE_DOSAGES_SQL
            = "UPDATE local.asq_dosages SET dosage_cleaning_number = ?, dosage_day_number = ? "
            + "WHERE dosage_id = ?";

    /**
     * The column order must match the bind calls in insertTemplateDosages, which also fill 14
     * positional parameters.
     */
    private static final String INSERT_TEMPLATE_DOSAGES_SQL
            = "INSERT INTO local.asq_template_dosages (id, template_id, cleaning_number, day_number, "
            + "alkaline, acid, sanitizer, alkaline_checked, acid_checked, "
            + "sanitizer_checked, second_alkaline, second_alkaline_checked, "
            + "subsystem_id, asset_ordnum) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Like UPDATE_DOSAGES_SQL, this changes only the numbering columns of one template dosage,
     * selected by its id.
     */
    private static final String UPDATE_TEMPLATE_DOSAGES_SQL
            = "UPDATE local.asq_template_dosages SET cleaning_number = ?, day_number = ? "
            + "WHERE id = ?";

    /**
     * Each execution yields one new dosage id; insertDosages runs it once for each row it inserts.
     */
    private static final String NEXT_DOSAGES_SEQ_VALUE_SQL
            = "VALUES (NEXT VALUE FOR local.dosages_seq)";

    /**
     * Source of ids for created template dosage rows, queried once per row by
     * insertTemplateDosages.
     */
    private static final String NEXT_TEMPLATE_DOSAGES_SEQ_VALUE_SQL
            = "VALUES (NEXT VALUE FOR local.template_dosages_seq)";

    @Override
    public void execute(Database db) throws CustomChangeException {
        // The four passes run in this order. A DatabaseException or SQLException from any pass is
        // logged and rethrown as CustomChangeException, so the passes after it do not run.
        try {
            // The cast expects Liquibase to supply a JDBC-backed connection. Any other connection
            // type fails here with a ClassCastException, which the catch below does not handle.
            JdbcConnection conn = (JdbcConnection) db.getConnection();

            processCmsDosages(conn);
            processCmsTemplateDosages(conn);

            processVmsDosages(conn);
            processVmsTemplateDosages(conn);

        } catch (DatabaseException | SQLException e) {
            LOGGER.error(e.getMessage(), e);
            throw new CustomChangeException(e);
        }
    }

    /**
     * Converts CMS quotation dosages. There is one grid per quotation, keyed with ordnum 0,
     * because CMS quotations have a single cleanings count.
     */
    private void processCmsDosages(JdbcConnection conn) throws DatabaseException, SQLException {
        LOGGER.debug("processCmsDosages()");

        try (Statement stmt = conn.createStatement()) {
            // Quotations owning at least one week-form dosage. Only these get a grid later, so a
            // quotation with a cleanings count but no such dosage is not touched.
            Set<InstanceIdentifier> quotationsWithDosages = new HashSet<>();
            List<Dosage> dosages = new ArrayList<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_CMS_DOSAGES_SQL)) {
                while (rs.next()) {
                    Dosage dosage = fillDosage(rs);
                    dosages.add(dosage);

                    // The single-argument constructor leaves ordnum at 0, so CMS keys ignore the
                    // asset the dosage belongs to.
                    InstanceIdentifier instanceIdentifier = new InstanceIdentifier(dosage.getDosageParentQuotationId());
                    quotationsWithDosages.add(instanceIdentifier);
                }
            }

            LOGGER.info("Found {} CMS dosages to patch.", dosages.size());

            // quotationCleanings keeps every count read, zero or negative included. cleaningsMap
            // gets a grid only for positive counts.
            Map<InstanceIdentifier, Integer> quotationCleanings = new HashMap<>();
            Map<InstanceIdentifier, Map<DayAndCleaning<Integer>, Dosage>> cleaningsMap = new HashMap<>();

            // Reusing stmt is fine because the previous ResultSet was already closed by its try
            // block.
            try (ResultSet rs = stmt.executeQuery(SELECT_CMS_QUOTATION_CLEANINGS_SQL)) {
                while (rs.next()) {
                    long quotationId = rs.getLong("instance_id");
                    int cleanings = rs.getInt("cleanings");

                    InstanceIdentifier instanceIdentifier = new InstanceIdentifier(quotationId);

                    LOGGER.debug("Instance: {} has {} cleanings.", instanceIdentifier, cleanings);

                    if (quotationsWithDosages.contains(instanceIdentifier)) {
                        quotationCleanings.put(instanceIdentifier, cleanings);

                        if (cleanings > 0) {
                            Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = new HashMap<>();

                            // Prefills every cell with null. For 2 cleanings that is 14 keys (days
                            // 1..7 times cleanings 1..2); a cell still null after the next loop
                            // marks a slot with no stored dosage.
                            for (int cleaningIdx = 1; cleaningIdx <= cleanings; cleaningIdx++) {
                                for (int weekDayIdx = 1; weekDayIdx <= 7; weekDayIdx++) {
                                    DayAndCleaning dayAndCleaning = new DayAndCleaning(weekDayIdx, cleaningIdx);
                                    dayAndCleaningDosageMap.put(dayAndCleaning, null);
                                }
                            }

                            cleaningsMap.put(instanceIdentifier, dayAndCleaningDosageMap);
                        } else {
                            // Quotations with zero or fewer cleanings get no grid. Their dosages
                            // are skipped in the next loop and written back with their original
                            // numbers by updateDosages.
                            LOGGER.warn("{} has {} cleanings.", instanceIdentifier, cleanings);
                        }
                    }
                }
            }

            // For each quotation, the last of its dosages placed into a grid. It supplies the
            // parent quotation id, subsystem id and ordnum for rows created for empty cells.
            Map<InstanceIdentifier, Dosage> dosageTemplateMap = new HashMap<>();

            for (Dosage dosage : dosages) {
                InstanceIdentifier instanceIdentifier = new InstanceIdentifier(dosage.getDosageParentQuotationId());
                LOGGER.debug("Filling dosage for instance: {}", instanceIdentifier);

                if (cleaningsMap.containsKey(instanceIdentifier)) {

                    Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = cleaningsMap.get(instanceIdentifier);
                    // A dosage whose day or cleaning falls outside the prefilled range adds a new
                    // key instead of filling a cell, and still receives a cycle number below.
                    DayAndCleaning<Integer> dayAndCleaning = new DayAndCleaning<>(dosage.getDayNumber(), dosage.getCleaningNumber());

                    dayAndCleaningDosageMap.put(dayAndCleaning, dosage);
                    dosageTemplateMap.put(instanceIdentifier, dosage);
                } else {
                    LOGGER.warn("Skipping Dosage for: {}", instanceIdentifier);
                }
            }

            List<Dosage> missingDosages = new ArrayList<>();

            for (Entry<InstanceIdentifier, Map<DayAndCleaning<Integer>, Dosage>> cleaningsMapEntry : cleaningsMap.entrySet()) {
                InstanceIdentifier instanceIdentifier = cleaningsMapEntry.getKey();

                Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = cleaningsMapEntry.getValue();

                for (Entry<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMapEntry : dayAndCleaningDosageMap.entrySet()) {
                    DayAndCleaning<Integer> dayAndCleaning = dayAndCleaningDosageMapEntry.getKey();
                    Dosage dosage = dayAndCleaningDosageMapEntry.getValue();

                    // Sequential cycle number: all cleanings of the previous days plus this day's cleaning
                    Integer cleanings = quotationCleanings.get(instanceIdentifier);
                    // With 3 cleanings per day, day 2 cleaning 1 becomes 3*1+1 = 4 and day 7
                    // cleaning 3 becomes 3*6+3 = 21, so a full week maps onto cycles 1..21 with no
                    // gaps or overlaps.
                    int cycleNumber = cleanings * (dayAndCleaning.getDayNumber() - 1)
                            + dayAndCleaning.getCleaningNumber();

                    LOGGER.debug("Instance: {}. Recalculated dosage: C{}-D{} to Cycle{}", instanceIdentifier, dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                    if (dosage == null) {
                        LOGGER.debug("Dosage missing for: C{}-D{}. Cycle{}", dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);
                        // Not null here. A grid exists only for a quotation in
                        // quotationsWithDosages, and the previous loop placed each of that
                        // quotation's dosages and recorded it in dosageTemplateMap.
                        Dosage dosageTemplate = dosageTemplateMap.get(instanceIdentifier);

                        // Takes the source dosage's own ordnum, since CMS grids are not split by
                        // asset.
                        Dosage missingDosage = prepareMissingDosage(dosageTemplate, cycleNumber, dosageTemplate.getAssetOrdnum());
                        missingDosages.add(missingDosage);

                    } else {
                        // Day 0 marks the row as converted and keeps it out of
                        // SELECT_CMS_DOSAGES_SQL on any later run.
                        dosage.setDayNumber(0);
                        dosage.setCleaningNumber(cycleNumber);
                    }

                }

            }

            // Created rows are inserted first. Then every dosage read in this pass, converted or
            // skipped, is updated with the numbers it now holds.
            insertDosages(conn, missingDosages);
            updateDosages(conn, dosages);
        }

    }

    /**
     * Template version of processCmsDosages. It is keyed by the plain Long template id and uses
     * long day, cleaning and cycle numbers to match TemplateDosage.
     */
    private void processCmsTemplateDosages(JdbcConnection conn) throws DatabaseException, SQLException {
        LOGGER.debug("processCmsTemplateDosages()");

        try (Statement stmt = conn.createStatement()) {

            // One entry per dosage row, duplicates included; it is only used for contains checks
            // against the cleanings rows.
            List<Long> quotationsWithDosages = new ArrayList<>();
            List<TemplateDosage> dosages = new ArrayList<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_CMS_TEMPLATE_DOSAGES_SQL)) {
                while (rs.next()) {
                    TemplateDosage dosage = fillTemplateDosage(rs);
                    dosages.add(dosage);

                    quotationsWithDosages.add(dosage.getTemplateId());
                }
            }

            LOGGER.info("Found {} CMS template dosages to patch.", dosages.size());

            Map<Long, Integer> quotationCleanings = new HashMap<>();
            Map<Long, Map<DayAndCleaning<Long>, TemplateDosage>> cleaningsMap = new HashMap<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_CMS_TEMPLATE_CLEANINGS_SQL)) {
                while (rs.next()) {
                    long templateId = rs.getLong("instance_id");
                    int cleanings = rs.getInt("cleanings");

                    LOGGER.debug("Template ID: {} has {} cleanings.", templateId, cleanings);

                    // contains on a List<Long> compares boxed values with equals, so the primitive
                    // templateId is autoboxed and matched by value.
                    if (quotationsWithDosages.contains(templateId)) {
                        quotationCleanings.put(templateId, cleanings);

                        if (cleanings > 0) {
                            Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = new HashMap<>();

                            for (int cleaningIdx = 1; cleaningIdx <= cleanings; cleaningIdx++) {
                                for (int weekDayIdx = 1; weekDayIdx <= 7; weekDayIdx++) {
                                    // The indexes are boxed as Long so the keys have the same type
                                    // as the Long day and cleaning numbers that fillTemplateDosage
                                    // reads.
                                    DayAndCleaning<Long> dayAndCleaning = new DayAndCleaning<>((long) weekDayIdx, (long) cleaningIdx);
                                    dayAndCleaningDosageMap.put(dayAndCleaning, null);
                                }
                            }

                            cleaningsMap.put(templateId, dayAndCleaningDosageMap);
                        } else {
                            // Templates with no positive cleanings count get no grid; their
                            // dosages are written back unchanged by updateTemplateDosages.
                            LOGGER.warn("{} has {} cleanings.", templateId, cleanings);
                        }
                    }
                }
            }

            // Last placed template dosage per template. It is the source for the template id,
            // subsystem id and ordnum of created rows.
            Map<Long, TemplateDosage> dosageTemplateMap = new HashMap<>();

            for (TemplateDosage dosage : dosages) {
                LOGGER.debug("Filling tempalte dosage for Template ID: {}", dosage.getTemplateId());

                // Dosages of templates without a grid stay in the list with their original numbers
                // and are still part of the update batch.
                if (cleaningsMap.containsKey(dosage.getTemplateId())) {
                    Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = cleaningsMap.get(dosage.getTemplateId());
                    DayAndCleaning<Long> dayAndCleaning = new DayAndCleaning<>(dosage.getDayNumber(), dosage.getCleaningNumber());

                    dayAndCleaningDosageMap.put(dayAndCleaning, dosage);
                    dosageTemplateMap.put(dosage.getTemplateId(), dosage);
                } else {
                    LOGGER.warn("Skipping TemplateDosage for: {}", dosage.getTemplateId());
                }
            }

            List<TemplateDosage> missingDosages = new ArrayList<>();

            for (Entry<Long, Map<DayAndCleaning<Long>, TemplateDosage>> cleaningsMapEntry : cleaningsMap.entrySet()) {
                Long quotationId = cleaningsMapEntry.getKey();

                Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = cleaningsMapEntry.getValue();

                for (Entry<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMapEntry : dayAndCleaningDosageMap.entrySet()) {
                    DayAndCleaning<Long> dayAndCleaning = dayAndCleaningDosageMapEntry.getKey();
                    TemplateDosage dosage = dayAndCleaningDosageMapEntry.getValue();

                    // Sequential cycle number: all cleanings of the previous days plus this day's cleaning
                    Integer cleanings = quotationCleanings.get(quotationId);
                    // Integer cleanings is unboxed and widened to long. For example, 2 cleanings
                    // per day, day 4 cleaning 2 gives 2*3+2 = 8.
                    long cycleNumber = cleanings * (dayAndCleaning.getDayNumber() - 1) + dayAndCleaning.getCleaningNumber();

                    LOGGER.debug("Template ID: {}. Recalculated template dosage: C{}-D{} to Cycle{}", quotationId, dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                    if (dosage == null) {
                        LOGGER.debug("Template dosage missing for: C{}-D{}. Cycle{}", dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);
                        // Not null, for the same reason as in the quotation pass: every template
                        // with a grid had at least one dosage placed into it.
                        TemplateDosage dosageTemplate = dosageTemplateMap.get(quotationId);

                        // The source id copied by prepareMissingTemplateDosage is replaced by a
                        // sequence value inside insertTemplateDosages before the row is written.
                        TemplateDosage missingDosage = prepareMissingTemplateDosage(dosageTemplate, cycleNumber, dosageTemplate.getAssetOrdnum());
                        missingDosages.add(missingDosage);

                    } else {
                        // Day 0 excludes the converted row from SELECT_CMS_TEMPLATE_DOSAGES_SQL on
                        // later runs.
                        dosage.setDayNumber(0L);
                        dosage.setCleaningNumber(cycleNumber);
                    }

                }

            }

            // Inserts come before updates, as in processCmsDosages; the list passed to the update
            // holds only rows that were read, never created ones.
            insertTemplateDosages(conn, missingDosages);
            updateTemplateDosages(conn, dosages);
        }

    }

    /**
     * Converts VMS quotation dosages. Each asset of a quotation has its own cleanings count, so
     * there is one grid per (quotation, ordnum) key rather than per quotation.
     */
    private void processVmsDosages(JdbcConnection conn) throws SQLException, DatabaseException {
        LOGGER.debug("processVmsDosages()");

        try (Statement stmt = conn.createStatement()) {

            Set<InstanceIdentifier> quotationsWithDosages = new HashSet<>();
            List<Dosage> dosages = new ArrayList<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_VMS_DOSAGES_SQL)) {
                while (rs.next()) {
                    Dosage dosage = fillDosage(rs);
                    dosages.add(dosage);

                    InstanceIdentifier instanceIdentifier = new InstanceIdentifier(dosage.getDosageParentQuotationId());
                    quotationsWithDosages.add(instanceIdentifier);
                }
            }

            LOGGER.info("Found {} VMS dosages to patch.", dosages.size());

            Map<InstanceIdentifier, Integer> quotationCleanings = new HashMap<>();
            Map<InstanceIdentifier, Map<DayAndCleaning<Integer>, Dosage>> cleaningsMap = new HashMap<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_VMS_QUOTATION_CLEANINGS_SQL)) {
                while (rs.next()) {
                    long quotationId = rs.getLong("instance_id");
                    // The asset's ordnum becomes part of the grid key, so two assets of one
                    // quotation with different counts get separate grids.
                    int ordnum = rs.getInt("ordnum");
                    int cleanings = rs.getInt("cleanings");

                    InstanceIdentifier quotationIdentifier = new InstanceIdentifier(quotationId);
                    InstanceIdentifier vmsInstanceIdentifier = new InstanceIdentifier(quotationId, ordnum);

                    LOGGER.debug("VMS Instance: {} has {} cleanings.", vmsInstanceIdentifier, cleanings);

                    // Membership is checked on the quotation alone. Every asset of a quotation
                    // with any week-form dosage gets a grid, even an asset that owns none of those
                    // dosages.
                    if (quotationsWithDosages.contains(quotationIdentifier)) {
                        // Keyed by quotation and ordnum, matching the grid keys iterated below.
                        quotationCleanings.put(vmsInstanceIdentifier, cleanings);

                        if (cleanings > 0) {
                            Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = new HashMap<>();

                            for (int cleaningIdx = 1; cleaningIdx <= cleanings; cleaningIdx++) {
                                for (int weekDayIdx = 1; weekDayIdx <= 7; weekDayIdx++) {
                                    DayAndCleaning<Integer> dayAndCleaning = new DayAndCleaning<>(weekDayIdx, cleaningIdx);
                                    dayAndCleaningDosageMap.put(dayAndCleaning, null);
                                }
                            }

                            cleaningsMap.put(vmsInstanceIdentifier, dayAndCleaningDosageMap);
                        } else {
                            LOGGER.warn("{} has {} cleanings.", vmsInstanceIdentifier, cleanings);
                        }
                    }
                }
            }

            Map<InstanceIdentifier, Dosage> dosageTemplateMap = new HashMap<>();

            for (Dosage dosage : dosages) {
                InstanceIdentifier quotationIdentifier = new InstanceIdentifier(dosage.getDosageParentQuotationId());
                // Two keys per dosage. The (quotation, ordnum) key finds this asset's grid; the
                // quotation-only key (ordnum 0) records a source row shared by all assets of the
                // quotation.
                InstanceIdentifier vmsInstanceIdentifier = new InstanceIdentifier(dosage.getDosageParentQuotationId(), dosage.getAssetOrdnum());

                LOGGER.debug("Filling dosage for VMS Instance: {}.", vmsInstanceIdentifier);

                // A dosage whose ordnum has no grid (no cleanings row, or a count of zero or less)
                // is skipped and written back unchanged.
                if (cleaningsMap.containsKey(vmsInstanceIdentifier)) {

                    Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = cleaningsMap.get(vmsInstanceIdentifier);
                    DayAndCleaning<Integer> dayAndCleaning = new DayAndCleaning<>(dosage.getDayNumber(), dosage.getCleaningNumber());

                    dayAndCleaningDosageMap.put(dayAndCleaning, dosage);
                    // Keyed by quotation only, so the source for empty cells may come from another
                    // asset of the same quotation.
                    dosageTemplateMap.put(quotationIdentifier, dosage);
                } else {
                    LOGGER.warn("Skipping Dosage for: {}", vmsInstanceIdentifier);
                }
            }

            List<Dosage> missingDosages = new ArrayList<>();

            for (Entry<InstanceIdentifier, Map<DayAndCleaning<Integer>, Dosage>> cleaningsMapEntry : cleaningsMap.entrySet()) {
                InstanceIdentifier vmsInstanceIdentifier = cleaningsMapEntry.getKey();

                Map<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMap = cleaningsMapEntry.getValue();

                for (Entry<DayAndCleaning<Integer>, Dosage> dayAndCleaningDosageMapEntry : dayAndCleaningDosageMap.entrySet()) {
                    DayAndCleaning<Integer> dayAndCleaning = dayAndCleaningDosageMapEntry.getKey();
                    Dosage dosage = dayAndCleaningDosageMapEntry.getValue();

                    // Sequential cycle number: all cleanings of the previous days plus this day's cleaning
                    Integer cleanings = quotationCleanings.get(vmsInstanceIdentifier);
                    int cycleNumber = cleanings * (dayAndCleaning.getDayNumber() - 1) + dayAndCleaning.getCleaningNumber();

                    LOGGER.debug("{}. Recalculated dosage: C{}-D{} to Cycle{}", vmsInstanceIdentifier, dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                    if (dosage == null) {
                        LOGGER.debug("Dosage missing for: C{}-D{}. Cycle{}", dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                        // Rebuilds the quotation-only key. This way an asset with no dosages of
                        // its own still gets its empty cells filled from a sibling asset's row.
                        InstanceIdentifier quotationIdentifier = new InstanceIdentifier(vmsInstanceIdentifier.getInstanceId());
                        Dosage dosageTemplate = dosageTemplateMap.get(quotationIdentifier);
                        // Null when no dosage of this quotation landed in any grid, for example
                        // when every dosage's ordnum lacks a grid. The cell is then left empty
                        // rather than creating a row with no source.
                        if (dosageTemplate == null) {
                            LOGGER.warn("No source dosage for: {}", vmsInstanceIdentifier);
                            continue;
                        }

                        // The created row takes the grid's ordnum, not the source's, so it belongs
                        // to the asset whose cell was empty.
                        Dosage missingDosage = prepareMissingDosage(dosageTemplate, cycleNumber, vmsInstanceIdentifier.getOrdnum());
                        missingDosages.add(missingDosage);

                    } else {
                        // Setting day 0 takes the row out of SELECT_VMS_DOSAGES_SQL on later runs.
                        dosage.setDayNumber(0);
                        dosage.setCleaningNumber(cycleNumber);
                    }

                }

            }

            // Same order as the other passes: created rows are inserted, then every read dosage is
            // updated.
            insertDosages(conn, missingDosages);
            updateDosages(conn, dosages);
        }

    }

    /**
     * Template version of processVmsDosages. Grids are per (template id, ordnum); sources for
     * empty cells are looked up by template id alone; numbers are long.
     */
    private void processVmsTemplateDosages(JdbcConnection conn) throws SQLException, DatabaseException {
        LOGGER.debug("processVmsTemplateDosages()");

        try (Statement stmt = conn.createStatement()) {

            List<Long> quotationsWithDosages = new ArrayList<>();
            List<TemplateDosage> dosages = new ArrayList<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_VMS_TEMPLATE_DOSAGES_SQL)) {
                while (rs.next()) {
                    TemplateDosage dosage = fillTemplateDosage(rs);
                    dosages.add(dosage);

                    quotationsWithDosages.add(dosage.getTemplateId());
                }
            }

            LOGGER.info("Found {} VMS tempalte dosages to patch.", dosages.size());

            // Cleanings count per (template id, ordnum), holding the same values as the grid keys
            // built below.
            Map<InstanceIdentifier, Integer> quotationAndOrdnumCleanings = new HashMap<>();
            Map<InstanceIdentifier, Map<DayAndCleaning<Long>, TemplateDosage>> cleaningsMap = new HashMap<>();

            try (ResultSet rs = stmt.executeQuery(SELECT_VMS_TEMPLATE_CLEANINGS_SQL)) {
                while (rs.next()) {
                    long quotationId = rs.getLong("instance_id");
                    int ordnum = rs.getInt("ordnum");
                    int cleanings = rs.getInt("cleanings");

                    LOGGER.debug("Template ID: {}. VMS Instance with ordnum {} has {} cleanings.", quotationId, ordnum, cleanings);

                    // As in the quotation pass, each asset row of a template with any week-form
                    // dosage gets a grid, whether or not that asset has dosages.
                    if (quotationsWithDosages.contains(quotationId)) {
                        InstanceIdentifier instanceIdAndOrdnum = new InstanceIdentifier(quotationId, ordnum);
                        quotationAndOrdnumCleanings.put(instanceIdAndOrdnum, cleanings);

                        if (cleanings > 0) {
                            Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = new HashMap<>();

                            for (int cleaningIdx = 1; cleaningIdx <= cleanings; cleaningIdx++) {
                                for (int weekDayIdx = 1; weekDayIdx <= 7; weekDayIdx++) {
                                    DayAndCleaning<Long> dayAndCleaning = new DayAndCleaning<>((long) weekDayIdx, (long) cleaningIdx);
                                    dayAndCleaningDosageMap.put(dayAndCleaning, null);
                                }
                            }

                            cleaningsMap.put(instanceIdAndOrdnum, dayAndCleaningDosageMap);
                        } else {
                            LOGGER.warn("{} has {} cleanings.", instanceIdAndOrdnum, cleanings);
                        }
                    }
                }
            }

            // Keyed by plain template id, so any asset's dosage of the template can serve as the
            // source for another asset's empty cells.
            Map<Long, TemplateDosage> dosageTemplateMap = new HashMap<>();

            for (TemplateDosage dosage : dosages) {
                // The template id and ordnum pair locates this asset's grid.
                InstanceIdentifier quotationAndOrdnum = new InstanceIdentifier(dosage.getTemplateId(), dosage.getAssetOrdnum());

                LOGGER.debug("Filling dosage for Template: {}.", quotationAndOrdnum);

                if (cleaningsMap.containsKey(quotationAndOrdnum)) {
                    Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = cleaningsMap.get(quotationAndOrdnum);
                    DayAndCleaning<Long> dayAndCleaning = new DayAndCleaning<>(dosage.getDayNumber(), dosage.getCleaningNumber());

                    dayAndCleaningDosageMap.put(dayAndCleaning, dosage);
                    dosageTemplateMap.put(dosage.getTemplateId(), dosage);
                } else {
                    // Skipped dosages stay in the list and are rewritten with their original
                    // numbers.
                    LOGGER.warn("Skipping TemplateDosage for: {}", dosage.getTemplateId());
                }
            }

            List<TemplateDosage> missingDosages = new ArrayList<>();

            for (Entry<InstanceIdentifier, Map<DayAndCleaning<Long>, TemplateDosage>> cleaningsMapEntry : cleaningsMap.entrySet()) {
                InstanceIdentifier quotationAndOrdnum = cleaningsMapEntry.getKey();

                Map<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMap = cleaningsMapEntry.getValue();

                for (Entry<DayAndCleaning<Long>, TemplateDosage> dayAndCleaningDosageMapEntry : dayAndCleaningDosageMap.entrySet()) {
                    DayAndCleaning<Long> dayAndCleaning = dayAndCleaningDosageMapEntry.getKey();
                    TemplateDosage dosage = dayAndCleaningDosageMapEntry.getValue();

                    // Sequential cycle number: all cleanings of the previous days plus this day's cleaning
                    Integer cleanings = quotationAndOrdnumCleanings.get(quotationAndOrdnum);
                    // For example, 4 cleanings per day, day 3 cleaning 4: 4*2+4 = 12.
                    long cycleNumber = cleanings * (dayAndCleaning.getDayNumber() - 1) + dayAndCleaning.getCleaningNumber();

                    LOGGER.debug("{}. Recalculated tempalte dosage: C{}-D{} to Cycle{}", quotationAndOrdnum, dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                    if (dosage == null) {
                        LOGGER.debug("Tempalte dosage missing for: C{}-D{}. Cycle{}", dayAndCleaning.getCleaningNumber(), dayAndCleaning.getDayNumber(), cycleNumber);

                        // getInstanceId holds the template id here, which is the key of
                        // dosageTemplateMap.
                        TemplateDosage dosageTemplate = dosageTemplateMap.get(quotationAndOrdnum.getInstanceId());
                        // Null when none of the template's dosages matched a grid. The empty cell
                        // is then skipped.
                        if (dosageTemplate == null) {
                            LOGGER.warn("No source template dosage for: {}", quotationAndOrdnum);
                            continue;
                        }

                        // The grid's ordnum is used, so the created row belongs to the asset whose
                        // cell was empty.
                        TemplateDosage missingDosage = prepareMissingTemplateDosage(dosageTemplate, cycleNumber, quotationAndOrdnum.getOrdnum());
                        missingDosages.add(missingDosage);

                    } else {
                        dosage.setDayNumber(0L);
                        dosage.setCleaningNumber(cycleNumber);
                    }

                }

            }

            // Inserts before updates, as in the other three passes.
            insertTemplateDosages(conn, missingDosages);
            updateTemplateDosages(conn, dosages);
        }

    }

    /**
     * Maps one asq_dosages row, selected with d.*, into a Dosage. rs.getInt and rs.getBoolean
     * return 0 and false for SQL NULL, so a NULL cleaning number or asset ordnum reads as 0.
     */
    private Dosage fillDosage(ResultSet rs) throws SQLException {
        Dosage dosage = new Dosage();
        dosage.setId(rs.getLong("dosage_id"));
        dosage.setDosageParentQuotationId(SqlUtils.getLong(rs, "dosage_parent_quotation_id"));
        dosage.setCleaningNumber(rs.getInt("dosage_cleaning_number"));
        dosage.setDayNumber(rs.getInt("dosage_day_number"));
        dosage.setAlkalineDosage(rs.getBigDecimal("dosage_alkaline"));
        dosage.setAcidDosage(rs.getBigDecimal("dosage_acid"));
        dosage.setSanitizerDosage(rs.getBigDecimal("dosage_sanitizer"));
        dosage.setAlkalineChecked(rs.getBoolean("dosage_alkaline_checked"));
        dosage.setAcidChecked(rs.getBoolean("dosage_acid_checked"));
        dosage.setSanitizerChecked(rs.getBoolean("dosage_sanitizer_checked"));
        dosage.setSecondAlkalineDosage(rs.getBigDecimal("dosage_second_alkaline"));
        dosage.setSecondAlkalineChecked(rs.getBoolean("dosage_second_alkaline_checked"));
        dosage.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        dosage.setAssetOrdnum(rs.getInt("asset_ordnum"));

        return dosage;
    }

    /**
     * Maps one asq_template_dosages row into a TemplateDosage. The id, template id and both
     * numbering columns go through SqlUtils.getLong, while asset_ordnum uses getInt and reads SQL
     * NULL as 0.
     */
    private TemplateDosage fillTemplateDosage(ResultSet rs) throws SQLException {
        TemplateDosage templateDosage = new TemplateDosage();

        templateDosage.setId(SqlUtils.getLong(rs, "id"));
        templateDosage.setTemplateId(SqlUtils.getLong(rs, "template_id"));
        templateDosage.setCleaningNumber(SqlUtils.getLong(rs, "cleaning_number"));
        templateDosage.setDayNumber(SqlUtils.getLong(rs, "day_number"));
        templateDosage.setAlkaline(rs.getBigDecimal("alkaline"));
        templateDosage.setAcid(rs.getBigDecimal("acid"));
        templateDosage.setSanitizer(rs.getBigDecimal("sanitizer"));
        templateDosage.setAlkalineChecked(rs.getBoolean("alkaline_checked"));
        templateDosage.setAcidChecked(rs.getBoolean("acid_checked"));
        templateDosage.setSanitizerChecked(rs.getBoolean("sanitizer_checked"));
        templateDosage.setSecondAlkaline(rs.getBigDecimal("second_alkaline"));
        templateDosage.setSecondAlkalineChecked(rs.getBoolean("second_alkaline_checked"));
        templateDosage.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        templateDosage.setAssetOrdnum(rs.getInt("asset_ordnum"));

        return templateDosage;
    }

    /**
     * Builds an unsaved dosage for an empty grid cell. Numbering is already in converted form
     * (cycle number, day 0); all four amounts are zero with their checked flags true; the parent
     * quotation and subsystem are copied from the source. The id is left unset because
     * insertDosages assigns it from the sequence.
     */
    private Dosage prepareMissingDosage(Dosage dosageTemplate, int cycleNumber, int assetOrdnum) {
        Dosage dosage = new Dosage();
        dosage.setDosageParentQuotationId(dosageTemplate.getDosageParentQuotationId());
        dosage.setCleaningNumber(cycleNumber);
        dosage.setDayNumber(0);
        dosage.setAlkalineDosage(BigDecimal.ZERO);
        dosage.setAlkalineChecked(Boolean.TRUE);
        dosage.setAcidDosage(BigDecimal.ZERO);
        dosage.setAcidChecked(Boolean.TRUE);
        dosage.setSanitizerDosage(BigDecimal.ZERO);
        dosage.setSanitizerChecked(Boolean.TRUE);
        dosage.setSecondAlkalineDosage(BigDecimal.ZERO);
        dosage.setSecondAlkalineChecked(Boolean.TRUE);
        dosage.setSubsystemId(dosageTemplate.getSubsystemId());
        dosage.setAssetOrdnum(assetOrdnum);

        return dosage;
    }

    /**
     * Counterpart of prepareMissingDosage for templates. It copies the source's id as well, but
     * insertTemplateDosages overwrites that id with a fresh sequence value before binding, so the
     * created row does not reuse it.
     */
    private TemplateDosage prepareMissingTemplateDosage(TemplateDosage dosageTemplate, long cycleNumber, int assetOrdnum) {
        TemplateDosage templateDosage = new TemplateDosage();
        templateDosage.setId(dosageTemplate.getId());
        templateDosage.setTemplateId(dosageTemplate.getTemplateId());
        templateDosage.setCleaningNumber(cycleNumber);
        templateDosage.setDayNumber(0L);
        templateDosage.setAlkaline(BigDecimal.ZERO);
        templateDosage.setAcid(BigDecimal.ZERO);
        templateDosage.setSanitizer(BigDecimal.ZERO);
        templateDosage.setAlkalineChecked(Boolean.TRUE);
        templateDosage.setAcidChecked(Boolean.TRUE);
        templateDosage.setSanitizerChecked(Boolean.TRUE);
        templateDosage.setSecondAlkaline(BigDecimal.ZERO);
        templateDosage.setSecondAlkalineChecked(Boolean.TRUE);
        templateDosage.setSubsystemId(dosageTemplate.getSubsystemId());
        templateDosage.setAssetOrdnum(assetOrdnum);

        return templateDosage;
    }

    /**
     * Draws one sequence value per dosage, stores it on the object and appends one insert to a
     * single batch that is executed after the loop. If the sequence query returns no row, that
     * dosage is left out of the batch; an empty list adds nothing.
     */
    private void insertDosages(JdbcConnection conn, List<Dosage> dosages) throws DatabaseException, SQLException {
        try (PreparedStatement sequencePs = conn.prepareStatement(NEXT_DOSAGES_SEQ_VALUE_SQL);
                PreparedStatement insertPs = conn.prepareStatement(INSERT_DOSAGES_SQL)) {

            for (Dosage dosage : dosages) {

                try (ResultSet rs = sequencePs.executeQuery()) {
                    if (rs.next()) {
                        Long newId = rs.getLong(1);
                        dosage.setId(newId);

                        // Each bind call receives the index returned by the previous one, so the
                        // call order must follow the column list of INSERT_DOSAGES_SQL, from
                        // dosage_id to asset_ordnum.
                        int psIndex = 1;
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getId(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getDosageParentQuotationId(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getCleaningNumber(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getDayNumber(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAlkalineDosage(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAcidDosage(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSanitizerDosage(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAlkalineChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAcidChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSanitizerChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSecondAlkalineDosage(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSecondAlkalineChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSubsystemId(), psIndex);
                        // This is the fourteenth and last parameter, so the returned index is not
                        // needed.
                        DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAssetOrdnum(), psIndex);
                        insertPs.addBatch();
                    }
                }
            }

            insertPs.executeBatch();
        }
    }

    /**
     * Same flow as insertDosages, drawing ids from the template dosage sequence and binding in the
     * column order of INSERT_TEMPLATE_DOSAGES_SQL.
     */
    private void insertTemplateDosages(JdbcConnection conn, List<TemplateDosage> dosages) throws DatabaseException, SQLException {
        try (PreparedStatement sequencePs = conn.prepareStatement(NEXT_TEMPLATE_DOSAGES_SEQ_VALUE_SQL);
                PreparedStatement insertPs = conn.prepareStatement(INSERT_TEMPLATE_DOSAGES_SQL)) {

            for (TemplateDosage dosage : dosages) {

                try (ResultSet rs = sequencePs.executeQuery()) {
                    if (rs.next()) {
                        Long newId = rs.getLong(1);
                        dosage.setId(newId);

                        int psIndex = 1;
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getId(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getTemplateId(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getCleaningNumber(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getDayNumber(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAlkaline(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAcid(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSanitizer(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAlkalineChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAcidChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSanitizerChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSecondAlkaline(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSecondAlkalineChecked(), psIndex);
                        psIndex = DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getSubsystemId(), psIndex);
                        // This last bind fills asset_ordnum, the fourteenth placeholder.
                        DatabaseHelper.addParameterToPreparedStatement(insertPs, dosage.getAssetOrdnum(), psIndex);
                        insertPs.addBatch();
                    }
                }
            }

            insertPs.executeBatch();
        }
    }

    /**
     * Writes back cleaning and day numbers for every dosage read in the pass, matched by id, in
     * one batch. Rows that were skipped still hold the values they were read with, so their
     * updates leave them as they were.
     */
    private void updateDosages(JdbcConnection conn, List<Dosage> dosages) throws DatabaseException, SQLException {
        try (PreparedStatement updatePs = conn.prepareStatement(UPDATE_DOSAGES_SQL)) {

            for (Dosage dosage : dosages) {

                int psIndex = 1;
                // Binding order is cleaning number, day number, then id, following the SET and
                // WHERE placeholders of UPDATE_DOSAGES_SQL.
                psIndex = DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getCleaningNumber(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getDayNumber(), psIndex);
                DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getId(), psIndex);
                updatePs.addBatch();
            }

            updatePs.executeBatch();
        }
    }

    /**
     * Template counterpart of updateDosages; binds long numbers and the template dosage id in the
     * placeholder order of UPDATE_TEMPLATE_DOSAGES_SQL.
     */
    private void updateTemplateDosages(JdbcConnection conn, List<TemplateDosage> dosages) throws DatabaseException, SQLException {
        try (PreparedStatement updatePs = conn.prepareStatement(UPDATE_TEMPLATE_DOSAGES_SQL)) {

            for (TemplateDosage dosage : dosages) {

                int psIndex = 1;
                psIndex = DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getCleaningNumber(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getDayNumber(), psIndex);
                DatabaseHelper.addParameterToPreparedStatement(updatePs, dosage.getId(), psIndex);
                updatePs.addBatch();

            }

            updatePs.executeBatch();
        }
    }

    @Override
    public String getConfirmationMessage() {
        // The message is fixed and does not report how many rows were converted; those counts go
        // to the info log in each pass.
        return "CipWeekToCycleConversionChange task executed successfully.";
    }

    /**
     * Nothing needs preparing before execute, so the method is empty.
     */
    @Override
    public void setUp() throws SetupException {
    }

    /**
     * Performs no checks and returns null rather than a ValidationErrors object.
     */
    @Override
    public ValidationErrors validate(Database db) {
        return null;
    }

    /**
     * Liquibase passes its resource accessor here; it is forwarded to setResourceAccessor and kept
     * only in the field.
     */
    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
        setResourceAccessor(resourceAccessor);
    }

    public ResourceAccessor getResourceAccessor() {
        return resourceAccessor;
    }

    public void setResourceAccessor(ResourceAccessor resourceAccessor) {
        this.resourceAccessor = resourceAccessor;
    }

    /**
     * Map key for an owner of dosages: an id plus an asset ordnum. The single-argument constructor
     * leaves ordnum at 0, which is how CMS keys and the quotation-only lookups of the VMS passes
     * are formed. A key must not be changed through its setters while it sits in a HashMap, or
     * lookups will miss it.
     */
    private class InstanceIdentifier {

        private long instanceId;
        private int ordnum;

        public InstanceIdentifier(long instanceId) {
            this.instanceId = instanceId;
        }

        public InstanceIdentifier(long instanceId, int ordnum) {
            this.instanceId = instanceId;
            this.ordnum = ordnum;
        }

        public long getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(long instanceId) {
            this.instanceId = instanceId;
        }

        public int getOrdnum() {
            return ordnum;
        }

        public void setOrdnum(int ordnum) {
            this.ordnum = ordnum;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Folds the long id by XOR of its high and low halves before mixing in ordnum. For
            // example, id 5 with ordnum 0 gives 89*7+5 = 628, then 89*628+0 = 55892.
            hash = 89 * hash + (int) (this.instanceId ^ (this.instanceId >>> 32));
            hash = 89 * hash + this.ordnum;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final InstanceIdentifier other = (InstanceIdentifier) obj;
            // Both fields must match, so (5, 0) and (5, 1) are different keys; this is what keeps
            // VMS asset grids apart.
            if (this.instanceId != other.instanceId) {
                return false;
            }
            if (this.ordnum != other.ordnum) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // The label printed in log messages is InstanceIdAndOrdnum, not the class name.
            return "InstanceIdAndOrdnum{" + "instanceId=" + instanceId + ", ordnum=" + ordnum + '}';
        }

    }

    /**
     * Grid cell key pairing a day number (1..7 when prefilled) with a cleaning number. T is
     * Integer for quotation dosages and Long for template dosages, matching the entity getters
     * that build keys for stored rows.
     */
    private class DayAndCleaning<T extends Number> {

        private T dayNumber;
        private T cleaningNumber;

        public DayAndCleaning(T dayNumber, T cleaningNumber) {
            this.dayNumber = dayNumber;
            this.cleaningNumber = cleaningNumber;
        }

        public T getDayNumber() {
            return dayNumber;
        }

        public void setDayNumber(T dayNumber) {
            this.dayNumber = dayNumber;
        }

        public T getCleaningNumber() {
            return cleaningNumber;
        }

        public void setCleaningNumber(T cleaningNumber) {
            this.cleaningNumber = cleaningNumber;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Objects.hashCode returns a boxed integer's value, so Integer day 2 with cleaning 1
            // gives 41*7+2 = 289, then 41*289+1 = 11850.
            hash = 41 * hash + Objects.hashCode(this.dayNumber);
            hash = 41 * hash + Objects.hashCode(this.cleaningNumber);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final DayAndCleaning other = (DayAndCleaning) obj;
            if (this.dayNumber != other.dayNumber) {
                return false;
            }
            if (this.cleaningNumber != other.cleaningNumber) {
                return false;
            }
            return true;
        }

    }

}
