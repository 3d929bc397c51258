/*
 * Serializable link between a component and an animal type, carried by their two ids.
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
public class ComponentAnimalTypeRestModel implements Serializable {

	private static final long serialVersionUID = 5909229301906572369L;

    protected Integer componentId;
    
	protected Integer animalTypeId;
	
	/**
	 * Both linked objects are kept out of JSON, toString and equality, so only the ids are sent
	 * and compared, and toString does not follow the references.
	 */
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ComponentRestModel component;
	
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected AnimalTypeRestModel animalType;

}
