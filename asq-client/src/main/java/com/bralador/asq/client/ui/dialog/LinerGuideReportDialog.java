/*
 * Collects the data for a liner guide report in a resizable, transparent-style dialog whose layout
 * comes from linerGuideReportWizard.fxml. The data is two rendered chart images, asset models for
 * claw, shell and cluster cleaner, and the liner model. All fields are set once in the constructor
 * and only read back through getters, so the caller must have every value ready before creating
 * the dialog.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.ui.AbstractDialog;

import java.awt.image.BufferedImage;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class LinerGuideReportDialog extends AbstractDialog {

	/**
	 * These are java.awt images, not javafx.scene.image.Image, so a JavaFX view must convert them
	 * before showing them.
	 */
	private final BufferedImage barChartImage;
	private final BufferedImage bubbleChartImage;
	private final AssetModel clawAssetModel;
	private final AssetModel shellAssetModel;
	private final AssetModel clusterCleanerAssetModel;
	private final LinerModel linerModel;

	public LinerGuideReportDialog(Stage owner, BufferedImage barChartImage, BufferedImage bubbleChartImage,
			AssetModel clawAssetModel, AssetModel shellAssetModel, AssetModel clusterCleanerAssetModel,
			LinerModel linerModel) {
		super(owner);
		this.barChartImage = barChartImage;
		this.bubbleChartImage = bubbleChartImage;
		this.clawAssetModel = clawAssetModel;
		this.shellAssetModel = shellAssetModel;
		this.clusterCleanerAssetModel = clusterCleanerAssetModel;
		this.linerModel = linerModel;
		setResizable(true);
	}

	public BufferedImage getBarChartImage() {
		return barChartImage;
	}

	public BufferedImage getBubbleChartImage() {
		return bubbleChartImage;
	}

	public AssetModel getClawAssetModel() {
		return clawAssetModel;
	}

	public AssetModel getShellAssetModel() {
		return shellAssetModel;
	}

	public AssetModel getClusterCleanerAssetModel() {
		return clusterCleanerAssetModel;
	}

	public LinerModel getLinerModel() {
		return linerModel;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/report/linerGuideReportWizard.fxml";
	}
	
    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }
}
