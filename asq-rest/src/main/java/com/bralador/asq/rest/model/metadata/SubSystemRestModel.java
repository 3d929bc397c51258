/*
 * Holds one subsystem for the REST layer, with Lombok-generated accessors, constructors and
 * toString. Equality and hashing use only id, so two instances with the same id are equal whatever
 * else differs. Fields marked JsonIgnore are neither written to nor read from JSON, so clients
 * exchange ids and plain values only.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.SubSystem2GroupRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The subsystem rest model class
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
public class SubSystemRestModel implements Serializable {

  private static final long serialVersionUID = -8358410515579590317L;

  @EqualsAndHashCode.Include
  protected Integer id;

  /**
   * The translated text and its language stay out of JSON in both directions, so clients see only
   * translationKeyId.
   */
  @JsonIgnore
  protected String translation;

  @JsonIgnore
  protected Integer languageId;

  protected Integer translationKeyId;

  protected Boolean composite;

  protected String description;

  @JsonIgnore
  @ToString.Exclude
  protected List<SubSystem2GroupRestModel> subSystem2GroupList;

  @JsonIgnore
  @ToString.Exclude
  protected List<GroupRestModel> groups;

  @JsonIgnore
  @ToString.Exclude
  protected List<ComponentRestModel> components;

  @JsonIgnore
  @ToString.Exclude
  protected ActivityStatusRestModel activityStatus;

  protected Integer activityStatusId;

  /**
   * Map keys hash by their id alone; the key type holds a subsystem reference, so printing this
   * map could loop.
   */
  @JsonIgnore
  @ToString.Exclude
  protected Map<SubsystemGroupKeyRestModel, List<SubSystemRestModel>> subsystemSubsystemsMap;

  @JsonIgnore
  @ToString.Exclude
  protected Map<SubsystemGroupKeyRestModel, List<ModelRestModel>> subsystemModelsMap;

  protected Integer additionalInformationTranslationKeyId;

  @JsonIgnore
  protected String additionalInformation;

}
