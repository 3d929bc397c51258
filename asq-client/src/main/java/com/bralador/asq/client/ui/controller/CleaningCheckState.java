/*
 * Mutable holder for one cleaning check item's settings: its dosage, cycle number and detergent
 * type. All three start as null until set.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.database.entities.Dosage;

/**
 * Configurations of cleaning check item.
 *
 */
public class CleaningCheckState {

    private Dosage dosage;
    /**
     * An Integer, so it stays null rather than 0 until a cycle number is set.
     */
    private Integer cycleNumber;
    private CleaningDetergentTypeEnum detergentType;

    public Dosage getDosage() {
        return dosage;
    }

    public void setDosage(Dosage dosage) {
        this.dosage = dosage;
    }

    public CleaningDetergentTypeEnum getDetergentType() {
        return detergentType;
    }

    public void setDetergentType(CleaningDetergentTypeEnum detergentType) {
        this.detergentType = detergentType;
    }

    public Integer getCycleNumber() {
        return cycleNumber;
    }

    public void setCycleNumber(Integer cycleNumber) {
        this.cycleNumber = cycleNumber;
    }

}
