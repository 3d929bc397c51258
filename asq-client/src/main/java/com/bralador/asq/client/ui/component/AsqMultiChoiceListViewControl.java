/*
 * Provides the popup body of the multi-choice control: a VBox with a ListView whose cells are
 * CheckBoxCell rows. The ListView supplies the items and the multiple-selection model, and the
 * rows change that selection from their checkboxes. An event filter swallows mouse presses so the
 * ListView's own click selection cannot interfere. Each checkbox change becomes an
 * AsqMultiCheckClickEvent fired at this control and delivered to the onMultiChoiceClick handler.
 * Items in disabledItems, or all items while readOnly is set, are shown disabled, and refresh
 * sizes the view to the item count.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqMultiChoiceListViewControl<T extends TranslatableEntity> extends VBox implements Initializable {

    private final static Logger LOGGER = LoggerFactory.getLogger(AsqMultiChoiceListViewControl.class);
    /**
     * Height in pixels reserved per row when refresh computes the list height.
     */
    private static final double ROW_HEIGHT = 22d;
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
    /**
     * Kept as a single list whose contents are replaced, because every cell holds a reference to
     * it from the cell factory.
     */
    private final ObservableList<T> disabledItems = FXCollections.observableArrayList();

    /**
     * Setting a handler registers it for ON_MULTI_CHOICE_CHECK_CLICK on this control, which is the
     * node propagateEvent fires at.
     */
    private final ObjectProperty<EventHandler<Event>> onMultiChoiceClick = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(AsqMultiCheckClickEvent.ON_MULTI_CHOICE_CHECK_CLICK, get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onMultiChoiceClick";
        }
    };

    @FXML
    private VBox vbox;

    @FXML
    private ListView<T> listView;

    public AsqMultiChoiceListViewControl() {
        this(FXCollections.observableArrayList(), FXCollections.observableArrayList());
    }

    /**
     * Items go straight into the ListView, while the disabled list is copied into disabledItems.
     */
    public AsqMultiChoiceListViewControl(ObservableList<T> items, ObservableList<T> disabledItems) {
        this.loadFxml();

        this.setItems(items);
        this.setDisabledItems(disabledItems);
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/component/multiChoiceListViewControl.fxml");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Cells receive the live selected-items list and the shared disabled list, so each update
        // sees the current state; read-only status is read again in addContent.
        this.listView.setCellFactory(list -> new CheckBoxCell(this.getSelectionModel().getSelectedItems(), this.disabledItems, this.readOnly.getValue()));

        /* Mouse presses, releases and clicks are consumed unless they target a StackPane or the close text,
         * so the ListView's own selection handling does not interfere with the checkboxes. */
        this.addEventFilter(MouseEvent.ANY, event -> {
            if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED) || event.getEventType().equals(MouseEvent.MOUSE_RELEASED) || event.getEventType().equals
                    (MouseEvent.MOUSE_CLICKED)) {
                LOGGER.debug("in Mouse event");
                LOGGER.debug("mouseEvent = {}", event);

                EventTarget target = event.getTarget();
                // Item controls extend StackPane, so they must be caught before the final
                // StackPane test, or their clicks would pass through.
                if (target instanceof AsqMultiChoiceListItemControl) {
                    event.consume();
                    return;
                }

                // Only the text with id txtClose passes, which lets its close handler run.
                if (target instanceof Text) {
                    Text text = (Text) target;
                    if (!"txtClose".equals(text.getId())) {
                        event.consume();
                    }
                    return;
                }

                if (!(target instanceof StackPane)) {
                    event.consume();
                }
            }
        });
    }

    public final void setSelectionModel(MultipleSelectionModel<T> value) {
        selectionModelProperty().set(value);
    }

    public final MultipleSelectionModel<T> getSelectionModel() {
        return selectionModelProperty().get();
    }

    public final ObjectProperty<MultipleSelectionModel<T>> selectionModelProperty() {
        return this.listView.selectionModelProperty();
    }

    public final void setItems(ObservableList<T> value) {
        itemsProperty().set(value);
    }

    public final ObservableList<T> getItems() {
        return itemsProperty().get();
    }

    public final ObjectProperty<ObservableList<T>> itemsProperty() {
        return this.listView.itemsProperty();
    }

    public final ObservableList<T> getDisabledItems() {
        return this.disabledItems;
    }

    public final void setDisabledItems(ObservableList<T> value) {
        // setAll keeps the list instance that the cells hold; the refresh redraws the rows so
        // disabled states change at once.
        this.disabledItems.setAll(value);
        this.listView.refresh();
    }

    public void refresh() {
        // List height is rows times 22 plus 2, and the VBox adds 26; for example, 5 items give a
        // list of 112 and a box of 138, and an empty list gives 2 and 28.
        this.listView.setPrefHeight(this.listView.getItems().size() * ROW_HEIGHT + 2);
        this.vbox.setPrefHeight(26 + this.listView.getPrefHeight());
    }

    public final void close() {
        // Hides whatever window holds this control, which is the popup when the control is shown
        // inside one.
        getScene().getWindow().hide();
    }

    /**
     * Called by item rows after they update the selection; firing at this node lets the handler
     * set through onMultiChoiceClick receive the event.
     */
    final void propagateEvent(T t, Boolean checked) {
        LOGGER.debug("new Event object={}, checked={}", t, checked);
        AsqMultiCheckClickEvent clickEvent = new AsqMultiCheckClickEvent<T>();
        clickEvent.setObject(t);
        clickEvent.setChecked(checked);

        Event.fireEvent(this, clickEvent);
    }

    public final Double getPopupWidth() {
        return popupWidthProperty().get();
    }

    public final void setPopupWidth(Double value) {
        popupWidthProperty().set(value);
    }

    public final DoubleProperty popupWidthProperty() {
        // Popup width and height are the inner VBox's preferred size, not separate values.
        return this.vbox.prefWidthProperty();
    }

    public final Double getPopupHeight() {
        return popupHeightProperty().get();
    }

    public final void setPopupHeight(Double value) {
        popupHeightProperty().set(value);
    }

    public final DoubleProperty popupHeightProperty() {
        return this.vbox.prefHeightProperty();
    }

    public final ListView<T> getListView() {
        return this.listView;
    }

    @FXML
    protected void handleCloseClick(MouseEvent event) {
        LOGGER.debug("handleCloseClick");
        this.close();
    }

    public final BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public final void setReadOnly(Boolean property) {
        this.readOnly.setValue(property);
    }

    public final Boolean isReadOnly() {
        return this.readOnly.getValue();
    }

    public final ObjectProperty<EventHandler<Event>> onMultiChoiceClickProperty() {
        return onMultiChoiceClick;
    }

    public final void setOnMultiChoiceClick(EventHandler<Event> value) {
        onMultiChoiceClickProperty().set(value);
    }

    public final EventHandler<Event> getOnMultiChoiceClick() {
        return onMultiChoiceClickProperty().get();
    }

    /**
     * Implementation of a ListCell with enhanced AsqMultiChoiceListItemControl.
     */
    @SuppressWarnings("hiding")
    class CheckBoxCell extends ListCell<T> {
        /**
         * One row control per cell, reused for each item the cell shows.
         */
        private final AsqMultiChoiceListItemControl<T> pane = new AsqMultiChoiceListItemControl<>(AsqMultiChoiceListViewControl.this);

        private final List<T> selectedItems;
        private final List<T> disabledItems;

        public CheckBoxCell(final List<T> selectedItems, final List<T> disabledItems, boolean readOnly) {
            super();

            this.selectedItems = selectedItems;
            this.disabledItems = disabledItems;

            this.pane.setPrefSize(150d, 23d);
        }

        @Override
        public void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells drop their graphic so a reused cell does not show a stale row.
            if (empty) {
                this.clearContent();
            } else {
                this.addContent(item);
            }
        }

        private void clearContent() {
            this.setText(null);
            this.setGraphic(null);
        }

        /**
         * The pane keeps the previous item's state, so the checkbox is reset to unchecked and
         * ticked again only when the item equals one in the selected list. The row is disabled
         * when read-only is set or the item is in the disabled list.
         */
        private void addContent(T item) {
            if (item != null) {
                this.pane.setObject(item);
                this.pane.setName(item.getName().toUpperCase());
                this.pane.setTooltip(item.getName().toUpperCase());
                this.pane.setChecked(false);
                this.pane.setItemDisabled(AsqMultiChoiceListViewControl.this.readOnly.getValue() || (!CollectionUtils.isEmpty(this.disabledItems) && this.disabledItems.contains(item)));

                for (T t : this.selectedItems) {
                    if (item.equals(t)) {
                        this.pane.setChecked(true);
                        break;
                    }
                }

                this.setGraphic(pane);
            }
        }
    }
}
