/*
 * Serializable parameter holder that pairs a Token with a team id; Lombok supplies the accessors,
 * equality, toString, a builder and constructors.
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
public class ChangeTeam implements Serializable {

	private static final long serialVersionUID = -1092367714464447293L;
	private Token token;
    private Integer teamId;
}
