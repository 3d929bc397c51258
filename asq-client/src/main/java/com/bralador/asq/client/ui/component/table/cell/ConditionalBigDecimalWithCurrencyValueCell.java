/*
 * Shows an amount from a ValueHolder, formatted by StringUtils.convertCurrency at the right, with
 * the active currency name at the left of the same cell. A holder marked invisible is drawn the
 * same as an empty row.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.ui.component.table.cell.holder.ValueHolder;
import com.bralador.asq.client.util.Utils;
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
public class ConditionalBigDecimalWithCurrencyValueCell<T> extends TableCell<T, ValueHolder<BigDecimal>> {


	private final StackPane emptyPane;
	private final StackPane pane;
	private final Label currency;
	private final Label amount;

	public ConditionalBigDecimalWithCurrencyValueCell() {

		// The name is read once per cell, so an existing cell keeps the currency name it was built
		// with.
		final String currencyName = Utils.getActiveCurrencyName();

		pane = new StackPane();
		emptyPane = new StackPane();

		currency = new Label(currencyName);
		amount = new Label();

		StackPane.setAlignment(currency, Pos.CENTER_LEFT);
		StackPane.setMargin(currency, new Insets(0, 0, 0, 5));

		StackPane.setAlignment(amount, Pos.CENTER_RIGHT);
		StackPane.setMargin(amount, new Insets(0, 5, 0, 0));
		// Both labels share one StackPane and are kept apart only by their alignment and the
		// 5-pixel side margins.
		pane.getChildren().addAll(amount, currency);
	}

	@Override
	protected void updateItem(ValueHolder<BigDecimal> value, boolean empty) {

		super.updateItem(value, empty);
		if (empty || !value.isVisible()) {
			clearContent();
		} else {
			addContent(value);
		}
	}

	private void clearContent() {

		setText(null);
		setGraphic(emptyPane);
	}

	private void addContent(ValueHolder<BigDecimal> value) {

		setText(null);

		amount.setText(StringUtils.convertCurrency(value.getValue()));
		setGraphic(pane);
	}
}
