/*
 * Serializable parameter holder that pairs a Token with an ErrorRestModel. Lombok generates its
 * getters, setters, equals, hashCode, toString, a builder, and the no-argument and all-argument
 * constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.ErrorRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveError implements Serializable  {
	
	/**
	 * Changing this value stops previously serialized instances from deserializing into this
	 * class.
	 */
	private static final long serialVersionUID = -4521936100462821341L;
	private Token token;
	private ErrorRestModel systemError;

}
