/*
 * Serializable parameter holder that pairs a Token with a QuotationUploadContractRestModel and has
 * no separate customer id. Lombok generates its accessors, equality methods, builder and both
 * constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveQuotationUploadContract implements Serializable {
	
	private static final long serialVersionUID = -4468839865663186394L;
	private Token token;
	/**
	 * This stays null after the no-argument constructor until it is set.
	 */
	private QuotationUploadContractRestModel quotationUploadContract;

}
