/*
 * Shows a caption, a selected value, an optional measurement unit and an info icon, with a list
 * view popup as content, and tracks validation state per source. initialize must run first: it
 * creates the show-unit, show-info, unit-margin and bold-caption properties and wires listeners
 * that push their changes onto the FXML-injected nodes, so those accessors return null before it.
 * Validation state lives in a map keyed by source class. setInvalid records a message and applies
 * styles or a warning icon for each option, and setValid removes the source and restores base
 * styling once no source remains. Clicking the info icon fires ON_INFO on the control, which
 * reaches the handler stored in onInfo.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.validation.GraphicOptionEnum;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Combo box control with a caption for selecting an item.
 *
 * @param <T> type of the selected value
 */
@Slf4j
public class AsqComboBoxControl<T> extends AbstractComboBoxControl<T> {

    /**
     * Custom event type fired by handleInfoClicked; its handler is registered on this node through
     * onInfo.
     */
    public static final EventType<Event> ON_INFO = new EventType<>(Event.ANY, "ON_SHOW_INFO");

    /**
     * event handler for the event when info icon is clicked
     */
    private final ObjectProperty<EventHandler<Event>> onInfo = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            // Runs whenever the handler changes, so setting onInfo registers the new handler for
            // ON_INFO on this node; a null value removes it, as Node.setEventHandler does.
            setEventHandler(ON_INFO, get());
        }

        @Override
        public Object getBean() {
            return AsqComboBoxControl.this;
        }

        @Override
        public String getName() {
            return "onInfo";
        }
    };

    /**
     * Holds one message per validation source class; put replaces an earlier message from the same
     * source. The control counts as valid only when this map is empty.
     */
    private final Map<Class, String> activeValidationMessages = new HashMap<>();

    private BooleanProperty showUnit;
    private BooleanProperty showInfo;
    private DoubleProperty unitMargin;
    private ObjectProperty<Pos> comboAlignment;

    private BooleanProperty boldCaption;

    @FXML
    private Text caption;

    @FXML
    private Label value;

    @FXML
    private Text unit;

    @FXML
    private HBox valueContainer;

    @FXML
    private ImageView imgInfo;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        showUnit = new SimpleBooleanProperty(this, "showUnit", false);
        showInfo = new SimpleBooleanProperty(this, "showInfo", false);
        // -1 is the sentinel default: the margin listener applies insets only for values above -1.
        unitMargin = new SimpleDoubleProperty(this, "unitMargin", -1d);
        boldCaption = new SimpleBooleanProperty(this, "boldCaption", false);

        @SuppressWarnings("unchecked")
        AsqComboBoxListViewControl<T> content = new AsqComboBoxListViewControl<>();

        this.setContent(content);

        weak.addChangeListener(
                showUnitProperty(), (ov, oldValue, newValue) -> unit.setVisible(newValue));

        weak.addChangeListener(
                showInfoProperty(), (ov, oldValue, newValue) -> imgInfo.setVisible(newValue));

        weak.addChangeListener(unitMarginProperty(), (ov, oldValue, newMargin) -> {
            // Example: setUnitMargin(8) gives unit a right margin of 8. A value of -1 or less
            // skips the update, so the last applied margin stays in place.
            double margin = (Double) newMargin;
            // a negative margin keeps the unit's default margin
            if (margin > -1d) {
                StackPane.setMargin(unit, new Insets(0, margin, 0, 0));
            }
        });
        weak.addChangeListener(showBoldCaption(), (ov, oldValue, newValue) -> {
            // Only turning bold on changes styling; setting it to false later leaves the bold
            // class, and the clear in setValid resets the caption to its base class.
            if (newValue) {
                caption.getStyleClass().clear();
                caption.getStyleClass().add("asq-combo-pane-label-bold");
            }
        });

        // Matches the showUnit default of false, which the change listener never sees because it
        // fires only on changes.
        unit.setVisible(false);

    }

    @Override
    public String getSceneFile() {
        return "fxml/component/comboBoxControl.fxml";
    }

    @Override
    public StringProperty textProperty() {
        // Whatever writes this property updates the value label directly.
        return value.textProperty();
    }

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(String value) {
        captionProperty().set(value);
    }

    public StringProperty captionProperty() {
        // Caption text lives on the injected Text node, so this property is unavailable before
        // FXML injection.
        return caption.textProperty();
    }

    public void inputInvalid() {
        // These classes are added apart from the validation map. ObservableList keeps duplicates
        // and inputValid removes one occurrence per call, so two calls here need two inputValid
        // calls. The clear in setValid also wipes them.
        value.getStyleClass().add("asq-error-combo-value");
        caption.getStyleClass().add("asq-error-label");
    }

    public void inputValid() {
        value.getStyleClass().remove("asq-error-combo-value");
        caption.getStyleClass().remove("asq-error-label");
    }

    public Pos getComboAlignment() {
        // Returns CENTER without creating the property when nothing was set.
        return comboAlignment == null ? Pos.CENTER : comboAlignment.get();
    }

    public void setComboAlignment(Pos pos) {
        // pos must be non-null: the property is set before the switch, which throws
        // NullPointerException on null. Only TOP_CENTER, CENTER and BOTTOM_CENTER move the caption
        // and value container; any other Pos is stored but changes no layout.
        comboAlignmentProperty().set(pos);
        switch (pos) {
            case TOP_CENTER:
                StackPane.setAlignment(caption, Pos.TOP_LEFT);
                // Insets run top, right, bottom, left, so this is 10 from the top and left edges.
                // Other cases do not reset margins, so switching to CENTER keeps this one.
                StackPane.setMargin(caption, new Insets(10, 0, 0, 10));

                StackPane.setAlignment(valueContainer, Pos.TOP_RIGHT);
                break;
            case CENTER:
                StackPane.setAlignment(caption, Pos.CENTER_LEFT);
                StackPane.setAlignment(valueContainer, Pos.CENTER_RIGHT);
                break;
            case BOTTOM_CENTER:
                StackPane.setAlignment(caption, Pos.BOTTOM_LEFT);
                // Here the caption keeps 10 from the right and bottom edges.
                StackPane.setMargin(caption, new Insets(0, 10, 10, 0));

                StackPane.setAlignment(valueContainer, Pos.BOTTOM_RIGHT);
                break;

        }

    }

    /**
     * Created lazily with CENTER as its default.
     */
    public ObjectProperty<Pos> comboAlignmentProperty() {
        if (comboAlignment == null) {
            comboAlignment = new SimpleObjectProperty<>(Pos.CENTER);
        }
        return comboAlignment;
    }

    public String getMeasurementUnit() {
        return measurementUnitProperty().get();
    }

    public void setMeasurementUnit(String value) {
        measurementUnitProperty().set(value);
    }

    public StringProperty measurementUnitProperty() {
        // The unit text lives on the unit node; whether it shows is controlled separately by
        // showUnit.
        return unit.textProperty();
    }

    public final boolean getShowUnit() {
        return showUnitProperty().get();
    }

    public final void setShowUnit(boolean value) {
        showUnitProperty().set(value);
    }

    public BooleanProperty showUnitProperty() {
        return showUnit;
    }

    public final boolean getShowInfo() {
        return showInfoProperty().get();
    }

    public final void setShowInfo(boolean value) {
        showInfoProperty().set(value);
    }

    public BooleanProperty showInfoProperty() {
        return showInfo;
    }

    public final double getUnitMargin() {
        return unitMarginProperty().get();
    }

    public final void setUnitMargin(double value) {
        unitMarginProperty().set(value);
    }

    public DoubleProperty unitMarginProperty() {
        return unitMargin;
    }

    public final boolean getBoldCaption() {
        return showBoldCaption().get();
    }

    public final void setBoldCaption(boolean value) {
        showBoldCaption().set(value);
    }

    public BooleanProperty showBoldCaption() {
        return boldCaption;
    }

    public final ObjectProperty<EventHandler<Event>> onInfoProperty() {
        return onInfo;
    }

    public final EventHandler<Event> getOnInfo() {
        return onInfoProperty().get();
    }

    public final void setOnInfo(EventHandler<Event> value) {
        onInfoProperty().set(value);
    }

    @FXML
    protected void handleInfoClicked(MouseEvent event) {
        // Fires with this control as target, so the handler installed through onInfo receives it;
        // the mouse event itself is not passed on.
        Event.fireEvent(this, new Event(ON_INFO));
    }

    @Override
    public void setValid(Class validationSource) {

        log.debug("calling setValid({})", this);
        // Removing an absent source does nothing. Example: with sources A and B invalid,
        // setValid(A) leaves B in the map, so the error styling stays until setValid(B).
        activeValidationMessages.remove(validationSource);
        if (activeValidationMessages.isEmpty()) {
            // Clearing drops every class, including error classes from inputInvalid and setInvalid
            // and the bold caption class, before the base class is re-added.
            value.getStyleClass().clear();
            value.getStyleClass().add("asq-combo-pane-label");

            caption.getStyleClass().clear();
            caption.getStyleClass().add("asq-combo-pane-label");
            clearWarningTooltip();
        }

        log.debug("value.getStyleClass() = {}", value.getStyleClass());
        log.debug("caption.getStyleClass() = {}", caption.getStyleClass());

    }

    @Override
    public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {

        log.debug("calling setInvalid({})", this);

        List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));

        log.debug("options {}", optionList);

        // The message is recorded even when options is empty; in that case only the map changes
        // and no styling is applied.
        activeValidationMessages.put(validationSource, validationMessage);

        // Each call adds its classes again, so duplicates pile up until setValid clears the lists.
        for (GraphicOptionEnum option : optionList) {
            switch (option) {
                case HIGHLIGHT_CAPTION: {
                    caption.getStyleClass().add("asq-validation-error");
                    break;
                }

                case SHOW_WARNING_TOOLTIP: {
                    createWarningTooltip(validationMessage);
                    break;
                }

                // These two options have no effect on this control.
                case SET_PROMPT_TEXT:
                case SHOW_ERROR_CAPTION:
                    break;
                // Any other option marks the value label.
                default: {
                    value.getStyleClass().add("asq-validation-error");
                    break;
                }
            }
        }

        log.debug("value.getStyleClass() = {}", value.getStyleClass());
        log.debug("caption.getStyleClass() = {}", caption.getStyleClass());
    }

    /**
     * Loads the icon at 16 by 16, keeping its aspect ratio with smooth scaling, and attaches a
     * tooltip showing message. Subclasses may override it to supply another icon.
     */
    protected ImageView getWarningImage(String message) {
        ImageView image = new ImageView();
        image.setImage(new Image("/img/error_small.png", 16, 16, true, true));
        AsqTooltipControl warning = new AsqTooltipControl(message);
        AsqTooltipControl.install(image, warning);
        image.setVisible(true);
        return image;
    }

    private void createWarningTooltip(String message) {

        ImageView image;

        // Reuses the first ImageView in valueContainer: its tooltip text is replaced if one is
        // installed, and it is made visible, so repeated setInvalid calls do not stack icons.
        for (Node node : valueContainer.getChildren()) {
            if (node instanceof ImageView) {

                AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
                if (warning != null) {
                    warning.setTooltip(message);
                }
                node.setVisible(true);
                return;

            }

        }

        image = getWarningImage(message);

        // Placed first among the container's children, so a later search finds it before any other
        // ImageView.
        valueContainer.getChildren().addFirst(image);
    }

    private void clearWarningTooltip() {

        // Removes only the first ImageView, the same one createWarningTooltip reuses or adds, and
        // uninstalls its tooltip before detaching it.
        for (Iterator<Node> iterator = valueContainer.getChildren().iterator(); iterator.hasNext(); ) {
            Node node = iterator.next();
            if (node instanceof ImageView) {
                AsqTooltipControl.uninstall(node);
                iterator.remove();
                break;
            }
        }
    }
}
