/*
 * Lists the predefined technical advisory services of a milking quotation, one row each, with no
 * way to add new ones. setQuotation stores the quotation, hides the add button and fills the rows,
 * which come from the values of the quotation's predefined service map; the cast there requires a
 * MilkingQuotation. Each new row takes the pane's current read-only state.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;

import java.util.Collection;

import javafx.scene.Node;

/**
 * Behaviour for displaying predefined Advisory Technical Services.
 */
public class PredefinedAdvisoryServicesEditPane extends AbstractAdditionalArticlesEditPane {

    @Override
    public String getSceneFile() {
        return "fxml/articles/predefinedServicesEditPane.fxml";
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
        btnAdd.setVisible(false);
        fillDetails();
    }

    @Override
    protected AdditionalArticleModel createAdditionalArticle() {
        // No new article is created here; the add button is hidden in setQuotation.
        return null;
    }

    @Override
    protected Collection<AdditionalArticleModel> getAdditionalArticles() {
        return ((MilkingQuotation) quotation).getPredefinedAdvisoryServices().values();
    }

    @Override
    protected Node getNewRow() {
        PredefinedAdvisoryServicesEditRow editRow = new PredefinedAdvisoryServicesEditRow(this);
        editRow.setReadOnly(readOnly.getValue());
        return editRow;
    }

    @Override
    protected String getEntityTypeName() {
        return "AdvisoryTechnicalService";
    }


    @Override
    protected Node addRow(AdditionalArticleModel asset) {
        int rowCount = container.getChildren().size();
        // With n rows already present the container's preferred height becomes (n + 1) × 40, for
        // example 160 for three rows, and the main pane grows by 40 from the larger of its actual
        // and preferred height.
        containerPane.setPrefHeight((Double.valueOf(rowCount) + 1) * 40);
        mainPane.setPrefHeight(Math.max(mainPane.getHeight(), mainPane.getPrefHeight()) + 40);
        Node row = getNewRow();
        row.setStyle(currentRowStyle);
        ((AdditionalServiceEditRow) row).setAsset(asset);
        // Restyling runs after the asset is set, so the new row is included.
        updateRowStyle();
        return row;
    }
}
