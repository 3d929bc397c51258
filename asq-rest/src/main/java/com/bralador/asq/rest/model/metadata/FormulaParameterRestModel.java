/*
 * Serializable REST data holder for a formula parameter: an id, a name, the parameter text and the
 * id of an instance key, with accessors and constructors from Lombok.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class FormulaParameterRestModel implements Serializable {

    private static final long serialVersionUID = 8907640053455317806L;

    /**
     * Equality and hash code rest on id alone; the other fields never affect them.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String name;
    protected String parameter;
    protected Integer instanceKeyId;
}
