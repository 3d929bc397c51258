/*
 * Describes a measurement unit by translation keys for its full and short names and by system and
 * unit-type ids. Equality uses id only.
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
public class MeasurementUnitRestModel implements Serializable {
	private static final long serialVersionUID = 5941767017751984833L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	@JsonIgnore
	protected Integer languageId;
	
	@JsonIgnore
	protected String translation;
	
	protected Integer fullNameTranslationKeyId;
	
	protected Integer shortNameTranslationKeyId;
	
	protected Integer measurementSystemId;
	
	protected Integer measurementUnitTypeId;
	
	@JsonIgnore
	protected String fullNameTranslation;
	
	@JsonIgnore
	protected String shortNameTranslation;
}
