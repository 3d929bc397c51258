/*
 * Address format identified only by its id; Lombok's generated equals and hashCode use that id
 * alone, so equal ids mean equal formats.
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
public class AddressFormatRestModel implements Serializable {

    private static final long serialVersionUID = 797469529754612290L;

    @EqualsAndHashCode.Include
    protected Integer id;
}
