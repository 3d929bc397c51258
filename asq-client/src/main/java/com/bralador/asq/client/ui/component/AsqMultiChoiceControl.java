/*
 * Presents a compact multi-selection field: a label that summarises the chosen items and, on
 * click, a popup holding an AsqMultiChoiceListViewControl with one checkbox row per item. The list
 * control owns the items and the selection model, and this class forwards those accessors to it. A
 * listener on the selection rewrites the label and its tooltip. Properties and the list control
 * are created in initialize, and the constructor's popup setup adds that list control, so
 * initialize must have run first. Validation state is shown through inputInvalid and inputValid,
 * and the popup closes on an outside click, on escape or on scroll.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqMultiChoiceControl<T extends TranslatableEntity> extends StackPane implements Initializable, WeakContainer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsqMultiChoiceControl.class);
    /**
     * Shown in place of a name when a selected item is null, so the label gets blank but non-empty
     * text.
     */
    private static final String EMPTY_VALUE = " ";

    /**
     * Popup body; it holds the items and selection model that every item accessor here delegates
     * to, so it must exist before those accessors are used.
     */
    private AsqMultiChoiceListViewControl<T> content;
    private Popup popup;

    /**
     * Used both for positioning in showPopup and, through a listener, as the list control's
     * preferred width.
     */
    private DoubleProperty popupWidth;
    private DoubleProperty popupOffsetY;

    private WeakAdapter weak;

    /**
     * When true, clicks no longer open the popup and the arrow is hidden.
     */
    private BooleanProperty disablePopup;

    /**
     * Bound into the list control's read-only flag, which disables every row's checkbox.
     */
    private BooleanProperty disableControl;

    private ObjectProperty<Pos> comboAlignment;

    @FXML
    private StackPane arrowPane;
    @FXML
    private Label value;
    @FXML
    private HBox valueContainer;

    @FXML
    private ImageView warningPlaceholder;


    public AsqMultiChoiceControl() {
        super();
        this.loadFxml();
        // The popup adds content, which initialize must already have created; code that touches
        // popup checks it for null first.
        PlatformHelper.run(() -> {
            this.popup = new Popup();
            // Auto-hide closes the popup on an outside click, and consuming that click keeps it
            // from also reaching the control beneath and reopening the popup.
            this.popup.setAutoHide(true);
            // With auto-fix off the popup is not shifted to stay on screen, so it appears exactly
            // where showPopup places it.
            this.popup.setAutoFix(false);
            this.popup.setConsumeAutoHidingEvents(true);
            this.popup.setHideOnEscape(true);
            this.popup.getContent().add(this.content);
        });
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/component/multiChoiceControl.fxml");
    }

    /**
     * The popup width
     */
    public final double getPopupWidth() {
        return popupWidthProperty().get();
    }

    public final void setPopupWidth(double value) {
        popupWidthProperty().set(value);
    }

    public final DoubleProperty popupWidthProperty() {
        return this.popupWidth;
    }

    /**
     * The popup offset y
     */
    public final double getPopupOffsetY() {
        return popupOffsetYProperty().get();
    }

    public final void setPopupOffsetY(double value) {
        popupOffsetYProperty().set(value);
    }

    public final DoubleProperty popupOffsetYProperty() {
        return this.popupOffsetY;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Defaults: 160 px wide, opening 45 px below the control's top edge (see showPopup).
        this.popupWidth = new SimpleDoubleProperty(this, "popupWidth", 160);
        this.popupOffsetY = new SimpleDoubleProperty(this, "popupOffsetY", 45);
        this.disablePopup = new SimpleBooleanProperty(this, "disablePopup", false);
        this.disableControl = new SimpleBooleanProperty(this, "disableControl", false);
        this.weak = new WeakAdapter();
        // Only values above -1 are passed to the list; for example, setting -1 leaves the previous
        // list width in place.
        this.weak.addChangeListener(this.popupWidthProperty(), (observable, oldValue, newValue) -> {
            double val = (double) newValue;
            if (val > -1) {
                this.content.setPopupWidth(val);
            }
        });
        this.weak.addChangeListener(this.disablePopupProperty(), (observable, oldValue, newValue) -> {
            if ((boolean) newValue) {
                if (this.arrowPane.isVisible())
                    this.arrowPane.setVisible(false);
            } else {
                if (!this.arrowPane.isVisible()) {
                    this.arrowPane.setVisible(true);
                }
            }
        });
        this.value.setText("");
        // Created here and switched to multiple selection so several checkboxes can be ticked at
        // once.
        this.content = new AsqMultiChoiceListViewControl<>();
        this.content.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        this.content.readOnlyProperty().bind(this.disableControl);
        // Rebuilds the label on each selection change: none gives empty text, one gives that
        // item's name, more give "..." plus a tooltip listing the names joined by "; "; for
        // example, selecting A and B shows "..." with tooltip "A; B".
        this.weak.addListChangeListener(this.getSelectionModel().getSelectedItems(), (ListChangeListener.Change<? extends T> c) -> {
            LOGGER.debug("in ChangeListener {}", c);
            ObservableList<? extends T> items = c.getList();
            LOGGER.debug("items = {}", items);

            // Removing the previous tooltip first keeps an outdated list on the label from
            // surviving when the selection shrinks to one item or none.
            AsqTooltipControl.uninstall(this.value);

            if (CollectionUtils.isEmpty(items)) {
                this.value.setText("");
            } else if (items.size() == 1) {
                T item = getItem(items);
                this.value.setText(item != null ? item.getName() : EMPTY_VALUE);
            } else if (items.size() > 1) {
                this.value.setText("...");

                StringBuilder message = new StringBuilder();
                for (T item : items) {
                    if (message.length() > 0) {
                        message.append("; ");
                    }

                    message.append(item != null ? item.getName() : EMPTY_VALUE);
                }

                AsqTooltipControl tooltip = new AsqTooltipControl(message.toString());
                AsqTooltipControl.install(this.value, tooltip);
            }
        });
    }

    public final AsqMultiChoiceListViewControl<T> getContent() {
        return content;
    }

    public final String getText() {
        return textProperty().get();
    }

    public final void setText(String value) {
        textProperty().set(value);
    }

    @FXML
    protected void handleMouseClicked(MouseEvent event) {
        // A disabled popup ignores clicks; otherwise showing is handed to PlatformHelper.run.
        if (!this.disablePopup.getValue()) {
            PlatformHelper.run(this::showPopup);
        }
    }

    public final ReadOnlyBooleanProperty popupFocusedProperty() {
        // Returns null while the popup has not been created yet.
        return this.popup != null ? this.popup.focusedProperty() : null;
    }

    /**
     * Aligns the popup's right edge with the control's right edge and puts its top popupOffsetY
     * below the control's top, relative to the window origin; for example, a window at (100, 50),
     * scene bounds maxX 300 and maxY 80, height 30, popup width 160 and offset 45 give x 240 and y
     * 145.
     */
    private void showPopup() {
        if (this.popup != null) {
            double x = getScene().getWindow().getX();
            double y = getScene().getWindow().getY();

            Bounds localBounds = localToScene(this.getBoundsInLocal());

            // position
            this.popup.setX(x + localBounds.getMaxX() - getPopupWidth());
            this.popup.setY(y + localBounds.getMaxY() - getHeight() + this.popupOffsetY.get());

            // Resizes the list to its current item count before showing, so the popup height
            // matches the items.
            this.content.refresh();

            this.popup.show(this.getScene().getWindow());
        }
    }

    public final ObservableList<T> getItems() {
        return content.getItems();
    }

    public final void setItems(ObservableList<T> value) {
        content.setItems(value);
    }

    public final ObjectProperty<ObservableList<T>> itemsProperty() {
        return content.itemsProperty();
    }

    public final MultipleSelectionModel<T> getSelectionModel() {
        return selectionModelProperty().get();
    }

    public final ObjectProperty<MultipleSelectionModel<T>> selectionModelProperty() {
        return content.selectionModelProperty();
    }

    @FXML
    protected void handleScrollEvent(ScrollEvent event) {
        if (this.popup != null) {
            LOGGER.debug("in Scroll event");
            if (this.popup.isShowing()) {
                this.popup.hide();
            }
        }
    }

    public final Popup getPopup() {
        return popup;
    }

    /**
     * Package-private so other components here can close the popup; it does nothing when the popup
     * is absent or already hidden.
     */
    void hidePopup() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.hide();
        }
    }

    @Override
    public void disposeReferences() {
        // Releases the listeners registered through the weak adapter in initialize; after this the
        // label and list width no longer follow changes.
        this.weak.dispose();
    }

    public final BooleanProperty disablePopupProperty() {
        return disablePopup;
    }

    public final boolean isDisablePopup() {
        return this.disablePopupProperty().get();
    }

    public final void setDisablePopup(boolean property) {
        this.disablePopupProperty().set(property);
    }

    public final BooleanProperty disableControlProperty() {
        return this.disableControl;
    }

    public final boolean isDisableControl() {
        return this.disableControlProperty().get();
    }

    public final void setDisableControl(boolean property) {
        this.disableControlProperty().set(property);
    }

    public final StringProperty textProperty() {
        return this.value.textProperty();
    }

    /**
     * Marks the field invalid: the label gets the asq-error-text style class, and a 16 px error
     * icon is placed at the right with a 120 px right margin and a tooltip carrying message.
     */
    public void inputInvalid(String message) {
        // Each call adds the class again, which is why inputValid removes every occurrence.
        this.value.getStyleClass().add("asq-error-text");

        this.warningPlaceholder.setImage(new Image("/img/error_small.png", 16, 16, true, true));
        StackPane.setMargin(this.warningPlaceholder, new Insets(0, 120, 0, 0));
        StackPane.setAlignment(this.warningPlaceholder, Pos.CENTER_RIGHT);

        AsqTooltipControl warning = new AsqTooltipControl(message);
        AsqTooltipControl.install(this.warningPlaceholder, warning);

        this.warningPlaceholder.setVisible(true);
        // The icon is inserted at the front of the container only once, because a node may not
        // appear twice in the same child list.
        if (!this.valueContainer.getChildren().contains(this.warningPlaceholder)) {
            this.valueContainer.getChildren().add(0, this.warningPlaceholder);
        }
    }

    public void inputValid() {
        // Removes every occurrence of the error style class.
        this.value.getStyleClass().removeAll("asq-error-text");

        this.warningPlaceholder.setVisible(false);
        if (this.valueContainer.getChildren().contains(this.warningPlaceholder)) {
            this.valueContainer.getChildren().remove(this.warningPlaceholder);
        }
    }


    /**
     * Reading does not create the property; CENTER is reported until one exists.
     */
    public final Pos getComboAlignment() {
        return (this.comboAlignment == null ? Pos.CENTER : this.comboAlignment.get());
    }

    /**
     * Only this setter also moves valueContainer; setting through comboAlignmentProperty() stores
     * the value without changing the layout.
     */
    public final void setComboAlignment(Pos pos) {
        comboAlignmentProperty().set(pos);

        StackPane.setAlignment(this.valueContainer, pos);
        this.valueContainer.setAlignment(pos);
    }

    public final ObjectProperty<Pos> comboAlignmentProperty() {
        if (this.comboAlignment == null) {
            this.comboAlignment = new SimpleObjectProperty<Pos>(Pos.CENTER);
        }

        return this.comboAlignment;
    }

    public final ObjectProperty<EventHandler<Event>> onMultiChoiceClickProperty() {
        return this.content.onMultiChoiceClickProperty();
    }

    public final EventHandler<Event> getOnMultiChoiceClick() {
        return onMultiChoiceClickProperty().get();
    }

    public final void setOnMultiChoiceClick(EventHandler<Event> value) {
        onMultiChoiceClickProperty().set(value);
    }

    public final ObservableList<T> getDisabledItems() {
        return this.content.getDisabledItems();
    }

    public void setDisabledItems(ObservableList<T> disabledItems) {
        this.content.setDisabledItems(disabledItems);
    }

    /**
     * Refreshes the list.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        if (this.content != null) {
            this.content.refresh();
            ListView<T> listView = this.content.getListView();

            if (listView != null) {
                listView.refresh();
            }
        }
    }

    /**
     * Returns the first selected item, which may be null; the caller substitutes EMPTY_VALUE in
     * that case.
     */
    private T getItem(ObservableList<? extends T> items) {
        T item = items.get(0);

        if (item != null) {
            return item;
        }

        return items.get(0);
    }
}
