/*
 * Pairs a session token with a list of integer ids kept in the field named customers, as a
 * serializable value whose accessors, builder and constructors come from Lombok.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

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
public class GetQuotations implements Serializable {

	private static final long serialVersionUID = -8263242440928233373L;

	/**
	 * Session token.
	 */
	private Token token;
	
	/**
	 * customerIds
	 */
	private List<Integer> customers;
}
