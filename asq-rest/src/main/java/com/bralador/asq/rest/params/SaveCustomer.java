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
public class SaveCustomer implements Serializable {

    private static final long serialVersionUID = 5479293611290937008L;

    private Token token;
    private CustomerRestModel customer;
}
