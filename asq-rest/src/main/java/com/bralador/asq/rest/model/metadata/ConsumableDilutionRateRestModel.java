/*
 * Links a consumable to a dilution rate through two ids, which alone make up its JSON form and its
 * equals and hashCode; the linked objects are held for in-memory use only.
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
public class ConsumableDilutionRateRestModel implements Serializable {

    private static final long serialVersionUID = 794515455829943782L;

    protected Integer consumableId;
    protected Integer dilutionRateId;

    /**
     * Left out of toString as well, so logging a link prints just the two ids.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ConsumableRestModel consumable;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected DilutionRateRestModel dilutionRate;

}
