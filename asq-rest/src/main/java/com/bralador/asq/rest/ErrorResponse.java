/*
 * Holds a numeric code and a message; Lombok generates accessors, equality over both fields and
 * both constructors.
 */
package com.bralador.asq.rest;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Business error carried in the body of a response; a null error means success.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorResponse implements Serializable {

    private static final long serialVersionUID = -7203152203812815011L;

    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int errorCode;
    private String errorMessage;
}
