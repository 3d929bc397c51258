/*
 * Links a subsystem to a group by their ids, and identifies the link by its own id alone, which
 * also fixes its hash as a map key. Changing id after the key is placed in a hash map leaves the
 * entry unreachable.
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
 * Subsystem-group key rest model class
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubsystemGroupKeyRestModel implements Serializable {

  private static final long serialVersionUID = -5000262891324028082L;

  @EqualsAndHashCode.Include
  protected Integer id;

  protected Integer subsystemId;

  protected Integer groupId;

  @JsonIgnore
  @ToString.Exclude
  protected SubSystemRestModel subsystem;

  @JsonIgnore
  @ToString.Exclude
  protected GroupRestModel group;

}
