/*
 * Input control contract extended with a typed, observable value that can be read and set.
 */
package com.bralador.asq.client.ui.component;

import javafx.beans.value.ObservableValue;

public interface AsqValueSelectControl<T> extends AsqInputControl
{
    T getValue();
    void setValue(T value);
    ObservableValue<T> valueProperty();
    
}
