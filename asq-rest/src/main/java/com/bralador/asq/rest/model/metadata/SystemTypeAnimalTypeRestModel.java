/*
 * Links a system type to an animal type by id; the two object references stay out of JSON,
 * toString and equals.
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
public class SystemTypeAnimalTypeRestModel implements Serializable {

	private static final long serialVersionUID = 1982315201484245534L;

	protected Integer systemTypeId;

	protected Integer animalTypeId;

	/**
	 * Equality thus depends on the two ids only, whether or not these objects are set.
	 */
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected SystemTypeRestModel systemType;

	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected AnimalTypeRestModel animalType;

}
