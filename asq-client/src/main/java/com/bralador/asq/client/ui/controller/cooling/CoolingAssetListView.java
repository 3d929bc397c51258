/*
 * Shows cooling asset items in a list view as image panes, one per row, and passes user selections
 * up to the parent edit pane. The constructor listens to the selection model: each user-driven
 * change is handed to the parent with selectAssetItem, and then the parent is refreshed.
 * initialize installs a cell factory. Each cell fills its own reused PopupImageControl with name,
 * tooltip, optional picture, favorite flag and label style for Component or Consumable items.
 */
package com.bralador.asq.client.ui.controller.cooling;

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

public class CoolingAssetListView extends AbstractAssetListView {

  public CoolingAssetListView(CoolingAssetEditPane control) {
    super(control);
    // The valuesSetProgrammatically flag lets code change the selection without it being pushed
    // back to the parent, so selectAssetItem and refresh run only for changes made by the user.
    weak.addChangeListener(getSelectionModel().selectedItemProperty(), new ChangeListener<AssetItem>() {
      @Override
      public void changed(ObservableValue<? extends AssetItem> ov, AssetItem oldValue, AssetItem newValue) {
        if (valuesSetProgrammatically) {
          return;
        }
        parent.selectAssetItem(newValue);
        parent.refresh();
      }
    });
  }

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);
    // The cell factory is set after super.initialize, so it replaces any factory set earlier. Each
    // cell gets the ListView so it can compare its item with the current selection.
    listView.setCellFactory(list -> new AssetItemCell(list));
  }

  class AssetItemCell extends ListCell<AssetItem> {
    private final PopupImageControl pane;
    private final ListView<AssetItem> list;

    public AssetItemCell(final ListView<AssetItem> list) {
      super();
      // One pane per cell, reused on every updateItem call, so addContent must set or reset every
      // property in both branches (for example the image path is set to null when there is no
      // picture), or a recycled cell would show values from an earlier item.
      pane = new PopupImageControl(CoolingAssetListView.this);
      this.list = list;
      pane.setPrefSize(250, 30);
    }

    @Override
    public void updateItem(AssetItem item, boolean empty) {
      super.updateItem(item, empty);
      // Cells are recycled, so an empty row must drop its graphic; otherwise it keeps showing the
      // pane of the last item it held.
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
      // A null item, or a type other than Component or Consumable, leaves the cell's current
      // graphic as it is.
      if (assetItem != null) {
        if (assetItem instanceof Component) {
          Component component = (Component) assetItem;
          pane.setAssetItem(component);
          pane.setName(Utils.getTranslation(component).toUpperCase());
          pane.setTooltip(Utils.getTranslation(component).toUpperCase());
          // The image path is the inherited imagePath prefix with the picture file name appended,
          // e.g. "img/" plus "pump.png" gives "img/pump.png".
          if ((component.getPicture() != null) && (!StringUtils.isEmpty(component.getPicture().getPictureFileName()))) {
            pane.setImagePath(new StringBuffer(imagePath).append(component.getPicture().getPictureFileName()).toString());
            pane.setCaption(Utils.getTranslation(component).toUpperCase());
          } else {
            pane.setImagePath(null);
          }
          pane.setFavorite(component.getFavorite());
          // Selection is found with equals against the list's selected item. The else branch
          // removes the selected style class because the reused pane may still carry it from an
          // earlier item.
          if (component.equals(list.getSelectionModel().getSelectedItem())) {
            pane.addSelectedStyleClass();
            pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
          } else {
            pane.setLabelStyleClass("asq-popup-image-pane-label");
            pane.getStyleClass().remove("asq-popup-image-pane-selected");
          }
          // This runs after the selection styling, so an incompatible item gets the incompatible
          // label style even when it is selected.
          if (component.getIncompatible()) {
            pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
          }
          setGraphic(pane);
        } else if (assetItem instanceof Consumable) {
          Consumable consumable = (Consumable) assetItem;
          pane.setAssetItem(consumable);
          pane.setName(Utils.getTranslation(consumable).toUpperCase());
          pane.setTooltip(Utils.getTranslation(consumable).toUpperCase());
          // Consumables never get a picture, so the path is always cleared.
          pane.setImagePath(null);
          pane.setFavorite(consumable.getFavorite());
          if (consumable.equals(list.getSelectionModel().getSelectedItem())) {
            pane.addSelectedStyleClass();
            pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
          } else {
            pane.setLabelStyleClass("asq-popup-image-pane-label");
            pane.getStyleClass().remove("asq-popup-image-pane-selected");
          }
          if (consumable.getIncompatible()) {
            pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
          }
          setGraphic(pane);
        }
      }
    }
  }
}
