/*
 * Supplies the popup list of a combo box and draws every entry with SimpleCell. Each cell formats
 * its item through the inherited formatter and styles it as selected when it equals the list's
 * current selection. initialize installs the cell factory after the superclass setup, and the
 * scene file and fixed height are handed to the superclass through the overrides.
 */
package com.bralador.asq.client.ui.component;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;

/**
 * Generic implementation of a list view which shows the available selectable items. The items can be passed to the
 * constructor.
 *
 *
 * @param <T> type of the selectable items
 */
public class AsqComboBoxListViewControl<T> extends AbstractComboBoxListViewControl<T> {


    public AsqComboBoxListViewControl() {
        super();
    }

    public AsqComboBoxListViewControl(ObservableList<T> items) {
        super(items);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        listView.setCellFactory(view -> new SimpleCell(view));
    }

    @Override
    protected String getSceneFile() {
        return "fxml/component/comboBoxListViewControl.fxml";
    }

    @Override
    protected Double getUnmodifiableHeight() {
        return 34d;
    }


    /**
     * Each cell builds one pane and one label at construction and restyles them on every update
     * instead of creating nodes per item.
     */
    class SimpleCell extends ListCell<T> {

        private final StackPane pane;
        private final Label label;
        private final ListView<T> list;

        public SimpleCell(ListView<T> list) {

            this.list = list;

            pane = new StackPane();

            label = new Label();
            StackPane.setAlignment(label, Pos.CENTER_LEFT);
            StackPane.setMargin(label, new Insets(0, 0, 0, 3));
            pane.setPrefHeight(25);
            // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum and maximum height both
            // clamp to the preferred 25.
            pane.setMaxHeight(Double.NEGATIVE_INFINITY);
            pane.setMinHeight(Double.NEGATIVE_INFINITY);
            pane.getChildren().add(label);

        }

        @Override
        public void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells drop text and graphic so reused cells show nothing; a non-empty cell
            // holding null is left as it was.
            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }

        }

        private void clearContent() {
            setText(null);
            setGraphic(null);
        }

        private void addContent(T item) {

            if (item != null) {

                pane.getStyleClass().clear();
                pane.getStyleClass().add("asq-combobox-pane");

                label.setText(formatter.format(item));
                // The comparison uses equals, so every entry equal to the selected item is
                // highlighted. The label's classes are rebuilt with "label" first to keep the
                // default Label styling.
                if (item.equals(list.getSelectionModel().getSelectedItem())) {
                    pane.getStyleClass().add("asq-combobox-pane-selected");
                    label.getStyleClass().clear();
                    label.getStyleClass().addAll("label", "asq-combobox-label-selected");
                } else {
                    pane.getStyleClass().remove("asq-combobox-pane-selected");
                    label.getStyleClass().clear();
                    label.getStyleClass().addAll("label", "asq-combobox-label");
                }
                setGraphic(pane);
            }
        }
    }
}
