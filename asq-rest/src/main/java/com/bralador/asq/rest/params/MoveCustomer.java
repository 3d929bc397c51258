/*
 * Carries a session token, the customer's new values as a CustomerRestModel, and the id of the
 * owner the customer moves to, as one serializable value built with Lombok's builder or
 * constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoveCustomer implements Serializable {

	private static final long serialVersionUID = -4298830330890644921L;

	/**
	 * Session token.
	 */
	private Token token;
	
	/**
	 * new customer parameters
	 */
	private CustomerRestModel customer;
	
	/**
	 * new ownerId to move the customer 
	 */
	private Integer ownerId;
	
	
}
