/*
 * Request parameters carrying a Token and an installation id string; @Builder leaves any field
 * that is not set null.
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
public class ForgetMe implements Serializable {

    private static final long serialVersionUID = 5505111070276528101L;

    private Token token;
    private String installationId;
}
