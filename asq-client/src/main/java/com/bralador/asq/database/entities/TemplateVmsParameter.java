/*
 * Holds the parameters of one VMS entry within a template: counts, an ordering number, a support
 * fee, free-text notes and a row of equipment and option flags. Lombok's @Getter and @Setter write
 * the accessors, except those for publicNotes, which are declared here as final so subclasses
 * cannot replace them. Equality and hashing look only at id and templateId, so entries that differ
 * only in their settings count as the same.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TemplateVmsParameter implements Serializable {

  private static final long serialVersionUID = -4311938795824005960L;
  
  private Long id;
  private Long templateId;
  private Integer ordnum;
  private Integer milkingCowsCount;
  private BigDecimal milkingSessionsCountPerCow;
  private Integer cleaningSessionsCount;
  private boolean onlineCellCounter;
  private boolean milkSampler;
  private boolean herdNavigator;
  private boolean steamBackFlush;
  private boolean sandBedding;
  private BigDecimal yearlySupportFee;
  private String publicNotes;
  private boolean useSponges;
  private boolean useHydraulicOil;
  private Integer cleaningRoutineOrdnum;
  /**
   * This is the only nullable flag here; every other option is a primitive boolean that starts as
   * false.
   */
  private Boolean hn500Separate;
  private boolean teatCleaningAdditive;
  private boolean samplerIntake;
  private boolean plasticGripper;
  private boolean batchMilking;
  private boolean vmsHwFrm2025;
  private boolean milkCellAnalysis;
  private boolean transferIncompleteTasks;
  private boolean liquidDispenser;

 public final String getPublicNotes() {
    return publicNotes;
 }

 public final void setPublicNotes(String publicNotes) {
    this.publicNotes = publicNotes;
 }

 /**
  * Computes 31 * (31 + hash of id) + hash of templateId, counting nulls as 0, so id 4 and
  * templateId 7 give 31 * 35 + 7 = 1092.
  */
 @Override
 public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((templateId == null) ? 0 : templateId.hashCode());
    return result;
 }
 /**
  * Matches on id and templateId only and treats two nulls as equal; an instance of a subclass also
  * passes the instanceof check.
  */
 @Override
 public boolean equals(Object obj) {
    if (this == obj)
       return true;
    if (obj == null)
       return false;
    if (!(obj instanceof TemplateVmsParameter other))
       return false;
    if (id == null) {
       if (other.id != null)
          return false;
    } else if (!id.equals(other.id))
       return false;
    if (templateId == null) {
       if (other.templateId != null)
          return false;
    } else if (!templateId.equals(other.templateId))
       return false;
    return true;
 }
 /**
  * Lists every field except publicNotes, so the notes text never appears in this output.
  */
 @Override
 public String toString() {
    return "TemplateVmsParameter [id=" + id + ", templateId=" + templateId + ", ordnum=" + ordnum
          + ", milkingCowsCount=" + milkingCowsCount + ", milkingSessionsCountPerCow="
          + milkingSessionsCountPerCow + ", cleaningSessionsCount=" + cleaningSessionsCount
          + ", onlineCellCounter=" + onlineCellCounter + ", milkSampler=" + milkSampler
          + ", herdNavigator=" + herdNavigator + ", steamBackFlush=" + steamBackFlush + ", sandBedding="
          + sandBedding + ", yearlySupportFee=" + yearlySupportFee + ", useSponges=" + useSponges
          + ", useHydraulicOil=" + useHydraulicOil + ", cleaningRoutineOrdnum=" + cleaningRoutineOrdnum
          + ", hn500Separate=" + hn500Separate + ", teatCleaningAdditive=" + teatCleaningAdditive
          + ", samplerIntake=" + samplerIntake + ", plasticGripper=" + plasticGripper + ", batchMilking="
          + batchMilking + ", vmsHwFrm2025=" + vmsHwFrm2025 + ", milkCellAnalysis=" + milkCellAnalysis
          + ", transferIncompleteTasks=" + transferIncompleteTasks + ", liquidDispenser="
          + liquidDispenser + "]";
 }
 
 
}
