/*
 * Hidden state lives in one boolean property, and the default getter and setter both go through
 * it.
 */
package com.bralador.asq.client.ui;

import javafx.beans.property.BooleanProperty;

@FunctionalInterface
public interface Hidable
{
    BooleanProperty hiddenProperty();
    
    default Boolean isHidden()
    {
        return hiddenProperty().getValue();
    }
    
    default void setHidden(Boolean value)
    {
        hiddenProperty().setValue(value);
    }
}
