/*
 * Ties a consumable to a detergent application method by id, carrying a default consumption amount
 * and its measurement unit id; Lombok supplies accessors, both constructors, equals, hashCode and
 * toString.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumableDetergentApplicationMethodRestModel
    implements Serializable {

    private static final long serialVersionUID = -6285743554855155413L;

    /**
     * Only this id pair takes part in equals and hashCode, so two rows for the same consumable and
     * method are equal even when unit or consumption differ.
     */
    protected Integer consumableId;
    protected Integer detergentApplicationMethodId;
    @EqualsAndHashCode.Exclude
    protected Integer measurementUnitId;
    @EqualsAndHashCode.Exclude
    protected BigDecimal defaultConsumption;

    /**
     * The three linked objects never reach JSON output; clients see only the ids and the
     * consumption amount.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected ConsumableRestModel consumable;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected DetergentApplicationMethodRestModel detergentApplicationMethod;

    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected MeasurementUnitRestModel measurementUnit;

}
