/*
 * Fills the cooling maintenance plan report in two passes that share state. fillCaption lays out
 * eight visit columns six months apart, starting at the first visit type's frequency and wrapping
 * after 48. It then places planned visit dates into caption rows, starting a new row after a count
 * of dates derived from the visit frequency parameter. fillTable adds group and subsystem rows,
 * skipping two grouping keys, and marks for each visit task the column its visit falls in.
 * decodeTaskInterval reads startMonth, which only fillCaption sets, so the caption must be filled
 * first for the columns to line up. setQuotation must be called before either pass.
 */
package com.bralador.asq.client.report.beans.cooling;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.beans.MaintenancePlanTable;
import com.bralador.asq.client.report.beans.PlanCaptionField;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.PlanSubsystemField;
import com.bralador.asq.client.report.beans.PlanTaskField;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.VisitType;

import java.math.BigDecimal;
import java.util.List;

public class CoolingMaintenancePlanTable extends MaintenancePlanTable {

    /**
     * Eight columns cover 6 to 48 months in steps of 6 (48 / 6 = 8).
     */
    private static final int     VISIT_TYPES_COUNT = 8;

    private static final int     MONTHS_COUNT = 48;

    private static final int     MONTHS_STEP  = 6;

    private CoolingQuotation quotation;

    /**
     * Taken from the quotation parameter, or 8 when it is absent. 48 divided by this value is how
     * many dates fit in one caption row, for example 6 gives 8 and 12 gives 4.
     */
    private Integer              frequencyOfVisits;

    /**
     * Month value of column 0, set by fillCaption and used by decodeTaskInterval to shift
     * intervals into column positions.
     */
    private int                  startMonth;

    public CoolingMaintenancePlanTable(List<ServiceType> serviceTypeList) {
        super(serviceTypeList);
    }

    public void setQuotation(CoolingQuotation quotation) {
        this.quotation = quotation;
    }

    @Override
    protected void fillCaption() {
        super.fillCaption();
        PlanCaptionField pcf = new PlanCaptionField();
        planCaptions.add(pcf);
        BigDecimal freqOfVisitsField = quotation.getParameterValue("Param Cooling frequency of visits");
        // A missing parameter falls back to 8.
        frequencyOfVisits = (freqOfVisitsField == null) ? 8 : freqOfVisitsField.intValue();
        MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
        List<VisitModel> visitList = maintenancePlan.getVisits();
        int curMonths = MONTHS_STEP;
        if (maintenancePlan.getFirstVisitType() != null) {
            curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
        }
        // Example: a first visit type with frequency 18 makes the columns 18, 24, 30, 36, 42, 48,
        // 6, 12.
        startMonth = curMonths;
        for (int i =0; VISIT_TYPES_COUNT > i; i++) {
            header.setVisitCaption(i, curMonths + resourceBundle.getString("FeedingMaintenancePane.label.month"));
            VisitType visitType = maintenancePlan.getVisitType(curMonths);
            if (!Utils.isTranslationEmpty(visitType)) {
                header.setVisitType(i, visitType.getName(locale));
            }
            curMonths += MONTHS_STEP;
            // Past 48 the month wraps back to 6, so 48 + 6 = 54 becomes 6.
            curMonths = (curMonths > MONTHS_COUNT) ? MONTHS_STEP : curMonths;
        }
        // Resets to the first column's month before the visits are matched against it.
        if (maintenancePlan.getFirstVisitType() != null) {
            curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
        }
        int addedCount = 0;
        // Visits are taken in list order. For each one, the month is advanced in 6-month steps,
        // wrapping after 48, until it equals the visit type's frequency, and the date then goes
        // into that column.
        for (VisitModel visit : visitList) {
            while (true) {
                if (curMonths == visit.getVisitType().getVisitFrequency().intValue()) {
                    // Example with startMonth 18 and a visit at 6: 6/6 - 18/6 = -2, plus 8 gives
                    // column 6, which matches the header built above.
                    int colNum = curMonths / MONTHS_STEP - startMonth / MONTHS_STEP;
                    colNum = (colNum < 0) ? colNum + VISIT_TYPES_COUNT : colNum;
                    pcf.setDate(colNum, ExtendedStringUtils.convertDefaultLocalDate(visit.getVisitDate()));
                    addedCount++;
                    break;
                } else {
                    curMonths += MONTHS_STEP;
                    if (curMonths > MONTHS_COUNT)
                        curMonths = MONTHS_STEP;
                    // The check runs only while stepping, so a full row (48 / frequencyOfVisits
                    // dates) is closed on the first step after the row count is reached.
                    if (addedCount == MONTHS_COUNT / frequencyOfVisits) {
                        addedCount = 0;
                        pcf = new PlanCaptionField();
                        planCaptions.add(pcf);
                    }
                }
            }
        }
    }

    @Override
    protected void fillTable() {
        super.fillTable();
        // Groups whose id matches either grouping key get no row, so their tasks find no group
        // below and are skipped.
        for (GroupModel group : quotation.getGroups()) {
            if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())
                    || Utils.isInstanceKeyFound("Cooling grouping Tank Cleaning", group.getId())) {
                continue;
            }
            PlanGroupField gf = new PlanGroupField();
            gf.setGroupId(group.getId());
            gf.setGroupName(group.getName(locale));
            groupFields.add(gf);
            group.runForSubsystems(subsystem -> addSubsystemField(subsystem, gf));
        }
        
        // Each visit task is matched by group id, then subsystem id, then task id against the
        // service task's service type id. A task with no matching row at any level marks nothing.
        List<VisitModel> visitList = quotation.getVisits();
        for (VisitModel visit : visitList) {
            for (VisitTaskModel visitTask : visit.getTasks()) {
                GroupModel group = visitTask.getGroup();
                PlanGroupField gf = null;
                for (PlanGroupField groupField : groupFields) {
                    if (groupField.getGroupId()
                            .equals(group.getId())) {
                        gf = groupField;
                        break;
                    }
                }
                if (gf != null) {
                    SubsystemModel subsystem = visitTask.getSubsystem();
                    PlanSubsystemField sf = null;
                    for (PlanSubsystemField subsystemField : gf.getSubsystems()) {
                        if (subsystemField.getSubsystemId()
                                .equals(subsystem.getId())) {
                            sf = subsystemField;
                            break;
                        }
                    }
                    if (sf != null) {
                        ServiceTask task = visitTask.getServiceTask();
                        for (PlanTaskField taskField : sf.getTasks()) {
                            if (taskField.getTaskId()
                                    .equals(task.getServiceTypeId())) {
                                // The visit type's frequency becomes the interval that chooses the
                                // column.
                                decodeTaskInterval(visitTask, visit.getVisitType()
                                        .getVisitFrequency(), taskField);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets state 2 when the agreed interval is -1 or greater than the recommended interval, and
     * leaves state 1 otherwise. It then writes the state into the column matching the shifted
     * interval.
     */
    private void decodeTaskInterval(VisitTaskModel visitTask, int interval, PlanTaskField tf) {
        int state = 1;
        if (!visitTask.getAgreedInterval()
                .equals(-1) && visitTask.getAgreedInterval()
                        .compareTo(visitTask.getRecommendedInterval()) <= 0) {
            if (visitTask.getRecommendedFrequencyUnitId() != null
                    && visitTask.getAgreedFrequencyUnitId() != null
                    && visitTask.getAgreedInterval()
                            .compareTo(visitTask.getRecommendedInterval()) > 0
                    && visitTask.getRecommendedFrequencyUnitId()
                            .equals(visitTask.getAgreedFrequencyUnitId())) {
                state = 2;
            }
        } else {
            state = 2;
        }
        
        // Shift the interval relative to the first visit type and wrap it into the 6..48 month range
        int taskInterval = interval + MONTHS_COUNT + MONTHS_STEP - startMonth;
        // Example with startMonth 18: interval 6 gives 6 + 48 + 6 - 18 = 42, which is column 6.
        // Interval 18 gives 54, reduced to 6, which is column 0.
        if (taskInterval > MONTHS_COUNT) {
            taskInterval -= MONTHS_COUNT;
        }
        if (taskInterval < MONTHS_STEP) {
            taskInterval += MONTHS_COUNT;
        }
        // Only multiples of 6 from 6 to 48 select a column. Any other value leaves the task row
        // unmarked.
        switch (taskInterval) {
            case MONTHS_STEP:
                tf.setVisitStateCol(0, state);
                break;
            case MONTHS_STEP * 2:
                tf.setVisitStateCol(1, state);
                break;
            case MONTHS_STEP * 3:
                tf.setVisitStateCol(2, state);
                break;
            case MONTHS_STEP * 4:
                tf.setVisitStateCol(3, state);
                break;
            case MONTHS_STEP * 5:
                tf.setVisitStateCol(4, state);
                break;
            case MONTHS_STEP * 6:
                tf.setVisitStateCol(5, state);
                break;
            case MONTHS_STEP * 7:
                tf.setVisitStateCol(6, state);
                break;
            case MONTHS_STEP * 8:
                tf.setVisitStateCol(7, state);
                break;
        }
    }
}
