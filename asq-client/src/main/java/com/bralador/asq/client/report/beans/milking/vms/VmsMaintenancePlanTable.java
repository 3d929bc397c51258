/*
 * Fills a twelve-column maintenance plan table for one VMS instance. setVmsInstance must be called
 * before fillCaption or fillTable, since both read it. fillCaption labels each column with its
 * visit type and lays the instance's visit dates out in caption rows. fillTable builds group,
 * subsystem and service-type rows from the quotation, skipping five excluded groupings, then
 * writes a state into the cell for each task of each plan visit. Column i always corresponds to
 * visit-type ordnum i + 1.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.comparator.VmsGroupModelComparator;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.vms.VmsMaintenancePlan;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VmsMaintenancePlanTable extends MaintenancePlanTable {
    /**
     * The column count passed to the base table and to the constructors of VmsPlanCaptionField and
     * VmsPlanTaskField.
     */
    public static final int VISIT_TYPES_COUNT = 12;

    private VmsInstanceModel vmsInstance;

    public VmsMaintenancePlanTable(List<ServiceType> serviceTypeList) {
        super(VISIT_TYPES_COUNT, serviceTypeList);
    }

    public VmsInstanceModel getVmsInstance() {
        return vmsInstance;
    }

    public void setVmsInstance(VmsInstanceModel vmsInstance) {
        this.vmsInstance = vmsInstance;
    }

    @Override
    protected void fillCaption() {
        super.fillCaption();

        // The cast throws ClassCastException if the instance holds a different kind of maintenance
        // plan.
        VmsMaintenancePlan maintenancePlan = (VmsMaintenancePlan) vmsInstance.getMaintenancePlan();

        for (int i = 0; i < VISIT_TYPES_COUNT; ++i) {
            // Visit types are looked up by 1-based number, so column 0 takes type 1. A type with
            // an empty translation leaves the column's caption and type unset here.
            VisitType visitType = maintenancePlan.getVisitType(i + 1);
            if (!Utils.isTranslationEmpty(visitType)) {
                header.setVisitCaption(i, visitType.getName(locale));
                header.setVisitType(i, visitType.getName(locale));
            }
        }

        // A new caption row starts whenever a visit's column lies before the last one used
        VmsPlanCaptionField pcf = new VmsPlanCaptionField();
        planCaptions.add(pcf);
        int lastColumn = 0;
        List<VisitModel> visitList = vmsInstance.getVisits();
        for (VisitModel visit : visitList) {
            // Example: visits with ordnums 1, 3, 5, 2 fill columns 0, 2 and 4 of the first row,
            // then column 1 starts a second row. An equal column does not start a new row, so a
            // repeated type overwrites the earlier date.
            int colNumber = visit.getVisitType().getOrdnum() - 1;
            if (lastColumn > colNumber) {
                pcf = new VmsPlanCaptionField();
                planCaptions.add(pcf);
                lastColumn = 0;
            } else {
                lastColumn = colNumber;
            }
            pcf.setDate(colNumber, ExtendedStringUtils.convertDefaultLocalDate(visit.getVisitDate()));
        }
    }

    @Override
    protected void fillTable() {
        super.fillTable();

        QuotationModel quotation = vmsInstance.getQuotation();
        // The groups are copied before sorting so the quotation's own list keeps its order.
        List<GroupModel> groups = new ArrayList<GroupModel>(quotation.getGroups());
        Collections.sort(groups, new VmsGroupModelComparator(groups));
        for (GroupModel group : groups) {
            // Groups found under any of these five instance keys get no row, so fillTable later
            // skips their visit tasks as well.
            if (!Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId()) &&
                    !Utils.isInstanceKeyFound("Grouping Advisory Technical Services", group.getId()) &&
                    !Utils.isInstanceKeyFound("Grouping Advisory Contract Services", group.getId()) &&
                    !Utils.isInstanceKeyFound("Grouping UDDER Hygiene", group.getId()) &&
                    !Utils.isInstanceKeyFound("Grouping VMS CIP Cleaning", group.getId())) {
                PlanGroupField gf = new PlanGroupField();
                gf.setGroupId(group.getId());
                gf.setGroupName(group.getName(locale));
                groupFields.add(gf);

                // The override of addSubsystemField creates each subsystem's row with one task
                // field per service type.
                group.runForSubsystems(subsystem -> addSubsystemField(subsystem, gf));
            }
        }

        VmsMaintenancePlan maintenancePlan = (VmsMaintenancePlan) vmsInstance.getMaintenancePlan();
        // Cell states come from the maintenance plan's visits, while the caption dates come from
        // the instance's own visit list.
        List<VisitModel> visitList = maintenancePlan.getVisits();
        for (VisitModel visit : visitList) {
            for (VisitTaskModel visitTask : visit.getTasks()) {
                GroupModel group = visitTask.getGroup();
                PlanGroupField gf = null;
                // Linear lookups match each task to its group row and then its subsystem row. If
                // either is missing, the task is skipped.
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
                            // Task rows are keyed by service type id, so the row is matched
                            // against the service task's service type id.
                            if (taskField.getTaskId().equals(task.getServiceTypeId())) {
                                decodeTaskInterval(visitTask, visit.getVisitType().getOrdnum(),
                                        (VmsPlanTaskField) taskField);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void addSubsystemField(SubsystemModel subsystem, PlanGroupField gf) {
        // Creates VmsPlanTaskField rows so that fillTable's cast and the column 9 to 12 getters
        // work.
        PlanSubsystemField sf = new PlanSubsystemField();
        sf.setSubsystemId(subsystem.getId());
        sf.setSubsystemName(subsystem.getName(locale));

        for (ServiceType serviceType : serviceTypeList) {
            VmsPlanTaskField tf = new VmsPlanTaskField();
            tf.setTaskId(serviceType.getServiceTypeId());
            tf.setTaskName(serviceType.getName(locale));

            sf.getTasks().add(tf);
        }

        gf.getSubsystems().add(sf);
    }

    // State 1 by default, 2 when the agreed interval is -1 or longer than the recommended one
    private void decodeTaskInterval(VisitTaskModel visitTask, int ordnum, VmsPlanTaskField tf) {
        int state = 1;
        // Example: recommended 6 with agreed 12 gives state 2, and agreed 6 gives state 1. Ordnum
        // is 1-based, so ordnum 4 writes column 3.
        if (visitTask.getAgreedInterval().equals(-1) ||
                visitTask.getAgreedInterval().compareTo(visitTask.getRecommendedInterval()) > 0) {
            state = 2;
        }
        tf.setVisitStateCol(ordnum - 1, state);
    }

    public final List<VmsPlanCaptionField> getVmsPlanCaptions() {
        // This typed view matches fillCaption, which adds only VmsPlanCaptionField rows.
        return CollectionUtils.castCollection(planCaptions, VmsPlanCaptionField.class);
    }
}
