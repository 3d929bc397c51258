/*
 * Pairs two component compatibility keys in a serializable bean, and Lombok supplies its accessors
 * and constructors; equals and hashCode compare only the two id fields.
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
@AllArgsConstructor
@NoArgsConstructor
public class ComponentComponentCompatibilityRestModel  implements Serializable {
	private static final long serialVersionUID = 656444036436420571L;

	protected Integer componentCompatibilityKeyId1;
	
	protected Integer componentCompatibilityKeyId2;
	
	/**
	 * Left out of JSON, toString and equality, so only the ids above cross the REST boundary and
	 * decide whether two pairs match.
	 */
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ComponentCompatibilityKeyRestModel componentCompatibilityKey1;
	
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ComponentCompatibilityKeyRestModel componentCompatibilityKey2;

}
