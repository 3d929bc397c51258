/*
 * Shows a String as a right-aligned, styled label with a 40-pixel right margin, and a blank pane
 * for empty rows.
 */
package com.bralador.asq.client.ui.component.table.cell;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * @param <T>
 */
public class StringValueCell<T> extends TableCell<T, String> {

    private final StackPane emptyPane;
    private final StackPane pane;
    private final Label text;

    public StringValueCell(Double prefWidth) {

        // Double.NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE value, so the cell's minimum and
        // maximum width follow its preferred width instead of stretching or shrinking.
        setMinWidth(Double.NEGATIVE_INFINITY);
        setMaxWidth(Double.NEGATIVE_INFINITY);

        pane = new StackPane();
        // Both panes get the same setting, so the cell keeps one width whether it is empty or
        // filled.
        pane.setMinWidth(Double.NEGATIVE_INFINITY);
        pane.setMaxWidth(Double.NEGATIVE_INFINITY);

        emptyPane = new StackPane();
        emptyPane.setMinWidth(Double.NEGATIVE_INFINITY);
        emptyPane.setMaxWidth(Double.NEGATIVE_INFINITY);

        text = new Label();
        StackPane.setAlignment(text, Pos.CENTER_RIGHT);
        StackPane.setMargin(text, new Insets(0, 40, 0, 0));
        text.getStyleClass().add("team-user-large-text");
        pane.getChildren().addAll(text);
    }


    @Override
    protected void updateItem(String value, boolean empty) {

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

    private void addContent(String value) {

        setText(null);

        text.setText(value);
        setGraphic(pane);
    }

}
