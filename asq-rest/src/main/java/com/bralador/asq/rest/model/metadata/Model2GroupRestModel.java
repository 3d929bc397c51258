/*
 * Lombok bean that links a model to a group and gives the group's order. Only the two ids take
 * part in equals and hashCode, and the two name fields are never read from or written to JSON.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Model2GroupRestModel implements Serializable {

	private static final long serialVersionUID = -4947031972507316392L;
	
	/**
	 * This id and groupId make up the equality key, so two links with the same pair are equal
	 * whatever their names or order.
	 */
	@EqualsAndHashCode.Include
	protected Integer modelId;
	
	@JsonIgnore
	protected String modelName;
	
	@EqualsAndHashCode.Include
	protected Integer groupId;
	
	@JsonIgnore
	protected String groupName; 
	
	protected Integer groupOrder;   
}
