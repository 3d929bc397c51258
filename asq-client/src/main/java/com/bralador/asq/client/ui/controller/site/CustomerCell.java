/*
 * Renders a Customer row as a CustomerTitledPane sized to the table width, or an empty pane for
 * empty rows. Each cell creates one titled pane and reuses it for every item it shows. The pane's
 * read-only state is reset per customer.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.rest.model.UserRestModel;

import javafx.scene.control.TableCell;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;

public class CustomerCell<S, T> extends TableCell<S, T> {

    /**
     * One pane per cell, reused as the cell is recycled across rows.
     */
    private final CustomerTitledPane customerTitledPane;
    private final StackPane emptyPane = new StackPane();
    /**
     * Read-only flag taken from the factory when the cell was created.
     */
    private final Boolean readOnly;

    public CustomerCell(Boolean readOnly) {
        this.readOnly = readOnly;
        customerTitledPane = new CustomerTitledPane(this, readOnly);
    }

    @Override
    protected void updateItem(final T customerObj, final boolean empty) {
        super.updateItem(customerObj, empty);

        if (empty) {
            clearContent();
        } else {
            // The column's items must be Customer objects; other types fail this cast.
            Customer customer = (Customer) customerObj;
            setReadOnly(customer);
            addContent(customer);
        }
    }

    /**
     * A customer is read-only when the factory flag is set or its user id differs from the
     * session's remote user id, compared as int values. With no customer user id or no remote user
     * id, the pane keeps its previous state.
     */
    private void setReadOnly(final Customer customer) {
        if (customer == null || customer.getUserId() == null) {
            return;
        }
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        if (remoteUser != null && remoteUser.getId() != null) {
            customerTitledPane.setReadOnly(Boolean.TRUE.equals(readOnly)
                    || customer.getUserId().intValue() != remoteUser.getId().intValue());
        }
    }

    private void clearContent() {
        setText(null);
        setGraphic(emptyPane);
        // Empty cells stop tracking the table width.
        prefWidthProperty().unbind();
    }

    private void addContent(final Customer customer) {
        setText(null);
        customerTitledPane.setObject(customer);
        TitledPane titledPane = customerTitledPane.getTitledPane();
        setGraphic(titledPane);
        // Width follows 98% of the table width, e.g. a 600px table gives 588px; bind replaces any
        // binding left from a previous item.
        prefWidthProperty().bind(getTableView().widthProperty().multiply(0.98));
    }

}
