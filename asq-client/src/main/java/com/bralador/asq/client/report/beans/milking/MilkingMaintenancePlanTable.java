/*
 * Builds the maintenance-plan report table for a milking quotation on top of the shared
 * MaintenancePlanTable. setQuotation must be called first, because fillCaption and fillTable read
 * the stored quotation and heavy-loaded flag without null checks. fillCaption places the plan's
 * visit dates into rows of eight columns and sets the eight visit headers. fillTable builds group
 * rows for non-service groups, then marks for each matching task which visit column it falls in
 * and whether its agreed interval meets the recommendation. The heavy-loaded flag decides whether
 * visit frequencies are read as hours or as months.
 */
package com.bralador.asq.client.report.beans.milking;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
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

/**
 * MaintenancePlanTable implementation is specific for milking Quotation.
 */
public class MilkingMaintenancePlanTable extends MaintenancePlanTable {
    /**
     * Number of visit columns and headers, from 1000 h to 8000 h; the header loop and the column
     * indexes used in decodeTaskInterval both span 0 to 7.
     */
    private static final int VISIT_TYPES_COUNT = 8;

    /**
     * Set only by setQuotation; isPlanNotComplyWithRecommendations is the only method here that
     * tolerates it being null.
     */
    private MilkingQuotation milking;
    /**
     * True when the plan's visit frequencies are already in hours; false when they are months that
     * must be converted for caption columns.
     */
    private boolean heavyLoaded;

    /**
     * Constructor
     *
     * @param serviceTypeList list of service types from DB
     */
    public MilkingMaintenancePlanTable(List<ServiceType> serviceTypeList) {
        super(serviceTypeList);
    }

    /**
     * The cast fails with ClassCastException for any other quotation type. The flag is read once
     * here, so a later change to the plan's flag is not seen until this runs again.
     */
    public void setQuotation(QuotationModel quotation) {
        this.milking = (MilkingQuotation) quotation;
        
        MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
        heavyLoaded = maintenancePlan.isHeavyLoaded();
    }

    @Override
    protected void fillCaption() {
        super.fillCaption();

        // determination of visit date
        int lastInterval = 0;
        // The first milking row is added before the loop, after the parent's captions, so the
        // first visit always has a row to write into.
        PlanCaptionField pcf = new PlanCaptionField();
        planCaptions.add(pcf);

        MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
        List<VisitModel> visitList = Utils.getMaintenancePlanVisits(maintenancePlan);
        for (VisitModel visit : visitList) {
            int interval;
            // Columns are placed by hours: heavy-loaded frequencies are used as they are, and
            // other frequencies are month counts converted to hours.
            if (heavyLoaded) {
                interval = visit.getVisitType().getVisitFrequency();
            } else {
                //interval representation needs in hours
                interval = Utils.convertFrequencyMonthsToHours(visit.getVisitType().getVisitFrequency());
            }
            
            // Maps hours to a zero-based column, e.g. 3000 gives 3 - 1 = 2.
            int colNumber = interval / 1000 - 1;

            // A visit whose interval drops below the previous one opens a new row and is written
            // there.
            if (lastInterval > interval) {
                pcf = new PlanCaptionField();
                planCaptions.add(pcf);

                lastInterval = 0;
            }

            // Two consecutive visits with equal intervals stay in the same row and column, so the
            // later date overwrites the earlier one.
            pcf.setDate(colNumber, ExtendedStringUtils.convertDefaultLocalDate(visit.getVisitDate()));
            // A caption row ends after an 8000 visit. The 8000 visit is still written into the old
            // row, and the next visit starts the new one from lastInterval 0.
            if (interval != 8000) {
                lastInterval = interval;
            } else {
                pcf = new PlanCaptionField();
                planCaptions.add(pcf);
                
                lastInterval = 0;
            }
        }

        // determination of visit type
        for (int i = 0; i < VISIT_TYPES_COUNT; i++) {
            // Headers are fixed at 1000 h steps whatever the flag says. For example, i = 2 gives
            // the caption "3000" plus the localized hours label, and the visit type is looked up
            // under 3000.
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.toString(i+1)).append("000").append(resourceBundle.getString("MaintenancePlanPane.label.h"));
            header.setVisitCaption(i, sb.toString());

            VisitType visitType = maintenancePlan.getVisitType((i+1)*1000);
            if (!Utils.isTranslationEmpty(visitType)) {
                header.setVisitType(i, visitType.getName(locale));
            }
        }
    }

    @Override
    protected void fillTable() {
        super.fillTable();

        for (GroupModel group : milking.getGroups()) {
            // A group found under any of these five grouping keys gets no row, so its tasks fall
            // through the null checks in the task loop below.
            if (!Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())
                    && !Utils.isInstanceKeyFound("Grouping Advisory Technical Services", group.getId())
                    && !Utils.isInstanceKeyFound("Grouping Advisory Contract Services", group.getId())
                    && !Utils.isInstanceKeyFound("Grouping UDDER Hygiene", group.getId())
                    && !Utils.isInstanceKeyFound("Grouping CIP Cleaning", group.getId())) { // we exclude services only

                PlanGroupField gf = new PlanGroupField();
                gf.setGroupId(group.getId());
                gf.setGroupName(group.getName(locale));
                groupFields.add(gf);

                group.runForSubsystems(groupSubsystem -> {
                    addSubsystemField(groupSubsystem, gf);
                });
            }
        }

        List<VisitModel> visitList = milking.getVisits();
        // Each visit task is matched by group id, then subsystem id, then service type id against
        // the rows built above, using a linear search at each level. A task with no match at any
        // level is left unmarked.
        for (VisitModel visit : visitList) {
            List<VisitTaskModel> taskList = visit.getTasks();
            for (VisitTaskModel visitTask : taskList) {
                GroupModel group = visitTask.getGroup();
                PlanGroupField gf = null;
                for (PlanGroupField groupField : groupFields) {
                    if (groupField.getGroupId().equals(group.getId())) {
                        gf = groupField;
                        break;
                    }
                }
                if (gf != null) { // we exclude services only, so gf can be null
                    SubsystemModel subsystem = visitTask.getSubsystem();
                    PlanSubsystemField sf = null;
                    for (PlanSubsystemField subsystemField : gf.getSubsystems()) {
                        if (subsystemField.getSubsystemId().equals(subsystem.getId())) {
                            sf = subsystemField;
                            break;
                        }
                    }
                    if (sf != null) { // we exclude services only, so sf can be null
                        ServiceTask task = visitTask.getServiceTask();
                        for (PlanTaskField taskField : sf.getTasks()) {
                            if (taskField.getTaskId().equals(task.getServiceTypeId())) {
                                // The raw visit frequency is passed, in months or hours, and
                                // decodeTaskInterval accepts both scales.
                                decodeTaskInterval(visitTask, visit.getVisitType().getVisitFrequency(), taskField);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void decodeTaskInterval(VisitTaskModel visitTask, int interval, PlanTaskField tf) {
        //task state 1: agreed interval complies with the recommended one,
        //state 2: agreed interval is unset (-1) or longer than recommended
        int state = 1;
        // An unset agreed interval (-1) is treated as not complying, even though -1 compares
        // lower. For example, agreed 24 against recommended 12 also gives state 2.
        if (visitTask.getAgreedInterval().equals(-1) ||
                visitTask.getAgreedInterval().compareTo(visitTask.getRecommendedInterval()) > 0) {
            state = 2;
        }
        
        // Month frequencies in steps of 6 and hour frequencies in steps of 1000 share a column, so
        // 18 months and 3000 h both land in column 2. Any other frequency throws
        // IllegalStateException, which propagates out of fillTable.
        switch(interval) {
            case 6:
            case 1000:
                tf.setVisitStateCol(0, state);
                break;
            
            case 12:
            case 2000:
                tf.setVisitStateCol(1, state);
                break;
            
            case 18:
            case 3000:
                tf.setVisitStateCol(2, state);
                break;
            
            case 24:
            case 4000:
                tf.setVisitStateCol(3, state);
                break;
            
            case 30:
            case 5000:
                tf.setVisitStateCol(4, state);
                break;
            
            case 36:
            case 6000:
                tf.setVisitStateCol(5, state);
                break;
            
            case 42:
            case 7000:
                tf.setVisitStateCol(6, state);
                break;
            
            case 48:
            case 8000:
                tf.setVisitStateCol(7, state);
                break;
           
            default:
                throw new IllegalStateException();
        }
    }
    
    /**
     * Compares the visit frequency parameter with a limit on its own scale: above 2000 hours when
     * heavy-loaded, above 12 months otherwise. For example, 3000 h gives true. When no quotation
     * is set, it returns false.
     */
    @Override
    public Boolean isPlanNotComplyWithRecommendations() {
        if (milking != null) {
            BigDecimal frequency = milking.getParameterValue("Param Frequency Of Visits every ... hours"); 
            if (heavyLoaded) {
                return frequency.compareTo(BigDecimal.valueOf(2000)) > 0;
            } else {
                return frequency.compareTo(BigDecimal.valueOf(12)) > 0;
            }
        } else {
            return false;
        }
    }
}
