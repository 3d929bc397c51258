package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * Cell showing a user's full name with a details line below it.
 */
public class TeamUserCell extends TableCell<TeamUser, TeamUserWrapper> {

    private final StackPane emptyPane = new StackPane();
    private final StackPane pane = new StackPane();

    private final Label text1 = new Label();
    private final Label text2 = new Label();

    public TeamUserCell() {
        StackPane.setAlignment(text1, Pos.TOP_LEFT);
        StackPane.setMargin(text1, new Insets(10, 0, 0, 5));

        StackPane.setAlignment(text2, Pos.TOP_LEFT);
        StackPane.setMargin(text2, new Insets(30, 0, 0, 5));

        text1.getStyleClass().add("team-user-name-text");
        text2.getStyleClass().add("team-user-details-text");
        pane.getChildren().addAll(text1, text2);
    }

    @Override
    protected void updateItem(TeamUserWrapper wrapper, boolean empty) {
        // super.updateItem must run first so the cell's item and empty state are current.
        super.updateItem(wrapper, empty);

        if (empty) {
            // Empty rows never touch wrapper, which may be null then.
            clearContent();
        } else {
            addContent(wrapper);
        }
    }

    private void clearContent() {
        setText(null);
        // Empty rows get a blank pane rather than a null graphic.
        setGraphic(emptyPane);
    }

    private void addContent(TeamUserWrapper wrapper) {
        setText(null);
        text1.setText(wrapper.getFullName());
        text2.setText(wrapper.getUserDetails());
        setGraphic(pane);
    }
}
