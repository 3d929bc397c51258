/*
 * Serializable parameter holder that pairs a Token with a country id; Lombok generates the
 * accessors, equality, toString, a builder and constructors.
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
public class ChangeCountry implements Serializable {

	private static final long serialVersionUID = -2096752771345478909L;
	private Token token;
    private Integer countryId;
}
