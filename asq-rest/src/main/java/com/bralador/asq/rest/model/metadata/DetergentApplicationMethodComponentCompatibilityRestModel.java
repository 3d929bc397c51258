/*
 * Links a detergent application method to a component; Jackson reads and writes only the two ids,
 * not the linked objects or the translation.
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
 * Equality uses just the id pair, so a link with ids 3 and 7 equals any other 3 and 7 link,
 * whatever component is loaded.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"detergentApplicationMethodId", "componentId"})
@ToString(exclude = {"component", "applicationMethod"})
public class DetergentApplicationMethodComponentCompatibilityRestModel implements Serializable {

	private static final long serialVersionUID = -2347739444526830740L;

	protected Integer detergentApplicationMethodId;

	protected Integer componentId;

	@JsonIgnore
	protected ComponentRestModel component;

	@JsonIgnore
	protected DetergentApplicationMethodRestModel applicationMethod;

	@JsonIgnore
	protected String translation;
	
}
