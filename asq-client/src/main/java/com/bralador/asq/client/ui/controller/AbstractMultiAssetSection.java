/*
 * Component that stacks one asset section per asset of the root subsystem as rows of a grid. The
 * section class is chosen from the parent tab's type, and each section follows this component's
 * read-only flag. Validation, persistence, prices, warnings and lookups are combined over every
 * AssetSection child of the grid. Adding or removing assets changes the rootSection model first,
 * then the grid rows, then the fixed height of rootPane, and finally asks the parent tab to adjust
 * its workspace height. The dataChanged flag records structural edits that isPersisted reports
 * until updateBaseAssets or a fresh fill clears it.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.cooling.CoolingAssetSection;
import com.bralador.asq.client.ui.controller.cooling.CoolingSubsystemsTab;
import com.bralador.asq.client.ui.controller.feeding.FeedingAssetSection;
import com.bralador.asq.client.ui.controller.feeding.FeedingSubsystemsTab;
import com.bralador.asq.client.ui.controller.milking.MilkingAssetSection;
import com.bralador.asq.client.ui.controller.milking.MilkingSubsystemsTab;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

/**
 * Implementation of {@link MultiAssetSection}.
 */
public abstract class AbstractMultiAssetSection extends AbstractComponent implements MultiAssetSection {
    /** The top-level subsystem node */
    protected SubsystemTreeSection rootSection;
    /** The parent tab */
    protected final GroupEditTabControl parentTab;
    /** Data changed for calculation */
    protected boolean dataChanged;
    /** The section separator */
    protected boolean separatorVisible;
    /** The section buttons */
    protected boolean buttonsVisible;
    /** The previous is even? */
    private boolean even;
    /** The previous is top style? */
    protected boolean topStyle;
    /** The previous is bottom style? */
    protected boolean bottomStyle;
    /** The previous is top and bottom style? */
    protected boolean topBottomStyle;
    /** The warnings list */
    protected final List<String> warnings = new ArrayList<>();

    @FXML
    protected StackPane rootPane;
    @FXML
    protected GridPane gridPane;
    @FXML
    protected StackPane separatorPane;

    public AbstractMultiAssetSection(GroupEditTabControl parentTab) {
        // The parent tab must be a milking, feeding or cooling subsystems tab, or section creation
        // fails.
        this.parentTab = parentTab;
    }

    @Override
    public String getSceneFile() {
        return "fxml/multiAssetSection.fxml";
    }

    @Override
    public final SubsystemTreeNode getRootNode() {
        return rootSection.getRoot();
    }

    @Override
    public final void setRootSection(SubsystemTreeSection rootSection) {
        this.rootSection = rootSection;

        // Setting a new root fills the grid at once; the grid is not cleared here, so it must be
        // empty beforehand.
        fillDetails();
    }

    protected void fillDetails() {
        // A fresh fill counts as unchanged data.
        dataChanged = false;

        if (rootSection != null) {
            // header height
            double multiSectionHeight = 20.0;
            boolean first = true;

            for (AssetModel assetModel : rootSection.getRoot().getSubsystem().getAssets()) {
                AssetSection assetSection = placeAssetSection(assetModel.getAssetOrdnum(), first);
                multiSectionHeight += assetSection.getSectionHeight() + 2.0;
                // Only the first asset is created with first set to true.
                first = false;
            }

            // Without a root section the height is left untouched.
            setSectionHeight(multiSectionHeight);
        }
    }

    @Override
    public Node getNode() {
        return this;
    }

    protected AssetSection placeAssetSection(Integer assetOrdnum, boolean first) {
        AssetSection assetSection = createAssetSection(assetOrdnum, first);
        // The row constraint is added before the node, so the node's row index is the new
        // constraint count minus one; this holds only while the grid's rows all come from this
        // method.
        RowConstraints row = new RowConstraints(assetSection.getSectionHeight());
        gridPane.getRowConstraints().add(row);
        gridPane.add(assetSection.getNode(), 0, gridPane.getRowConstraints().size() - 1);

        return assetSection;
    }

    private AssetSection createAssetSection(Integer assetOrdnum, boolean first) {
        AssetSection assetSection;

        if (parentTab instanceof MilkingSubsystemsTab) {
            // Milking
            assetSection = new MilkingAssetSection(this, assetOrdnum, first);
        } else if (parentTab instanceof FeedingSubsystemsTab) {
            // Feeding
            assetSection = new FeedingAssetSection(this, assetOrdnum, first);
        } else if (parentTab instanceof CoolingSubsystemsTab) {
            // Cooling
            assetSection = new CoolingAssetSection(this, assetOrdnum, first);
        } else {
            // Reached for any other parent tab type, and nothing is added to the grid.
            throw new IllegalStateException("Invalid parentTab instance!");
        }

        // Binding makes the section follow later changes to this component's read-only state.
        assetSection.readOnlyProperty().bind(readOnly);

        return assetSection;
    }

    @Override
    public final boolean isInputValid() {
        boolean result = true;

        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                // Each section is checked before combining, so every section runs its own
                // validation even after an earlier one has failed.
                boolean isAssetSectionValid = ((AssetSection) node).isInputValid();
                result = result && isAssetSectionValid;
            }
        }

        return result;
    }

    @Override
    public final boolean isPersisted() {
        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                // Stops at the first unsaved section; when all are saved, structural edits made
                // here still count through dataChanged.
                if (!((AssetSection) node).isPersisted()) {
                    return false;
                }
            }
        }

        return !dataChanged;
    }

    @Override
    public final void updateBaseAssets() {
        // Resetting the flag lets isPersisted report true again once the sections are saved too.
        dataChanged = false;

        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                ((AssetSection) node).updateBaseAssets();
            }
        }
    }

    @Override
    public final boolean hasPrices() {
        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                // Returns false at the first section missing prices; with no sections the result
                // is true.
                if (!((AssetSection) node).hasPrices()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public final boolean hasValidResult() {
        boolean result = true;
        // Warnings are rebuilt on each call and hold only the warnings of sections that failed.
        warnings.clear();

        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                // Every section is checked, so warnings from all failing sections are collected.
                boolean hasValidResult = ((AssetSection) node).hasValidResult();
                if (!hasValidResult) {
                    warnings.addAll(((AssetSection) node).getWarnings());
                }
                result = result && hasValidResult;
            }
        }

        return result;
    }

    @Override
    public final AssetSection getAssetSection(Integer assetOrdnum) {
        AssetSection seekAssetSection = null;

        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                // Calling equals on the argument means a null ordnum throws; the first match is
                // returned, or null when there is none.
                if (assetOrdnum.equals(((AssetSection) node).getAssetOrdnum())) {
                    seekAssetSection = (AssetSection) node;
                    break;
                }
            }
        }

        return seekAssetSection;
    }

    @Override
    public final List<AssetSection> getAssetSectionsByAssetOrdnum(Integer assetOrdnum) {
        // Unlike getAssetSection, returns every matching section, or an empty list when none
        // match.
        return gridPane.getChildren().stream()
                .filter(node -> isAssetSectionByAssetOrdnum(node, assetOrdnum))
                .map(node -> (AssetSection) node)
                .collect(Collectors.toList());
    }

    private boolean isAssetSectionByAssetOrdnum(Node node, Integer assetOrdnum) {
        return (node instanceof AssetSection) && assetOrdnum.equals(((AssetSection) node).getAssetOrdnum());
    }

    @Override
    public void add() {
        // Set before the model changes; a later fillDetails would reset it.
        dataChanged = true;

        rootSection.addEmptyAsset();

        // The new asset is assumed to be last, so for three assets after the add the section gets
        // ordnum 2.
        AssetSection assetSection = placeAssetSection(rootSection.getAssetCount() - 1, false);
        // Grows the current height by the new section plus its 2 gap instead of recomputing all
        // rows.
        setSectionHeight(rootPane.getPrefHeight() + assetSection.getSectionHeight() + 2.0);
        parentTab.adjustWorkspaceHeight();
    }

    @Override
    public void addChild(SubsystemModel subsystemModel, AssetSection currentSection) {
        rootSection.addChildEmptyAsset(subsystemModel, currentSection.getAssetOrdnum());
        // Child assets change the structure so much that the whole grid is rebuilt instead of
        // edited.
        reloadMultiAssetSection();
    }

    @Override
    public void removeChild(AssetSection currentSection, AssetModel assetModel) {
        rootSection.removeChildAsset(assetModel);
        reloadMultiAssetSection();
    }

    private void reloadMultiAssetSection() {
        gridPane.getChildren().removeAll(gridPane.getChildren());
        gridPane.getRowConstraints().removeAll(gridPane.getRowConstraints());
        // fillDetails resets dataChanged to false, so the flag must be set again after it.
        fillDetails();
        dataChanged = true;
        parentTab.adjustWorkspaceHeight();
    }

    @Override
    public void remove(AssetSection editSection) {
        dataChanged = true;

        // The model is updated before the grid so both lose the same asset.
        rootSection.removeAsset(editSection.getAssetOrdnum());

        // Find the layout row to remove
        int deletedRowIndex = -1;
        Double deletedSectionHeight = 0D;

        for (Iterator<Node> iterator = gridPane.getChildren().iterator(); iterator.hasNext();) {
            Node node = iterator.next();

            if (node instanceof AssetSection) {
                AssetSection section = (AssetSection) node;

                if (section.equals(editSection)) {
                    deletedRowIndex = GridPane.getRowIndex(node);
                    // Includes the 2 gap that fillDetails and add counted for the section.
                    deletedSectionHeight = section.getSectionHeight() + 2.0;
                    // Removing through the iterator avoids changing the child list while it is
                    // being looped over.
                    iterator.remove();

                    break;
                }
            }
        }

        // Re-indexing the rows
        if (deletedRowIndex > 0) {
            for (Iterator<Node> iterator = gridPane.getChildren().iterator(); iterator.hasNext();) {
                Node node = iterator.next();

                if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
                    // Rows below the deleted one move up by one; deleting row 1 of 3 moves row 2
                    // to row 1.
                    GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);

                    if (node instanceof AssetSection) {
                        AssetSection section = (AssetSection) node;
                        // Keeps section ordnums matching the model, which renumbers the remaining
                        // assets the same way.
                        section.setAssetOrdnum(section.getAssetOrdnum() - 1);
                        // The section's height moves into the constraint of its new row.
                        gridPane.getRowConstraints().get(GridPane.getRowIndex(node)).setPrefHeight(section.getSectionHeight());
                    }
                }
            }

            // One row fewer is needed, so the last constraint is dropped.
            gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);
        }

        // If no section matched, the subtracted height is 0 and the height stays the same.
        setSectionHeight(rootPane.getPrefHeight() - deletedSectionHeight);
        parentTab.adjustWorkspaceHeight();
    }

    @Override
    public final boolean isSeparatorVisible() {
        return separatorVisible;
    }

    @Override
    public final void setSeparatorVisible(boolean separatorVisible) {
        this.separatorVisible = separatorVisible;
    }

    @Override
    public final Node getRootPane() {
        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                AssetSection assetSection = (AssetSection) node;
                // Gives the first section's root edit pane, or null when the grid has no sections.
                return assetSection.getRootAssetEditPane().getPane();
            }
        }

        return null;
    }

    @Override
    public final GroupEditTabControl getParentTab() {
        return parentTab;
    }

    @Override
    public final void setSectionHeight(double newHeight) {
        // Equal minimum, preferred and maximum sizes pin rootPane to exactly this height.
        rootPane.setMinHeight(newHeight);
        rootPane.setPrefHeight(newHeight);
        rootPane.setMaxHeight(newHeight);
    }

    @Override
    public final double getSectionHeight() {
        // Reads the preferred height, which setSectionHeight keeps equal to the pinned size.
        return rootPane.getPrefHeight();
    }

    @Override
    public final boolean isButtonsVisible() {
        return buttonsVisible;
    }

    @Override
    public final void setButtonsVisible(boolean buttonsVisible) {
        this.buttonsVisible = buttonsVisible;
    }

    @Override
    public final boolean isTopStyle() {
        return topStyle;
    }

    @Override
    public final void setTopStyle(boolean topStyle) {
        this.topStyle = topStyle;
    }

    @Override
    public boolean isBottomStyle() {
        return bottomStyle;
    }

    @Override
    public final void setBottomStyle(boolean bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    @Override
    public boolean isTopBottomStyle() {
        return topBottomStyle;
    }

    @Override
    public final void setTopBottomStyle(boolean topBottomStyle) {
        this.topBottomStyle = topBottomStyle;
    }

    @Override
    public boolean isEven() {
        return even;
    }

    @Override
    public void setEven(boolean even) {
        this.even = even;
    }

    @Override
    public final List<String> getWarnings() {
        // Returns the live list, which hasValidResult clears and refills.
        return warnings;
    }

    /** {@inheritDoc} */
    @Override
    public final Set<PricedEntityModel> getItemsWithoutPrice() {
        // Collecting into a set drops items reported by several sections when they are equal.
        Set<PricedEntityModel> result = new HashSet<>();

        for (Node node : gridPane.getChildren()) {
            if (node instanceof AssetSection) {
                AssetSection assetSection = (AssetSection) node;
                result.addAll(assetSection.getItemsWithoutPrice());
            }
        }

        return result;
    }
}
