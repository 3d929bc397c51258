package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * REST model for Style2Type.
 * The style and type names are annotated as @JsonIgnore and are not 
 * serialized. Equality is based on the style id and the type id.
 * 
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Style2TypeRestModel implements Serializable
{
	private static final long serialVersionUID = -3804808012490924701L;
	/**
	 * Equality uses the style id and type id pair, so a changed typeOrder keeps instances equal.
	 */
	@EqualsAndHashCode.Include
	protected Integer styleId;
	@JsonIgnore
	protected String styleName;
	@EqualsAndHashCode.Include
	protected Integer typeId;
	@JsonIgnore
	protected String typeName;
	/**
	 * Serialized, unlike the two names.
	 */
	protected Integer typeOrder;
}
