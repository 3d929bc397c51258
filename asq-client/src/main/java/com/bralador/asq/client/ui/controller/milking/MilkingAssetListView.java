/*
 * Shows the milking edit pane's asset items in a list, one PopupImageControl per row, and lets the
 * user switch the parent pane between its filtered and full item list. When built as a non-dual
 * view, user selections go to the inherited parent through selectAssetItem and refresh, while
 * selections made with valuesSetProgrammatically set are ignored. Each cell shows a Component with
 * its picture or a Consumable without one, styled by selection and incompatibility. The nested
 * selection model keeps its selected index in step with the view's items list, finding the
 * selected item again when the list or its contents change.
 */
package com.bralador.asq.client.ui.controller.milking;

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
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.text.Text;

/**
 * List view with one item per row and a toggle between the filtered and the full list.
 */
public class MilkingAssetListView extends AbstractAssetListView {

	/**
	 * Kept with its concrete type so the filter toggle can call toggleFilterMode and isFiltered on
	 * it.
	 */
	protected final MilkingAssetEditPane parentControl;

	@FXML
	protected Text txtToggleFilter;

	/**
	 * With isDual true no selection listener is added, so choosing a row here does not select the
	 * item in the parent.
	 */
	public MilkingAssetListView(final MilkingAssetEditPane control, final boolean isDual) {
		super(control);
		this.parentControl = control;

		if (!isDual) {
			// The listener is registered through the inherited weak helper rather than directly on
			// the property.
			weak.addChangeListener(getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> {
				// Selections made by code while the list is being filled must not reach the parent
				// as user choices.
				if (valuesSetProgrammatically) {
					return;
				}

				parent.selectAssetItem(newValue);
				parent.refresh();
			});

		}

	}

	public MilkingAssetListView(final MilkingAssetEditPane control) {
		this(control, false);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/milking/assetListView.fxml";
	}

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		super.initialize(url, rb);
		// The list starts in filtered mode's wording, offering to enable the full list.
		txtToggleFilter.setText(this.resourceBundle.getString("assetEditPane.label.enableFullList"));
		// Every row is drawn by an AssetItemCell, which reuses one PopupImageControl per cell.
		listView.setCellFactory(list -> new AssetItemCell(list));
	}

	@FXML
	protected void handleEnableFullListClick() {
		// The label is chosen after toggling, so it matches the new mode: when filtered it offers
		// to enable the full list, otherwise to disable it.
		parentControl.toggleFilterMode();

		if (this.parentControl.isFiltered()) {
			txtToggleFilter.setText(this.resourceBundle.getString("assetEditPane.label.enableFullList"));
		} else {
			txtToggleFilter.setText(this.resourceBundle.getString("assetEditPane.label.disableFullList"));
		}
	}

	@Override
	protected Double getUnmodifiableHeight() {
		return 64d;
	}

	/**
	 * 
	 * A model for asset item selection behaviour.
	 * 
	 */
	static class AssetListViewSelectionModel extends SingleSelectionModel<AssetItem> {

		private final MilkingAssetListView parent;

		/**
		 * A null view is rejected at once, since every listener and lookup below reads the items
		 * through it.
		 */
		public AssetListViewSelectionModel(final MilkingAssetListView control) {
			if (control == null) {
				throw new IllegalArgumentException("AssetListView can not be null");
			}
			this.parent = control;

			// On content changes, a null or empty list clears the index to -1; otherwise, if there
			// is no index but a selected item remains, the index becomes that item's position, and
			// stays -1 if the item is no longer in the list.
			final ListChangeListener<AssetItem> itemsContentObserver = new ListChangeListener<AssetItem>() {

				@Override
				public void onChanged(final javafx.collections.ListChangeListener.Change<? extends AssetItem> c) {
					if (parent.getItems() == null || parent.getItems().isEmpty()) {
						AssetListViewSelectionModel.this.setSelectedIndex(-1);
					} else {
						if (AssetListViewSelectionModel.this.getSelectedIndex() == -1) {
							if (AssetListViewSelectionModel.this.getSelectedItem() != null) {
								final int newIndex = parent.getItems().indexOf(AssetListViewSelectionModel.this.getSelectedItem());
								if (newIndex != -1) {
									AssetListViewSelectionModel.this.setSelectedIndex(newIndex);
								}
							}

						}
					}
				}
			};

			// Only the list present now is observed here; later replacements are handled by
			// itemsObserver below.
			if (parent.getItems() != null) {
				parent.getItems().addListener(itemsContentObserver);
			}

			// When the whole items list is replaced, the content listener moves from the old list
			// to the new one, so only the current list is observed.
			final ChangeListener<ObservableList<AssetItem>> itemsObserver = new ChangeListener<ObservableList<AssetItem>>() {

				@Override
				public void changed(final ObservableValue<? extends ObservableList<AssetItem>> valueModel,
						final ObservableList<AssetItem> oldList, final ObservableList<AssetItem> newList) {
					if (oldList != null) {
						oldList.removeListener(itemsContentObserver);
					}
					if (newList != null) {
						newList.addListener(itemsContentObserver);
					}

					// Only the index is reset; the selected item is kept, and if it appears in the
					// new list its position there becomes the index, e.g. an item now at position
					// 2 gets index 2.
					AssetListViewSelectionModel.this.setSelectedIndex(-1);
					if (AssetListViewSelectionModel.this.getSelectedItem() != null) {
						final int newIndex = parent.getItems().indexOf(AssetListViewSelectionModel.this.getSelectedItem());
						if (newIndex != -1) {
							AssetListViewSelectionModel.this.setSelectedIndex(newIndex);
						}
					}
				}
			};

			parent.itemsProperty().addListener(itemsObserver);
		}

		/**
		 * Negative or too-large indexes and a null list yield null rather than an exception.
		 */
		@Override
		protected AssetItem getModelItem(final int index) {
			final ObservableList<AssetItem> items = parent.getItems();
			if (items == null) {
				return null;
			}
			return index < 0 || index >= items.size() ? null : items.get(index);
		}

		@Override
		protected int getItemCount() {
			// A null items list counts as zero items.
			final ObservableList<AssetItem> items = parent.getItems();
			return items == null ? 0 : items.size();
		}

		/**
		 * Exposes the protected index setter to callers outside the selection model.
		 */
		protected void setSelectIndex(final int index) {
			super.setSelectedIndex(index);
		}
	}

	/**
	 * An asset item cell
	 */
	class AssetItemCell extends ListCell<AssetItem> {

		private final PopupImageControl pane;
		private final ListView<AssetItem> list;

		public AssetItemCell(final ListView<AssetItem> list) {
			// One pane per cell, created once and refilled on each update, which is why each
			// branch below both adds and removes the selected style.
			this.pane = new PopupImageControl(MilkingAssetListView.this);
			this.list = list;
			this.pane.setPrefSize(250, 30);
		}

		@Override
		public void updateItem(final AssetItem item, final boolean empty) {
			// The superclass call comes first so the cell's item and empty state are current
			// before the content is set.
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
					final Component component = (Component) assetItem;
					pane.setAssetItem(component);
					// Name, tooltip and caption all use the upper-cased translation of the item.
					pane.setName(Utils.getTranslation(component).toUpperCase());
					pane.setTooltip(Utils.getTranslation(component).toUpperCase());
					// The image path is the imagePath prefix followed by the picture file name; a
					// missing picture or an empty file name clears the image.
					if (component.getPicture() != null && !StringUtils.isEmpty(component.getPicture().getPictureFileName())) {
						pane.setImagePath(new StringBuffer(imagePath).append(component.getPicture().getPictureFileName()).toString());
						pane.setCaption(Utils.getTranslation(component).toUpperCase());
					} else {
						pane.setImagePath(null);
					}
					pane.setFavorite(component.getFavorite());

					// Selection is read from the list's own selection model, so the highlight
					// follows whichever row is selected there.
					if (component.equals(list.getSelectionModel().getSelectedItem())) {
						pane.addSelectedStyleClass();
						pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
					} else {
						pane.setLabelStyleClass("asq-popup-image-pane-label");
						pane.getStyleClass().remove("asq-popup-image-pane-selected");
					}

					// Applied after the selection styling so an incompatible item's label style
					// replaces the selected or normal one.
					if (component.getIncompatible()) {
						pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
					}

					setGraphic(pane);
				} else if (assetItem instanceof Consumable) {
					final Consumable consumable = (Consumable) assetItem;
					pane.setAssetItem(consumable);
					pane.setName(Utils.getTranslation(consumable).toUpperCase());
					pane.setTooltip(Utils.getTranslation(consumable).toUpperCase());
					// Consumables never show a picture.
					pane.setImagePath(null);
					pane.setFavorite(consumable.getFavorite());

					if (consumable.equals(list.getSelectionModel().getSelectedItem())) {
						pane.addSelectedStyleClass();
						pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
					} else {
						pane.setLabelStyleClass("asq-popup-image-pane-label");
						pane.getStyleClass().remove("asq-popup-image-pane-selected");
					}

					// As for components, incompatibility overrides the selection label style.
					if (consumable.getIncompatible()) {
						pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
					}

					setGraphic(pane);
				}

			}

		}
	}

}
