/*
 * Serializable holder pairing a Token with the quotation system group to remove; Lombok supplies
 * accessors, field-wise equals and hashCode, constructors and a builder.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString(onlyExplicitlyIncluded = false)
@EqualsAndHashCode
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RemoveQuotationSystemGroup implements Serializable {

	/**
	 * Keep this fixed so that stored or transmitted instances still deserialize.
	 */
	private static final long serialVersionUID = -6224970857026844340L;

	@ToString.Include
	private Token token;
	private QuotationSystemGroupRestModel quotationSystemGroup;

}
