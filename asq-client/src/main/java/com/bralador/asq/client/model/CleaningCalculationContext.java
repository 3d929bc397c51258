package com.bralador.asq.client.model;

import java.math.BigDecimal;

/**
 * Cleaning calculation context
 *
 */
public class CleaningCalculationContext extends ConsumableCalculationContext {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 477511021390366572L;

    /**
     * Every setter below sets the inherited changed flag, even when the new value equals the old
     * or is null. Getters never touch it.
     */
    protected Integer sessionsCount;
    protected BigDecimal cleaningVolume;
    /**
     * Sum of dosage over all lines, as opposed to the per-asset counts.
     */
    protected BigDecimal dosageSum;
    protected Integer checkCycleCount;
    protected Integer totalCycleCount;

    /**
     * Creates a new CleaningCalculationContext
     *
     * @param quotation the QuotationModel
     */
    public CleaningCalculationContext(QuotationModel quotation) {
        // All counts and sums start as null until set, so readers must handle null.
        super(quotation);
    }

    public BigDecimal getCleaningVolume() {
        return cleaningVolume;
    }

    public void setCleaningVolume(BigDecimal cleaningVolume) {
        changed = true;
        this.cleaningVolume = cleaningVolume;
    }

    public BigDecimal getDosageSum() {
        return dosageSum;
    }

    /**
     * Setter
     *
     * @param dosageSum Sum of dosage over all lines
     */
    public void setDosageSum(BigDecimal dosageSum) {
        changed = true;
        this.dosageSum = dosageSum;
    }

    /**
     * Getter
     *
     * @return Number of sessions for the asset
     */
    public Integer getSessionsCount() {
        return sessionsCount;
    }

    /**
     * Setter
     *
     * @param sessionsCount Number of sessions for the asset
     */
    public void setSessionsCount(Integer sessionsCount) {
        changed = true;
        this.sessionsCount = sessionsCount;
    }

    /**
     * Getter
     *
     * @return Number of cycles for the group check
     */
    public final Integer getCheckCycleCount() {
        return checkCycleCount;
    }

    /**
     * Setter
     *
     * @param checkCycleCount Number of cycles for the group check
     */
    public final void setCheckCycleCount(Integer checkCycleCount) {
        // Marks the context changed like the other setters; final, so subclasses cannot skip the
        // flag.
        changed = true;
        this.checkCycleCount = checkCycleCount;
    }

    /**
     * Getter
     *
     * @return Total number of cycles for the asset
     */
    public final Integer getTotalCycleCount() {
        return totalCycleCount;
    }

    /**
     * Setter
     *
     * @param totalCycleCount Total number of cycles for the asset
     */
    public final void setTotalCycleCount(Integer totalCycleCount) {
        changed = true;
        this.totalCycleCount = totalCycleCount;
    }


}
