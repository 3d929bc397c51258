/*
 * Links one consumable to one component compatibility key by their ids; Lombok generates
 * accessors, both constructors, equals, hashCode and toString, and Jackson writes only the two id
 * fields.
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
public class ConsumableComponentCompatibilityRestModel implements Serializable {

    private static final long serialVersionUID = 3475819027795895683L;

    protected Integer consumableId;
    protected Integer componentCompatibilityKeyId;

    /**
     * The linked objects stay out of JSON, toString, equals and hashCode, so two links with the
     * same id pair are equal whether or not these are set.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ConsumableRestModel consumable;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ComponentCompatibilityKeyRestModel componentCompatibilityKey;

}
