/*
 * Holds one set of plant parameters attached to a template, as nullable numeric values plus a few
 * flags, with Lombok's @Data supplying the getters and setters. Because equals, hashCode and
 * toString are written out here, Lombok keeps these versions instead of generating its own.
 * Identity therefore rests on id and templateId alone, while toString still lists every field.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class TemplatePlantParameter implements Serializable {

  private static final long serialVersionUID = 4965646819825910800L;
  
  private Long id;
  private Long templateId;
  private BigDecimal milkingUnitsNumber;
  private BigDecimal milkingCowsNumber;
  private BigDecimal milkingSessionsNumber;
  private BigDecimal cowsMilkedInOneHour;
  private BigDecimal cowsMilkedAt34Session;
  private BigDecimal cleaningCycleLength;
  private BigDecimal numberOfCleaningSessions;
  private BigDecimal waterHardness;
  private BigDecimal cleaningWaterVolume;
  private Long waterVolumeMeasurementUnitId;
  private BigDecimal pumpRunningHours;
  private BigDecimal compressorRunningHours;
  private BigDecimal dailyCleaningSessions;
  private Integer applyCleaningRoutineOrnum;
  /**
   * This flag is a primitive, so it reads false when never set, while the Boolean flags below stay
   * null until they are assigned.
   */
  private boolean transferIncompleteTasks;
  private Boolean useCartridgeSmtKit;
  private Boolean useCartridgeDeliveryFirst;

  /**
   * Folds in id and then templateId with the usual multiplier 31, counting a null as 0; for id 1
   * and templateId 2 the result is 31 * (31 * 1 + 1) + 2 = 994, and two nulls give 961. It uses
   * exactly the fields that equals compares, so equal objects share a hash.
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
   * Two records with the same id and templateId are equal even if every parameter value differs,
   * so a set or map keyed on them keeps only one of them; the instanceof pattern also lets a
   * subclass instance match.
   */
  @Override
  public boolean equals(Object obj) {
     if (this == obj)
        return true;
     if (obj == null)
        return false;
     if (!(obj instanceof TemplatePlantParameter other))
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

  @Override
  public String toString() {
     return "TemplatePlantParameter [id=" + id + ", templateId=" + templateId + ", milkingUnitsNumber="
           + milkingUnitsNumber + ", milkingCowsNumber=" + milkingCowsNumber + ", milkingSessionsNumber="
           + milkingSessionsNumber + ", cowsMilkedInOneHour=" + cowsMilkedInOneHour + ", cowsMilkedAt34Session="
           + cowsMilkedAt34Session + ", cleaningCycleLength=" + cleaningCycleLength + ", numberOfCleaningSessions="
           + numberOfCleaningSessions + ", waterHardness=" + waterHardness + ", cleaningWaterVolume="
           + cleaningWaterVolume + ", waterVolumeMeasurementUnitId=" + waterVolumeMeasurementUnitId
           + ", pumpRunningHours=" + pumpRunningHours + ", compressorRunningHours=" + compressorRunningHours
           + ", dailyCleaningSessions=" + dailyCleaningSessions + ", applyCleaningRoutineOrnum="
           + applyCleaningRoutineOrnum + ", transferIncompleteTasks=" + transferIncompleteTasks
           + ", useCartridgeSmtKit=" + useCartridgeSmtKit + ", useCartridgeDeliveryFirst="
           + useCartridgeDeliveryFirst + "]";
  }
  

}
