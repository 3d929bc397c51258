/*
 * Supplies a new ConditionalBigDecimalWithCurrencyValueCell for each cell the column requests; it
 * holds no settings, so every cell is built the same way.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.ui.component.table.cell.holder.ValueHolder;

import java.math.BigDecimal;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Will produce a cell that contains amount with currency.
 *
 * @param <T>
 */
public class ConditionalBigDecimalWithCurrencyValueCellFactory<T> implements Callback<TableColumn<T, ValueHolder<BigDecimal>>, TableCell<T, ValueHolder<BigDecimal>>> {

	/**
	 * Each call creates a new cell, which reads the active currency name at that moment.
	 */
	@Override
	public TableCell<T, ValueHolder<BigDecimal>> call(TableColumn<T, ValueHolder<BigDecimal>> column) {

		return new ConditionalBigDecimalWithCurrencyValueCell<>();
	}
}
