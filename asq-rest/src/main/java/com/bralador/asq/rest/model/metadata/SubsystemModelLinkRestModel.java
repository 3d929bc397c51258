/*
 * Ties a model to a subsystem-group key, and only the two ids count for equality, so the pair acts
 * as a composite key and duplicate pairs collapse in a set. The linked objects stay out of JSON
 * and toString.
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
 * Subsystem model link rest model class
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubsystemModelLinkRestModel implements Serializable {

  private static final long serialVersionUID = -8895545882704077499L;

  @EqualsAndHashCode.Include
  protected Integer subsystemGroupKeyId;

  @EqualsAndHashCode.Include
  protected Integer modelId;

  @JsonIgnore
  @ToString.Exclude
  protected SubsystemGroupKeyRestModel subsystemGroupKey;

  @JsonIgnore
  @ToString.Exclude
  protected ModelRestModel model;

}
