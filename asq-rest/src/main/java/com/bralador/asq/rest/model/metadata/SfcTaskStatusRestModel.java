/*
 * Holds an SFC task status lookup entry whose equality and hash depend on id only. Only id,
 * translationKeyId and description appear in JSON.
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
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SfcTaskStatusRestModel implements Serializable
{
	private static final long serialVersionUID = -246287486329085113L;
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer translationKeyId;
	protected String description;

	/**
	 * Jackson neither writes nor reads these fields, so a deserialized model leaves them null.
	 */
	@JsonIgnore
	protected Integer languageId;
	@JsonIgnore
	protected String translation;
}
