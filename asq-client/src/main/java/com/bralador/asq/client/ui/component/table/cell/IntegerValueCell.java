/*
 * Shows an Integer as right-aligned label text, 40 pixels in from the right edge, with a blank
 * pane for empty rows.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.utils.StringUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

public class IntegerValueCell<T> extends TableCell<T, Integer> {

	private final StackPane emptyPane;
	private final StackPane pane = new StackPane();
	private final Label text;

	public IntegerValueCell(String textStyleClass) {

		emptyPane = new StackPane();

		text = new Label();
		StackPane.setAlignment(text, Pos.CENTER_RIGHT);
		StackPane.setMargin(text, new Insets(0, 40, 0, 0));

		// The caller's style class is added only when one is given, so the label otherwise keeps
		// its default styling.
		if (!StringUtils.isEmpty(textStyleClass)) {
			text.getStyleClass().add(textStyleClass);
		}

		pane.getChildren().addAll(text);
	}

	@Override
	protected void updateItem(Integer value, boolean empty) {

		super.updateItem(value, empty);
		if (empty) {
			clearContent();
		} else {
			addContent(value);
		}
	}

	private void clearContent() {

		setText(null);
		setGraphic(emptyPane);
	}

	private void addContent(Integer value) {

		setText(null);

		// String.valueOf turns the number into plain digits with no grouping or padding.
		text.setText(String.valueOf(value));
		setGraphic(pane);
	}
}
