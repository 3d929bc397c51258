/*
 * Builds the report rows for one milking visit. setVisit stores the visit and reads the
 * heavy-loaded flag from its maintenance plan, and fillDetails then sorts each task into the
 * regular task rows, the technical service rows or the advisory service rows, by its current group
 * and whether it has an additional part. The string getters format the visit's type name,
 * frequency, date and notes for the report. setVisit must run before fillDetails and getVisitDate,
 * which use the visit without a null check. The heavy-loaded flag is shared by getVisitType and
 * addRegularTask and decides whether frequencies and intervals are shown with or without a unit
 * conversion.
 */
package com.bralador.asq.client.report.beans.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.enumeration.PictureTypeEnum;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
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

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Table with visit details, tasks assigned, articles and notes.
 */
@Slf4j
public class MilkingServiceVisitTable extends ReportElement {

    @Getter
    private final List<ServiceVisitArticleField> additionalTaskFields = new ArrayList<>();

    /**
     * Rows for tasks in the technical services grouping, rebuilt from scratch on each fillDetails
     * call.
     */
    @Getter
    private final List<ServiceVisitArticleField> technicalServiceFields = new ArrayList<>();

    /**
     * Rows for tasks in the contract services grouping, rebuilt from scratch on each fillDetails
     * call.
     */
    @Getter
    private final List<ServiceVisitArticleField> advisoryServiceFields = new ArrayList<>();

    /**
     * Null until setVisit is called; transient, so Java serialization skips it.
     */
    private transient VisitModel visit;

    /**
     * Not final because fillDetails replaces it with the list returned by TaskPriorityUtil after
     * grouping and sorting.
     */
    private List<ServiceVisitTaskField> taskFields = new ArrayList<>();

    /**
     * Copied from the maintenance plan in setVisit and false before that; a later change to the
     * plan is not seen until setVisit runs again.
     */
    private boolean isHeavyLoaded;

    /**
     * Renders the number with convertInteger and, when a unit is given, a space and the lowercased
     * unit name, so 6 with a unit named Months gives "6 months" and 6 with a null unit gives just
     * "6".
     */
    private static String formatInterval(final Integer interval, final FrequencyUnit unit) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.convertInteger(interval));
        if (unit != null) {
            sb.append(' ').append(unit.getName().toLowerCase());
        }
        return sb.toString();
    }

    /**
     * The visit is stored before its quotation is read, so a null visit leaves the field null and
     * then fails on getQuotation.
     */
    public void setVisit(final VisitModel visit) {
        this.visit = visit;

        // The cast assumes a milking quotation; a visit whose quotation is any other type throws
        // ClassCastException here.
        MilkingQuotation quotation = (MilkingQuotation) visit.getQuotation();
        MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
        isHeavyLoaded = maintenancePlan.isHeavyLoaded();
    }

    @Override
    public String getParameterName() {
        // Fixed key this element reports through the overridden ReportElement method.
        return "visitTable";
    }

    /**
     * Returns the name of visit type.
     *
     * @return the name of visit type
     * @see VisitType#getName(java.util.Locale)
     */
    public String getVisitName() {
        String result;
        // Returns an empty string when either the visit or its type is missing; the name is
        // resolved with the locale inherited from ReportElement.
        if (visit != null && visit.getVisitType() != null) {
            VisitType visitType = visit.getVisitType();
            result = visitType.getName(locale);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Returns the visit frequency of the visit type, in hours.
     *
     * @return the visit frequency of the visit type
     * @see VisitType#getVisitFrequency()
     */
    public String getVisitType() {
        String result;

        if (visit != null && visit.getVisitType() != null) {
            VisitType visitType = visit.getVisitType();

            // In heavy-loaded mode the stored frequency is printed as is; otherwise it is passed
            // through the months-to-hours conversion first. Both branches append the same label
            // from the resource bundle.
            if (isHeavyLoaded) {
                result = StringUtils.convertInteger(visitType.getVisitFrequency())
                        + resourceBundle.getString("MaintenancePlanPane.label.h");

            } else {
                result = StringUtils.convertInteger(Utils.convertFrequencyMonthsToHours(visitType.getVisitFrequency()))
                        + resourceBundle.getString("MaintenancePlanPane.label.h");
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Returns the actual service date of the visit, or the planned visit date if there is none.
     *
     * @return the date of visit
     * @see VisitModel#getVisitDate()
     */
    public String getVisitDate() {
        String result;
        // The actual service date takes priority over the planned date, and an empty string is
        // returned when neither is set.
        if (visit.getActualServiceDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else if (visit.getVisitDate() != null) {
            result = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Returns the live field, so after fillDetails callers get the list produced by
     * TaskPriorityUtil rather than the one filled by the add methods.
     */
    public final List<ServiceVisitTaskField> getTaskFields() {
        return taskFields;
    }

    @Override
    public void fillDetails() {
        // All four lists are cleared first so calling fillDetails again does not duplicate rows.
        super.fillDetails();
        taskFields.clear();
        additionalTaskFields.clear();
        technicalServiceFields.clear();
        advisoryServiceFields.clear();

        // Routing uses the task's current group from TaskPriorityUtil, while addRegularTask names
        // the row from visitTask.getGroup().
        for (VisitTaskModel visitTask : TaskPriorityUtil.prepareTasksToTransfer(visit, false)) {
            GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTask);
            // The order of the checks decides the list. A task in one of the advisory groupings
            // goes to its service list, even if it has an additional part.
            if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", group.getId())) {
                addTechnicalService(visitTask);
            } else if (Utils.isInstanceKeyFound("Grouping Advisory Contract Services", group.getId())) {
                addAdvisoryService(visitTask);
            } else if (visitTask.hasAdditionalPart()) {
                addAdditionalTask(visitTask);
            } else {
                // Everything that is neither an advisory service nor carries an additional part
                // becomes a regular task row.
                addRegularTask(visitTask);
            }
        }

        // Runs after the loop, so the grouping and sorting see both regular and additional task
        // rows together.
        taskFields =
                TaskPriorityUtil.groupingAndSortAndInitSfcQrCodeForTaskFields(taskFields);
    }

    /**
     * Adds a regular task and initializes its values to {@link #taskFields} list.
     *
     * @param visitTask the regular task
     */
    private void addRegularTask(final VisitTaskModel visitTask) {
        final GroupModel group = visitTask.getGroup();
        final ServiceVisitTaskField tf = new ServiceVisitTaskField();
        tf.setGroupName(group.getName(locale));

        final SfcPicture sfcPicture = visitTask.getSfcPicture();

        // An SFC QR code is set only when the picture exists and has a non-empty file name; the
        // image path and file name are joined with no separator added.
        if (sfcPicture != null) {
            final SfcPictureService sfcPictureService = ApplicationContext.getBean(SfcPictureService.class);
            final String imagePath = sfcPictureService.getImagePath();
            final String sfcPictureFileName = sfcPicture.getPictureFileName();

            if (!StringUtils.isEmpty(sfcPictureFileName)) {
                tf.setSfcQrCode(imagePath + sfcPictureFileName);
            }
        }

        // QR code images are looked up through the component
        final SubsystemModel subsystem = visitTask.getSubsystem();
        final Component component = visitTask.getComponent();
        final ServiceVisitAssetField af = new ServiceVisitAssetField();
        // Starts false and becomes true only when at least one component QR picture has a
        // non-empty file name.
        af.setHasQrCode(false);

        if (subsystem != null) {
            af.setSubsystemName(subsystem.getName(locale));
        }

        if (component != null) {
            PictureService pictureService = ApplicationContext.getBean(PictureService.class);
            // A ServiceException from the lookup is logged and swallowed, so the row is still
            // added and the component name is still set, since that call is outside the try.
            try {
                List<Picture> qrCodes = pictureService.getPictures(component.getComponentId(), PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());

                String imagePath = pictureService.getImagePath();

                // The index advances only for pictures with a file name, so slots fill without
                // gaps: pictures named a, empty, b land in slots 1 and 2. Only six slots exist; a
                // seventh picture and later ones are skipped, but hasQrCode stays true.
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
                            default:
                                // do nothing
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

        final ServiceTask task = visitTask.getServiceTask();
        tf.setTaskName(task.getName(locale));
        tf.setServiceTypeName(task.getServiceType().getName(locale));

        FrequencyUnit recommendedFrequencyUnit = null;
        // The month unit is attached only when the unit id matches the months key; any other unit
        // id leaves it null, so the interval prints with no unit.
        if (visitTask.getRecommendedFrequencyUnitId() != null
                && Utils.isInstanceKeyFound("Frequency Unit Months", visitTask.getRecommendedFrequencyUnitId())) {
            recommendedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
        }

        tf.setRecommendedInterval(formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit));

        // An agreed interval of -1 marks the task as excluded, which shows the excluded text and
        // keeps the recommended interval with its unit. A null agreed interval throws a
        // NullPointerException here.
        if (visitTask.getAgreedInterval().equals(-1)) {
            tf.setAgreedInterval(resourceBundle.getString("PartEditRow.excluded.text"));
        } else if (isHeavyLoaded) {
            // Heavy-loaded mode overwrites the recommended interval with the bare number. An
            // agreed interval of 0 falls back to the recommended one, so recommended 500 with
            // agreed 0 gives "500" for both, and agreed 250 gives "250".
            tf.setRecommendedInterval(StringUtils.convertInteger(visitTask.getRecommendedInterval()));

            if (visitTask.getAgreedInterval().equals(0)) {
                tf.setAgreedInterval(StringUtils.convertInteger(visitTask.getRecommendedInterval()));
            } else {
                tf.setAgreedInterval(StringUtils.convertInteger(visitTask.getAgreedInterval()));
            }
        } else {
            // The agreed unit is resolved separately from the recommended one. An agreed interval
            // of 0 reuses the recommended value and unit, so recommended 12 in months with agreed
            // 0 shows "12 months" for both.
            FrequencyUnit agreedFrequencyUnit = null;
            if (visitTask.getAgreedFrequencyUnitId() != null
                    && Utils.isInstanceKeyFound("Frequency Unit Months", visitTask.getAgreedFrequencyUnitId())) {
                agreedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
            }

            if (visitTask.getAgreedInterval().equals(0)) {
                tf.setAgreedInterval(formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit));
            } else {
                tf.setAgreedInterval(formatInterval(visitTask.getAgreedInterval(), agreedFrequencyUnit));
            }
        }

        // Without a part, the article fields are set to empty strings so the report shows blank
        // cells instead of nulls.
        if (visitTask.hasPart()) {
            tf.setArticleNumber(visitTask.getPart().getPartArticleNumber());
            tf.setPartName(visitTask.getPart().getName(locale));
            tf.setQuantity(StringUtils.convertInteger(visitTask.getPartQuantity()));
        } else {
            tf.setArticleNumber("");
            tf.setPartName("");
            tf.setQuantity("");
        }

        tf.setTaskComments(visitTask.getComments());
        tf.setDone(visitTask.isDone());

        taskFields.add(tf);
    }

    /**
     * Adds an additional task and initializes its values to {@link #taskFields} list.
     * <p>
     * Additional tasks have an additional part associated.
     * </p>
     *
     * @param visitTask the additional task
     */
    private void addAdditionalTask(final VisitTaskModel visitTask) {
        // Article data comes from the additional part, and both interval cells are blank because
        // additional tasks have no schedule.
        AdditionalArticleModel part = visitTask.getAdditionalPart();
        final ServiceVisitTaskField tf = new ServiceVisitTaskField();
        tf.setArticleNumber(part.getArticleNumber());
        tf.setPartName(part.getArticleName());
        tf.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
        tf.setRecommendedInterval("");
        tf.setAgreedInterval("");

        final ServiceVisitAssetField af = new ServiceVisitAssetField();
        af.setHasQrCode(false);
        af.setComponentName("");

        // Uses the same current group as fillDetails. Inside the additional articles grouping,
        // that group names the row; otherwise the part's own group does, and the subsystem cell
        // carries the additional-articles caption from the resource bundle.
        GroupModel group = TaskPriorityUtil.getCurrentGroup(visitTask);
        if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
            tf.setGroupName(group.getName(locale));
        } else {
            tf.setGroupName(part.getGroup().getName(locale));

            af.setSubsystemName(resourceBundle.getString("additionalArticlesEditPane.caption"));
        }

        final Component component = visitTask.getComponent();
        if (component != null) {
            PictureService pictureService = ApplicationContext.getBean(PictureService.class);

            // QR lookup works as in addRegularTask: only pictures with a file name fill slots one
            // to six, and a ServiceException is logged without stopping the row.
            try {
                List<Picture> qrCodes =
                        pictureService.getPictures(component.getComponentId(), PictureTypeEnum.COMPONENT_QR_CODE.getPictureType());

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
                            default:
                                // do nothing
                        }

                        index++;
                    }
                }
            } catch (ServiceException ex) {
                log.error(ex.getMessage(), ex);
            }

            // Show component name only for the additional articles group
            if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
                af.setComponentName(component.getName(locale));
            }
        }
        tf.setAsset(af);

        // The task and service type names are filled the same way as for regular tasks.
        final ServiceTask task = visitTask.getServiceTask();
        tf.setTaskName(task.getName(locale));
        tf.setServiceTypeName(task.getServiceType().getName(locale));

        tf.setTaskComments(visitTask.getComments());
        tf.setDone(visitTask.isDone());

        taskFields.add(tf);
    }

    /**
     * Adds a technical service and initializes its values to {@link #technicalServiceFields}
     * list.
     *
     * @param visitTask the technical service
     */
    private void addTechnicalService(final VisitTaskModel visitTask) {
        // When the task has no additional part, the article fields stay unset and only comments
        // and the done flag are filled.
        ServiceVisitArticleField svaf = new ServiceVisitArticleField();

        if (visitTask.hasAdditionalPart()) {
            AdditionalArticleModel part = visitTask.getAdditionalPart();
            svaf.setPartName(part.getArticleName());
            svaf.setArticleNumber(part.getArticleNumber());
            svaf.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
        }

        svaf.setTaskComments(visitTask.getComments());
        svaf.setDone(visitTask.isDone());

        technicalServiceFields.add(svaf);
    }

    /**
     * Adds an advisory service and initializes its values to {@link #advisoryServiceFields}
     * list.
     *
     * @param visitTask the advisory service
     */
    private void addAdvisoryService(final VisitTaskModel visitTask) {
        // Built the same way as a technical service row, but added to the advisory list.
        ServiceVisitArticleField svaf = new ServiceVisitArticleField();

        if (visitTask.hasAdditionalPart()) {
            AdditionalArticleModel part = visitTask.getAdditionalPart();
            svaf.setPartName(part.getArticleName());
            svaf.setArticleNumber(part.getArticleNumber());
            svaf.setQuantity(StringUtils.convertLong(part.getArticleQuantity()));
        }

        svaf.setTaskComments(visitTask.getComments());
        svaf.setDone(visitTask.isDone());

        advisoryServiceFields.add(svaf);
    }

    /**
     * Returns the visit's notes.
     *
     * @return the visit's notes
     * @see VisitModel#getNotes()
     */
    public String getVisitNotes() {
        String result;
        // An empty string is also returned when the visit has no visit type, even if notes are
        // present.
        if (visit == null || visit.getVisitType() == null) {
            result = "";
        } else {
            String visitNotes = visit.getNotes();
            if (visitNotes != null) {
                result = visitNotes;
            } else {
                result = "";
            }
        }
        return result;
    }
}
