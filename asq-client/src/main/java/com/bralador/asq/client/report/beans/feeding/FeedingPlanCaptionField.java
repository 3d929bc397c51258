package com.bralador.asq.client.report.beans.feeding;

import com.bralador.asq.client.report.beans.PlanCaptionField;

public class FeedingPlanCaptionField extends PlanCaptionField {

    public FeedingPlanCaptionField() {
        // Sized to the feeding table's six visit columns, so the seventh and eighth date getters
        // have no column and throw.
        super(FeedingMaintenancePlanTable.VISIT_TYPES_COUNT);
    }

    /**
     * The feeding plan has only six date columns.
     */
    @Override
    public String getDate7() {
        throw new IllegalStateException("Invalid date column!");
    }

    /**
     * The feeding plan has only six date columns.
     */
    @Override
    public String getDate8() {
        throw new IllegalStateException("Invalid date column!");
    }

}
