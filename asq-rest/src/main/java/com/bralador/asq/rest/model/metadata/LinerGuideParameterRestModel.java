/*
 * Maps a liner guide parameter to JSON; unlike the group and language models, languageId and
 * translation are serialized here, as no field carries JsonIgnore.
 */
package com.bralador.asq.rest.model.metadata;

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
public class LinerGuideParameterRestModel implements Serializable {
	private static final long serialVersionUID = -6244348254352069313L;

	/**
	 * Only id decides equality, so instances with equal ids but different translations compare as
	 * equal.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer translationKeyId;
	protected Integer languageId;
	protected String translation;
	
	protected String description;
	protected Integer parameterType;
	protected Integer valueType;
}
