package com.bralador.asq.client.ui;

/**
 * Any entity should implement this interface if it has weak references to some kind of objects.
 */
@FunctionalInterface
public interface WeakContainer {

    /**
     * Method that should be called during destroy phase of entity to remove all weak references. Those references will
     * be removed from specific weak change listeners that also will be disabled from listening.
     */
    void disposeReferences();
}
