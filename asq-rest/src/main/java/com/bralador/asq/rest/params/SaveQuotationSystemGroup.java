/*
 * Serializable parameter holder that bundles a Token, a customer id and a
 * QuotationSystemGroupRestModel. Lombok generates its getters, setters, equals, hashCode,
 * toString, builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveQuotationSystemGroup implements Serializable  {
	
	private static final long serialVersionUID = 3416011132496151792L;
	private Token token;
	/**
	 * This is boxed, so a holder created with the no-argument constructor keeps null here until a
	 * setter is called.
	 */
	private Integer customerId;
	private QuotationSystemGroupRestModel quotationSystemGroup;

}
