/*
 * Serializable parameter object combining a Token with numeric visit and data ids and two string
 * installation ids; Lombok generates accessors, equality, a builder and constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class GetProtocol implements Serializable  {

    private static final long serialVersionUID = -8241573981847276189L;

    private Token token;

    private Integer visitId;

    private Integer dataId;

    private String quotationInstallationId;

    private String visitInstallationId;
}
