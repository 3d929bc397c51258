/*
 * Backs the drop-down list that picks the linked consumable asset inside a dual asset edit pane,
 * whose parent is cast to DualAssetEditPane everywhere. A user selection goes through the listener
 * to the parent pane, which then refreshes. refresh() rebuilds the visible list and then restores
 * focus, selection and text in two queued passes. It raises three shared flags during that work so
 * the listener ignores the selections it makes itself. selectItemBasedOnTextFieldValue maps typed
 * text back to a selection.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.AssetItem;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingLinkedAssetListView extends MilkingAssetListView {

	public MilkingLinkedAssetListView(MilkingAssetEditPane control) {
		super(control, true);

		weak.addChangeListener(getSelectionModel().selectedItemProperty(), new ChangeListener<AssetItem>() {
			public void changed(final ObservableValue<? extends AssetItem> ov, final AssetItem oldValue, final AssetItem newValue) {
				// refresh sets this flag while it writes selection and text, so its own changes
				// are not pushed back into the parent pane as if the user had picked them.
				if (valuesSetProgrammatically) {
					return;
				}

				final DualAssetEditPane dualAssetEditPane = (DualAssetEditPane) parent;
				// newValue is null when the selection is cleared, and the parent receives that
				// null unchanged.
				dualAssetEditPane.selectConsumableItem(newValue);
				dualAssetEditPane.refresh();
			};
		});
	}

	@Override
	@FXML
	protected final void handleEnableFullListClick() {
		DualAssetEditPane dualAssetEditPane = (DualAssetEditPane) parent;
		dualAssetEditPane.toggleFilterModeInLinkedList();
		// The label is chosen from the filter state after the toggle, so it names what the next
		// click will do.
		if (dualAssetEditPane.isLinkedConsumableFiltered()) {
			txtToggleFilter.setText(resourceBundle.getString("assetEditPane.label.enableFullList"));
		} else {
			txtToggleFilter.setText(resourceBundle.getString("assetEditPane.label.disableFullList"));
		}
	}

	@Override
	public void refresh() {
		DualAssetEditPane dualAssetEditPane = (DualAssetEditPane) parent;

		// Copies the current items into a new list, so the list view holds its own snapshot rather
		// than the backing list.
		ObservableList<AssetItem> listItems = FXCollections.observableList(new ArrayList<>());
		listItems.addAll(this.getItems());
		listView.setItems(listItems);
		// Each row takes 29 pixels plus 2 for the border; for example, 5 items give 147. The list
		// stays hidden until the second queued pass has restored its selection.
		listView.setPrefHeight(listView.getItems().size() * 29 + 2);
		listView.setVisible(false);
		vbox.setPrefHeight(this.getUnmodifiableHeight() + listView.getPrefHeight());

		// The outer pass raises the guard flags and requests focus; the inner runLater queues the
		// restore behind the runnables already queued on the FX thread.
		Platform.runLater(() -> {
			textSetProgrammatically = true;
			isRefreshing = true;
			valuesSetProgrammatically = true;

			this.textField.requestFocus();

			Platform.runLater(() -> {
				log.debug("on Show getSelectionModel().getSelectedItem() = {}", getSelectionModel().getSelectedItem());
				String txt = "";
				// The own selection index is mirrored into the visible list. If the list yields no
				// item there, the text falls back to the parent's selected consumable.
				if (getSelectionModel().getSelectedItem() != null) {
					int selectedIndex = getSelectionModel().getSelectedIndex();
					log.debug("selectedIndex = {}", selectedIndex);
					listView.getSelectionModel().clearAndSelect(selectedIndex);
					listView.scrollTo(selectedIndex);

					if (listView.getSelectionModel().getSelectedItem() != null) {
						txt = formatter.format(listView.getSelectionModel().getSelectedItem());
					} else {
						if (dualAssetEditPane.getSelectedConsumable() != null) {
							txt = formatter.format(dualAssetEditPane.getSelectedConsumable());
						}
					}
				} else {
					if (dualAssetEditPane.getSelectedConsumable() != null) {
						txt = formatter.format(dualAssetEditPane.getSelectedConsumable());
					}
					listView.getSelectionModel().clearSelection();
				}
				this.textField.setText(txt);

				// The whole text is selected so that typing replaces it.
				if (!this.textField.getText().isEmpty()) {
					this.textField.end();
					this.textField.selectAll();
				}

				listView.setVisible(true);
				listView.refreshCells();

				// The flags are lowered only after every programmatic change above, so the
				// listener stays muted for the whole restore.
				textSetProgrammatically = false;
				isRefreshing = false;
				valuesSetProgrammatically = false;
			});
		});

	}

	@Override
	protected void selectItemBasedOnTextFieldValue() {
		// Empty text clears the selection. Otherwise the first item whose formatted text matches,
		// ignoring case, is selected. With no match the selection is left unchanged.
		String text = this.textField.getText();
		if (text.isEmpty()) {
			// The parent is told directly only when nothing is selected, because clearing a
			// selection that exists already fires the listener with null.
			if (getSelectionModel().getSelectedIndex() == -1) {
				log.debug("force remove asset from parent pane");
				DualAssetEditPane dualAssetEditPane = (DualAssetEditPane) parent;
				dualAssetEditPane.selectConsumableItem(null);
				dualAssetEditPane.refresh();
			}
			getSelectionModel().clearSelection();
		} else {
			for (int i = 0; i < getItems().size(); i++) {
				String desc = formatter.format(getItems().get(i));
				if (text.equalsIgnoreCase(desc)) {
					try {
						getSelectionModel().clearAndSelect(i);
						return;
					} catch (Exception e) {
						// A failed select is logged and the loop goes on to any later matching
						// item.
						log.warn("Exception in clearAndSelect: {}", e.getMessage());
						log.debug(e.getMessage(), e);
					}
				}
			}
		}
	}

}
