/*
 * Shows a BigDecimal as right-aligned text in a table cell, formatted by
 * StringUtils.convertBigDecimal with the precision fixed when the cell is built. Each cell
 * switches between a blank pane for empty rows and a pane holding its one reused label, so an
 * update only changes the label text.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * @param <T>
 */
public class BigDecimalValueCell<T> extends TableCell<T, BigDecimal> {

	/**
	 * A right inset of 40 keeps the number away from the cell's right edge.
	 */
	private static final Insets MARGIN = new Insets(0, 40, 0, 0);

	private final StackPane emptyPane;
	private final StackPane pane;
	private final Label text;
	private final Integer precision;


	public BigDecimalValueCell(Integer precision) {

		this.precision = precision;

		pane = new StackPane();
		emptyPane = new StackPane();

		text = new Label();
		StackPane.setAlignment(text, Pos.CENTER_RIGHT);
		StackPane.setMargin(text, MARGIN);
		pane.getChildren().addAll(text);
	}

	@Override
	protected void updateItem(BigDecimal value, boolean empty) {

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

	private void addContent(BigDecimal value) {

		setText(null);

		text.setText(StringUtils.convertBigDecimal(value, precision));
		setGraphic(pane);
	}
}
