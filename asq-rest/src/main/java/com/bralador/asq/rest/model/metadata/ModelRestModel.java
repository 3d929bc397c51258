/*
 * Lombok bean for a model. Its JSON form carries the id, translation key id, description and
 * activity status id. The language id, the translation text and every linked list or object are
 * marked JsonIgnore. equals and hashCode use only the id.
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
public class ModelRestModel implements Serializable {

	private static final long serialVersionUID = -7853498174893549818L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	@JsonIgnore
	protected Integer languageId;
	
	protected Integer translationKeyId;
	
	@JsonIgnore
	protected String translation;
	
	protected String description;
	
	/**
	 * These related lists and the status object are left out of toString, so printing a model does
	 * not print its links, groups or types.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected List<Type2ModelRestModel> type2ModelList;
	
	@JsonIgnore
	@ToString.Exclude
	protected List<Model2GroupRestModel> model2GroupModel;

	@JsonIgnore
	@ToString.Exclude
	protected List<GroupRestModel> groups;
	
	@JsonIgnore
	@ToString.Exclude
	protected List<SystemTypeRestModel> types;
		
	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;
	
	/**
	 * JSON carries the status only through this id, because the activityStatus object above is
	 * ignored.
	 */
	protected Integer activityStatusId;
	
	/**
	 * Unlike the other lists, this one is still printed by toString.
	 */
	@JsonIgnore
	protected List<AnimalTypeRestModel> animalTypeList;
}
