/*
 * Holds a system type for the REST layer as a Lombok bean; equality uses id alone, and JSON
 * carries only its ids, description and status id.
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
public class SystemTypeRestModel implements Serializable {

	private static final long serialVersionUID = 8290973947216647696L;

	@EqualsAndHashCode.Include
	protected Integer id;

	@JsonIgnore
	protected Integer languageId;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String description;

	/**
	 * Each list here is kept out of JSON and toString; SystemStyleRestModel in turn holds a list
	 * of types, so the exclusion keeps printing from cycling between the two.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected List<Type2ModelRestModel> type2ModelList;

	@JsonIgnore
	@ToString.Exclude
	protected List<ModelRestModel> models;

	@JsonIgnore
	@ToString.Exclude
	protected List<Style2TypeRestModel> style2TypeList;

	@JsonIgnore
	@ToString.Exclude
	protected List<SystemStyleRestModel> styles;

	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;

	protected Integer activityStatusId;

	@JsonIgnore
	protected List<AnimalTypeRestModel> animalTypeList;

}
