/*
 * Serializable holder pairing a Token with a list of local event queue models; Lombok generates
 * accessors, field-wise equality, both constructors and a builder.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;

import java.io.Serializable;
import java.util.List;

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
public class ProcessEvents implements Serializable {

	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -4301182832909960177L;

	@ToString.Include
	private Token token;
	private List<LocalEventQueueRestModel> events;

}
