/*
 * Links a system style to an animal type by id; the two object references stay out of JSON,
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
public class SystemStyleAnimalTypeRestModel implements Serializable {

	private static final long serialVersionUID = 7681450725346969103L;

	protected Integer systemStyleId;

	protected Integer animalTypeId;

	/**
	 * Equality therefore rests on the two ids alone, whether or not these objects are loaded.
	 */
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected SystemStyleRestModel systemStyle;

	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected AnimalTypeRestModel animalType;

}
