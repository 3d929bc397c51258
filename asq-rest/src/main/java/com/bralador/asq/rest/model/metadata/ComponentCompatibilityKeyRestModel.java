/*
 * Serializable key that ties a component to a group by their ids. The full group and component
 * objects are held alongside but are hidden from JSON, toString and equality.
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
public class ComponentCompatibilityKeyRestModel implements Serializable {

	private static final long serialVersionUID = 5266617790036932880L;

	/**
	 * Left out of equality, so two keys with the same component and group ids are equal even when
	 * their ids differ.
	 */
	@EqualsAndHashCode.Exclude
	protected Integer id;
	
	protected Integer componentId;
	
	protected Integer groupId;
	
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected GroupRestModel group;
	
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ComponentRestModel component;

}
