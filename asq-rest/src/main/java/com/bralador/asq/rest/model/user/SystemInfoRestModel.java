/*
 * Serializable REST holder of a count and a tooltip; with no equality annotation, @Data compares
 * both fields, nulls included.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Count of one kind of system of a customer, with an optional tooltip text.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemInfoRestModel implements Serializable {

    private static final long serialVersionUID = -2459183553367786420L;

    private Integer count;
    private String tooltip;
}
