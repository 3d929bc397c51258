/*
 * Cell factory for a Boolean selection column. Set it as a TableColumn's cellFactory, and the
 * table calls it each time it needs a new cell.
 */
package com.bralador.asq.client.ui.component.table.cell;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Each call returns a new cell, because a cell owns its own checkbox and listeners while the table
 * reuses it across rows.
 */
public class CheckboxSelectionCellFactory<T> implements Callback<TableColumn<T, Boolean>, TableCell<T, Boolean>> {

	@Override
	public TableCell<T, Boolean> call(TableColumn<T, Boolean> param) {
		return new CheckboxSelectionCell<>();
	}

}
