/*
 * Serializable parameter object holding a Token and the id of one component; Lombok generates its
 * accessors, equality, builder and constructors.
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
public class GetComponent implements Serializable  {

    private static final long serialVersionUID = -6075059980946566864L;

    private Token token;

    private Integer componentId;
}
