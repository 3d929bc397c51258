/*
 * Address element identified only by its id; Lombok's equals and hashCode ignore everything else,
 * so lookups in collections match by id.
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
public class AddressElementRestModel implements Serializable {

    private static final long serialVersionUID = 5839882963276632552L;

    @EqualsAndHashCode.Include
    protected Integer id;
}
