/*
 * Serializable parameter object holding a Token and several customer ids; Lombok generates
 * accessors, equality, a builder and constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class GetCustomerByIds implements Serializable {

    private static final long serialVersionUID = -8624588128001515296L;

    private Token token;

    /**
     * Boxed ids, so both the list and its entries may be null.
     */
    private List<Integer> customerIds;
}
