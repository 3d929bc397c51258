/*
 * Pairs two consumables by id as a compatibility link; only consumableId1 and consumableId2 are
 * written to JSON and compared in equals and hashCode.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumableConsumableCompatibilityRestModel implements Serializable {

    private static final long serialVersionUID = -8138789514024356588L;

    /**
     * Order matters to the generated equals: ids (1, 2) and (2, 1) give two unequal objects.
     */
    protected Integer consumableId1;
    protected Integer consumableId2;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ConsumableRestModel consumable1;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ConsumableRestModel consumable2;

}
