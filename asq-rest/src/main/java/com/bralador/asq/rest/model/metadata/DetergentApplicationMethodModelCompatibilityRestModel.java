/*
 * Links a detergent application method to a model by id; only the two ids go into or come out of
 * JSON.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hashing rest on the id pair alone, and toString skips both linked objects, so
 * printing a link never prints them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"detergentApplicationMethodId", "modelId"})
@ToString(exclude = {"applicationMethod", "model"})
public class DetergentApplicationMethodModelCompatibilityRestModel implements Serializable {

	private static final long serialVersionUID = 243920678895262037L;

	protected Integer detergentApplicationMethodId;

	protected Integer modelId;

	@JsonIgnore
	protected DetergentApplicationMethodRestModel applicationMethod;

	@JsonIgnore
	protected ModelRestModel model;

	@JsonIgnore
	protected String translation;

}
