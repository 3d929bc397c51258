/*
 * Lombok bean that pairs a model id with an animal type id, and only these two ids decide equals
 * and hashCode. The linked model and animal type objects are kept out of JSON and toString.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ModelAnimalTypeRestModel implements Serializable {

	private static final long serialVersionUID = 2696922669792546768L;
	
	@EqualsAndHashCode.Include
	protected Integer modelId;
	@EqualsAndHashCode.Include
	protected Integer animalTypeId;

	/**
	 * Leaving this out of toString means printing a link prints only the ids, not the whole model.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected ModelRestModel model;

	@JsonIgnore
	@ToString.Exclude
	protected AnimalTypeRestModel animalType;
}
