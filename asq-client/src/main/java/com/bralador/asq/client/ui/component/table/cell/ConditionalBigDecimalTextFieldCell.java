/*
 * Edits a decimal amount held in a ValueHolder through a right-aligned text field whose visibility
 * and disabled state come from the holder. Text changes are checked against TEXT_FORMAT, gaining
 * focus starts an edit, and losing focus parses the text and commits it. commitEdit redraws the
 * cell with the new holder and fires an edit-commit event on the column, where the column's
 * handler can store the value. cellValue is shared by updateItem and the focus listener, so a
 * commit reuses the holder that was last shown.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.table.cell.holder.ValueHolder;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

/**
 * This class allows to display a text box in a table cell. You can control the
 * visibility and the enabled property of the text box using value holder class.
 *
 * @param <T>
 */
public class ConditionalBigDecimalTextFieldCell<T> extends TableCell<T, ValueHolder<BigDecimal>> implements WeakContainer {

	private final StackPane emptyPane;
	private final StackPane pane;
	private final AsqTextField textField;

	private final WeakAdapter weak;

	/**
	 * Allow only numbers like 12.5 or 12,5 inside the text box.
	 */
	private static final String TEXT_FORMAT = "([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)";

	/**
	 * Raised only around the reset to "0", so that reset does not run the text check again.
	 */
	private boolean textSetProgrammatically;
	private ValueHolder<BigDecimal> cellValue;

	public ConditionalBigDecimalTextFieldCell() {

		weak = new WeakAdapter();

		pane = new StackPane();
		emptyPane = new StackPane();

		textField = new AsqTextField();
		textField.setAlignment(Pos.CENTER_RIGHT);

		StackPane.setAlignment(textField, Pos.CENTER_RIGHT);

		weak.addChangeListener(textField.textProperty(), new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
				if (!textSetProgrammatically && newValue != null && !ObjectUtils.isEqual(oldValue, newValue)) {
					// Non-matching text, such as "12a" or an empty string, is replaced by "0";
					// "12,5" and ".5" pass.
					if (!newValue.matches(TEXT_FORMAT)) {
						textSetProgrammatically = true;
						textField.setText("0");
						textSetProgrammatically = false;
					}
				}
			}
		});

		weak.addChangeListener(textField.focusedProperty(), new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					startEdit();
				} else {
					// the text format accepts a comma as decimal separator, BigDecimal does not
					if (cellValue == null) {
						// With no current holder a new one is made with both flags true; otherwise
						// the parsed value, "12,5" becoming 12.5, is written into the existing
						// holder.
						cellValue = new ValueHolder<>(new BigDecimal(textField.getText().replace(',', '.')), true, true);
					} else {
						cellValue.setValue(new BigDecimal(textField.getText().replace(',', '.')));
					}
					commitEdit(cellValue);
				}
			}
		});

		pane.getChildren().addAll(textField);
	}

	@Override
	protected void updateItem(ValueHolder value, boolean empty) {

		super.updateItem(value, empty);
		this.cellValue = value;

		if (empty) {
			clearContent();
		} else {
			addContent(value);
		}
	}

	@Override
	public void commitEdit(ValueHolder<BigDecimal> newValue) {
		// Outside an edit nothing is redrawn or fired, although the focus listener has already
		// written the parsed value into the holder.
		if (!isEditing()) {
			return;
		}

		// inform the model of the change:
		updateItem(newValue, false);
		final TableView<T> table = getTableView();
		if (table != null) {
			final TableRow tableRow = getTableRow();
			if (tableRow != null) {
				// The position uses the row index and this column, and the event carries the whole
				// holder rather than the bare BigDecimal.
				final TableColumn.CellEditEvent editEvent = new TableColumn.CellEditEvent(
						table,
						new TablePosition(table, tableRow.getIndex(), getTableColumn()),
						TableColumn.editCommitEvent(),
						newValue);
				Event.fireEvent(getTableColumn(), editEvent);
			}
		}
	}

	private void clearContent() {

		setText(null);
		setGraphic(emptyPane);
	}

	private void addContent(ValueHolder<BigDecimal> value) {

		setText(null);

		// The value is shown with two decimals, whatever was typed.
		textField.setText(StringUtils.convertBigDecimal(value.getValue(), 2));
		textField.setVisible(value.isVisible());
		textField.setDisable(value.isDisabled());

		setGraphic(pane);
	}


	@Override
	public void disposeReferences() {

		throw new UnsupportedOperationException("Not supported yet.");
	}
}
