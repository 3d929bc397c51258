/*
 * Draws a team user inside a table cell as two labels stacked at the top left: the full name, and
 * below it the user details, both taken from the TeamUserWrapper. Empty rows show a blank pane
 * instead, and the cell's own text is kept null so that only the graphic is shown. The same labels
 * and panes are reused on every update.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

public class TeamUserCell extends TableCell<TeamUser, TeamUserWrapper> {

    private final StackPane emptyPane = new StackPane();
    private final StackPane pane = new StackPane();

    private final Label nameLabel = new Label();
    private final Label detailsLabel = new Label();

    /**
     * Both labels sit 5 px from the left; the name is 10 px from the top and the details 30 px, so
     * the two do not overlap.
     */
    public TeamUserCell() {
        StackPane.setAlignment(nameLabel, Pos.TOP_LEFT);
        StackPane.setMargin(nameLabel, new Insets(10, 0, 0, 5));

        StackPane.setAlignment(detailsLabel, Pos.TOP_LEFT);
        StackPane.setMargin(detailsLabel, new Insets(30, 0, 0, 5));

        nameLabel.getStyleClass().add("team-user-name-text");
        detailsLabel.getStyleClass().add("team-user-details-text");
        pane.getChildren().addAll(nameLabel, detailsLabel);
    }

    @Override
    protected void updateItem(TeamUserWrapper wrapper, boolean empty) {
        // super.updateItem must run first so the cell's item and empty state are current before
        // the graphic is swapped.
        super.updateItem(wrapper, empty);

        if (empty) {
            clearContent();
        } else {
            addContent(wrapper);
        }
    }

    private void clearContent() {
        setText(null);
        setGraphic(emptyPane);
    }

    private void addContent(TeamUserWrapper wrapper) {
        setText(null);
        nameLabel.setText(wrapper.getFullName());
        detailsLabel.setText(wrapper.getUserDetails());
        setGraphic(pane);
    }
}
