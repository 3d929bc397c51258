/*
 * A delivery-plan date with a flag that starts true and stays so until setEmpty(false) marks the
 * date as having content; the date itself never changes.
 */
package com.bralador.asq.client.model;

import java.io.Serializable;
import java.time.LocalDate;

public class ConsumablesDeliveryPlanDate implements Serializable {

    private static final long serialVersionUID = -6553879903467594653L;

    private final LocalDate date;
    private boolean empty;

    public ConsumablesDeliveryPlanDate(LocalDate date) {
        this.date = date;
        this.empty = true;
    }

    public LocalDate getDate() {
        return date;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
