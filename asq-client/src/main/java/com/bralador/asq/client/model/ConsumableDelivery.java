/*
 * Value object for one consumable delivery, a date and an amount, with Lombok supplying accessors
 * and constructors around the hand-written equality and text methods.
 */
package com.bralador.asq.client.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumableDelivery implements Serializable {

    private static final long serialVersionUID = -9181432933130281821L;

    private LocalDate date;
    private Integer amount;

    /**
     * Labels the amount field as quantity in the text.
     */
    @Override
    public String toString() {
        return "ConsumableDelivery{date=" + date + ", quantity=" + amount + '}';
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a ConsumableDelivery.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final ConsumableDelivery other = (ConsumableDelivery) obj;
        return Objects.equals(this.date, other.date)
                && Objects.equals(this.amount, other.amount);
    }

    @Override
    public final int hashCode() {
        // Mixes the same two fields that equals compares; with both null the hash is 9 × (9 × 45)
        // = 3645.
        final int prime = 9;
        int hash = 45;

        hash = prime * hash + Objects.hashCode(this.date);
        hash = prime * hash + Objects.hashCode(this.amount);

        return hash;
    }

}
