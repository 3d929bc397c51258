/*
 * Contract for a component that holds an observable item list and one selected item. The selected
 * item is exposed as a read-only property but can be changed through select or setSelectedItem.
 */
package com.bralador.asq.client.ui;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;

public interface Selectable<T>
{
    void select(T value);

    ReadOnlyObjectProperty<T> selectedItemProperty();

    void setSelectedItem(T value);

    T getSelectedItem();

    ObservableList<T> getItems();

    void setItems(ObservableList<T> value);

    ObjectProperty<ObservableList<T>> itemsProperty();
}
