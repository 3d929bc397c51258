/*
 * Table row that shows a tooltip while the mouse is over a row holding an item, using text built
 * from the supplied function. The tooltip opens on mouse entry and is hidden and dropped on exit.
 */
package com.bralador.asq.client.ui.component.table.row;

import com.bralador.asq.utils.StringUtils;

import java.util.function.Function;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.TableRow;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class TooltipTableRow<T> extends TableRow<T> {

	private final Function<T, String> tooltipStringFunction;

	private Tooltip rowTooltip;

	public TooltipTableRow(Function<T, String> tooltipStringFunction) {
		this.tooltipStringFunction = tooltipStringFunction;
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		setTooltip(null);

		if (item != null) {
			final TableRow<T> row = this;

			setOnMouseEntered(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					// Text is computed on each entry, so it reflects the item's current state;
					// text that StringUtils.isEmpty rejects shows nothing.
					String tooltipText = tooltipStringFunction.apply(item);

					if (!StringUtils.isEmpty(tooltipText)) {
						rowTooltip = new Tooltip(tooltipText);

						// Screen position of the row's top-right corner, so the tooltip opens at
						// the right edge, level with the row's top.
						Point2D p = row.localToScreen(row.getLayoutBounds().getMaxX(), row.getLayoutBounds().getMinY());

						if (!rowTooltip.isShowing()) {
							rowTooltip.show(row, p.getX(), p.getY());
						}
					}
				}
			});

			setOnMouseExited(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					if (rowTooltip != null) {
						rowTooltip.hide();
						rowTooltip = null;
					}
				}
			});
		}
	}

}
