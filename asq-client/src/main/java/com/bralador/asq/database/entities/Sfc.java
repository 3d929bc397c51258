/*
 * Holds one SFC record as a serializable data object. It links the IDs of a component, a service
 * task, a part and a formula to the objects themselves when they are loaded. It also carries
 * scheduling values (frequency, interval, unit), quantities, task details, flags and an attached
 * SfcPicture. Lombok generates the getters and setters. Identity rests on id alone, so equals and
 * hashCode ignore every other field. hasPart looks at the loaded Part object rather than at the
 * stored partId.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Pojo for an SFC entry.
 *
 */
@Getter
@Setter
public class Sfc implements Serializable {

  private static final long serialVersionUID = 6855199112868748232L;

  private Long id;


  private Long componentId;

  private Long serviceTaskId;

  private Long partId;

  private Long formulaId;

  private Component component;

  private ServiceTask serviceTask;

  private Part part;

  private Integer frequency;

  private Integer interval;

  private Integer requiredQuantity;

  private String quantityFormula;

  private Integer quantityProduct;

  private Long frequencyUnitId;

  private String frequencyUnitName;

  private Integer sfcStatus;

  private Integer taskId;

  private Integer taskPriority;

  private Integer taskStatusId;

  private boolean oneTime;

  private boolean fixedSchedule;

  private String visitSchedule;

  private Integer taskModuleId;

  private boolean optional;

  private SfcPicture sfcPicture;

  /**
   * Standard constructor
   */
  public Sfc() {
    // New instances start with sfcStatus 1. The full constructor below instead stores whatever
    // status it is given, including null.
    this.sfcStatus = 1;
  }

  /**
   * Only IDs and scalar values are set here, so component, serviceTask, part, frequencyUnitName
   * and sfcPicture stay null until set. The parameter order puts quantityProduct before
   * quantityFormula, which differs from the field order, so callers must match it.
   */
  public Sfc(Long id, Long componentId, Long serviceTaskId, Long partId, Long formulaId, Integer frequency,
      Integer interval, Integer requiredQuantity, Integer quantityProduct, String quantityFormula, Long frequencyUnitId,
      Integer sfcStatus, Integer taskId, Integer taskPriority, Integer taskStatusId, boolean oneTime, boolean fixedSchedule,
      String visitSchedule, Integer taskModuleId, boolean optional) {
    this.id = id;
    this.componentId = componentId;
    this.serviceTaskId = serviceTaskId;
    this.partId = partId;
    this.formulaId = formulaId;
    this.frequency = frequency;
    this.interval = interval;
    this.requiredQuantity = requiredQuantity;
    this.quantityProduct = quantityProduct;
    this.quantityFormula = quantityFormula;
    this.frequencyUnitId = frequencyUnitId;
    this.sfcStatus = sfcStatus;
    this.taskId = taskId;
    this.taskPriority = taskPriority;
    this.taskStatusId = taskStatusId;
    this.oneTime = oneTime;
    this.fixedSchedule = fixedSchedule;
    this.visitSchedule = visitSchedule;
    this.taskModuleId = taskModuleId;
    this.optional = optional;
  }

  public boolean hasPart() {
    // Returns true only when a Part object is attached and that part has a non-null partId. The
    // partId field is never consulted, so an entry with partId 5 but no loaded part returns false.
    return part != null ? part.getPartId() != null : false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash uses only id, which keeps it consistent with equals. A null id hashes to 31*1+0 =
    // 31, so every unsaved entry falls into the same bucket.
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Sfc other = (Sfc) obj;
    // Two instances that both have a null id compare equal, so unsaved entries collapse into one
    // inside a HashSet.
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // The nested component, serviceTask and part are printed through their own toString, but
    // sfcPicture is not included.
    return "Sfc{" + "id=" + id
        + ", componentId=" + getComponentId()
        + ", component=" + component
        + ", serviceTaskId=" + getServiceTaskId()
        + ", serviceTask=" + serviceTask
        + ", partId=" + getPartId()
        + ", part=" + part
        + ", formulaId=" + formulaId
        + ", frequency=" + frequency
        + ", interval=" + interval
        + ", requiredQuantity=" + requiredQuantity
        + ", quantityFormula=" + quantityFormula
        + ", quantityProduct=" + quantityProduct
        + ", frequencyUnitId=" + frequencyUnitId
        + ", frequencyUnitName=" + frequencyUnitName
        + ", taskId=" + taskId
        + ", taskPriority=" + taskPriority
        + ", taskStatusId=" + taskStatusId
        + ", oneTime=" + oneTime
        + ", fixedSchedule=" + fixedSchedule
        + ", visitSchedule=" + visitSchedule
        + ", taskModuleId=" + taskModuleId
        + ", sfcStatus=" + sfcStatus
        + ", optional=" + optional
        + "}";
  }
}
