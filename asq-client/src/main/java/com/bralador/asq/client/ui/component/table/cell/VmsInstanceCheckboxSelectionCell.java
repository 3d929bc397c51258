/*
 * Shows a centred checkbox in each non-empty row and keeps it in step with the row's selection:
 * toggling the box selects or clears the row in the table's selection model, and a change in row
 * selection sets the box. Because cells are reused, updateItem attaches both listeners through a
 * WeakAdapter while the cell holds an item and detaches them otherwise, showing a warning-image
 * pane instead. The two listeners don't loop, because setting a property to the value it already
 * holds fires no change.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.WeakAdapter;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

public class VmsInstanceCheckboxSelectionCell extends TableCell<VmsInstanceModel, Boolean> {

	private static final String EMPTY_VALUE = "";

	private StackPane emptyPane;
	private StackPane pane;
	private ImageView imgWarn;
	private CheckBox checkbox;

	private WeakAdapter weak;

	/**
	 * These are single listener instances, so containsListener can recognise them and repeated
	 * updateItem calls on a reused cell don't register duplicates.
	 */
	private CheckboxSelectionListener checkboxSelectionListener = new CheckboxSelectionListener();
	private TableRowSelectionListener tableRowSelectionListener = new TableRowSelectionListener();

	private boolean notUpdated = false;
	private String message;

	public VmsInstanceCheckboxSelectionCell() {

		emptyPane = new StackPane();
		imgWarn = new ImageView();
		imgWarn.setImage(new Image("/img/alert-16.png", 16, 16, true, true));
		imgWarn.setVisible(notUpdated); // initially not notUpdated.
		StackPane.setAlignment(imgWarn, Pos.CENTER);
		
		emptyPane.getChildren().addAll(imgWarn);

		pane = new StackPane();
		checkbox = new CheckBox();
		StackPane.setAlignment(checkbox, Pos.CENTER);
		checkbox.getStyleClass().add("team-user-details-text");
		pane.getChildren().addAll(checkbox);

		weak = new WeakAdapter();
	}

	@Override
	public void updateItem(Boolean value, boolean empty) {
		super.updateItem(value, empty);

		initNotUpdated();

		if ((empty == false) && (notUpdated == false)) {
			if (!weak.containsListener(checkboxSelectionListener)) {
				weak.addChangeListener(checkbox.selectedProperty(), checkboxSelectionListener);
			}

			if (!weak.containsListener(tableRowSelectionListener)) {
				weak.addChangeListener(getTableRow().selectedProperty(), tableRowSelectionListener);
			}

			// This runs after the listeners are attached, so loading the value into the checkbox
			// also selects or clears the row; for example, a true value on an unselected row
			// selects it.
			addContent(value);
		} else {
			weak.removeChangeListener(checkbox.selectedProperty(), checkboxSelectionListener);
			weak.removeChangeListener(getTableRow().selectedProperty(), tableRowSelectionListener);

			clearContent();
		}
	}

	protected void setNotUpdated() {
		this.notUpdated = false;
	}

	protected void setNotUpdated(Boolean notUpdated) {
		this.notUpdated = notUpdated;
	}

	/**
	 * Protected, so a subclass can supply the warning tooltip text; by default the text is empty.
	 */
	protected String getImgWarnMessage() {
		return EMPTY_VALUE;
	}

	private void toggleRowSelection(Boolean item) {
		if (!notUpdated) {
			TableRow row = getTableRow();

			if (row != null) {
				// The row's index picks exactly this row in the selection model, and
				// clearSelection(rowNo) leaves other selected rows untouched.
				int rowNo = row.getIndex();
				TableView.TableViewSelectionModel sm = getTableView().getSelectionModel();

				if (item) {
					sm.select(rowNo);
				} else {
					sm.clearSelection(rowNo);
				}
			}
		}
	}

	private void clearContent() {
		setText(null);
		// Empty or flagged cells show the pane holding the warning image instead of the checkbox.
		setGraphic(emptyPane);
	}

	private void addContent(Boolean value) {
		setText(null);
		checkbox.setSelected(value);
		setGraphic(pane);
	}

	private void initNotUpdated() {
		setNotUpdated();
		if (notUpdated) {
			imgWarn.setVisible(true);
			message = getImgWarnMessage();
			AsqTooltipControl warning = new AsqTooltipControl(message);
			AsqTooltipControl.install(imgWarn, warning);
		}
	}

	/**
	 * Listener for when the check changes
	 */
	private class CheckboxSelectionListener implements ChangeListener<Boolean> {

		@Override
		public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
			toggleRowSelection(newValue);
		}

	}

	/**
	 * Listener for when the row selection changes
	 */
	private class TableRowSelectionListener implements ChangeListener<Boolean> {

		@Override
		public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
			checkbox.setSelected(newValue);				
		}

	}
}
