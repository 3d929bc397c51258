package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.StringFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.SingleSelectionModel;

/**
 * Extends control that displays a list of assets.
 *
 */
public interface AssetListView extends Initializable, Refreshable, WeakContainer, ListViewControl {

    /**
     * Returns the Model item selection node associated with the control.
     *
     * @return a selected asset
     */
    SingleSelectionModel<AssetItem> getSelectionModel();

    /**
     * Immediately creates new ListCells for the existing items.
     */
    void refreshListCells();

    /**
     * The items to be displayed in the ListView.
     * @return items observable list
     */
    ObjectProperty<ObservableList<AssetItem>> itemsProperty();

    /**
     * Enable all listeners
     */
    void enableListeners();

    /**
     * Disable all listeners
     */
    void disableListeners();

    /**
     * Returns the GUI node
     *
     * @return node
     */
    Node getNode();

    /**
     * Sets the max height
     *
     * @param height the height to set
     */
    void setMaxHeight(double height);

    /**
     * Gets the max height
     *
     * @return the height
     */
    double getMaxHeight();

    /**
     * Gets the items
     *
     * @return the items
     */
    ObservableList<AssetItem> getItems();

    /**
     *
     * @param formatter that should be used for formatting asset string data
     */
    void setFormatter(StringFormatter<AssetItem> formatter);
}
