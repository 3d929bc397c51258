/*
 * Shows a list of components and consumables inside a DynamicConsumableAssetEditPane, drawing each
 * as an image pane with name, tooltip, favorite mark and selection or incompatibility styling.
 * When not in dual mode, a user's selection change is forwarded to the parent pane, which is then
 * refreshed; changes flagged as programmatic are skipped. An optional text control switches the
 * parent between filtered and full lists and swaps its own label to match. A nested
 * single-selection model keeps the selected index aligned with the items when the list's contents
 * change or the list itself is replaced.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.text.Text;

public class DynamicAssetListView extends AbstractAssetListView {
	protected final DynamicConsumableAssetEditPane parentControl;
	protected final boolean enableFullListToggle;

	@FXML
	protected Text txtToggleFilter;

	public DynamicAssetListView(DynamicConsumableAssetEditPane parentControl, boolean isDual, boolean enableFullListToggle) {
		super(parentControl);
		this.parentControl = parentControl;
		this.enableFullListToggle = enableFullListToggle;

		// In dual mode no selection listener is registered, so selecting an item here never
		// reaches parent.selectAssetItem through this view.
		if (!isDual) {
			this.weak.addChangeListener(super.getSelectionModel().selectedItemProperty(), new ChangeListener<AssetItem>() {
				@Override
				public void changed(ObservableValue<? extends AssetItem> ov, AssetItem oldValue, AssetItem newValue) {
					// Set while code fills or selects items, so those changes do not feed back
					// into the parent and trigger another refresh.
					if (valuesSetProgrammatically) {
						return;
					}
					parent.selectAssetItem(newValue);
					parent.refresh();
	
				}
			});
		}
		
		// txtToggleFilter is used here, so it must already be injected when the super constructor
		// returns. With the toggle shown the list is capped at 146 pixels, 34 less than the 180
		// used without it.
		if (enableFullListToggle) {
			super.listView.setMaxHeight(146);
		} else {
			super.listView.setMaxHeight(180);
			txtToggleFilter.setVisible(false);
		}
	}

	@Override
	protected String getSceneFile() {
		return "fxml/dynamicAssetListView.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// The initial text matches the filtered state, as handleEnableFullListClick shows it.
		txtToggleFilter.setText(resourceBundle.getString("assetEditPane.label.enableFullList"));

		super.listView.setCellFactory(list -> new AssetItemCell(list));
	}

	@FXML
	protected void handleEnableFullListClick() {
		// The label is chosen after toggling: if the parent is now filtered the text offers the
		// full list, otherwise it offers to leave it.
		parentControl.toggleFilterMode();
		if (parentControl.isFiltered()) {
			txtToggleFilter.setText(resourceBundle.getString("assetEditPane.label.enableFullList"));
		} else {
			txtToggleFilter.setText(resourceBundle.getString("assetEditPane.label.disableFullList"));
		}
	}

	@Override
	protected Double getUnmodifiableHeight() {
		return 64d;
	}

	class AssetItemCell extends ListCell<AssetItem> {
		/**
		 * One pane per cell, reused for every item the cell shows, so addContent must reset each
		 * pane property an earlier item may have set.
		 */
		final private PopupImageControl pane;
		private final ListView<AssetItem> list;

		public AssetItemCell(final ListView<AssetItem> list) {
			this.pane = new PopupImageControl(DynamicAssetListView.this);
			this.list = list;
			pane.setPrefSize(250, 30);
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

		private void addContent(final AssetItem assetItem) {
			if (assetItem != null) {
				if (assetItem instanceof Component) {
					Component component = (Component) assetItem;

					pane.setAssetItem(component);
					pane.setName(Utils.getTranslation(component).toUpperCase());
					pane.setTooltip(Utils.getTranslation(component).toUpperCase());


					// An image is shown only for a picture with a non-empty file name, its path
					// being imagePath with that name appended; otherwise the path is cleared so an
					// earlier item's image does not remain.
					if (component.getPicture() != null && !StringUtils.isEmpty(component.getPicture().getPictureFileName())) {
						pane.setImagePath(new StringBuffer(imagePath).append(component.getPicture().getPictureFileName()).toString());
						pane.setCaption(Utils.getTranslation(component).toUpperCase());
					} else {
						pane.setImagePath(null);
					}
					
					pane.setFavorite(component.getFavorite());

					if (component.equals(list.getSelectionModel().getSelectedItem())) {
						pane.addSelectedStyleClass();
						pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
					} else {
						pane.setLabelStyleClass("asq-popup-image-pane-label");
						pane.getStyleClass().remove("asq-popup-image-pane-selected");
					}

					// Applied after the selection style, so an incompatible item shows the
					// incompatible label style even when selected.
					if (component.getIncompatible()) {
						pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
					}
					
					setGraphic(pane);
				} else if (assetItem instanceof Consumable) {
					Consumable consumable = (Consumable) assetItem;

					pane.setAssetItem(consumable);
					pane.setName(Utils.getTranslation(consumable).toUpperCase());
					pane.setTooltip(Utils.getTranslation(consumable).toUpperCase());

					// Consumables never show an image; clearing the path drops one left by a
					// component shown earlier in this cell.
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

	/**
	 * Reads items from the owning view and finds the selected item again by equality whenever the
	 * list changes.
	 */
	static class AssetListViewSelectionModel extends SingleSelectionModel<AssetItem> {

		private final DynamicAssetListView parent;

		public AssetListViewSelectionModel(final DynamicAssetListView control) {
			if (control == null) {
				throw new IllegalArgumentException("AssetListView can not be null");
			}
			this.parent = control;

			final ListChangeListener<AssetItem> itemsContentObserver = new ListChangeListener<AssetItem>() {

				@Override
				public void onChanged(final ListChangeListener.Change<? extends AssetItem> c) {

					// An absent or empty list clears the selected index.
					if (parent.getItems() == null || parent.getItems().isEmpty()) {
						AssetListViewSelectionModel.this.setSelectedIndex(-1);
						return;
					}

					// Index -1 with an item still selected means the item lost its position; it is
					// looked up again, and if absent the index stays -1.
					if (getSelectedIndex() == -1 && getSelectedItem() != null) {
						int newIndex = parent.getItems().indexOf(getSelectedItem());
						if (newIndex != -1) {
							setSelectedIndex(newIndex);
						}
					}
				}
			};

			if (parent.getItems() != null) {
				parent.getItems().addListener(itemsContentObserver);
			}

			final ChangeListener<ObservableList<AssetItem>> itemsObserver = new ChangeListener<ObservableList<AssetItem>>() {
				@Override
				public void changed(
						final ObservableValue<? extends ObservableList<AssetItem>> valueModel,
						final ObservableList<AssetItem> oldList,
						final ObservableList<AssetItem> newList) {
					// The content listener moves with the list, so only the current list's changes
					// are observed.
					if (oldList != null) {
						oldList.removeListener(itemsContentObserver);
					}
					if (newList != null) {
						newList.addListener(itemsContentObserver);
					}

					// Only the index is reset; the selected item is kept and looked up in the new
					// list. For example an item at index 3 of the old list and index 0 of the new
					// list ends with index 0.
					AssetListViewSelectionModel.this.setSelectedIndex(-1);
					if (getSelectedItem() != null) {
						int newIndex = parent.getItems().indexOf(getSelectedItem());
						if (newIndex != -1) {
							setSelectedIndex(newIndex);
						}
					}
				}
			};

			parent.itemsProperty().addListener(itemsObserver);
		}

		@Override
		protected AssetItem getModelItem(final int index) {
			final ObservableList<AssetItem> items = parent.getItems();
			if (items == null) {
				return null;
			}
			// Out-of-range indices, including -1, return null instead of throwing.
			if (index < 0 || index >= items.size()) {
				return null;
			} else {
				return items.get(index);
			}
		}

		@Override
		protected int getItemCount() {
			final ObservableList<AssetItem> items = parent.getItems();
			return items == null ? 0 : items.size();
		}

		protected void setSelectIndex(final int index) {
			super.setSelectedIndex(index);
		}
	}
}
