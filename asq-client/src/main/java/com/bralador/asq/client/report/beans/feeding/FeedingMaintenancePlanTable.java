/*
 * Fills a six-column maintenance plan for a feeding quotation, where each column is a month two
 * apart on a twelve-month cycle. fillCaption sets the header month captions and visit types,
 * starting at the first visit type's frequency, and records that month in startMonth. It then
 * places each visit's date into caption rows, opening a new row after a set number of dates.
 * fillTable builds group fields for the quotation's groups and marks each visit task in the column
 * that matches its visit frequency. setQuotation must be called first, and the column mapping in
 * decodeTaskInterval depends on fillCaption having already set startMonth.
 */
package com.bralador.asq.client.report.beans.feeding;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.report.beans.MaintenancePlanTable;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.PlanSubsystemField;
import com.bralador.asq.client.report.beans.PlanTaskField;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Maintenance plan table for feeding machines.
 */
public class FeedingMaintenancePlanTable extends MaintenancePlanTable {

    /**
     * Number of date columns in the plan, one per even month from 2 to 12; FeedingPlanCaptionField
     * also sizes its columns with it.
     */
    public static final int VISIT_TYPES_COUNT = 6;

    private static final int MONTHS_COUNT = 12;

    //region fields
    private FeedingQuotation quotation;

    /**
     * The number of dates per caption row is 12 divided by this value, so the default of 6 gives
     * two dates per row.
     */
    private Integer frequencyOfVisits;

    /**
     * Month shown in the first column. decodeTaskInterval subtracts it to map a task's month onto
     * a column, and it stays 0 until fillCaption runs.
     */
    private int startMonth;
    //endregion

    public FeedingMaintenancePlanTable(List<ServiceType> serviceTypeList) {
        super(VISIT_TYPES_COUNT, serviceTypeList);
    }

    public void setQuotation(FeedingQuotation quotation) {
        this.quotation = quotation;
    }

    @Override
    protected void fillCaption() {
        super.fillCaption();

        FeedingPlanCaptionField pcf = new FeedingPlanCaptionField();
        planCaptions.add(pcf);

        BigDecimal freqOfVisitsField = quotation.getParameterValue("Param Frequency of visits in months");
        // A missing parameter falls back to a six-month frequency.
        frequencyOfVisits = freqOfVisitsField == null ? 6 : freqOfVisitsField.intValue();

        MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();

        int curMonths;
        List<VisitModel> visitList = maintenancePlan.getVisits();

        // process header first
        curMonths = 2;  // by default
        // Without a first visit type, the plan starts at month 2.
        if (maintenancePlan.getFirstVisitType() != null) curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
        startMonth = curMonths;

        for (int i = 0; i < VISIT_TYPES_COUNT; i++) {
            // Set visit caption with the month number, and the visit type separately
            header.setVisitCaption(i, curMonths + resourceBundle.getString("FeedingMaintenancePane.label.month"));

            VisitType visitType = maintenancePlan.getVisitType(curMonths);
            if (!Utils.isTranslationEmpty(visitType)) {
                header.setVisitType(i, visitType.getName(locale));
            }

            curMonths += 2;
            // Months wrap from 12 back to 2, so a start of 4 gives the header months 4, 6, 8, 10,
            // 12, 2.
            curMonths = curMonths > MONTHS_COUNT ? 2 : curMonths;
        }

        if (maintenancePlan.getFirstVisitType() != null) curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
        int addedCount = 0;
        for (VisitModel visit : visitList) {
            // The month cursor advances in steps of 2 until that month's visit type name matches
            // the visit's. It is not advanced after a match, so the next visit is checked starting
            // from the same month.
            while (true) {
                VisitType visitType = maintenancePlan.getVisitType(curMonths);
                String curVisitType;
                if (!Utils.isTranslationEmpty(visitType)) {
                    curVisitType = visitType.getName(locale);
                }
                else {
                    curVisitType = "";
                }

                if (curVisitType.equals(visit.getVisitType().getName(locale))) {
                    // The column is the month's offset from startMonth in two-month steps, wrapped
                    // into 0..5. With startMonth 4, month 2 gives 1 - 2 = -1, plus 6 = column 5,
                    // the same column the header gives month 2.
                    int colNum = curMonths / 2 - startMonth / 2;
                    colNum = colNum < 0 ? colNum + VISIT_TYPES_COUNT : colNum;
                    pcf.setDate(colNum, ExtendedStringUtils.convertDefaultLocalDate(visit.getVisitDate()));

                    addedCount++;
                    break;
                }

                curMonths += 2;
                if (curMonths > MONTHS_COUNT) curMonths = 2;

                // This check runs only after a non-matching month. A new caption row therefore
                // starts once the current row holds 12 / frequencyOfVisits dates and the search
                // moves on.
                if (addedCount == MONTHS_COUNT / frequencyOfVisits) {
                    // Next row
                    addedCount = 0;

                    pcf = new FeedingPlanCaptionField();
                    planCaptions.add(pcf);
                }
            }
        }
    }

    /**
     * Sets the state of the task in the column that matches the visit interval.
     * The state is 1 for a task selected within the recommended interval, otherwise 2.
     *
     * @param visitTask the visit task to use
     * @param interval the visit interval to use
     * @param taskField the plan task field to manipulate
     */
    private void decodeTaskInterval(VisitTaskModel visitTask, int interval, PlanTaskField taskField) {
        int state = 1;

        // The net result is state 1 when an agreed interval is set (not -1) and does not exceed
        // the recommended one, and state 2 in every other case.
        if (!visitTask.getAgreedInterval().equals(-1)
                && visitTask.getAgreedInterval().compareTo(visitTask.getRecommendedInterval()) <= 0) {
            if (visitTask.getRecommendedFrequencyUnitId() != null && visitTask.getAgreedFrequencyUnitId() != null
                    && visitTask.getAgreedInterval().compareTo(visitTask.getRecommendedInterval()) > 0
                    && visitTask.getRecommendedFrequencyUnitId().equals(visitTask.getAgreedFrequencyUnitId())) {
                state = 2;
            }
        } else {
            state = 2;
        }

        // Adding 14 and subtracting startMonth shifts the task's month so that startMonth lands on
        // 2. With startMonth 4, interval 4 gives 14, reduced to 2 (column 0), and interval 2 gives
        // 12 (column 5).
        int taskInterval = interval + MONTHS_COUNT + 2; // months are even, so shift by 2

        taskInterval -= startMonth;
        if (taskInterval > 12) taskInterval -= 12;
        if (taskInterval < 2) taskInterval += 12;

        // Odd results have no case, so such a task gets no column marked.
        switch (taskInterval) {
            case 2:
                taskField.setVisitStateCol(0, state);
                break;
            case 4:
                taskField.setVisitStateCol(1, state);
                break;
            case 6:
                taskField.setVisitStateCol(2, state);
                break;
            case 8:
                taskField.setVisitStateCol(3, state);
                break;
            case 10:
                taskField.setVisitStateCol(4, state);
                break;
            case 12:
                taskField.setVisitStateCol(5, state);
                break;
        }
    }

    @Override
    protected void fillTable() {
        super.fillTable();

        for (GroupModel group : quotation.getGroups()) {
            // Groups whose id is found under the "Grouping Additional Articles" key get no field,
            // so their visit tasks find no group field below and are skipped.
            if (!Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
                PlanGroupField gf = new PlanGroupField();
                gf.setGroupId(group.getId());
                gf.setGroupName(group.getName(locale));
                groupFields.add(gf);

                group.runForSubsystems(subsystem -> addSubsystemField(subsystem, gf));
            }
        }

        List<VisitModel> visitList = quotation.getVisits();
        for (VisitModel visit : visitList) {
            for (VisitTaskModel visitTask : visit.getTasks()) {
                GroupModel group = visitTask.getGroup();

                PlanGroupField gf = null;
                // Each lookup by id is linear, and only the first matching group, subsystem and
                // task field is used.
                for (PlanGroupField groupField : groupFields) {
                    if (groupField.getGroupId().equals(group.getId())) {
                        gf = groupField;
                        break;
                    }
                }
                if (gf != null) {
                    SubsystemModel subsystem = visitTask.getSubsystem();
                    PlanSubsystemField sf = null;
                    for (PlanSubsystemField subsystemField : gf.getSubsystems()) {
                        if (subsystemField.getSubsystemId().equals(subsystem.getId())) {
                            sf = subsystemField;
                            break;
                        }
                    }

                    if (sf != null) {
                        ServiceTask task = visitTask.getServiceTask();
                        for (PlanTaskField taskField : sf.getTasks()) {
                            // Task fields are matched by the service task's service type id. The
                            // visit type's frequency is the month handed to decodeTaskInterval.
                            if (taskField.getTaskId().equals(task.getServiceTypeId())) {
                                decodeTaskInterval(visitTask, visit.getVisitType().getVisitFrequency(), taskField);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public final List<FeedingPlanCaptionField> getFeedingPlanCaptions() {
        // Returns planCaptions typed as FeedingPlanCaptionField, the type fillCaption adds for
        // each row.
        return CollectionUtils.castCollection(planCaptions, FeedingPlanCaptionField.class);
    }
}
