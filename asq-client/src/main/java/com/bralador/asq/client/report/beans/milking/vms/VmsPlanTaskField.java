/*
 * Task row sized for the twelve VMS visit columns, adding the visit states for columns 9 to 12 to
 * those the base class exposes.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.report.beans.PlanTaskField;

public class VmsPlanTaskField extends PlanTaskField {

    /**
     * These are zero-based visitStates indexes, so VISIT_TASK_8 is read by getVisitStateCol9.
     */
    public static final int VISIT_TASK_8 = 8;
    public static final int VISIT_TASK_9 = 9;
    public static final int VISIT_TASK_10 = 10;
    public static final int VISIT_TASK_11 = 11;

    public VmsPlanTaskField() {
        super(VmsMaintenancePlanTable.VISIT_TYPES_COUNT);
    }

    public final int getVisitStateCol9()  { return visitStates[VISIT_TASK_8];  }
    public final int getVisitStateCol10() { return visitStates[VISIT_TASK_9]; }
    public final int getVisitStateCol11() { return visitStates[VISIT_TASK_10]; }
    public final int getVisitStateCol12() { return visitStates[VISIT_TASK_11]; }
}
