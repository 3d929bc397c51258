/*
 * Renders the customer column of the quotations table: each cell builds one StackPane with a
 * left-centred Label once, and every updateItem either shows an empty pane for blank rows or
 * writes the customer name into that label and shows the filled pane.
 */
package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardQuotation;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * <code>TableCell</code> class that renders the {@link DashboardCustomer} for each item in
 * the quotations table. Rendering consists of the Customer name.
 */
public class DashboardCustomerCell extends TableCell<DashboardQuotation, DashboardCustomer> {

    private final StackPane pane;
    /**
     * Blank rows get this empty pane as their graphic instead of null.
     */
    private final StackPane emptyPane;
    private final Label text;

    public DashboardCustomerCell() {
        pane = new StackPane();
        emptyPane = new StackPane();

        text = new Label();
        StackPane.setAlignment(text, Pos.CENTER_LEFT);
        text.getStyleClass().add("team-user-name-text");

        pane.getChildren().add(text);
    }

    @Override
    protected void updateItem(DashboardCustomer item, boolean empty) {
        // Runs first so the cell's item and empty flags are current before the graphic is swapped.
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

    private void addContent(DashboardCustomer customer) {
        setText(null);

        text.setText(customer.getCustomerName());

        setGraphic(pane);
    }

}
