/*
 * Stores one dosage row of a snapshot. A row is keyed by cleaning number, day number, asset ordnum
 * and subsystem id, and holds alkaline, acid, sanitizer and second alkaline amounts, each with its
 * own checked flag. The constructor copies every value one for one from a Dosage, and init fills
 * the same fields from a SnapshotDosageRestModel, whose getters use shorter names. As in the other
 * snapshot entities, equals and hashCode look only at the inherited id.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotDosageRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class SnapshotDosage extends SyncEntity implements Serializable {
    
    private static final long serialVersionUID = 4133696224544751384L;

    private Long       snapshotId;
    private Integer    cleaningNumber;
    private Integer    dayNumber;
    /**
     * The amounts are BigDecimal, so they keep the exact scale of the Dosage or rest model they
     * came from.
     */
    private BigDecimal alkalineDosage;
    private BigDecimal acidDosage;
    private BigDecimal sanitizerDosage;
    private Boolean    alkalineChecked;
    private Boolean    acidChecked;
    private Boolean    sanitizerChecked;
    /**
     * This field and secondAlkalineChecked form a second alkaline pair, kept apart from
     * alkalineDosage and alkalineChecked.
     */
    private BigDecimal secondAlkalineDosage;
    private Boolean    secondAlkalineChecked;
    private Integer    assetOrdnum;
    private Long       subsystemId;
    
    public SnapshotDosage(){
        
    }
    
    /**
     * Reads every field from dosage, so a null dosage throws a NullPointerException. snapshotId
     * comes only from the argument, and the inherited id stays unassigned.
     */
    public SnapshotDosage(Dosage dosage, Long snapshotId) {
        this.snapshotId = snapshotId;
        this.cleaningNumber = dosage.getCleaningNumber();
        this.dayNumber = dosage.getDayNumber();
        this.alkalineDosage = dosage.getAlkalineDosage();
        this.acidDosage = dosage.getAcidDosage();
        this.sanitizerDosage = dosage.getSanitizerDosage();
        this.alkalineChecked = dosage.getAlkalineChecked();
        this.acidChecked = dosage.getAcidChecked();
        this.sanitizerChecked = dosage.getSanitizerChecked();
        this.secondAlkalineDosage = dosage.getSecondAlkalineDosage();
        this.secondAlkalineChecked = dosage.getSecondAlkalineChecked();
        this.assetOrdnum = dosage.getAssetOrdnum();
        this.subsystemId = dosage.getSubsystemId();
    }
  
    
    /**
     * A null rest model is ignored. Otherwise all fields, including id, are overwritten.
     */
    public void init(SnapshotDosageRestModel restModel) {
        if (restModel != null) {
            this.id = NumericUtils.getLong(restModel.getId());
            this.snapshotId = NumericUtils.getLong(restModel.getSnapshotId());
            this.cleaningNumber = restModel.getCleaningNumber();
            this.dayNumber = restModel.getDayNumber();
            // The rest model drops the Dosage suffix: getAlkaline, getAcid, getSanitizer and
            // getSecondAlkaline map onto the matching dosage fields.
            this.alkalineDosage = restModel.getAlkaline();
            this.acidDosage = restModel.getAcid();
            this.sanitizerDosage = restModel.getSanitizer();
            // The checked flags come from is-prefixed getters, one for each dosage amount.
            this.alkalineChecked = restModel.isAlkalineChecked();
            this.acidChecked = restModel.isAcidChecked();
            this.sanitizerChecked = restModel.isSanitizerChecked();
            this.secondAlkalineDosage = restModel.getSecondAlkaline();
            this.secondAlkalineChecked = restModel.isSecondAlkalineChecked();
            this.assetOrdnum = restModel.getAssetOrdnum();
            // Only the ids go through NumericUtils.getLong; the numbers, amounts and flags are
            // assigned as the rest model gives them.
            this.subsystemId = NumericUtils.getLong(restModel.getSubsystemId());
        }
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Integer getCleaningNumber() {
        return cleaningNumber;
    }

    public void setCleaningNumber(Integer cleaningNumber) {
        this.cleaningNumber = cleaningNumber;
    }

    public Integer getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    public BigDecimal getAlkalineDosage() {
        return alkalineDosage;
    }

    public void setAlkalineDosage(BigDecimal alkalineDosage) {
        this.alkalineDosage = alkalineDosage;
    }

    public BigDecimal getAcidDosage() {
        return acidDosage;
    }

    public void setAcidDosage(BigDecimal acidDosage) {
        this.acidDosage = acidDosage;
    }

    public BigDecimal getSanitizerDosage() {
        return sanitizerDosage;
    }

    public void setSanitizerDosage(BigDecimal sanitizerDosage) {
        this.sanitizerDosage = sanitizerDosage;
    }

    public Boolean getAlkalineChecked() {
        return alkalineChecked;
    }

    public void setAlkalineChecked(Boolean alkalineChecked) {
        this.alkalineChecked = alkalineChecked;
    }

    public Boolean getAcidChecked() {
        return acidChecked;
    }

    public void setAcidChecked(Boolean acidChecked) {
        this.acidChecked = acidChecked;
    }

    public Boolean getSanitizerChecked() {
        return sanitizerChecked;
    }

    public void setSanitizerChecked(Boolean sanitizerChecked) {
        this.sanitizerChecked = sanitizerChecked;
    }

    public BigDecimal getSecondAlkalineDosage() {
        return secondAlkalineDosage;
    }

    public void setSecondAlkalineDosage(BigDecimal secondAlkalineDosage) {
        this.secondAlkalineDosage = secondAlkalineDosage;
    }

    public Boolean getSecondAlkalineChecked() {
        return secondAlkalineChecked;
    }

    public void setSecondAlkalineChecked(Boolean secondAlkalineChecked) {
        this.secondAlkalineChecked = secondAlkalineChecked;
    }

    public Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    public void setAssetOrdnum(Integer assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }

    public Long getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotDosage other = (SnapshotDosage) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        // Prints the id and every field in declaration order.
        return "SnapshotDosage{" + "id=" + this.id  + ", snapshotId=" + this.snapshotId +
                ", cleaningNumber=" + this.cleaningNumber + ", dayNumber=" + this.dayNumber
                + ", alkalineDosage=" + this.alkalineDosage + ", acidDosage=" + this.acidDosage
                + ", sanitizerDosage=" + this.sanitizerDosage 
                + ", alkalineChecked=" + this.alkalineChecked + ", acidChecked="
               + this.acidChecked + ", sanitizerChecked=" + this.sanitizerChecked
                + ", secondAlkalineDosage=" + this. secondAlkalineDosage
                + ", secondAlkalineChecked=" + this.secondAlkalineChecked + ", assetOrdnum="
                + this.assetOrdnum +  ", subsystemId=" + this.subsystemId 
                + "}";
    }

}
