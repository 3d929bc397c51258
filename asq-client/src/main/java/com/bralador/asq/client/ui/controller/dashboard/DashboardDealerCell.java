/*
 * Renders a dealers table column whose rows are DashboardDealer and whose values are
 * DashboardDealerWrapper: each cell builds one StackPane with two top-left labels once, and
 * updateItem fills them from the wrapper's full name and details, or shows an empty pane for blank
 * rows.
 */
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

    /**
     * Reused for every item this cell shows; only the label texts change.
     */
    private final StackPane pane;
    private final StackPane emptyPane;
    private final Label nameLabel;
    private final Label detailsLabel;

    public DashboardDealerCell() {
        pane = new StackPane();
        emptyPane = new StackPane();

        nameLabel = new Label();
        detailsLabel = new Label();
        StackPane.setAlignment(nameLabel, Pos.TOP_LEFT);
        // Both labels share one StackPane, so their top margins stack them: the name sits 10 px
        // from the top and the details 30 px, which puts the details 20 px below the name, both
        // indented 5 px.
        StackPane.setMargin(nameLabel, new Insets(10, 0, 0, 5));
        StackPane.setAlignment(detailsLabel, Pos.TOP_LEFT);
        StackPane.setMargin(detailsLabel, new Insets(30, 0, 0, 5));
        nameLabel.getStyleClass().add("team-user-name-text");
        detailsLabel.getStyleClass().add("team-user-details-text");

        pane.getChildren().addAll(new Node[]{nameLabel, detailsLabel});
    }

    @Override
    protected void updateItem(DashboardDealerWrapper item, boolean empty) {
        super.updateItem(item, empty);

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
        // Text stays null because all content is carried by the graphic.
        setText(null);

        nameLabel.setText(wrapper.getFullName());
        detailsLabel.setText(wrapper.getDashboardDealerDetails());

        setGraphic(pane);
    }

}
