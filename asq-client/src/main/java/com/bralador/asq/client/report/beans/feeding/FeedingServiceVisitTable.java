/*
 * Fills the service visit table of a feeding report with one row bean per task of the visit given
 * through setVisit. fillDetails must run after setVisit: it clears the row list, asks
 * TaskPriorityUtil for the tasks to transfer, and for each builds a ServiceVisitTaskField with
 * group, asset names, up to six component QR code image paths, task and service type names,
 * intervals and part data. Tasks with an additional part go to addAdditionalTask, which builds the
 * row from the additional article instead. The finished list is then replaced by
 * TaskPriorityUtil's grouped and sorted version, which getTaskFields exposes.
 */
package com.bralador.asq.client.report.beans.feeding;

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
public class FeedingServiceVisitTable extends ReportElement {

    private final List<ServiceVisitArticleField> additionalTaskFields = new ArrayList<>();
    private VisitModel visit;
    /**
     * Not final because fillDetails replaces it with the grouped list; until fillDetails has run
     * it is empty.
     */
    private List<ServiceVisitTaskField> taskFields = new ArrayList<>();

    public void setVisit(VisitModel visit) {
        this.visit = visit;
    }

    @Override
    public String getParameterName() {
        return "visitTable";
    }

    public String getVisitName() {
        // Returns an empty string instead of failing when no visit or visit type is set; the name
        // is localized with the inherited locale.
        if (visit == null || visit.getVisitType() == null) {
            return "";
        }
        VisitType visitType = visit.getVisitType();
        return visitType.getName(locale);
    }

    public String getVisitType() {
        if (visit == null || visit.getVisitType() == null) {
            return "";
        }

        VisitType visitType = visit.getVisitType();
        // The frequency number is followed directly by the month label with no space between, so a
        // frequency of 6 gives "6" plus the label.
        return StringUtils.convertInteger(visitType.getVisitFrequency()) +
                resourceBundle.getString("FeedingMaintenancePane.label.month");
    }

    public String getVisitDate() {
        String result;
        // Prefers the actual service date, falls back to the planned visit date, then to an empty
        // string; unlike the other getters it expects visit to be set.
        if (visit.getActualServiceDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else {
            if (visit.getVisitDate() != null) {
                result = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
            } else {
                result = "";
            }
        }

        return result;
    }

    public String getVisitLaborTime() {
        if (visit == null || visit.getVisitLaborTime() == null) {
            return "";
        }

        return StringUtils.convertBigDecimal(visit.getVisitLaborTime(), 0);
    }

    public final List<ServiceVisitTaskField> getTaskFields() {
        return taskFields;
    }

    @Override
    public void fillDetails() {
        super.fillDetails();

        // Clearing first keeps repeated calls from adding rows twice, since rows are appended to
        // this list both here and in addAdditionalTask.
        taskFields.clear();

        for (VisitTaskModel visitTaskModel : TaskPriorityUtil.prepareTasksToTransfer(visit, false)) {
            GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTaskModel);

            ServiceVisitTaskField tf = new ServiceVisitTaskField();

            // The SFC QR path is set only when the picture has a non-empty file name, and is built
            // by appending that file name to the service's image path.
            SfcPicture sfcPicture = visitTaskModel.getSfcPicture();
            if (sfcPicture != null) {
                SfcPictureService sfcPictureService = ApplicationContext.getBean(SfcPictureService.class);
                String imagePath = sfcPictureService.getImagePath();
                String sfcPictureFileName = sfcPicture.getPictureFileName();
                if (!StringUtils.isEmpty(sfcPictureFileName)) {
                    tf.setSfcQrCode(imagePath + sfcPictureFileName);
                }
            }

            // Additional-part rows are built from scratch in addAdditionalTask, so the field
            // prepared above, including any SFC QR path, is not added for them.
            if (visitTaskModel.hasAdditionalPart()) {
                addAdditionalTask(visitTaskModel);
                continue;
            }

            // group comes from TaskPriorityUtil.getCurrentGroup and must be non-null here.
            tf.setGroupName(group.getName(locale));

            SubsystemModel subsystem = visitTaskModel.getSubsystem();
            Component component = visitTaskModel.getComponent();

            ServiceVisitAssetField af = new ServiceVisitAssetField();
            // Starts false and turns true once any non-empty QR file name is found, so a component
            // whose pictures all have empty names reports no QR code.
            af.setHasQrCode(false);

            if (subsystem != null) {
                af.setSubsystemName(subsystem.getName(locale));
            }

            if (component != null) {
                PictureService pictureService = ApplicationContext.getBean(PictureService.class);

                try {
                    List<Picture> qrCodes = pictureService.getPictures(component.getComponentId(),
                            PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());
                    String imagePath = pictureService.getImagePath();

                    // index counts only pictures with a file name, so they fill slots 1 to 6
                    // without gaps: names a, empty, b put a in slot 1 and b in slot 2, and a
                    // seventh named picture falls through the switch and is dropped.
                    int index = 1;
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
                            }
                            index++;
                        }
                    }
                } catch (ServiceException ex) {
                    // A failed picture lookup is logged and the row is still built with the
                    // component name, but with no or only partial QR codes.
                    log.error(ex.getMessage(), ex);
                }

                af.setComponentName(component.getName(locale));
            }
            tf.setAsset(af);

            ServiceTask task = visitTaskModel.getServiceTask();

            tf.setTaskName(task.getName(locale));
            // getServiceType must be non-null, since its name is read directly.
            tf.setServiceTypeName(task.getServiceType().getName(locale));

            FrequencyUnit recommendedFrequencyUnit = null;

            // The checks are not exclusive, so if an id matched several keys the last match would
            // win; an id matching none leaves the unit null, and formatInterval then prints the
            // number alone.
            if (visitTaskModel.getRecommendedFrequencyUnitId() != null) {
                if (Utils.isInstanceKeyFound("Frequency Unit Months",
                        visitTaskModel.getRecommendedFrequencyUnitId())) {
                    recommendedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
                }

                if (Utils.isInstanceKeyFound("Frequency Unit Weeks",
                        visitTaskModel.getRecommendedFrequencyUnitId())) {
                    recommendedFrequencyUnit = FrequencyUnits.getInstance().getWeekUnit();
                }

                if (Utils.isInstanceKeyFound("Frequency Unit Days",
                        visitTaskModel.getRecommendedFrequencyUnitId())) {
                    recommendedFrequencyUnit = FrequencyUnits.getInstance().getDayUnit();
                }
            }

            // Only month and week units are recognised for the agreed interval, so any other
            // agreed unit id leaves the unit null and the interval is printed without a unit.
            FrequencyUnit agreedFrequencyUnit = null;
            if (visitTaskModel.getAgreedFrequencyUnitId() != null) {
                if (Utils.isInstanceKeyFound("Frequency Unit Months",
                        visitTaskModel.getAgreedFrequencyUnitId())) {
                    agreedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
                }

                if (Utils.isInstanceKeyFound("Frequency Unit Weeks",
                        visitTaskModel.getAgreedFrequencyUnitId())) {
                    agreedFrequencyUnit = FrequencyUnits.getInstance().getWeekUnit();
                }
            }

            tf.setRecommendedInterval(formatInterval(
                    visitTaskModel.getRecommendedInterval(), recommendedFrequencyUnit));

            // getAgreedInterval must not be null. -1 marks an excluded task, and 0 means the
            // recommended interval and unit are shown; agreed 0 with recommended 6 and a unit
            // named Months gives "6 months".
            if (visitTaskModel.getAgreedInterval().equals(-1)) {
                tf.setAgreedInterval(resourceBundle.getString("PartEditRow.excluded.text"));
            } else if (visitTaskModel.getAgreedInterval().equals(0)) {
                tf.setAgreedInterval(formatInterval(
                        visitTaskModel.getRecommendedInterval(), recommendedFrequencyUnit));
            } else {
                tf.setAgreedInterval(formatInterval(
                        visitTaskModel.getAgreedInterval(), agreedFrequencyUnit));
            }

            // Rows without a part get empty strings rather than null for article number, name and
            // quantity.
            if (visitTaskModel.hasPart()) {
                tf.setArticleNumber(visitTaskModel.getPart().getPartArticleNumber());
                tf.setPartName(visitTaskModel.getPart().getName(locale));
                tf.setQuantity(StringUtils.convertInteger(visitTaskModel.getPartQuantity()));
            } else {
                tf.setArticleNumber("");
                tf.setPartName("");
                tf.setQuantity("");
            }

            taskFields.add(tf);
        }

        // Reassigns the field to the returned list, so callers holding the list from an earlier
        // getTaskFields call do not see this result.
        taskFields = TaskPriorityUtil.groupingAndSortAndInitSfcQrCodeForTaskFields(taskFields);
    }

    /**
     * Builds a row for a task with an additional article. The subsystem column shows the
     * additional-articles caption only when the article has a group, and the component name
     * defaults to empty. QR codes follow the same six-slot rule as fillDetails, and both interval
     * columns are left empty.
     */
    private void addAdditionalTask(VisitTaskModel visitTaskModel) {
        GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTaskModel);
        ServiceVisitTaskField tf = new ServiceVisitTaskField();

        AdditionalArticleModel part = visitTaskModel.getAdditionalPart();
        tf.setGroupName(group.getName(locale));

        Component component = visitTaskModel.getComponent();

        ServiceVisitAssetField af = new ServiceVisitAssetField();
        af.setHasQrCode(false);

        if (part.getGroup() != null) {
            af.setSubsystemName(resourceBundle.getString("additionalArticlesEditPane.caption"));
        }
        af.setComponentName("");

        if (component != null) {
            PictureService pictureService = ApplicationContext.getBean(PictureService.class);

            try {
                List<Picture> qrCodes = pictureService.getPictures(component.getComponentId(),
                        PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());
                String imagePath = pictureService.getImagePath();

                int index = 1;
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

        ServiceTask task = visitTaskModel.getServiceTask();

        tf.setTaskName(task.getName(locale));
        tf.setServiceTypeName(task.getServiceType().getName(locale));
        tf.setArticleNumber(part.getArticleNumber());
        tf.setPartName(part.getArticleName());
        // The article quantity is converted with convertLong, unlike the Integer part quantity of
        // regular rows.
        tf.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
        tf.setRecommendedInterval("");
        tf.setAgreedInterval("");

        taskFields.add(tf);
    }

    public List<ServiceVisitArticleField> getAdditionalTaskFields() {
        return additionalTaskFields;
    }

    /**
     * Appends the lowercased unit name after a space when a unit is known; toLowerCase uses the
     * default locale. So 3 with unit name Weeks gives "3 weeks", and with no unit just "3".
     */
    private static String formatInterval(Integer interval,
                                         FrequencyUnit frequencyUnit) {
        StringBuilder sb = new StringBuilder();

        sb.append(StringUtils.convertInteger(interval));
        if (frequencyUnit != null) {
            sb.append(' ').append(frequencyUnit.getName().toLowerCase());
        }

        return sb.toString();
    }
}
