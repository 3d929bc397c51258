/*
 * Serializable holder pairing a Token with a farm id and a barn model; Lombok supplies accessors,
 * equality, constructors and a builder.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.BarnRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString(onlyExplicitlyIncluded = false)
@EqualsAndHashCode
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SaveBarn implements Serializable {

	private static final long serialVersionUID = 688559113817967667L;

	@ToString.Include
	private Token token;
	/**
	 * The all-args constructor takes token, farmId and barn in field order, so reordering the
	 * fields changes what positional callers pass.
	 */
	private Integer farmId;
	private BarnRestModel barn;

}
