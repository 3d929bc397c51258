/*
 * Pairs a group with a subsystem plus an order; JSON carries the two ids and subSystemOrder, not
 * the names.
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
@EqualsAndHashCode(of = {"subSystemId", "groupId"})
public class Group2SubSystemRestModel implements Serializable {

	private static final long serialVersionUID = -3309848236418109016L;

	protected Integer subSystemId;

	@JsonIgnore
	protected String subSystemName;

	protected Integer groupId;

	@JsonIgnore
	protected String groupName;

	protected Integer subSystemOrder;
}
