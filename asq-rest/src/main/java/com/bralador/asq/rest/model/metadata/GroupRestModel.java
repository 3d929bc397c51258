/*
 * Maps a group between entities and JSON as a Lombok bean with generated accessors and
 * constructors. JSON carries the id, translation key, description, type and activity status id.
 * The nested status, subsystem, model and consumable-type objects and lists are kept out of JSON
 * and toString.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.GroupConsumableTypeRestModel;
import com.bralador.asq.rest.model.SubSystem2GroupRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)

/**
 * Used to copy entities to JSON objects.
 */
public class GroupRestModel implements Serializable {
	private static final long serialVersionUID = -1667362829677849962L;

	/**
	 * Equality and hash code use only id, so two groups with the same id are equal whatever else
	 * differs, and two with null ids are equal too.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	@JsonIgnore
	protected Integer languageId;
	protected Integer translationKeyId;
	@JsonIgnore
	protected String translation;
	protected String description;
	/**
	 * The default of 1, like the empty list below, applies only through the no-args constructor;
	 * the all-args constructor stores whatever is passed, null included.
	 */
	protected Integer groupType = 1;
	protected Integer activityStatusId;
	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;
	@JsonIgnore
	@ToString.Exclude
	protected List<SubSystem2GroupRestModel> subSystem2GroupList;
	@JsonIgnore
	@ToString.Exclude
	protected List<SubSystemRestModel> subSystems;
	@JsonIgnore
	@ToString.Exclude
	protected List<Model2GroupRestModel> model2GroupList;
	@JsonIgnore
	@ToString.Exclude
	protected List<GroupConsumableTypeRestModel> groupConsumableTypeList = new ArrayList<GroupConsumableTypeRestModel>();
}
