/*
 * Configures the shared additional-articles edit pane for parts. It supplies the FXML layout and
 * the entity type name, and creates and lists the group's additional articles through the
 * quotation. Each new row is a PartsEditRow that takes over the pane's current read-only state.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;

import java.util.Collection;

import javafx.scene.Node;

public class PartsEditPane extends AbstractAdditionalArticlesEditPane {

    @Override
    public String getSceneFile() {
        return "fxml/articles/additionalPartsEditPane.fxml";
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
        PartsEditRow partsEditRow = new PartsEditRow(this);
        partsEditRow.setReadOnly(readOnly.getValue());
        return partsEditRow;
    }

    @Override
    protected String getEntityTypeName() {
        return "Part";
    }
}
