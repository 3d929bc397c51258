/*
 * Turns one row of an SFC quotation query into an Sfc with its component, service task, part and
 * optional picture attached. mapRow fetches the translation name map through the cached
 * TranslationMapFactoryBean and passes it, with the row, to the static fetchSfc. Other code can
 * also call fetchSfc directly with its own map. fetchSfc hands the nested entities to
 * ComponentMapper, ServiceTaskMapper and PartMapper, then copies the SFC's own columns, so the
 * query must supply every column named here.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.SfcPicture;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SfcQuotationMapper implements RowMapper<Sfc> {

    /**
     * Resolved once, when the mapper is constructed, from the ApplicationCache singleton; the name
     * map itself is fetched again for every row in mapRow.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Sfc mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchSfc(translationMapFactoryBean.getNameMap(), rs);
    }

    public static Sfc fetchSfc(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        Sfc sfc = new Sfc();
        // Component columns are passed by name because the query prefixes them; component_id
        // serves both as the component's own id here and as the Sfc's componentId below.
        Component component = ComponentMapper.fetchComponent(translationMap, rs, "component_id",
                "component_subsystem_id", "component_article_number", "component_status", "component_capacity",
                "component_consumption", "component_favorite", "component_translation_key_id",
                "COMPONENT_INSTALLATION_DATE_EDITABLE", "COMPONENT_COUNT_EDITABLE", "COMPONENT_DEFAULT_COUNT_FORMULA",
                "COMPONENT_SUPPL_COUNT_EDITABLE", "COMPONENT_SUPPL_DEFAULT_COUNT_FORMULA",
                "component_default_cleaning_volume", "component_default_disinfection_volume",
                "component_support_contract_available", "pulsator_included", "acr_included", "model_key");
        sfc.setComponent(component);
        ServiceTask serviceTask = ServiceTaskMapper.fetchTask(translationMap, rs);
        sfc.setServiceTask(serviceTask);
        Part part = PartMapper.fetchPart(translationMap, rs);
        sfc.setPart(part);

        sfc.setId(getLong(rs, "sfc_id"));
        sfc.setQuantityFormula(rs.getString("qty_formula"));
        // Plain rs.getInt and rs.getBoolean turn SQL NULL into 0 or false, while the getLong and
        // getInt helpers give boxed values that the code elsewhere checks for null, so the reader
        // chosen for a column decides whether a missing value can be told apart from 0.
        sfc.setQuantityProduct(rs.getInt("qty_product"));
        sfc.setFrequency(rs.getInt("frequency"));
        sfc.setFrequencyUnitId(getLong(rs, "frequency_unit_id"));
        sfc.setInterval(rs.getInt("interval"));
        sfc.setComponentId(getLong(rs, "component_id"));
        sfc.setServiceTaskId(getLong(rs, "service_task_id"));
        sfc.setPartId(getLong(rs, "part_id"));
        sfc.setSfcStatus(rs.getInt("sfc_status"));
        sfc.setTaskId(rs.getInt("task_id"));
        sfc.setTaskPriority(rs.getInt("task_priority"));
        sfc.setTaskStatusId(getInt(rs, "task_status_id"));
        sfc.setOneTime(rs.getBoolean("one_time"));
        sfc.setFixedSchedule(rs.getBoolean("fixed_schedule"));
        sfc.setVisitSchedule(rs.getString("visit_schedule"));
        sfc.setTaskModuleId(getInt(rs, "task_module_id"));
        sfc.setOptional(rs.getBoolean("optional"));

        Long sfcPictureId = getLong(rs, "sfc_picture_id");

        // the picture columns come from an outer join and are empty when the sfc has no picture
        if (sfcPictureId != null) {
            // Size and active flag are read with rs.getLong, so a NULL in those columns becomes 0
            // rather than null.
            SfcPicture sfcPicture = SfcPicture.builder()
                    .id(sfcPictureId)
                    .sfcId(getLong(rs, "sfc_picture_sfc_id"))
                    .fileName(rs.getString("sfc_picture_file_name"))
                    .pictureSize(rs.getLong("sfc_picture_size"))
                    .contentType(rs.getString("sfc_picture_content_type"))
                    .pictureActive(rs.getLong("sfc_picture_active"))
                    .build();
            sfc.setSfcPicture(sfcPicture);
        }
        return sfc;
    }
}
