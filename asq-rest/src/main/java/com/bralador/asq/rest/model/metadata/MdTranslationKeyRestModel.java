/*
 * Holds a translation key id and its entity type id, with an optional linked EntityTypeRestModel
 * object.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MdTranslationKeyRestModel implements Serializable {
	private static final long serialVersionUID = -8008880698527504522L;
	
	protected Integer id;
	
	protected Integer entityTypeId;
	
	/**
	 * Kept out of JSON, toString, equals and hashCode, so those see only the entityTypeId number.
	 */
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected EntityTypeRestModel entityType;
}
