/*
 * Serializable holder pairing a Token with a customer list and an owner id; Lombok generates
 * accessors, field-wise equality, constructors and a builder.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.io.Serializable;
import java.util.List;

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
public class MoveCustomers implements Serializable {

	private static final long serialVersionUID = -7750910806647247413L;

	@ToString.Include
	private Token token;
	private List<CustomerRestModel> customers;
	/**
	 * Boxed, so it stays null when left unset by the no-arg constructor or the builder.
	 */
	private Integer ownerId;

}
