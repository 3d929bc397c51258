/*
 * Model carrying only an id; Lombok bases equality and the hash on that id, so instances with
 * equal ids compare equal.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class FormulaRestModel implements Serializable {

    private static final long serialVersionUID = 6675435955298359328L;

    @EqualsAndHashCode.Include
    protected Integer id;
}
