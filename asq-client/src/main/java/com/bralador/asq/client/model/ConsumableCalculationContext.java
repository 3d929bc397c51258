/*
 * Holds the inputs a ConsumableCalculator works from: the contract start and end dates copied from
 * the quotation, and the chosen detergent. Every setter except setChanged raises the changed flag,
 * and ConsumableCalculator.calculate only recomputes while that flag is up, clearing it
 * afterwards.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.QuotationDetergent;

import java.io.Serializable;
import java.time.LocalDate;

public class ConsumableCalculationContext implements Serializable {

    private static final long serialVersionUID = 706096286299935230L;

    protected LocalDate startDate;
    protected LocalDate endDate;
    /**
     * Starts true so the first calculate() call always computes; setting a value equal to the
     * current one still marks the context changed.
     */
    protected boolean changed = true;
    protected QuotationDetergent detergent;

    public ConsumableCalculationContext(QuotationModel quotation) {
        this.startDate = quotation.getContractStartDate();
        this.endDate = quotation.getContractEndDate();
    }

    public final LocalDate getEndDate() {
        return endDate;
    }

    public final void setEndDate(LocalDate endDate) {
        changed = true;
        this.endDate = endDate;
    }

    public final LocalDate getStartDate() {
        return startDate;
    }

    public final void setStartDate(LocalDate startDate) {
        changed = true;
        this.startDate = startDate;
    }

    public final QuotationDetergent getDetergent() {
        return detergent;
    }

    public void setDetergent(QuotationDetergent detergent) {
        changed = true;
        this.detergent = detergent;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
