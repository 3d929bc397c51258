/*
 * Builds BigDecimalValueCell instances for a column, passing each one the precision held in a
 * JavaFX property that starts at 5.
 */
package com.bralador.asq.client.ui.component.table.cell;

import java.math.BigDecimal;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class BigDecimalValueCellFactory<T> implements Callback<TableColumn<T, BigDecimal>, TableCell<T, BigDecimal>> {

	private final IntegerProperty precision = new SimpleIntegerProperty(this, "precision", 5);

	public void setPrecision(Integer precision) {

		this.precision.setValue(precision);
	}

	public Integer getPrecision() {

		return precision.getValue();
	}

	@Override
	public TableCell<T, BigDecimal> call(TableColumn<T, BigDecimal> column) {

		// The precision is read when each cell is created, so changing it later only affects cells
		// built afterwards.
		return new BigDecimalValueCell<>(getPrecision());
	}
}
