/*
 * Pairs a TitledPane with a typed object set and read back.
 */
package com.bralador.asq.client.ui.component;

import javafx.scene.control.TitledPane;

public interface AsqTitledPane<T> {
    void setObject(T object);
    T getObject();
    TitledPane getTitledPane();
}
