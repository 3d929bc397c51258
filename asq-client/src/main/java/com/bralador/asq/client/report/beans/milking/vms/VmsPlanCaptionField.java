/*
 * Caption row sized for the twelve VMS visit columns, adding getters for columns 9 to 12, which
 * are zero-based dates indexes 8 to 11.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.report.beans.PlanCaptionField;

public class VmsPlanCaptionField extends PlanCaptionField {
    public VmsPlanCaptionField() {
        super(VmsMaintenancePlanTable.VISIT_TYPES_COUNT);
    }

    public final String getDate9()  { return dates[8];  }
    public final String getDate10() { return dates[9];  }
    public final String getDate11() { return dates[10]; }
    public final String getDate12() { return dates[11]; }
}
