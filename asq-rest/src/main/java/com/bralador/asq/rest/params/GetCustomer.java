/*
 * Serializable parameter object holding a Token and a single customer id; Lombok generates
 * accessors, equality, toString, a builder and constructors.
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
public class GetCustomer implements Serializable  {

    private static final long serialVersionUID = 5671045310671110815L;

    private Token token;

    private Integer customerId;
}
