/*
 * Lombok bean that links a parent part to a child part with a quantity. equals and hashCode use
 * only the two part ids, so quantity never changes whether two links are equal.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PartPartRestModel implements Serializable {

	private static final long serialVersionUID = -1062328939471381782L;
	
	@EqualsAndHashCode.Include
	protected Integer parentPartId;
	
	@EqualsAndHashCode.Include
	protected Integer childPartId;
	
	/**
	 * This is a primitive, so it is 0 when unset rather than null.
	 */
	protected int quantity;
}
