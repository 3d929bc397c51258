/*
 * Holds a session token and a quotation id as one serializable value; Lombok generates getters,
 * setters, equals/hashCode, toString, a builder and no-args and all-args constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetQuotation implements Serializable {

	/**
	 * Changing this number stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -2402271713867706203L;
	
	/**
	 * Session token.
	 */
	private Token token;
	
	/**
	 * quotationId
	 */
	private Integer quotationId;
}
