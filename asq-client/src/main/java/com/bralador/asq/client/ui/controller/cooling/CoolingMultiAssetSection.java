/*
 * Stacks several asset sections in one grid and keeps their combined height in step: refresh
 * redraws every child AssetSection, while refreshSection redraws only the given one and also
 * resizes each grid row to its section's height. Both compute a total of 20 plus each section's
 * height plus 2, store it as this section's height and then ask the parent tab to adjust its
 * workspace. Nothing happens while rootSection is null.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ui.controller.AbstractMultiAssetSection;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class CoolingMultiAssetSection extends AbstractMultiAssetSection {
    /**
     * @param parentTab GroupEditTabControl
     */
    public CoolingMultiAssetSection(GroupEditTabControl parentTab) {
        super(parentTab);
    }


    /**
     * Refresh all sections and recalculate the section height
     */
    @Override
    public void refresh() {
        if (rootSection != null) {
            // Example: sections of height 100 and 50 give 20 + 102 + 52 = 174.
            double multiSectionHeight = 20;
            for (Node node : gridPane.getChildren()) {
                // Grid children that are not AssetSections are skipped and add nothing to the
                // height.
                if (node instanceof AssetSection assetSection) {
                    assetSection.refresh();
                    multiSectionHeight = multiSectionHeight + assetSection.getSectionHeight() + 2;
                }
            }

            setSectionHeight(multiSectionHeight);
            // The parent tab is told only after the new height is stored, so its adjustment sees
            // the updated value.
            parentTab.adjustWorkspaceHeight();
        }
    }


    /**
     * Refresh the specified section and recalculate the row heights
     *
     * @param section AssetSection
     */
    @Override
    public void refreshSection(AssetSection section) {
        if (rootSection != null) {
            double multiSectionHeight = 20;
            for (Node node : gridPane.getChildren()) {
                if (node instanceof AssetSection assetSection) {
                    // Only the matching section is redrawn; the others are still counted with
                    // their current heights.
                    if (assetSection.equals(section)) {
                        assetSection.refresh();
                    }
                    multiSectionHeight = multiSectionHeight + assetSection.getSectionHeight() + 2;
                    // Each AssetSection child needs a row index set in the grid and a row
                    // constraint at that index, since the index is unboxed and used directly;
                    // refresh does not resize rows this way.
                    gridPane.getRowConstraints().get(GridPane.getRowIndex(node)).setPrefHeight(assetSection.getSectionHeight());
                }
            }

            setSectionHeight(multiSectionHeight);
            parentTab.adjustWorkspaceHeight();
        }
    }
}
