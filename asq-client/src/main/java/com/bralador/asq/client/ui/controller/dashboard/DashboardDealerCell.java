package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.database.entities.DashboardDealer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * <code>TableCell</code> class that renders the {@link DashboardDealer} for each item in
 * the dealers table. Rendering consists of the Dealer's full name and details.
 */
public class DashboardDealerCell extends TableCell<DashboardDealer, DashboardDealerWrapper> {

    private final StackPane pane;
    private final StackPane emptyPane;
    private final Label text1;
    private final Label text2;

    public DashboardDealerCell() {
        pane = new StackPane();
        emptyPane = new StackPane();

        text1 = new Label();
        text2 = new Label();
        StackPane.setAlignment(text1, Pos.TOP_LEFT);
        // Both labels sit top-left in one StackPane. The top margins of 10 and 30 stack them as
        // two lines instead of overlapping.
        StackPane.setMargin(text1, new Insets(10, 0, 0, 5));
        StackPane.setAlignment(text2, Pos.TOP_LEFT);
        StackPane.setMargin(text2, new Insets(30, 0, 0, 5));
        text1.getStyleClass().add("team-user-name-text");
        text2.getStyleClass().add("team-user-details-text");

        pane.getChildren().addAll(new Node[]{text1, text2});
    }

    @Override
    protected void updateItem(DashboardDealerWrapper item, boolean empty) {
        super.updateItem(item, empty);

        // A reused cell can become empty, so the previous dealer's pane must be swapped out.
        if (empty) {
            clearContent();
        } else {
            addContent(item);
        }
    }

    private void clearContent() {
        setText(null);
        setGraphic(emptyPane);
    }

    private void addContent(DashboardDealerWrapper wrapper) {
        setText(null);

        // A non-empty row needs a non-null wrapper here.
        text1.setText(wrapper.getFullName());
        text2.setText(wrapper.getDashboardDealerDetails());

        setGraphic(pane);
    }

}
