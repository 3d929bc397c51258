/*
 * Creates CustomerCell instances for a table column, passing each the read-only flag current at
 * creation.
 */
package com.bralador.asq.client.ui.controller.site;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class CustomerCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    /**
     * The flag is read only when a cell is created, so changing it affects cells created
     * afterwards, not existing ones.
     */
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);

    public void setReadOnly(Boolean readOnly) {
        this.readOnly.setValue(readOnly);
    }

    public Boolean isReadOnly() {
        return readOnly.getValue();
    }

    @Override
    public TableCell<S, T> call(final TableColumn<S, T> column) {
        return new CustomerCell<>(isReadOnly());
    }

}
