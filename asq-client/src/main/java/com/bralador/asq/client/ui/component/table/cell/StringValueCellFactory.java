/*
 * Builds StringValueCell instances, passing each one the preferred width kept in a JavaFX property
 * that starts at 10.
 */
package com.bralador.asq.client.ui.component.table.cell;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class StringValueCellFactory<T> implements Callback<TableColumn<T, String>, TableCell<T, String>> {

    private final DoubleProperty prefWidth = new SimpleDoubleProperty(this, "prefWidth", 10.0);

    public void setPrefWidth(Double prefWidth) {

        this.prefWidth.setValue(prefWidth);
    }

    public Double getPrefWidth() {

        return prefWidth.getValue();
    }

    @Override
    public TableCell<T, String> call(TableColumn<T, String> column) {

        // The width is read when each cell is created, so later changes only reach new cells.
        return new StringValueCell<>(getPrefWidth());
    }

}
