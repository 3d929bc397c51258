/*
 * Serializable holder pairing a Token with the barn to remove, built through Lombok-generated
 * constructors, builder and accessors.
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

/**
 * With onlyExplicitlyIncluded set to false, toString prints every field, the barn as well as the
 * token.
 */
@ToString(onlyExplicitlyIncluded = false)
@EqualsAndHashCode
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RemoveBarn implements Serializable {

	private static final long serialVersionUID = -3224769665039539813L;

	@ToString.Include
	private Token token;
	private BarnRestModel barn;

}
