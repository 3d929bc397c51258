/*
 * Implements a combo-box-style popup list whose cells show each favoritable entity as an
 * AsqFavoriteListItemControl with its name and star rating. It holds the empty and full star
 * images as static instances shared by every row, which the rows use both to draw stars and to
 * compare against when a star is clicked. After the base initialize, the list view gets a cell
 * factory that builds one row per cell and refreshes it in updateItem. A click on a row comes back
 * through selectAndClose, which selects the entity and reuses the inherited click handling.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.FavoritableEntity;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;

public class AsqFavoriteListViewControl<T extends FavoritableEntity> extends AbstractComboBoxListViewControl<T> {

    private static final String IMG_EMPTY_STAR_PATH = "img/empty_star.png";
    private static final String IMG_FULL_STAR_PATH = "img/blue_star.png";

    /**
     * Loaded once for the class, so all rows share these two Image objects and the rows' star
     * comparisons match them.
     */
    private static final Image EMPTY_STAR = new Image(IMG_EMPTY_STAR_PATH);
    private static final Image FULL_STAR = new Image(IMG_FULL_STAR_PATH);

    public AsqFavoriteListViewControl() {
        super();
    }

    public AsqFavoriteListViewControl(ObservableList<T> items) {
        super(items);
    }

    public static Image getEmptyStar() {
        return EMPTY_STAR;
    }

    public static Image getFullStar() {
        return FULL_STAR;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs the base setup first; the custom cell factory is installed on listView afterwards.
        super.initialize(url, rb);
        // call customized cell factory
        listView.setCellFactory((ListView<T> list) -> new FavoriteCell(list));
    }

    @Override
    protected String getSceneFile() {
        return "fxml/component/favoriteListViewControl.fxml";
    }



    public void selectAndClose(T t) {
        // Selects the entity, then calls the inherited click handler with a null event, so that
        // handler is expected to work without its event argument.
        listView.getSelectionModel().select(t);
        handleMouseClicked(null);
    }

    @Override
    protected Double getUnmodifiableHeight() {
        return 34.0;
    }

    /**
     * Cell type to customize
     *
     */
    class FavoriteCell extends ListCell<T> {

        /**
         * One row control per cell, reused each time the cell is recycled for another item.
         */
        private final AsqFavoriteListItemControl<T> pane;
        private final ListView<T> list;

        public FavoriteCell(final ListView<T> list) {
            super();
            // The outer list control is the row's parent, so row clicks reach selectAndClose.
            pane = new AsqFavoriteListItemControl<>(AsqFavoriteListViewControl.this);
            this.list = list;
            pane.setPrefSize(250, 30);
        }

        @Override
        public void updateItem(T item, boolean empty) {
            // super runs first so the cell's item and empty state are current before the graphic
            // is changed.
            super.updateItem(item, empty);
            if (empty) {
                // Recycled cells that become empty drop their graphic, so no earlier item stays
                // visible.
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
            // A non-empty cell with a null item keeps whatever graphic it already had.
            if (null != item) {
                pane.setObject(item);
                pane.setName(item.getName().toUpperCase());
                pane.setTooltip(item.getName().toUpperCase());
                pane.setFavorite(item.getFavorite());
                // Classes are reset on every update because cells are reused; the selected marker
                // is added only when the item is the list's current selection.
                pane.getStyleClass().clear();
                pane.getStyleClass().add("asq-popup-image-pane");
                if (item.equals(list.getSelectionModel().getSelectedItem())) {
                    pane.getStyleClass().add("asq-popup-image-pane-selected");
                    pane.setLabelStyleClass("asq-popup-image-pane-label-selected");
                } else {
                    pane.getStyleClass().remove("asq-popup-image-pane-selected");
                    pane.setLabelStyleClass("asq-popup-image-pane-label");
                }
                // Runs after the selection styling, so an incompatible detergent gets the
                // incompatible label style even when it is selected.
                if (item instanceof Detergent) {
                    Detergent detergent = (Detergent) item;
                    // The null check guards the unboxing of the Boolean flag; null counts as
                    // compatible.
                    if (detergent.getIncompatible() != null && detergent.getIncompatible()) {
                        pane.setLabelStyleClass("asq-popup-image-pane-label-incompatible");
                    }
                }
                setGraphic(pane);
            }
        }
    }

}
