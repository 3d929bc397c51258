/*
 * Provides the edit pane for the additional advisory services of a MilkingQuotation, built on the
 * shared additional-articles pane logic. Listing and creating entries both go through the
 * quotation, and unlike the contract-services pane no group is passed. Each new row copies the
 * pane's read-only state. addRow enlarges the layout by 40 per row before it builds, styles and
 * binds the row to its asset.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;

import java.util.Collection;

import javafx.scene.Node;

public class AdditionalAdvisoryServicesEditPane extends AbstractAdditionalArticlesEditPane {

	@Override
	public String getSceneFile() {
		return "fxml/articles/additionalServicesEditPane.fxml";
	}

	@Override
	protected AdditionalArticleModel createAdditionalArticle() {
		return ((MilkingQuotation) quotation).addAdditionalAdvisoryService();
	}

	@Override
	protected String getPaneCaption() {
		return resourceBundle.getString("additionalAdvisoryServicesEditPane.caption");
	}

	@Override
	protected Collection<AdditionalArticleModel> getAdditionalArticles() {
		return ((MilkingQuotation) quotation).getAdditionalAdvisoryServices();
	}

	@Override
	protected Node getNewRow() {
		AdditionalAdvisoryServicesEditRow partsEditRow = new AdditionalAdvisoryServicesEditRow(this);
		partsEditRow.setReadOnly(readOnly.getValue());
		return partsEditRow;
	}

	@Override
	protected String getEntityTypeName() {
		return "AdvisoryTechnicalService";
	}

	@Override
	protected Node addRow(AdditionalArticleModel asset) {
		int rowCount = container.getChildren().size();
		// For example, 2 existing rows give a preferred height of (2 + 1) * 40 = 120.
		containerPane.setPrefHeight((rowCount + 1.0) * 40);
		// The outer pane grows by one row from its rendered or preferred height, whichever is larger.
		mainPane.setPrefHeight(Math.max(mainPane.getHeight(), mainPane.getPrefHeight()) + 40.0);
		@SuppressWarnings("restriction")
		Node row = getNewRow();
		row.setStyle(currentRowStyle);
		((AdditionalServiceEditRow) row).setAsset(asset);
		updateRowStyle();
		return row;
	}
}
