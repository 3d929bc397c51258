/*
 * Turns one service visit into the rows of a report table and the values around it. The caller
 * sets the visit first, because every getter except getVisitNotes and fillDetails reads it without
 * a null check. fillDetails walks the visit's ordered tasks once. It builds one
 * ServiceVisitTaskField per task and sorts each field into the complex or vacuum list by the task
 * group's instance key. Along the way it records any service-kit part as table-level values
 * instead of a row. The getters then expose the lists, the kit and the visit's name, date and
 * notes to the report.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.beans.ServiceVisitTaskField;
import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.TaskPriorityUtil;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.SfcPicture;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsServiceVisitTable extends ReportElement {

    /**
     * Rows for tasks whose group matches the "Grouping VMS" or "Grouping VMS Options" instance
     * key.
     */
    @Getter
    private final transient List<ServiceVisitTaskField> complexTaskFields = new ArrayList<>();

    @Getter
    private final transient List<ServiceVisitTaskField> simpleTaskFields = new ArrayList<>();

    /**
     * Receives every non-kit task that does not go to complexTaskFields, including tasks from
     * groups that match none of the instance keys.
     */
    @Getter
    private final transient List<ServiceVisitTaskField> vacuumTaskFields = new ArrayList<>();

    @Setter
    private transient VisitModel visit;

    /**
     * Filled only by fillDetails from a service-kit part. When several tasks carry a kit, the last
     * one processed wins, and the same holds for articleNumber.
     */
    @Getter
    private transient String serviceKit = "";

    @Getter
    private transient String articleNumber = "";

    @Override
    public String getParameterName() {
        return "visitTable";
    }

    /**
     * Returns an empty string when the visit has no type. Otherwise it returns the localized
     * "service visit" label followed by the type's ordnum, so ordnum 3 gives the label, a space
     * and "3".
     */
    public String getVisitName() {
        String result = "";
        if (visit.getVisitType() != null) {
            VisitType visitType = visit.getVisitType();
            result = resourceBundle.getString("vmsServiceReport.serviceVisit") + " " + visitType.getOrdnum();
        }
        return result;
    }

    /**
     * Prefers the actual service date over the planned visit date and returns an empty string when
     * neither is set.
     */
    public String getVisitDate() {
        String result;
        if (visit.getActualServiceDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else if (visit.getVisitDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
        } else result = "";
        return result;
    }

    @Override
    public void fillDetails() {
        // The super call runs first, then the complex and vacuum lists are cleared, so calling
        // fillDetails again rebuilds the rows rather than appending duplicates.
        super.fillDetails();
        complexTaskFields.clear();
        vacuumTaskFields.clear();
        List<VisitTaskModel> visitTasks = TaskPriorityUtil.prepareTasksToTransfer(visit, true);

        for (VisitTaskModel visitTask : visitTasks) {
            var visitTaskField = new ServiceVisitTaskField();
            // Starts with blank article number and quantity so tasks without any part still render
            // empty cells rather than nulls.
            visitTaskField.setArticleNumber("");
            visitTaskField.setQuantity("");

            SfcPicture sfcPicture = visitTask.getSfcPicture();
            if (sfcPicture != null) {
                SfcPictureService sfcPictureService = ApplicationContext.getBean(SfcPictureService.class);
                String imagePath = sfcPictureService.getImagePath();
                String sfcPictureFileName = sfcPicture.getPictureFileName();
                if (!StringUtils.isEmpty(sfcPictureFileName)) {
                    // Concatenates the service's image path and the file name directly, adding no
                    // separator. It does this only when the picture has a non-empty file name.
                    visitTaskField.setSfcQrCode(imagePath + sfcPictureFileName);
                }
            }
            if (visitTask.hasPart()) {
                Part part = visitTask.getPart();
                // A service-kit part becomes the table's serviceKit and articleNumber, and the
                // continue keeps that task out of every row list.
                if (part.isServiceKit()) {
                    serviceKit = part.getName();
                    articleNumber = part.getPartArticleNumber();
                    continue;
                } else {
                    visitTaskField.setArticleNumber(part.getPartArticleNumber());
                    visitTaskField.setQuantity(StringUtils.convertInteger(visitTask.getPartQuantity()));
                }
            }
            final GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTask);
            visitTaskField.setGroupName(group.getName(locale));
            // An additional part is applied after the regular part, so its article number and
            // quantity overwrite any set from the part, and it also sets the part name.
            if (visitTask.hasAdditionalPart()) {
                AdditionalArticleModel part = visitTask.getAdditionalPart();
                visitTaskField.setArticleNumber(part.getArticleNumber());
                visitTaskField.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
                visitTaskField.setPartName(part.getArticleName());
            }
            final ServiceTask task = visitTask.getServiceTask();
            visitTaskField.setTaskName(task.getName(locale));
            if (task.getServiceType() != null) {
                visitTaskField.setServiceTypeName(task.getServiceType().getName(locale));
            }
            if (visitTask.getRefTaskId() != null) {
                visitTaskField.setTaskId(visitTask.getRefTaskId().toString());
            }
            visitTaskField.setTaskModule(visitTask.getTaskModule());
            visitTaskField.setTaskStatus(visitTask.getTaskStatus());
            visitTaskField.setTaskComments(visitTask.getComments());
            visitTaskField.setDone(visitTask.isDone());
            visitTaskField.setRecommendedInterval(StringUtils.convertInteger(visitTask.getRecommendedInterval()));
            // An agreed interval of 0 falls back to the recommended interval, so agreed 0 with
            // recommended 6 shows "6". A value of -1 marks the task excluded and writes the
            // excluded text into both the interval and the comments. The comments set above are
            // therefore overwritten for excluded tasks.
            switch (visitTask.getAgreedInterval()) {
                case 0 -> visitTaskField.setAgreedInterval(StringUtils.convertInteger(visitTask.getRecommendedInterval()));
                case -1 -> {
                    visitTaskField.setAgreedInterval(resourceBundle.getString("PartEditRow.excluded.text"));
                    visitTaskField.setTaskComments(resourceBundle.getString("PartEditRow.excluded.text"));
                }
                default -> visitTaskField.setAgreedInterval(StringUtils.convertInteger(visitTask.getAgreedInterval()));
            }
            // The group's id is checked against the instance keys in this order, so a group
            // matching a VMS key never reaches the vacuum branches.
            if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())
                    || Utils.isInstanceKeyFound("Grouping VMS Options", group.getId())) {
                complexTaskFields.add(visitTaskField);
            } else if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", group.getId())) {
                // A vacuum-system task with an additional part is labeled with the
                // additional-articles caption. Otherwise it needs a subsystem and an asset for its
                // ordnum, because both are dereferenced.
                if (visitTask.hasAdditionalPart()) {
                    visitTaskField.setSubsystemName(resourceBundle.getString("additionalArticlesEditPane.caption"));
                    vacuumTaskFields.add(visitTaskField);
                } else {
                    final SubsystemModel subsystem = visitTask.getSubsystem();
                    final AssetModel asset = subsystem.getAsset(visitTask.getAssetOrdnum());
                    // Builds "subsystem - component", then appends " - name" only when the asset
                    // has a non-empty component name, for example "Vacuum - Pump - P1".
                    StringBuilder builder = new StringBuilder();
                    builder.append(subsystem.getName(locale));
                    builder.append(" - ");
                    builder.append(asset.getComponent().getName(locale));
                    if (!StringUtils.isEmpty(asset.getComponentName())) {
                        builder.append(" - ");
                        builder.append(asset.getComponentName());
                    }
                    visitTaskField.setSubsystemName(builder.toString());
                    vacuumTaskFields.add(visitTaskField);
                }
            } else {
                // In groups other than "Grouping Additional Articles", a task with an additional
                // part gets the caption. Either way the task lands in the vacuum list.
                if (visitTask.hasAdditionalPart() && !Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
                    visitTaskField.setSubsystemName(resourceBundle.getString("additionalArticlesEditPane.caption"));
                    vacuumTaskFields.add(visitTaskField);
                } else {
                    vacuumTaskFields.add(visitTaskField);
                }
            }
        }

        log.debug("REPORT COMPLEX RECORDS: {}", complexTaskFields);
        log.debug("REPORT VACUUM RECORDS: {}", vacuumTaskFields);
        log.debug("REPORT SIMPLE RECORDS: {}", simpleTaskFields);
    }

    /**
     * Returns the notes only when the visit and its visit type are both present. A missing visit,
     * type or notes all yield an empty string.
     */
    public String getVisitNotes() {
        if (visit != null && visit.getVisitType() != null) {
            String visitNotes = visit.getNotes();
            if (visitNotes != null) {
                return visitNotes;
            } else {
                return "";
            }
        }
        return "";
    }
}
