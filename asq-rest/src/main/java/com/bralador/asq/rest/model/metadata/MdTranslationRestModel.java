/*
 * Holds one translation text for a language and translation key, plus a default text, as a Lombok
 * bean compared by id alone.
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
public class MdTranslationRestModel implements Serializable {
	private static final long serialVersionUID = 1591185089302343878L;
	
	/**
	 * Lombok treats two null ids as equal, so unsaved instances with no id compare equal.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	
	protected Integer languageId;
	
	protected Integer translationKeyId;
	
	protected String translation;
	
	protected String defaultTranslation;
}
