/*
 * Request parameters pairing a Token with one CustomerRestModel; they are built with @Builder or
 * either constructor and compared by both fields.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RemoveCustomer implements Serializable {

    private static final long serialVersionUID = -1844345031201836019L;

    private Token token;
    private CustomerRestModel customer;
}
