/*
 * Holds a system style for the REST layer as a Lombok bean; equality uses id alone, and its link,
 * type and animal type lists stay out of JSON.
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
public class SystemStyleRestModel implements Serializable {

	private static final long serialVersionUID = -915025096334438974L;

	@EqualsAndHashCode.Include
	protected Integer id;

	@JsonIgnore
	protected Integer languageId;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String description;

	/**
	 * Unlike the other references, this one is serialized and printed in full; the system's own
	 * style list is excluded from JSON and toString, which keeps both from looping back here.
	 */
	protected SystemRestModel system;

	protected Integer systemId;

	@JsonIgnore
	@ToString.Exclude
	protected List<Style2TypeRestModel> style2TypeList;

	@JsonIgnore
	@ToString.Exclude
	protected List<SystemTypeRestModel> types;

	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;

	protected Integer activityStatusId;

	protected Integer styleOrder;

	@JsonIgnore
	protected List<AnimalTypeRestModel> animalTypeList;

}
