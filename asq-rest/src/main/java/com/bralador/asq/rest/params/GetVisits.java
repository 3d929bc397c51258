/*
 * Holds a session token and two Date values that bound a period, as a serializable Lombok value;
 * nothing in this class enforces that dateFrom comes before dateTo.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetVisits implements Serializable {

	private static final long serialVersionUID = 6610247861893786089L;
	
	/**
	 * Session token.
	 */
	private Token token;
	
	/**
	 * Start date of period
	 */
	private Date dateFrom;
	
	/**
	 *  End date of period
	 */
	private Date dateTo;
}
