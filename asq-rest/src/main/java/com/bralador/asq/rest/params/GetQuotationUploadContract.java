/*
 * Has the same shape as GetQuotation, with a session token plus a boxed quotation id, so either
 * field may be null when the no-args constructor or a partial builder is used.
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
public class GetQuotationUploadContract implements Serializable {

	private static final long serialVersionUID = -7985167717228658244L;

	/**
	 * Session token.
	 */
	private Token token;
	
	/**
	 * quotationId
	 */
	private Integer quotationId;
}
