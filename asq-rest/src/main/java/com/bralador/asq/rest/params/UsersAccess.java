/*
 * Request parameters carrying a Token and a search text; @Builder leaves any field that is not set
 * null.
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
public class UsersAccess implements Serializable {

    private static final long serialVersionUID = -4262556644185574472L;

    private Token token;
    private String search;
}
