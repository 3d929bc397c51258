/*
 * Shows a summary of an additional-articles group: its name, a title chosen by system instance
 * name, the total, and a list of the quotation's additional articles. fillDetails fills the labels
 * and hands the article list to the list view. The custom cell draws each article's number and
 * name in upper case, with the quantity aligned right. Empty rows show a blank pane of the same
 * size.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.controller.AbstractGroupPane;
import com.bralador.asq.client.util.ExtendedStringUtils;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ListCell;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdditionalArticlesPane extends AbstractGroupPane<AdditionalArticleModel> {

    /**
     * Title for the group pane list.
     */
    @FXML
    protected Text txtGroupListTitle;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Every row is drawn by the custom cell below instead of the default toString text.
        listView.setCellFactory(list -> new AdditionalArticleModelCell());
    }

    @Override
    public final String getSceneFile() {
        return "fxml/articles/additionalArticlesGroupPane.fxml";
    }

    @Override
    protected void fillDetails() {
        final QuotationModel quotation = group.getQuotation();
        // The same list is passed to the list view at the end of fillDetails.
        final List<AdditionalArticleModel> additionalArticleModels = quotation.getAdditionalArticles(null);

        txtGroupName.setText(group.getName());
        // Milking and Cooling share a title and Feeding has its own; any other instance name
        // leaves the title text as loaded.
        if ("System Milking".equals(quotation.getSystemInstanceName()) || "System Cooling".equals(quotation.getSystemInstanceName())) {
            txtGroupListTitle.setText(resourceBundle.getString("groupPane.label.subsystem.additional.milking"));
        } else if ("System Feeding".equals(quotation.getSystemInstanceName())) {
            txtGroupListTitle.setText(resourceBundle.getString("groupPane.label.subsystem.additional.feeding"));
        }

        // With no else branch, a null total leaves whatever text txtTotal already had.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        }

        // FXCollections.observableList wraps the quotation's list rather than copying it.
        listView.setItems(FXCollections.observableList(additionalArticleModels));
    }

    /*------------------- Custom list cell for additional article models -------------------*/

    class AdditionalArticleModelCell extends ListCell<AdditionalArticleModel> {

        /**
         * One content pane per cell is reused for every item the cell displays.
         */
        private final StackPane pane = new StackPane();
        private final StackPane emptyPane;
        private final Text articleNumber;
        private final Text articleName;
        private final Text articleQuantity;
        
        public AdditionalArticleModelCell() {
            super();

            // The content pane and the empty pane share the 300 by 35 size, so rows keep the same
            // height whether filled or empty.
            pane.setPrefSize(300, 35);
            emptyPane = new StackPane();
            emptyPane.setPrefSize(300, 35);

            articleNumber = new Text();
            articleNumber.getStyleClass().add("group-pane-column-subsystem-text");
            articleName = new Text();
            articleName.getStyleClass().add("group-pane-column-component-text");
            articleQuantity = new Text();
            articleQuantity.getStyleClass().add("group-pane-column-component-text");

            /*** Set layout ***/
            StackPane.setAlignment(articleNumber, Pos.TOP_LEFT);
            // The number sits 3 pixels from the top and the name 18 pixels down, giving two
            // stacked lines; the quantity is centred vertically, 5 pixels from the right edge.
            StackPane.setMargin(articleNumber, new Insets(3, 0, 0, 5));
            StackPane.setAlignment(articleName, Pos.TOP_LEFT);
            StackPane.setMargin(articleName, new Insets(18, 0, 0, 5));
            StackPane.setAlignment(articleQuantity, Pos.CENTER_RIGHT);
            StackPane.setMargin(articleQuantity, new Insets(0, 5, 0, 0));

            pane.getChildren().addAll(articleNumber, articleName, articleQuantity);
        }

        @Override
        public void updateItem(AdditionalArticleModel item, boolean empty) {
            // ListCell requires super.updateItem to run first, so the cell's item and empty state
            // are current before its content is drawn.
            super.updateItem(item, empty);

            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }
        }

        /**
         * Clear content when cell is empty.
         */
        private void clearContent() {
            // Text is cleared so that only the graphic is shown.
            setText(null);
            setGraphic(emptyPane);
        }

        /**
         * Add content based on {@code item} for non-empty cells.
         *
         * @param cell - the additional article to display.
         */
        private void addContent(AdditionalArticleModel cell) {
            setText(null);
            if (cell.getArticleNumber() != null) {
                // Cells are reused for different items, so a missing value must set "" or the
                // previous article's text would remain.
                articleNumber.setText(cell.getArticleNumber().toUpperCase());
            } else {
                articleNumber.setText("");
            }
            if (cell.getArticleName() != null) {
                articleName.setText(cell.getArticleName().toUpperCase());
            } else {
                articleName.setText("");
            }
            if (cell.getTotalQuantity() != null) {
                articleQuantity.setText(cell.getTotalQuantity().toString());
            } else {
                articleQuantity.setText("");
            }
            setGraphic(pane);

            /* Force a graphic refresh of the list cells. */
            listView.refreshCells();
        }
    }
}
