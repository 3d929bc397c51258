/*
 * Cell factory for the price action column: each call wraps a new Button in a new PriceActionCell,
 * so no two cells share one button node.
 */
package com.bralador.asq.client.ui.controller.price;

import com.bralador.asq.database.entities.Price;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PriceActionCellFactory implements Callback<TableColumn<Price, Void>, TableCell<Price, Void>> {
    @Override
    public TableCell<Price, Void> call(final TableColumn<Price, Void> param) {
        return new PriceActionCell(new Button());
    }
}
