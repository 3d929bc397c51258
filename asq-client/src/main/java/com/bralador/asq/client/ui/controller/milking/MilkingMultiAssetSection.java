/*
 * Fills a multi-asset section with one AssetSection per asset of the root section's subsystem, in
 * subsystem order. It sums their heights into the section height and forwards refreshes to the
 * AssetSection children of the grid. Every method except applyCssStyle does nothing while
 * rootSection is null.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.ui.controller.AbstractMultiAssetSection;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class MilkingMultiAssetSection extends AbstractMultiAssetSection {

	public MilkingMultiAssetSection(GroupEditTabControl parentTab) {
		super(parentTab);
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/multiAssetSection.fxml";
	}

	@Override
	protected void fillDetails() {
		dataChanged = false;

		if (rootSection != null) {
			// The starting 20 accounts for the separator. When the separator is hidden it is
			// removed and the height starts at 0. For example, two 100-high sections give 220 with
			// the separator and 200 without.
			double multiSectionHeight = 20;
			if (!separatorVisible) {
				this.rootPane.getChildren().remove(this.separatorPane);
				StackPane.setMargin(gridPane, new Insets(0, 0, 0, 0));
				multiSectionHeight = 0;
			}

			boolean first = true;
			for (AssetModel assetModel : rootSection.getRoot().getSubsystem().getAssets()) {
				// first is true only for the first asset placed.
				AssetSection assetSection = placeAssetSection(assetModel.getAssetOrdnum(), first);
				multiSectionHeight += assetSection.getSectionHeight();
				first = false;
			}
			this.setSectionHeight(multiSectionHeight);
		}
	}

	@Override
	public void refresh() {
		if (rootSection != null) {
			for (Node node : gridPane.getChildren()) {
				if (node instanceof AssetSection) {
					AssetSection assetSection = (AssetSection) node;
					assetSection.refresh();
				}
			}
		}
	}

	@Override
	public void refreshSection(AssetSection section) {
		if (rootSection != null) {
			for (Node node : gridPane.getChildren()) {
				if (node instanceof AssetSection) {
					AssetSection assetSection = (AssetSection) node;
					// Matching uses equals, so each child equal to the given section is refreshed.
					if (assetSection.equals(section)) {
						assetSection.refresh();
					}
				}
			}
		}
	}

	@Override
	public void applyCssStyle() {
		// Style classes are cleared first, so a DualAssetEditPane root is left with none.
		this.getRootPane().getStyleClass().clear();

		if (this.getRootPane() instanceof DualAssetEditPane) {
			return;
		}

		if (isEven()) {
			this.getRootPane().getStyleClass().add("asq-asset-edit-pane-even");
		} else {
			this.getRootPane().getStyleClass().add("asq-asset-edit-pane-odd");
		}
	}
}
