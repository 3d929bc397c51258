/*
 * Lays out one milking asset section as a grid: subsystem name boxes in column 0 and asset edit
 * panes in column 1, one row per pane. placeRootAssetEditPane first reads the root asset's milking
 * quotation to set the dual and double-height flags, which then drive row heights, header insets
 * and whether linked consumables load, so it must run before the other layout methods read them.
 * Children are placed depth-first below the root, each row advancing rowIndex and adding its
 * height to sectionHeight. refresh walks the same tree but only reloads compatible data on the
 * asset models.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.AbstractAssetSection;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneBuilder;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.util.Utils;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;

public class MilkingAssetSection extends AbstractAssetSection {

	/**
	 * True for a voluntary quotation whose subsystem matches the filter instance key; every row
	 * then gets height 115 and linked consumables are loaded.
	 */
	private boolean needDualEditSection;
	/**
	 * True for a voluntary quotation whose subsystem matches the plate cooler key; only the root
	 * row is made taller.
	 */
	private boolean doubleHeightSection;

	public MilkingAssetSection(final MultiAssetSection multiSection, final Integer assetOrdnum, final boolean first) {
		super(multiSection, assetOrdnum, first);
	}

	@Override
	protected final void placeRootAssetEditPane() {
		final SubsystemTreeNode rootNode = multiSection.getRootNode();
		// find out asset
		final AssetModel assetModel = rootNode.getSubsystem().getAsset(assetOrdnum);

		// The quotation is cast without a check, so this section requires a milking quotation.
		final MilkingQuotation milking = (MilkingQuotation) assetModel.getQuotation();
		// Both flags are set before any row height is asked for, because getCurrentSectionHeight
		// reads them.
		this.needDualEditSection = milking.isVoluntary()
				&& Utils.isInstanceKeyFound("Subsystem Filter", rootNode.getSubsystem().getId());

		this.doubleHeightSection = milking.isVoluntary()
				&& Utils.isInstanceKeyFound("Subsystem Plate cooler", rootNode.getSubsystem().getId());

		// row constraints for asset edit pane
		final int height = getCurrentSectionHeight(true);
		final RowConstraints row = new RowConstraints(height);
		gridPane.getRowConstraints().add(row);

		final HBox hBox = buildHBoxSubsystemName(rootNode.getSubsystem(), false);
		gridPane.add(hBox, 0, rowIndex);

		// The root pane is fully loaded, while child panes only call fillDetails.
		rootPane = AssetEditPaneBuilder.create().withAsset(assetModel).withParentTab(multiSection.getParentTab())
				.withAssetOrdnum(assetOrdnum).withAssetSection(this).setFirst(first).build();
		rootPane.load();
		addToAssetEditPanes(rootNode, rootPane);

		// rowIndex is post-incremented, so the root takes the current row and the first child the
		// next one.
		gridPane.add(rootPane.getPane(), 1, rowIndex++);

		sectionHeight += height;
		placeChildren(rootNode);
		applyStyles();
	}

	@Override
	protected int getCurrentSectionHeight(final boolean isRootHeight) {
		// Dual mode wins over double height. Without it, a plate cooler root with two children
		// adds 80 + 40 + 40 = 160 to sectionHeight; otherwise each row adds 40.
		if (needDualEditSection) {
			// each section need to have higher height
			return 115;
		}

		if (isRootHeight && doubleHeightSection) {
			// the root row spans the height of two sections
			return 80;
		}

		return 40;
	}

	// starting from the top children asset edit pane are put in stack one by one

	private void placeChildren(final SubsystemTreeNode subsystemTreeNode) {
		// Recursion through placeChildAssetEditPane makes the order depth-first: a child's whole
		// subtree is placed before its next sibling.
		for (final SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			placeChildAssetEditPane(childSubsystemTreeNode);
		}
	}

	private void placeChildAssetEditPane(final SubsystemTreeNode subsystemTreeNode) {
		final SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
		final AssetModel assetModel = subsystemModel.getAsset(assetOrdnum);
		placeChildAssetEditPane(subsystemTreeNode, assetModel);
		// For multi-selection subsystems, the assets whose parent ordnum is this section's get
		// extra rows after the main one, each followed again by the node's subtree.
		if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
			final List<AssetModel> assetModelsForMultiSelections = subsystemModel.getAssetsByParentAssetOrdnum(assetOrdnum);
			if (!assetModelsForMultiSelections.isEmpty()) {
				assetModelsForMultiSelections.forEach(
						assetModelForMultiSelection -> placeChildAssetEditPane(subsystemTreeNode, assetModelForMultiSelection));
			}
		}

	}

	private void placeChildAssetEditPane(final SubsystemTreeNode subsystemTreeNode, final AssetModel assetModel) {
		// Compatible components, and in dual mode linked consumables, are loaded on the model
		// before its pane is built.
		assetModel.loadCompatibleComponents();
		if (needDualEditSection) {
			// also load the linked compatible consumables
			assetModel.loadLinkedCompatibleConsumables();
		}
		insertEditPaneToGrid(subsystemTreeNode, assetModel, false);
		placeChildren(subsystemTreeNode);
	}

	private void insertEditPaneToGrid(final SubsystemTreeNode subsystemTreeNode, final AssetModel assetModel,
			final boolean refresh) {
		final int height = getCurrentSectionHeight(false);
		final RowConstraints row = new RowConstraints(height);
		gridPane.getRowConstraints().add(row);

		// With refresh set, every node at or below the insertion row moves down one so the new row
		// can take rowIndex; placement here passes false and appends at the end.
		if (refresh) {
			// for reloading we need to change the rowIndex
			for (final Node node : gridPane.getChildren()) {
				if (GridPane.getRowIndex(node).compareTo(rowIndex) >= 0) {
					GridPane.setRowIndex(node, GridPane.getRowIndex(node) + 1);
				}

			}
		}

		final HBox hBox = buildHBoxSubsystemName(subsystemTreeNode.getSubsystem(), true);
		gridPane.add(hBox, 0, rowIndex);

		final AssetEditPane editPane = AssetEditPaneBuilder.create().withAsset(assetModel)
				.withParentTab(multiSection.getParentTab()).withAssetOrdnum(assetOrdnum).withAssetSection(this).setChild(true)
				.build();
		editPane.fillDetails();

		gridPane.add(editPane.getPane(), 1, rowIndex++);
		addToAssetEditPanes(subsystemTreeNode, editPane);

		sectionHeight += height;
	}

	@Override
	protected void initHBoxInsets(final HBox hBox, final boolean isChild) {
		if (isChild) {
			// Child name boxes are indented 20 against the root's 10; in dual mode the root's box
			// is pinned to the top of its tall row with a top margin of 5.
			GridPane.setMargin(hBox, new Insets(0, 0, 0, 20));
		} else {
			if (needDualEditSection) {
				GridPane.setValignment(hBox, VPos.TOP);
				GridPane.setMargin(hBox, new Insets(5, 0d, 0, 10));
			} else {
				GridPane.setMargin(hBox, new Insets(0, 0, 0, 10));
			}

		}
	}

	@Override
	public void refresh() {
		final SubsystemTreeNode rootNode = multiSection.getRootNode();
		// rowIndex goes back to 1 although no rows are added in this pass, which only reloads
		// model data.
		rowIndex = 1;

		for (final SubsystemTreeNode childSubsystemTreeNode : rootNode.getChildren()) {
			refreshEditPane(childSubsystemTreeNode);
		}
	}

	private void refreshEditPane(final SubsystemTreeNode subsystemTreeNode) {
		final SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
		final AssetModel assetModel = subsystemModel.getAsset(assetOrdnum);
		refreshEditPane(assetModel);
		if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
			final List<AssetModel> assetModelsForMultiSelections = subsystemModel.getAssetsByParentAssetOrdnum(assetOrdnum);
			if (!assetModelsForMultiSelections.isEmpty()) {
				assetModelsForMultiSelections.forEach(assetModelForMultiSelection -> refreshEditPane(assetModelForMultiSelection));
			}
		}

		// Children are refreshed once, after all of this node's assets.
		refreshChildren(subsystemTreeNode);
	}

	private void refreshEditPane(final AssetModel assetModel) {
		assetModel.loadCompatibleComponents();

		if (needDualEditSection) {
			// also load the linked compatible consumables
			assetModel.loadLinkedCompatibleConsumables();
		}
	}

	private void refreshChildren(final SubsystemTreeNode subsystemTreeNode) {
		for (final SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			refreshEditPane(childSubsystemTreeNode);
		}
	}

}
