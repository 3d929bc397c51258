/*
 * Attaches each joined task row to its already loaded parent Visit and fills the task with nested
 * component, service task, part, grouping, subsystem and currency objects read from the same row.
 * The caller passes the parent visits to the constructor. Each row's visit_id is found in that
 * list by binary search, and the task instance is obtained from the parent's addTask rather than
 * created here. Rows with no usable visit id, or whose visit is not in the list, yield null
 * instead of a task.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class VisitTaskMapper implements RowMapper<VisitTask> {

    private static final Logger LOGGER = LoggerFactory.getLogger(VisitTaskMapper.class);

    /**
     * Fetched from ApplicationCache once in the constructor; its name map is read again on each
     * row to name the nested objects.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean;

    /**
     * Searched with Collections.binarySearch and GenericSyncEntityComparator, so it must already
     * be sorted by that comparator; on a list in any other order the search result is undefined.
     */
    private final List<Visit> parents;

    public VisitTaskMapper(List<Visit> parents) {
        this.parents = parents;
        this.translationMapFactoryBean = ApplicationCache.getInstance()
          .getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public VisitTask mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

        // A visit_id of 0 is handled the same as NULL, so such a row never reaches the parent
        // lookup.
        Long visitId = SqlUtils.getLong(rs, "visit_id");
        if (visitId == null || visitId == 0) return null; //Rows without a visit yield null

        Visit seek = new Visit();
        seek.setId(visitId);
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        // binarySearch returns the index when found and a negative value otherwise. If the
        // comparator orders visits by id, searching [5, 9] for 7 gives -2 (insertion point 1), so
        // the row falls through to the error log.
        if (bi >= 0) {
            Visit parent = parents.get(bi);
            // The VisitTask filled below is whatever addTask returns on the matched parent.
            VisitTask visitTask = parent.addTask();
            // Column names are passed explicitly because this query prefixes the component and
            // component-subsystem columns, and their order must match the parameter order of
            // ComponentMapper.fetchComponent.
            Component component = ComponentMapper.fetchComponent(translationMap, rs,
              "component_id",
              "component_subsystem_id",
              "component_article_number",
              "component_status",
              "component_capacity",
              "component_consumption",
              "component_favorite",
              "component_translation_key_id",
              "component_installation_date_editable",
              "component_count_editable",
              "component_default_count_formula",
              "component_suppl_count_editable",
              "component_suppl_default_count_formula",
              "component_default_cleaning_volume",
              "component_default_disinfection_volume",
              "component_subsystem_id", //duplicate
              "component_subsystem_translation_key_id",
              "component_subsystem_descr",
              "component_subsystem_status",
              "additional_information_translation_key_id",
              "component_support_contract_available",
              "pulsator_included",
              "acr_included",
              "model_key");
            visitTask.setComponent(component);

            ServiceTask serviceTask = ServiceTaskMapper.fetchTask(translationMap, rs);
            visitTask.setServiceTask(serviceTask);

            Part part = PartMapper.fetchPart(translationMap, rs);
            visitTask.setPart(part);

            Grouping group = GroupingMapper.fetchGrouping(translationMap, rs);
            visitTask.setGroup(group);

            // The task's own subsystem uses task_ prefixed columns, distinct from the component's
            // subsystem above, though both read additional_information_translation_key_id.
            Subsystem subsystem = SubsystemMapper.fillSubsystem(translationMap, rs, "task_subsystem_id", "task_subsystem_translation_key_id", "task_subsystem_descr", "task_subsystem_status", "additional_information_translation_key_id");
            visitTask.setSubsystem(subsystem);

            Currency currency = CurrencyMapper.fillCurrency(translationMap, rs, "task_currency_id", "task_translation_key_id", "task_currency_symbol", "task_currency_iso_code", "task_currency_iso_code_alpha");
            visitTask.setPartCurrency(currency);

            visitTask.setPartQuantity(rs.getInt("part_quantity"));
            visitTask.setPartPrice(rs.getBigDecimal("part_price"));

            visitTask.setRecommendedInterval(rs.getInt("recommended_interval"));
            visitTask.setAgreedInterval(rs.getInt("agreed_interval"));
            visitTask.setAssetOrdnum(rs.getInt("task_asset_ordnum"));

            // Frequency unit ids use SqlUtils.getLong so a missing unit can stay null, unlike the
            // int intervals above, which read NULL as 0.
            visitTask.setRecommendedFrequencyUnitId(SqlUtils.getLong(rs, "recommended_frequency_unit_id"));
            visitTask.setAgreedFrequencyUnitId(SqlUtils.getLong(rs, "agreed_frequency_unit_id"));

            visitTask.setRefTaskId(rs.getInt("ref_task_id"));
            visitTask.setTaskModule(rs.getString("task_module"));
            visitTask.setTaskStatus(rs.getString("task_status"));
            visitTask.setTaskPriority(rs.getInt("task_priority"));
            visitTask.setDone(rs.getBoolean("done"));
            visitTask.setComments(rs.getString("comments"));

            visitTask.setTransferred(rs.getBoolean("transferred"));
            visitTask.setTransferredComments(rs.getString("transferred_comments"));
            visitTask.setTaskUpdated(rs.getTimestamp("task_updated"));

            return visitTask;
        }
        // Reached only when the visit id is not in parents. The row is logged and mapped to null,
        // so callers must skip null results.
        LOGGER.error("Join record without parent visit: {}", visitId);

        return null;
    }

}
