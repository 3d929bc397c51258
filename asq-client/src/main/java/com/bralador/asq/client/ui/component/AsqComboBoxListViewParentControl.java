package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.WeakContainer;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.SingleSelectionModel;

/**
 * Generic interface for the list of available selectable items of a combo box control. The items can be provided
 * via setItems(), getItems() or an itemsProperty() binding.
 *
 * @param <T> type of the selectable items
 */
public interface AsqComboBoxListViewParentControl<T> extends Initializable, WeakContainer, GraphicNode{


    /**
     * At most one item is selected at a time.
     */
    SingleSelectionModel<T> getSelectionModel();

    /**
     * The items list can be read, replaced or bound through this property.
     */
    ObjectProperty<ObservableList<T>> itemsProperty();

    void setItems(ObservableList<T> items);

    ObservableList<T> getItems();

    void setPopupWidth(Double popupWidth);

    void refreshList();

    /**
     * Gives the text shown for each item in the list.
     */
    void setFormatter(StringFormatter<T> formatter);

    void setPageSize(int pageSize);

}
