package com.bralador.asq.client.ui;

import javafx.beans.property.BooleanProperty;

/**
 * Interface for classes that can be edited for create/update.
 */
@FunctionalInterface
public interface Editable
{
    /**
     * Indicates if element is persisted in the database.
     * 
     * @return True if the element exist in database, otherwise false
     */
    default boolean isPersisted()
    {
        // Defaults to true, so implementations that never create new elements need not override
        // it.
        return true;
    }

    /**
     * Update a existing object is database.
     */
    default void update()
    {
        // Implementations that allow editing must override update and cancel, otherwise calling
        // them throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Cancel changes for a existing object is database.
     */
    default void cancel()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * The only abstract method, so implementations may be lambdas. The read-only accessors below
     * delegate to it.
     */
    BooleanProperty readOnlyProperty();
    
    /**
     * Returns whether this element is read only.
     * 
     * @return true if the user is not permitted to update this element, otherwise false
     */
    default Boolean isReadOnly()
    {
        return readOnlyProperty().getValue();
    }
    
    default void setReadOnly(Boolean readOnly)
    {
        readOnlyProperty().setValue(readOnly);
    }
}
