/*
 * Pairs a consumable with an animal type; JSON carries only the two ids, while Jackson skips the
 * nested consumable and animal type objects.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(of = { "consumableId", "animalTypeId" })
@EqualsAndHashCode(of = { "consumableId", "animalTypeId" })
@NoArgsConstructor
@AllArgsConstructor
public class ConsumableAnimalTypeRestModel implements Serializable {

	private static final long serialVersionUID = 7739284530284587608L;

	protected Integer consumableId;

	protected Integer animalTypeId;

	@JsonIgnore
	protected ConsumableRestModel consumable;

	@JsonIgnore
	protected AnimalTypeRestModel animalType;

}
