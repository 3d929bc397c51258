/*
 * Links a component compatibility key to a model in a serializable bean; Lombok supplies accessors
 * and constructors, and equality uses just the key id and model id.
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
@AllArgsConstructor
@NoArgsConstructor
public class ComponentModelCompatibilityRestModel  implements Serializable {
	
	private static final long serialVersionUID = -1074222343061916447L;

	protected Integer componentCompatibilityKeyId;
	
    protected Integer modelId;
	
	/**
	 * Excluded from equality, so two links that differ only in this flag are equal and share a
	 * hashCode.
	 */
	@EqualsAndHashCode.Exclude
	protected Boolean defaultForModel;
    
	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ComponentCompatibilityKeyRestModel componentCompatibilityKey;

	@JsonIgnore
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	protected ModelRestModel model;
	
}
