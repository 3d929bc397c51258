/*
 * Reply to authentication, carrying the issued token, the user, the app and Java versions and the
 * country list. Lombok generates accessors, equality and constructors, with the all-args
 * parameters in field order.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.UserRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthResponse implements Serializable {

    private static final long serialVersionUID = -6052735409131186932L;

    private ErrorResponse error;
    private Token token;
    private UserRestModel user;
    private String appVersion;
    private Integer javaVersion;
    private List<CountryRestModel> countries;
}
