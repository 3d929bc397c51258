/*
 * Creates IntegerValueCell instances, passing each one the text style class held in a JavaFX
 * property that starts unset.
 */
package com.bralador.asq.client.ui.component.table.cell;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class IntegerValueCellFactory<T> implements Callback<TableColumn<T, Integer>, TableCell<T, Integer>> {

	private final StringProperty textStyleClass = new SimpleStringProperty(this, "textStyleClass");

	public void setTextStyleClass(String textStyleClass) {

		this.textStyleClass.setValue(textStyleClass);
	}

	public String getTextStyleClass() {

		return this.textStyleClass.getValue();
	}

	@Override
	public TableCell<T, Integer> call(TableColumn<T, Integer> column) {

		// The style class is read when each cell is created, so setting it later only affects
		// cells made afterwards.
		return new IntegerValueCell<>(getTextStyleClass());
	}
}
