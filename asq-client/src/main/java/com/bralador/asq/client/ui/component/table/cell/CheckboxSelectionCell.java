/*
 * Keeps a per-row check box and the table's row selection in step: ticking the box selects or
 * clears that row in the selection model, and a change in the row's selection sets the box. Both
 * listeners are registered through a WeakAdapter when the cell gets a non-empty item and removed
 * when it turns empty. The row listener only copies an equal value back, and JavaFX properties do
 * not notify on an unchanged value, so a change settles after one round trip instead of looping.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.util.WeakAdapter;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

public class CheckboxSelectionCell<T> extends TableCell<T, Boolean> {
	
	private final StackPane emptyPane;
	private final StackPane pane;
	private final CheckBox checkbox;
	private final CheckboxSelectionListener checkboxSelectionListener = new CheckboxSelectionListener();
	private final TableRowSelectionListener tableRowSelectionListener = new TableRowSelectionListener();
	private final WeakAdapter weak;
	
	public CheckboxSelectionCell() {
		
		pane = new StackPane();
		emptyPane = new StackPane();

		checkbox = new CheckBox();
		StackPane.setAlignment(checkbox, Pos.CENTER);
		checkbox.getStyleClass().add("team-user-details-text");

		pane.getChildren().addAll(checkbox);
		weak = new WeakAdapter();
	}
	
	@Override
	public void updateItem(Boolean value, boolean empty) {
		
		super.updateItem(value, empty);
		if (empty) {
			weak.removeChangeListener((ObservableValue) checkbox.selectedProperty(), checkboxSelectionListener);
			weak.removeChangeListener((ObservableValue) getTableRow().selectedProperty(), tableRowSelectionListener);
			clearContent();
		} else {
			// The adapter check keeps each listener registered only once, because updateItem runs
			// again each time the cell is reused.
			if (!weak.containsListener(checkboxSelectionListener)) {
				weak.addChangeListener((ObservableValue) checkbox.selectedProperty(), checkboxSelectionListener);
			}
			if (!weak.containsListener(tableRowSelectionListener)) {
				weak.addChangeListener((ObservableValue) getTableRow().selectedProperty(), tableRowSelectionListener);
			}
			// The listeners are attached before the box is set, so setting it from the item also
			// selects or clears the row.
			addContent(value);
		}
	}

	/**
	 * Does nothing when the cell has no row; otherwise it selects or clears the row's index, so
	 * true on row 3 calls select(3).
	 */
	private void toggleRowSelection(Boolean item) {
		TableRow<T> row = getTableRow();
		if (null != row) {
			int rowNo = row.getIndex();
			TableView.TableViewSelectionModel<T> sm = getTableView().getSelectionModel();
			if (item) {
				sm.select(rowNo);
			} else {
				sm.clearSelection(rowNo);
			}
		}
	}
	
	private void clearContent() {

		setText(null);
		setGraphic(emptyPane);
	}

	private void addContent(Boolean value) {

		setText(null);
		checkbox.setSelected(value);
		setGraphic(pane);
	}
	
	private class CheckboxSelectionListener implements ChangeListener<Boolean> {

		@Override
		public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
			toggleRowSelection(newValue);
		}
		
	}
	
	private class TableRowSelectionListener implements ChangeListener<Boolean> {

		@Override
		public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
			checkbox.setSelected(newValue);
		}
		
	}

}
