/*
 * Represents a milking support contract type with its translation and a default-contract flag,
 * compared by id only. Unlike MaintenanceVisitTypeRestModel, languageId and translation are
 * included in JSON.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality is based on the id only.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MilkingSupportContractTypeRestModel implements Serializable {
	private static final long serialVersionUID = 1955618560695275700L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	protected Integer languageId;
	
	protected Integer translationKeyId;
	
	protected String translation;
	
	/**
	 * Boxed Boolean, so besides true and false it can be null when unset.
	 */
	protected Boolean defaultContractType;
}
