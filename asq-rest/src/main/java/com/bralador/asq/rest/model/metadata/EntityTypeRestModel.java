/*
 * Describes an entity type by id, name, translation key and excelAlias for JSON, while Jackson
 * ignores the language and the translation.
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
@EqualsAndHashCode(of = "id")
public class EntityTypeRestModel implements Serializable {

	private static final long serialVersionUID = 4938264537411897891L;

	protected Integer id;

	@JsonIgnore
	protected Integer languageId;

	protected String name;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String excelAlias;


	@Override
	public String toString() {
		return "EntityTypeRestModel(id=" + id + ", languageId=" + languageId + ", name=" + name + ", translationKeyId=" + translationKeyId
				+ ", translation=" + translation + ", excelAlias=" + excelAlias + ")";
	}
}
