/*
 * Wraps a VisitType for display: toString gives its name, or "VisitType ID=" plus the type id when
 * the name is null.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.database.entities.VisitType;

public class VmsVisitTypeWrapper {

    private final VisitType value;

    public VmsVisitTypeWrapper(VisitType value) {
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20);

        if (value.getName() != null) {
            sb.append(value.getName());
        } else {
            sb.append("VisitType ID=").append(value.getTypeId());
        }

        return sb.toString();
    }

    public VisitType getValue() {
        return value;
    }
}
