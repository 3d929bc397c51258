/*
 * Links one component compatibility key to one system type; JSON carries only the two ids, while
 * Jackson skips the nested key and system type objects.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(of = { "componentCompatibilityKeyId", "systemTypeId" })
@EqualsAndHashCode(of = { "componentCompatibilityKeyId", "systemTypeId" })
@NoArgsConstructor
@AllArgsConstructor
public class ComponentSystemTypeCompatibilityRestModel implements Serializable {

	private static final long serialVersionUID = -1947965913957359115L;

	protected Integer componentCompatibilityKeyId;

	protected Integer systemTypeId;

	@JsonIgnore
	protected ComponentCompatibilityKeyRestModel componentCompatibilityKey;

	@JsonIgnore
	protected SystemTypeRestModel systemType;

}
