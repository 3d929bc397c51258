/*
 * Contract for entities that carry an incompatibility tooltip message.
 */
package com.bralador.asq.database.entities;

public interface EntityWithCompatibility {
    void setIncompatibilityTooltipMessage(String tooltipMessage);

    String getIncompatibilityTooltipMessage();
}
