/*
 * Reply carrying a version number or an error. Lombok supplies accessors, value equality and the
 * no-argument and all-field constructors.
 */
package com.bralador.asq.rest;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DealershipResponse implements Serializable {

    private static final long serialVersionUID = -8170775687624834622L;

    private ErrorResponse error;
    private Integer version;
}
