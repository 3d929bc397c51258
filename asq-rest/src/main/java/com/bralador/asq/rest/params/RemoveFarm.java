/*
 * Serializable holder pairing a Token with the farm to remove, built through Lombok-generated
 * constructors, builder and accessors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.FarmRestModel;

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
public class RemoveFarm implements Serializable {

	private static final long serialVersionUID = 438677410879271830L;

	@ToString.Include
	private Token token;
	/**
	 * Serializing this object succeeds only if this field is null or its runtime class is
	 * serializable.
	 */
	private FarmRestModel farm;

}
