/*
 * Configures the shared additional-articles edit pane for consumables. It names the FXML layout
 * and the entity type, and creates and reads the group's additional articles through the
 * quotation. Each new row is a ConsumablesEditRow that takes over the pane's current read-only
 * state.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;

import java.util.Collection;

import javafx.scene.Node;

public class ConsumablesEditPane extends AbstractAdditionalArticlesEditPane {

    @Override
    public String getSceneFile() {
        return "fxml/articles/additionalConsumablesEditPane.fxml";
    }

    @Override
    protected AdditionalArticleModel createAdditionalArticle() {
        return quotation.addAdditionalArticle(group);
    }

    @Override
    protected Collection<AdditionalArticleModel> getAdditionalArticles() {
        return quotation.getAdditionalArticles(group);
    }

    @Override
    protected Node getNewRow() {
        ConsumablesEditRow consEditRow = new ConsumablesEditRow(this);
        consEditRow.setReadOnly(readOnly.getValue());
        return consEditRow;
    }

    @Override
    protected String getEntityTypeName() {
        return "Consumable";
    }
}
