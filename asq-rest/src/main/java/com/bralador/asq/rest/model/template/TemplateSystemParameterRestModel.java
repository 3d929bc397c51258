/*
 * Holds one template entry's parameter identifiers, notes and laborType as a serializable Lombok
 * bean with accessors and both constructors.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TemplateSystemParameterRestModel implements Serializable
{ 
	/**
	 * equals and hashCode compare id alone; an instance with a null id equals every other null-id
	 * instance.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer countryTemplateId;
	protected Integer objectId;
	protected Integer templateId;
	protected Integer styleId;
	protected Integer typeId;
	protected Integer modelId;
	protected String  publicNotes;
	protected Integer laborType;

	  private static final long serialVersionUID = -713638734536233483L;
}
