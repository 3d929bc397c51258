/*
 * Shows a Boolean as a centred check-mark icon that is visible for true and hidden for false, with
 * a blank pane for empty rows.
 */
package com.bralador.asq.client.ui.component.table.cell;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

/**
 * @param <T>
 */
public class BooleanValueCell<T> extends TableCell<T, Boolean> {

	private final StackPane emptyPane;
	private final StackPane pane;
	private final ImageView image;

	public BooleanValueCell() {

		pane = new StackPane();
		emptyPane = new StackPane();

		image = new ImageView();
		// The icon is loaded from the classpath root, scaled to 16 by 16 keeping its ratio, and
		// smoothed; each cell constructs its own Image.
		image.setImage(new Image("/img/green-checkmark-16.png", 16, 16, true, true));
		StackPane.setAlignment(image, Pos.CENTER);
		pane.getChildren().addAll(image);
	}

	@Override
	protected void updateItem(Boolean value, boolean empty) {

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

	private void addContent(Boolean value) {

		setText(null);

		image.setVisible(value);
		setGraphic(pane);
	}
}
