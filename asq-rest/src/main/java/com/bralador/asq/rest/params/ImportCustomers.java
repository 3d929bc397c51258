/*
 * Bundles a session token with a list of CustomerRestModel entries to import, built through
 * Lombok's builder or constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImportCustomers implements Serializable {

	/**
	 * Java serialization of an instance succeeds only if Token and each list element are
	 * themselves serializable.
	 */
	private static final long serialVersionUID = -127111986344271115L;

	/**
	 * Session token.
	 */
	private Token token;

	/**
	 * List of customers to import.
	 */
	private List<CustomerRestModel> customers;
}
