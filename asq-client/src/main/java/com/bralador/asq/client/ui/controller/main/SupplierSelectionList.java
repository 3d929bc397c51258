/*
 * Keeps an observable copy of a supplier list and a single-selection model that reads its items
 * from that list, so selection indices refer to the current list contents. The add method appends
 * a blank supplier tied to the session's remote user and returns it so callers can select it.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.entities.UserSupplier;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;

import lombok.Getter;

@Getter
public class SupplierSelectionList {

    private final ObservableList<UserSupplier> suppliers;

    private final SelectionModel<UserSupplier> selectionModel;

    public SupplierSelectionList(final List<UserSupplier> userSuppliers) {
        super();
        suppliers = FXCollections.observableArrayList();
        suppliers.clear();
        suppliers.addAll(userSuppliers);

        // The selection model holds no items of its own; each lookup goes back to the suppliers
        // list, so an appended supplier can be selected at once.
        selectionModel = new SingleSelectionModel<UserSupplier>() {
            @Override
            protected UserSupplier getModelItem(final int index) {
                final ObservableList<UserSupplier> items = SupplierSelectionList.this.getSuppliers();
                if (items == null) {
                    return null;
                }
                // An out-of-range index returns null rather than throwing; for a list of 3, index
                // 3 gives null.
                if (index < 0 || index >= items.size()) {
                    return null;
                }
                return items.get(index);
            }

            @Override
            protected int getItemCount() {
                final ObservableList<UserSupplier> items = SupplierSelectionList.this.getSuppliers();
                return items == null ? 0 : items.size();
            }
        };
    }

    /**
     * Creates a new empty user supplier for the current user and appends it to the list.
     */
    public UserSupplier add() {
        final UserSupplier supplier = new UserSupplier();
        // The session must already have a remote user, since its id is read here.
        supplier.setUserId(UserSession.getInstance().getRemoteUser().getId());
        suppliers.add(supplier);
        return supplier;
    }
}
