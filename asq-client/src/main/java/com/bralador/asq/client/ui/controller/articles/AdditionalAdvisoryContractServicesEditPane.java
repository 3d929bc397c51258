/*
 * Provides the edit pane for the advisory contract services of a MilkingQuotation, built on the
 * shared additional-articles pane logic. Listing and creating entries both go through the
 * quotation, and creation passes the pane's group along. Each new row copies the pane's current
 * read-only state when it is built. A boolean property handed in from outside lets rows signal
 * that the total advisory service must be recalculated, so
 * initCalculateTotalAdvisoryServiceProperty must run before any row edits its visit count.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;

import java.util.Collection;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;

public class AdditionalAdvisoryContractServicesEditPane extends
		AbstractAdditionalArticlesEditPane {
	/**
	 * Shared flag supplied by initCalculateTotalAdvisoryServiceProperty and null until then.
	 */
	private SimpleBooleanProperty calculateTotalAdvisoryServiceProperty;

	@Override
	public String getSceneFile() {
		return "fxml/articles/additionalContractServicesEditPane.fxml";
	}

	@Override
	protected AdditionalArticleModel createAdditionalArticle() {

		return ((MilkingQuotation) quotation)
				.addAdditionalPartAdvisoryContractService(group);
	}

	@Override
	protected String getPaneCaption() {
		return resourceBundle
				.getString("additionalAdvisoryContractServicesEditPane.caption");
	}

	@Override
	protected Collection<AdditionalArticleModel> getAdditionalArticles() {
		return ((MilkingQuotation) quotation)
				.getAdditionalPartAdvisoryContractServices();
	}

	@Override
	protected Node getNewRow() {
		AdditionalAdvisoryContractServicesEditRow partsEditRow = new AdditionalAdvisoryContractServicesEditRow(
				this);
		partsEditRow.setReadOnly(readOnly.getValue());
		return partsEditRow;
	}

	@Override
	protected String getEntityTypeName() {
		return "Part";
	}

	@Override
	protected Node addRow(AdditionalArticleModel asset) {
		int rowCount = container.getChildren().size();
		// Sizes the container for the existing rows plus the new one, e.g. 3 rows give (3 + 1) *
		// 40 = 160.
		containerPane.setPrefHeight((Double.valueOf(rowCount) + 1.0) * 40.0);
		mainPane.setPrefHeight(Math.max(mainPane.getHeight(), mainPane.getPrefHeight()) + 40.0);
		@SuppressWarnings("restriction")
		Node row = getNewRow();
		row.setStyle(currentRowStyle);
		((AdditionalServiceEditRow) row).setAsset(asset);
		updateRowStyle();
		return row;
	}

	@SuppressWarnings("restriction")
	public void initCalculateTotalAdvisoryServiceProperty(
			SimpleBooleanProperty calculateTotalAdvisoryServiceProperty) {
		this.calculateTotalAdvisoryServiceProperty = calculateTotalAdvisoryServiceProperty;

	}

	@SuppressWarnings("restriction")
	public void recalculateTotalAdvisoryService() {
		// Setting true only notifies change listeners if the value was false beforehand, so
		// repeated calls have no effect until something resets it.
		this.calculateTotalAdvisoryServiceProperty.set(true);
	}
}
