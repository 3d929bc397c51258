/*
 * Holds a system record for the REST layer as a Lombok bean; JSON carries its ids, description and
 * order, while the language, translation, style list and status object are skipped.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SystemRestModel implements Serializable {

	private static final long serialVersionUID = 7208309969542646282L;

	/**
	 * Only id feeds equals and hashCode, so two instances with the same id are equal whatever else
	 * differs.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;

	@JsonIgnore
	protected Integer languageId;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String description;

	@JsonIgnore
	@ToString.Exclude
	protected List<SystemStyleRestModel> systemStyles;

	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;

	protected Integer activityStatusId;

	protected Integer systemOrder;

}
