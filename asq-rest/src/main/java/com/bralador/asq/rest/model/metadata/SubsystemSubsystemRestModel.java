/*
 * Places a subsystem under a subsystem-group key, and equality uses the key id and subsystem id
 * together as a composite key. The linked objects are left out of JSON and toString.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Subsystem-subsystem rest model class
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubsystemSubsystemRestModel implements Serializable {

  private static final long serialVersionUID = -3499149219658026685L;

  @EqualsAndHashCode.Include
  protected Integer subsystemGroupKeyId;

  @EqualsAndHashCode.Include
  protected Integer subsystemId;

  /**
   * Not part of equality, so two links that differ only in orderNumber compare equal and a set
   * holds just one of them.
   */
  protected Integer orderNumber;

  @JsonIgnore
  @ToString.Exclude
  protected SubsystemGroupKeyRestModel subsystemGroupKey;

  @JsonIgnore
  @ToString.Exclude
  protected SubSystemRestModel subsystem;

}
