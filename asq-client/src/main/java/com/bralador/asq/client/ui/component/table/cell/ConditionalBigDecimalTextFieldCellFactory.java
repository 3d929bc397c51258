package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.ui.component.table.cell.holder.ValueHolder;

import java.math.BigDecimal;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Will produce a cell that contains a text box bound to the value requested.
 *
 * @param <T>
 */
public class ConditionalBigDecimalTextFieldCellFactory<T> implements Callback<TableColumn<T, ValueHolder<BigDecimal>>, TableCell<T, ValueHolder<BigDecimal>>> {

	/**
	 * Each call builds a new cell with its own text field and listeners. The factory holds no
	 * state.
	 */
	@Override
	public TableCell<T, ValueHolder<BigDecimal>> call(TableColumn<T, ValueHolder<BigDecimal>> column) {

		return new ConditionalBigDecimalTextFieldCell<>();
	}
}
