/*
 * Describes a detergent application method by id, translation key and application type, which are
 * the fields Jackson exchanges; Jackson ignores the language, translation, countries and both
 * compatibility lists.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.CountryRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class DetergentApplicationMethodRestModel implements Serializable {

	private static final long serialVersionUID = 8701067783722050054L;

	protected Integer id;

	@JsonIgnore
	protected Integer languageId;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String applicationType;

	@JsonIgnore
	protected List<CountryRestModel> countries;

	@JsonIgnore
	protected List<DetergentApplicationMethodModelCompatibilityRestModel> modelCompatibilities;

	@JsonIgnore
	protected List<DetergentApplicationMethodComponentCompatibilityRestModel> componentCompatibilities;


	@Override
	public String toString() {
		return "DetergentApplicationMethodRestModel(id=" + id
				+ ", languageId=" + languageId + ", translationKeyId=" + translationKeyId + ", translation="
				+ translation + ", applicationType=" + applicationType + ")";
	}
}
