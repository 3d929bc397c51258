/*
 * Serializable parameter holder that bundles a Token, a customer id and a FarmRestModel. Lombok
 * supplies the accessors, equality methods, builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.FarmRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveFarm implements Serializable {

	private static final long serialVersionUID = 8641072496927346159L;
	private Token token;
	/**
	 * This is a boxed Integer, so it stays null when it is not set through the builder or a
	 * setter.
	 */
	private Integer customerId;
	private FarmRestModel farm;

}
