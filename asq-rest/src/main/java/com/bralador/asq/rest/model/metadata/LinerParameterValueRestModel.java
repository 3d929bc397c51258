/*
 * Links a consumable to a liner guide parameter and optionally a second parameter used as its
 * value, plus a BigDecimal value. The linked objects are left out of JSON and toString, so clients
 * send and receive only their ids. Equality rests on id alone.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)

/**
 * Used to copy entities to JSON objects.
 */
public class LinerParameterValueRestModel implements Serializable {
	private static final long serialVersionUID = 7423131356100017366L;

	@EqualsAndHashCode.Include
	protected Integer id;
	/**
	 * The object and its id field below are separate properties and are not kept in step by this
	 * class.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected LinerGuideParameterRestModel linerGuideParameter;
	protected Integer linerGuideParameterId;
	@JsonIgnore
	@ToString.Exclude
	protected ConsumableRestModel consumable;
	protected Integer consumableId;
	/**
	 * A second reference of the same parameter type, paired with valueParameterId.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected LinerGuideParameterRestModel valueParameter;
	protected Integer valueParameterId;
	protected BigDecimal value;
}
