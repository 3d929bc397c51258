/*
 * Serializable parameter holder that carries a Token, a customer id, a QuotationRestModel and a
 * second quotation id. Lombok generates the accessors, equality methods, builder and constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.QuotationRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveQuotation implements Serializable {
	
	private static final long serialVersionUID = 7288415705708542250L;
	private Token token;
	private Integer customerId;
	private QuotationRestModel quotation;
	/**
	 * This is a boxed Integer and may be null. Java serialization writes it along with the other
	 * fields under the stated serialVersionUID.
	 */
	private Integer originalQuotationId;

}
