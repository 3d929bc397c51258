/*
 * Shows a count string right-aligned in a table cell, 40 px in from the right edge, using the
 * large team text style. Empty rows get a blank pane, and the cell's own text stays null so only
 * the graphic appears.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

public class TeamUserCountCell extends TableCell<TeamUser, String> {

    private final StackPane emptyPane = new StackPane();
    private final StackPane pane = new StackPane();

    private final Label countLabel = new Label();

    public TeamUserCountCell() {
        StackPane.setAlignment(countLabel, Pos.CENTER_RIGHT);
        StackPane.setMargin(countLabel, new Insets(0, 40, 0, 0));

        countLabel.getStyleClass().add("team-user-large-text");
        pane.getChildren().addAll(countLabel);
    }

    @Override
    protected void updateItem(String count, boolean empty) {
        super.updateItem(count, empty);

        if (empty) {
            clearContent();
        } else {
            addContent(count);
        }
    }

    private void clearContent() {
        setText(null);
        setGraphic(emptyPane);
    }

    private void addContent(String count) {
        setText(null);
        countLabel.setText(count);
        setGraphic(pane);
    }
}
