/*
 * Serializable parameter holder that bundles a Token, a quotation id and a SnapshotRestModel.
 * Lombok generates its accessors, equals, hashCode, toString, builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.SnapshotRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveSnapshot implements Serializable {
	
	private static final long serialVersionUID = 6630649378388826832L;
	private Token token;
	/**
	 * This is a boxed Integer, so it stays null when it is not supplied to the builder.
	 */
	private Integer quotationId;
	private SnapshotRestModel snapshot;

}
