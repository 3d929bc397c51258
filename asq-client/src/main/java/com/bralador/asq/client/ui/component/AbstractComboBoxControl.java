/*
 * A combo box control that shows its choices in a popup hosting a list control supplied by the
 * subclass through setContent. Clicking the control opens the popup, placed under the control's
 * right edge, and choosing in the list copies the formatted choice into the text property and the
 * chosen item into the selectedItem wrapper. Popup width, vertical offset and a disable flag are
 * properties created in initialize; the width and disable listeners are registered through a
 * WeakAdapter, which disposeReferences disposes. initialize and setContent must both run before
 * the popup is shown or items and selection are accessed, since those calls go straight to
 * content.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.Selectable;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;

import lombok.extern.slf4j.Slf4j;

/**
 * ComboBox control.
 *
 * @param <T>
 *            the type of elements inside the listview inside the popup
 */
@Slf4j
public abstract class AbstractComboBoxControl<T> extends AbstractComponent implements AsqComboBoxParentControl<T>,
        Selectable<T> {

    /**
     * Default popup width in pixels; it also sets the popup's horizontal placement in showPopup.
     */
    private static final int POPUP_WIDTH = 180;

    /**
     * Default vertical offset in pixels, added to the control's top edge when the popup is placed.
     */
    private static final int POPUP_OFFSET_Y = 50;

    /**
     * Holds the value seen by selectedItemProperty, getValue and valueProperty; setValue writes
     * only here, while setSelectedItem also selects the value in the content list.
     */
    final private ReadOnlyObjectWrapper<T> selectedItem = new ReadOnlyObjectWrapper<>(this, "selectedItem");

    protected DoubleProperty popupWidth;

    protected DoubleProperty popupOffsetY;

    protected WeakAdapter weak;

    protected BooleanProperty popupDisabled;

    protected StringFormatter<T> formatter;

    public AbstractComboBoxControl() {
        // The popup is built through PlatformHelper and adds content's node, so content has to be
        // set by the time this block runs.
        PlatformHelper.run(() -> {
            popup = new Popup();
            popup.setAutoHide(true);
            popup.setConsumeAutoHidingEvents(true);
            popup.setHideOnEscape(true);
            popup.getContent().add(content.getNode());
        });
    }

    @FXML
    protected StackPane arrowPane;

    private AsqComboBoxListViewParentControl<T> content;

    private Popup popup;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        popupWidth = new SimpleDoubleProperty(this, "popupWidth", POPUP_WIDTH);
        popupOffsetY = new SimpleDoubleProperty(this, "popupOffsetY", POPUP_OFFSET_Y);
        // Created before the listeners below so the properties they watch already exist; every
        // property getter returns null before initialize.
        popupDisabled = new SimpleBooleanProperty(this, "disablePopup", false);
        // Default formatter; setContent hands the current formatter to content, so calling
        // setContent before this line would pass null.
        formatter = this::formatValue;
        weak = new WeakAdapter();
        weak.addChangeListener(popupWidthProperty(), new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                final double value = (double) newValue;
                // Only values above -1 reach content: setPopupWidth(250) passes 250.0 on, while -1
                // leaves content's width unchanged.
                if (value > -1) {
                    content.setPopupWidth(value);
                }
            }
        });
        weak.addChangeListener(popupDisabledProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Disabling the popup hides the arrow and enabling it shows it again;
                // handleMouseClicked checks the same flag before opening.
                if (newValue) {
                    if (arrowPane.isVisible()) {
                        arrowPane.setVisible(false);
                    }
                } else {
                    if (!arrowPane.isVisible()) {
                        arrowPane.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Gets combo box inner content to access it if needed.
     *
     * @return noticed list view fot inner content
     */
    protected AsqComboBoxListViewParentControl<T> getContent() {
        return content;
    }

    /**
     * Sets what is exactly inside the popup.
     *
     * @param content
     *            control that is stored in popup
     */
    protected void setContent(AsqComboBoxListViewParentControl<T> content) {
        this.content = content;
        content.setFormatter(formatter);
        // This listener is added directly, not through weak, so disposeReferences does not remove
        // it.
        content.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<T>() {
            @Override
            public void changed(ObservableValue<? extends T> ov, T oldValue, T newValue) {
                // The null check is needed because the default formatValue calls toString; a
                // cleared selection empties the text and the value instead.
                if (newValue != null) {
                    setText(formatter.format(newValue));
                    selectedItem.set(newValue);
                } else {
                    setText(null);
                    selectedItem.set(null);
                }
            }
        });
    }

    @Override
    public void select(T value) {
        // Text is written first, then the list selection; if that selection changes, the listener
        // above formats and writes the text again.
        if (value == null) {
            setText("");
        } else {
            setText(formatter.format(value));
        }
        setSelectedItem(value);
    }

    @Override
    public String getText() {
        return textProperty().get();
    }

    public void setText(String value) {
        textProperty().set(value);
    }

    public abstract StringProperty textProperty();

    /**
     * Returns selected item inside a combo box.
     *
     * @return selected item
     */
    @Override
    public final ReadOnlyObjectProperty<T> selectedItemProperty() {
        return selectedItem.getReadOnlyProperty();
    }

    /**
     * Handles any clicks on combo box and shows popup.
     *
     * @param event
     *            mouse event to show popup
     */
    @FXML
    protected void handleMouseClicked(MouseEvent event) {
        if (!popupDisabled.getValue()) {
            PlatformHelper.run(this::showPopup);
        }
    }

    public ReadOnlyBooleanProperty popupFocusedProperty() {
        // Null when the popup has not been created yet.
        return popup != null ? popup.focusedProperty() : null;
    }

    /**
     * Shows the popup right-aligned below the combo box.
     */
    private void showPopup() {
        if (popup != null) {
            final double x = getScene().getWindow().getX();
            final double y = getScene().getWindow().getY();
            Bounds localBounds = localToScene(getBoundsInLocal());
            // Adding scene coordinates to the window position and subtracting the popup width
            // lines up the popup's right edge with the control's; with window x 100, bounds maxX
            // 400 and width 180, x = 320.
            popup.setX(x + localBounds.getMaxX() - getPopupWidth());
            // maxY minus the control's height gives its top edge, so the popup top sits offsetY
            // below it; with window y 50, maxY 230, height 30 and offset 50, y = 300.
            popup.setY(y + localBounds.getMaxY() - getHeight() + popupOffsetY.get());
            // The list is refreshed before showing so it is up to date when the popup opens.
            content.refreshList();
            popup.show(getScene().getWindow());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableList<T> getItems() {
        return content.getItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setItems(ObservableList<T> value) {
        content.setItems(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectProperty<ObservableList<T>> itemsProperty() {
        return content.itemsProperty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getSelectedItem() {
        // Reads content's list selection, which can differ from getValue after setValue.
        return content.getSelectionModel().getSelectedItem();
    }

    @Override
    public void setSelectedItem(T value) {
        selectedItem.set(value);
        content.getSelectionModel().select(value);
    }

    /**
     * Hides the popup when the combo box is scrolled.
     *
     * @param event
     *            scroll event
     */
    @FXML
    protected void handleScrollEvent(ScrollEvent event) {
        // Scrolling hides an open popup so it does not stay behind at its old screen position.
        if (popup != null) {
            log.debug("in Scroll event");
            if (popup.isShowing()) {
                popup.hide();
            }
        }
    }

    public Popup getPopup() {
        return popup;
    }

    void hidePopup() {
        if ((popup != null) && (popup.isShowing())) {
            popup.hide();
        }
    }

    /**
     * Gets max auto popup width.
     */
    public final double getPopupWidth() {
        return popupWidthProperty().get();
    }

    /**
     * Sets max auto popup width.
     */
    public final void setPopupWidth(double value) {
        popupWidthProperty().set(value);
    }

    public DoubleProperty popupWidthProperty() {
        return popupWidth;
    }

    /**
     * Gets combo box popup offset for y coordinate.
     *
     * @return combo box's popup offset for y coordinate
     */
    public final double getPopupOffsetY() {
        return popupOffsetYProperty().get();
    }

    /**
     * Sets combo box popup offset for y coordinate.
     *
     * @param value
     *            offset value
     */
    public final void setPopupOffsetY(double value) {
        popupOffsetYProperty().set(value);
    }

    public DoubleProperty popupOffsetYProperty() {
        return popupOffsetY;
    }

    @Override
    public void disposeReferences() {
        // Disposing weak removes the width and disable listeners registered in initialize.
        weak.dispose();
    }

    /**
     * Value of is popup disabled property that can be used for disabling popup logic inside the combo box.
     *
     * @return disable popup property
     */
    public BooleanProperty popupDisabledProperty() {
        return popupDisabled;
    }

    /**
     * Gets is popup disabled.
     *
     * @return is popup disabled
     */
    public final boolean isPopupDisabled() {
        return popupDisabledProperty().get();
    }

    /**
     * Sets if popup should set disabled.
     *
     * @param value
     *            is popup disabled
     */
    public final void setPopupDisabled(boolean value) {
        popupDisabledProperty().set(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getValue() {
        return selectedItem.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(T value) {
        selectedItem.set(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ObservableValue<T> valueProperty() {
        return selectedItem;
    }

    protected String formatValue(T value) {
        // Default text for an item; passing null here would throw, so callers check for null
        // first.
        return value.toString();
    }

    @Override
    public final void setFormatter(StringFormatter<T> formatter) {
        // Changes the formatter used for this control's text and for the list rows, whereas
        // setContentFormatter changes only the list rows.
        this.formatter = formatter;
        content.setFormatter(formatter);
    }

    @Override
    public final void setContentFormatter(StringFormatter<T> formatter) {
        content.setFormatter(formatter);
    }

    @Override
    public void setPageSize(int pageSize) {
        // Only forwarded to content; this class does not use the page size itself.
        content.setPageSize(pageSize);
    }
}
