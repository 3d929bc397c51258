/*
 * Holds a single flag, so two tokens are equal exactly when their flags match; the no-argument
 * constructor leaves the flag false.
 */
package com.bralador.asq.rest.crypto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Session token issued by the server on authentication and sent back with every request,
 * either as the whole body or as the token field of a params object. The client reads only
 * the super user access flag.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Token implements Serializable {

    private static final long serialVersionUID = 5936206671140740117L;

    protected boolean superUserAccess;
}
