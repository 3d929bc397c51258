/*
 * Request parameters carrying a Token and the id of a user; @Builder and both constructors create
 * it, and @Data compares both fields.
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
public class AccessUser implements Serializable {

    private static final long serialVersionUID = -2088780944792023699L;

    private Token token;
    private Integer userId;
}
