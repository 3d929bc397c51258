package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.ui.controller.AbstractAssetListView;
import com.bralador.asq.client.ui.controller.PopupImageControl;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * Controller class for the asset Consumable and Component list in feeding.
 */
public class FeedingAssetListView extends AbstractAssetListView {

    public FeedingAssetListView(FeedingAssetEditPane control) {
        super(control);

        // update the parent's reference to the selected item on a user change
        weak.addChangeListener(getSelectionModel().selectedItemProperty(), new ChangeListener<AssetItem>() {
            @Override
            public void changed(ObservableValue<? extends AssetItem> ov, AssetItem oldValue, AssetItem newValue) {
                // ignore changes made programmatically
                if (valuesSetProgrammatically) {
                    // Selection changes made while the flag is set are not pushed back to the
                    // parent, so they don't trigger another selectAssetItem and refresh.
                    return;
                }

                // hand the selected item to the parent
                parent.selectAssetItem(newValue);
                // refresh the parent
                parent.refresh();
            }
        });
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // override cell factory
        listView.setCellFactory(list -> new AssetItemCell(list));
    }

    /**
     * The ListCell for display Consumable and Component in the list.
     */
    class AssetItemCell extends ListCell<AssetItem> {

        /**
         * One PopupImageControl per cell is reused for every item the cell shows. Every property
         * set in addContent must be set for each item, or values from the previous item remain.
         */
        private final PopupImageControl pane;
        private final ListView<AssetItem> list;

        public AssetItemCell(final ListView<AssetItem> list) {
            pane = new PopupImageControl(FeedingAssetListView.this);
            this.list = list;
            pane.setPrefSize(250.0, 30.0);
        }

        @Override
        public void updateItem(AssetItem item, boolean empty) {
            super.updateItem(item, empty);

            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }
        }

        private void clearContent() {
            setText(null);
            setGraphic(null);
        }

        private void addContent(AssetItem assetItem) {
            if (assetItem == null) {
                return;
            }

            if (assetItem instanceof Component component) {
                pane.setAssetItem(component);
                pane.setName(Utils.getTranslation(component).toUpperCase());
                pane.setTooltip(Utils.getTranslation(component).toUpperCase());

                if (component.getPicture() != null && !StringUtils.isEmpty(component.getPicture().getPictureFileName())) {
                    // The image path is imagePath followed by the picture file name. Without a
                    // picture or a file name, the path is set to null to clear an image left by
                    // the previous item.
                    pane.setImagePath(new StringBuffer(imagePath).append(component.getPicture().getPictureFileName())
                            .toString());

                    pane.setCaption(Utils.getTranslation(component).toUpperCase());
                } else {
                    pane.setImagePath(null);
                }

                pane.setFavorite((component.getFavorite()));

                // Selection is decided by equals against the list's selected item at render time.
                if (component.equals(list.getSelectionModel().getSelectedItem())) {
                    // If the item is selected in the list view, set the selected class.
                    pane.addSelectedStyleClass();
                    pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
                } else {
                    // Else, remove the selected class, and set the normal style classes.
                    pane.setLabelStyleClass("asq-popup-image-pane-label");
                    pane.getStyleClass().remove("asq-popup-image-pane-selected");
                }

                // This runs after the selection styling, so an incompatible item's label class
                // wins even when the item is selected.
                if (component.getIncompatible()) {
                    pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
                }

                setGraphic(pane);

            } else if (assetItem instanceof Consumable consumable) {
                pane.setAssetItem(consumable);
                pane.setName(Utils.getTranslation(consumable).toUpperCase());
                pane.setTooltip(Utils.getTranslation(consumable).toUpperCase());

                // consumables are shown without an image
                pane.setImagePath(null);

                pane.setFavorite(consumable.getFavorite());

                if (consumable.equals(list.getSelectionModel().getSelectedItem())) {
                    // If the item is selected in the list view, set the selected class.
                    pane.addSelectedStyleClass();
                    pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
                } else {
                    // Else, remove the selected class, and set the normal style classes.
                    pane.setLabelStyleClass("asq-popup-image-pane-label");
                    pane.getStyleClass().remove("asq-popup-image-pane-selected");
                }

                // This runs after the selection styling, so the incompatible label class overrides
                // the selected one.
                if (consumable.getIncompatible()) {
                    pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
                }

                setGraphic(pane);
            }
        }
    }

}
