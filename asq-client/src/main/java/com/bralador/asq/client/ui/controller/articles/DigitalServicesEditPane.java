/*
 * Lists the predefined digital services of a milking quotation as edit rows, with no way to add
 * new ones. setQuotation stores the quotation, hides the Add button and calls fillDetails. Rows
 * come from getNewRow, each taking the pane's read-only value, and addRow grows the pane before
 * attaching the asset to its row.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;

import java.util.Collection;

import javafx.scene.Node;

public class DigitalServicesEditPane extends AbstractAdditionalArticlesEditPane {

    @Override
    public String getSceneFile() {
        return "fxml/articles/digitalServicesEditPane.fxml";
    }

    /**
     * The Add button is hidden because digital services are the fixed predefined set;
     * createAdditionalArticle returns null.
     */
    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
        btnAdd.setVisible(false);
        fillDetails();
    }

    @Override
    protected AdditionalArticleModel createAdditionalArticle() {
        return null;
    }

    @Override
    protected Collection<AdditionalArticleModel> getAdditionalArticles() {
        // The quotation must be a MilkingQuotation, or this cast throws ClassCastException.
        return ((MilkingQuotation) quotation).getPredefinedDigitalServices().values();
    }

    @Override
    protected Node getNewRow() {
        DigitalServicesEditRow editRow = new DigitalServicesEditRow(this);
        // The row gets the read-only value as it is now, so a later change on the pane is not
        // passed on by this call.
        editRow.setReadOnly(readOnly.getValue());
        return editRow;
    }

    @Override
    protected String getEntityTypeName() {
        return "DigitalService";
    }

    @Override
    protected Node addRow(final AdditionalArticleModel asset) {
        // Each row adds 40 px. With 3 rows present, the container gets 160, and the main pane
        // grows 40 from its current height.
        int rowCount = container.getChildren().size();
        containerPane.setPrefHeight((Double.valueOf(rowCount) + 1) * 40.0);
        // Math.max takes the larger of the laid-out and preferred heights, so before the first
        // layout pass (height 0) growth starts from the preferred height.
        mainPane.setPrefHeight(Math.max(mainPane.getHeight(), mainPane.getPrefHeight()) + 40.0);

        final Node row = getNewRow();
        row.setStyle(currentRowStyle);
        ((AdditionalServiceEditRow) row).setAsset(asset);
        updateRowStyle();
        return row;
    }
}
