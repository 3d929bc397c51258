/*
 * Pairs a session token with a country id as a serializable value, with accessors, builder and
 * constructors supplied by Lombok.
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
public class ImportTemplateData implements Serializable {
	private static final long serialVersionUID = 1991325797941292444L;

	private Token token;

	/**
	 * It is a boxed Integer, so it stays null unless it is set.
	 */
	private Integer countryId;
}
