/*
 * Turns one visit into service report rows. fillDetails walks the visit's tasks in the order
 * TaskPriorityUtil prepares them and builds a row for each one. A row holds the group, the asset
 * (subsystem, component and up to six QR image paths), the task and service type names, the
 * recommended and agreed intervals, and part data. Tasks with an additional part are built by
 * addAdditionalTask from article data, with blank intervals. The finished list is replaced by
 * TaskPriorityUtil's grouped and sorted version. setVisit must be called before fillDetails and
 * getVisitDate, which read the visit without a null check.
 */
package com.bralador.asq.client.report.beans.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.enumeration.PictureTypeEnum;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.beans.ServiceVisitArticleField;
import com.bralador.asq.client.report.beans.ServiceVisitAssetField;
import com.bralador.asq.client.report.beans.ServiceVisitTaskField;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.TaskPriorityUtil;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Picture;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.SfcPicture;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingServiceVisitTable extends ReportElement {

    private final List<ServiceVisitArticleField> additionalTaskFields = new ArrayList<>();

    private transient VisitModel                 visit;

    /**
     * Rebuilt by every fillDetails and then reassigned to the sorted list, so getTaskFields
     * returns the sorted rows only after a fill.
     */
    private List<ServiceVisitTaskField>          taskFields           = new ArrayList<>();

    /**
     * Example: interval 12 with a unit named "Months" gives "12 months". A null unit gives just
     * the number.
     */
    private static String formatInterval(Integer interval, FrequencyUnit unit) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.convertInteger(interval));
        if (unit != null) {
            sb.append(' ').append(unit.getName()
                    .toLowerCase());
        }
        return sb.toString();
    }

    public void setVisit(VisitModel visit) {
        this.visit = visit;
    }

    @Override
    public String getParameterName() {
        return "visitTable";
    }

    public String getVisitName() {
        if (visit == null || visit.getVisitType() == null) {
            return "";
        }
        VisitType visitType = visit.getVisitType();
        return visitType.getName(locale);
    }

    /**
     * Example: frequency 12 gives "12" followed by the localized month label.
     */
    public String getVisitType() {
        if (visit == null || visit.getVisitType() == null) {
            return "";
        }
        VisitType visitType = visit.getVisitType();
        return StringUtils.convertInteger(visitType.getVisitFrequency()) + resourceBundle
                .getString("FeedingMaintenancePane.label.month");
    }

    /**
     * The actual service date takes priority over the planned visit date, and an empty string is
     * returned when neither is set.
     */
    public String getVisitDate() {
        String result;
        if (visit.getActualServiceDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else if (visit.getVisitDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
        } else {
            result = "";
        }
        return result;
    }

    public final List<ServiceVisitTaskField> getTaskFields() {
        return taskFields;
    }

    @Override
    public void fillDetails() {
        super.fillDetails();
        // Both lists are cleared so that repeated fills do not pile up rows.
        taskFields.clear();
        additionalTaskFields.clear();
        for (VisitTaskModel visitTask : TaskPriorityUtil.prepareTasksToTransfer(visit, false)) {
            GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTask);
            ServiceVisitTaskField tf = new ServiceVisitTaskField();

            SfcPicture sfcPicture = visitTask.getSfcPicture();
            // The SFC QR path is the service image path followed directly by the file name. It is
            // set only when the file name is not empty.
            if (sfcPicture != null) {
                SfcPictureService sfcPictureService = ApplicationContext.getBean(SfcPictureService.class);
                String imagePath = sfcPictureService.getImagePath();
                String sfcPictureFileName = sfcPicture.getPictureFileName();
                if(!StringUtils.isEmpty(sfcPictureFileName)) {
                    tf.setSfcQrCode(imagePath + sfcPictureFileName);
                }
            }
            
            // Additional-part tasks get their row from addAdditionalTask and skip the interval and
            // part handling below.
            if (visitTask.hasAdditionalPart()) {
                addAdditionalTask(visitTask);
                continue;
            }
            tf.setGroupName(group.getName(locale));
            SubsystemModel subsystem = visitTask.getSubsystem();
            Component component = visitTask.getComponent();
            ServiceVisitAssetField af = new ServiceVisitAssetField();
            af.setHasQrCode(false);
            // Without a subsystem the asset's subsystem name stays unset.
            if (subsystem != null) {
                af.setSubsystemName(subsystem.getName(locale));
            }
            if (component != null) {
                PictureService pictureService = ApplicationContext.getBean(PictureService.class);
                try {
                    List<Picture> qrCodes = pictureService.getPictures(component.getComponentId(),
                            PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());
                    String imagePath = pictureService.getImagePath();
                    int index = 1;
                    // Each picture with a non-empty file name fills the next of six QR slots, and
                    // a seventh or later one is ignored. Pictures with empty names use no slot.
                    for (Picture qrCode : qrCodes) {
                        if (!StringUtils.isEmpty(qrCode.getPictureFileName())) {
                            af.setHasQrCode(true);
                            StringBuilder sb = new StringBuilder();
                            sb.append(imagePath).append(qrCode.getPictureFileName());
                            switch (index) {
                                case 1:
                                    af.setQrCode1(sb.toString());
                                    break;
                                case 2:
                                    af.setQrCode2(sb.toString());
                                    break;
                                case 3:
                                    af.setQrCode3(sb.toString());
                                    break;
                                case 4:
                                    af.setQrCode4(sb.toString());
                                    break;
                                case 5:
                                    af.setQrCode5(sb.toString());
                                    break;
                                case 6:
                                    af.setQrCode6(sb.toString());
                                    break;
                                default:
                                    break;
                            }
                            index++;
                        }
                    }
                } catch (ServiceException ex) {
                    log.error(ex.getMessage(), ex);
                }
                af.setComponentName(component.getName(locale));
            }
            tf.setAsset(af);
            ServiceTask task = visitTask.getServiceTask();
            tf.setTaskName(task.getName(locale));
            tf.setServiceTypeName(task.getServiceType()
                    .getName(locale));
            FrequencyUnit recommendedFrequencyUnit = null;
            // A unit is resolved only for the months unit id. Any other unit leaves it null, and
            // the interval prints as a bare number.
            if (visitTask.getRecommendedFrequencyUnitId() != null && Utils
                    .isInstanceKeyFound("Frequency Unit Months", visitTask.getRecommendedFrequencyUnitId())) {
                recommendedFrequencyUnit = FrequencyUnits.getInstance()
                        .getMonthUnit();
            }
            tf.setRecommendedInterval(formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit));
            // An agreed interval of -1 means the task is excluded, so the excluded text is shown
            // instead of a number.
            if (visitTask.getAgreedInterval()
                    .equals(-1)) {
                tf.setAgreedInterval(resourceBundle.getString("PartEditRow.excluded.text"));
            } else {
                FrequencyUnit agreedFrequencyUnit = null;
                if (visitTask.getAgreedFrequencyUnitId() != null
                        && Utils.isInstanceKeyFound("Frequency Unit Months",
                                visitTask.getAgreedFrequencyUnitId())) {
                    agreedFrequencyUnit = FrequencyUnits.getInstance()
                            .getMonthUnit();
                }
                // An agreed interval of 0 falls back to the recommended one. For example,
                // recommended 12 months with agreed 0 shows "12 months", using the recommended
                // unit.
                if (visitTask.getAgreedInterval()
                        .equals(0)) {
                    tf.setAgreedInterval(formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit));
                } else {
                    tf.setAgreedInterval(formatInterval(visitTask.getAgreedInterval(), agreedFrequencyUnit));
                }
            }
            // Without a part the three part columns are set to empty strings, not left unset.
            if (visitTask.hasPart()) {
                tf.setArticleNumber(visitTask.getPart()
                        .getPartArticleNumber());
                tf.setPartName(visitTask.getPart()
                        .getName(locale));
                tf.setQuantity(StringUtils.convertInteger(visitTask.getPartQuantity()));
            } else {
                tf.setArticleNumber("");
                tf.setPartName("");
                tf.setQuantity("");
            }
            taskFields.add(tf);
        }
        // The field is reassigned, not filled in place, so earlier references to the old list do
        // not see the sorted rows.
        taskFields = TaskPriorityUtil.groupingAndSortAndInitSfcQrCodeForTaskFields(taskFields);
    }

    /**
     * Builds a row for a task with an additional article and adds it to taskFields, so it is
     * grouped and sorted with the other rows. The group name comes from the article's own group
     * when set, otherwise from the task's current group. The subsystem caption is the
     * additional-articles label only when the article has a group. Article number, name and
     * quantity replace part data, and both interval columns are blank.
     */
    private void addAdditionalTask(VisitTaskModel visitTask) {
        ServiceVisitTaskField tf = new ServiceVisitTaskField();
        GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTask);
        AdditionalArticleModel part = visitTask.getAdditionalPart();
        tf.setGroupName(part.getGroup() != null ? part.getGroup()
                .getName(locale) : group.getName(locale));
        Component component = visitTask.getComponent();
        ServiceVisitAssetField af = new ServiceVisitAssetField();
        af.setHasQrCode(false);
        if (part.getGroup() != null) {
            af.setSubsystemName(resourceBundle.getString("additionalArticlesEditPane.caption"));
        }
        // The empty default keeps the component column blank when the task has no component.
        af.setComponentName("");
        if (component != null) {
            PictureService pictureService = ApplicationContext.getBean(PictureService.class);
            try {
                List<Picture> qrCodes = pictureService.getPictures(component.getComponentId(),
                        PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());
                String imagePath = pictureService.getImagePath();
                int index = 1;
                // Uses the same slot rule as fillDetails: up to six non-empty QR file names, in
                // list order.
                for (Picture qrCode : qrCodes) {
                    if (!StringUtils.isEmpty(qrCode.getPictureFileName())) {
                        af.setHasQrCode(true);
                        StringBuilder sb = new StringBuilder();
                        sb.append(imagePath).append(qrCode.getPictureFileName());
                        switch (index) {
                            case 1:
                                af.setQrCode1(sb.toString());
                                break;
                            case 2:
                                af.setQrCode2(sb.toString());
                                break;
                            case 3:
                                af.setQrCode3(sb.toString());
                                break;
                            case 4:
                                af.setQrCode4(sb.toString());
                                break;
                            case 5:
                                af.setQrCode5(sb.toString());
                                break;
                            case 6:
                                af.setQrCode6(sb.toString());
                                break;
                            default:
                                break;
                        }
                        index++;
                    }
                }
            } catch (ServiceException ex) {
                log.error(ex.getMessage(), ex);
            }
            af.setComponentName(component.getName(locale));
        }
        tf.setAsset(af);
        ServiceTask task = visitTask.getServiceTask();
        tf.setTaskName(task.getName(locale));
        tf.setServiceTypeName(task.getServiceType()
                .getName(locale));
        tf.setArticleNumber(part.getArticleNumber());
        tf.setPartName(part.getArticleName());
        tf.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
        tf.setRecommendedInterval("");
        tf.setAgreedInterval("");
        taskFields.add(tf);
    }

    public List<ServiceVisitArticleField> getAdditionalTaskFields() {
        return additionalTaskFields;
    }
}
