/*
 * Stacks a set of asset sections in a grid and keeps this section's own height in step with
 * theirs, then asks the owning tab to resize its workspace. Both refresh paths do nothing until a
 * root section is set. Each path walks the grid's children, skips any node that is not an
 * AssetSection, and recomputes the total height from scratch.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ui.controller.AbstractMultiAssetSection;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class FeedingMultiAssetSection extends AbstractMultiAssetSection {

    public FeedingMultiAssetSection(GroupEditTabControl parentTab) {
        super(parentTab);
    }

    @Override
    public void refresh() {
        if (rootSection != null) {
            // The height starts at 20 for the title, and each section adds its height plus 2, so
            // sections of 100 and 50 give 20 + 102 + 52 = 174.
            double multiSectionHeight = 20; // title
            ObservableList<Node> children = gridPane.getChildren();
            for (Node node : children) {
                if (node instanceof AssetSection) {
                    AssetSection assetSection = (AssetSection) node;
                    assetSection.refresh();
                    multiSectionHeight += assetSection.getSectionHeight() + 2;
                }
            }
            setSectionHeight(multiSectionHeight);
            parentTab.adjustWorkspaceHeight();
        }
    }

    @Override
    public void refreshSection(AssetSection section) {
        if (rootSection != null) {
            double multiSectionHeight = 20; // title
            ObservableList<Node> children = gridPane.getChildren();
            for (Node node : children) {
                if (node instanceof AssetSection) {
                    AssetSection assetSection = (AssetSection) node;
                    // Only the requested section is refreshed, but every section still counts
                    // toward the total and gets its row height set.
                    if (assetSection.equals(section)) {
                        assetSection.refresh();
                    }
                    multiSectionHeight += assetSection.getSectionHeight() + 2;
                    // Sets the section's grid row to the section's current height so the row fits
                    // its content.
                    gridPane.getRowConstraints().get(GridPane.getRowIndex(node)).
                            setPrefHeight(assetSection.getSectionHeight());
                }
            }
            setSectionHeight(multiSectionHeight);
            parentTab.adjustWorkspaceHeight();
        }
    }
}
