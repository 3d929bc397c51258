/*
 * Maps a language between entities and JSON: its id, translation key and language code are
 * serialized, while languageId and translation stay server-side.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)

/**
 * Used to copy entities to JSON objects.
 */
public class LanguageRestModel implements Serializable {
	private static final long serialVersionUID = 947085033590852295L;

	/**
	 * Only id drives equals and hashCode, so a changed language code does not break set or map
	 * lookups.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	@JsonIgnore
	protected Integer languageId;
	protected Integer translationKeyId;
	@JsonIgnore
	protected String translation;
	protected String languageCode;
}
