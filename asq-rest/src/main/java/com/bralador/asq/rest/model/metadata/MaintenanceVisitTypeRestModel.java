/*
 * Carries a maintenance visit type as a serializable Lombok bean whose equals and hashCode look
 * only at id. Fields besides id and the two Jackson-ignored ones go into JSON.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
public class MaintenanceVisitTypeRestModel implements Serializable {
	private static final long serialVersionUID = -2263887277087680758L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	@JsonIgnore
	protected Integer languageId;
	
	protected Integer translationKeyId;
	
	@JsonIgnore
	protected String translation;
	
	protected Integer visitFrequency;
	
	protected Integer visitFrequencyUnitId;
	
	protected Boolean initialVisitAllowed;
	
	protected Integer ordnum;
}
