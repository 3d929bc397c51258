/*
 * Holds an SFC record as a Lombok bean with getters, setters, a no-arg constructor and an all-args
 * constructor whose parameters follow the field order. In JSON, related records travel only as
 * integer ids such as componentId. The matching object fields are skipped by Jackson and by
 * toString, so they exist only in memory.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.FormulaRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * REST model for SFC.
 * The joined entities are annotated as @JsonIgnore and are left out of 
 * serialization and of toString. Equality is based on the id only.
 * 
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SfcRestModel implements Serializable
{
	private static final long serialVersionUID = 7237607858499073094L;
	/**
	 * equals and hashCode read only id, so two models with the same id are equal whatever else
	 * differs, and two with null id are equal too. Changing id while the model is in a hash set or
	 * is a map key makes it unfindable there.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer componentId;
	protected Integer serviceTaskId;
	protected Integer partId;
	protected Integer formulaId;
	protected Integer frequency;
	protected Integer frequencyUnitId;
	protected Integer interval;
	protected Integer requiredQty;
	protected Integer qtyProduct;
	protected String qtyFormula;
	protected Integer activityStatusId;
	protected Integer taskId;
	protected Integer taskPriority;
	/**
	 * A primitive reads false when the JSON omits it, while the Integer fields stay null.
	 */
	protected boolean fixedSchedule;
	protected Integer taskModuleId;
	protected Integer taskStatusId;
	protected Date updated;
	protected Integer updatedBy;
	protected Date adminUpdated;
	protected Integer adminUpdatedBy;
	protected String updatedByUsername;
	protected String adminUpdatedByUsername;
	
	//joined entities, excluded from JSON
	@JsonIgnore
	@ToString.Exclude
	protected ComponentRestModel component;
	@JsonIgnore
	@ToString.Exclude
	protected ServiceTaskRestModel serviceTask;
	@JsonIgnore
	@ToString.Exclude
	protected PartRestModel part;
	@JsonIgnore
	@ToString.Exclude
	protected FormulaRestModel formula;
	@JsonIgnore
	@ToString.Exclude
	protected FrequencyUnitRestModel frequencyUnit;
	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;
	@JsonIgnore
	@ToString.Exclude
	protected SfcTaskModuleRestModel sfcTaskModule;
	@JsonIgnore
	@ToString.Exclude
	protected SfcTaskStatusRestModel sfcTaskStatus;

	/**
	 * These fields come after the joined entities, so they are the last all-args constructor
	 * parameters, and unlike those entities they are serialized.
	 */
	protected String comments;
	protected boolean oneTime;
	protected boolean optional;
	protected String visitSchedule;
}
