/*
 * Pairs a check box with a text field from checkEditControl.fxml, so the field accepts typing only
 * while the box is checked, and turns user actions into two custom events. Listeners registered in
 * initialize through a WeakAdapter enforce the maxLength and format rules on each text change and
 * swap style classes when the checked or disabled state changes. They also fire ON_VALUE_CHANGE
 * when focus leaves edited text. Validation callers record failures per source class with
 * setInvalid and clear them with setValid, which restores the normal styles only once no source is
 * still failing.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import lombok.extern.slf4j.Slf4j;

/**
 * A general JavaFxControl that combines a text control with a check box. This appropriate in situations
 * where a group of questions can be answered with NO, or answered with YES and additional details can be entered.
 * For example, we may have a group of checkbox questions followed by a section where text data can be entered if any
 * of the questions is answered YES.
 */

@Slf4j
public class AsqCheckEditControl extends AbstractComponent implements WeakContainer, AsqTextInputControl {

    /**
     * Both event types sit directly under Event.ANY. Handlers reach them through onChange and
     * onValueChange or through addEventHandler.
     */
    public static final EventType<Event> ON_CHANGE = new EventType(Event.ANY, "ON_CHECK_EDIT_CHANGE");
    public static final EventType<Event> ON_VALUE_CHANGE = new EventType(Event.ANY, "ON_CHECK_EDIT_VALUE_CHANGE");
    /**
     * Keyed by validation source class, so a repeated failure from one source replaces its message
     * instead of adding another entry.
     */
    private final Map<Class, String> activeValidationMessages = new HashMap<>();

    /**
     * invalidated runs whenever the handler is replaced and registers it with setEventHandler.
     * Assigning onChange, including from FXML, is therefore what connects a handler to ON_CHANGE.
     */
    private final ObjectProperty<EventHandler<Event>> onChange = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(ON_CHANGE, get());
        }

        @Override
        public Object getBean() {
            return AsqCheckEditControl.this;
        }

        @Override
        public String getName() {
            return "onChange";
        }
    };

    /**
     * Same pattern as onChange, tied to ON_VALUE_CHANGE.
     */
    private final ObjectProperty<EventHandler<Event>> onValueChange = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(ON_VALUE_CHANGE, get());
        }

        @Override
        public Object getBean() {
            return AsqCheckEditControl.this;
        }

        @Override
        public String getName() {
            return "onValueChange";
        }
    };

    private StringProperty format;
    private IntegerProperty maxLength;
    private BooleanProperty disableControl;


    /**
     * Set around the listener's own setText corrections, so the change event each correction
     * raises is ignored rather than checked again.
     */
    private boolean textSetProgrammatically;


    private WeakAdapter weak;
    /**
     * Text captured when the field gains focus, compared against the text when focus is lost.
     */
    private String cacheValue;

    @FXML
    private CheckBox checkBox;
    @FXML
    private TextField textField;
  
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // These properties are created here rather than at declaration, so their accessors fail
        // with a null reference if called before initialize. A maxLength of -1 means no length
        // limit.
        maxLength = new SimpleIntegerProperty(this, "maxLength", -1);
        format = new SimpleStringProperty(this, "format");
        disableControl = new SimpleBooleanProperty(this, "disableControl", false);

        // The field starts read-only with the read-only style, matching the unchecked box. The
        // checked listener changes both later.
        textField.setEditable(false);
        textField.getStyleClass().add("asq-check-edit-readonly");
        checkBox.setSelected(false); // redundant


        weak = new WeakAdapter();

        weak.addChangeListener(textProperty(), new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                log.debug("newValue={}", newValue);
                log.debug("getFormat()={}", getFormat());
                if (!textSetProgrammatically && newValue != null) {
                    if (getMaxLength() > -1) {
                        if (newValue.length() > getMaxLength()) {

                            // Example: with maxLength 5, a change to "abcdefg" is replaced by
                            // "abcde". The nested change this causes is skipped because the flag
                            // is set.
                            textSetProgrammatically = true;
                            setText(newValue.substring(0, getMaxLength()));
                            textSetProgrammatically = false;
                        }
                    }
                    // This check still tests the original newValue, not the truncated text.
                    if (getFormat() != null && !"".equals(getFormat())) {
                        // A trailing star is appended to the format, so "[0-9]" becomes "[0-9]*"
                        // and accepts any run of digits, including empty. A change to "12a" fails
                        // to match, and the field reverts to oldValue.
                        if (!newValue.matches(getFormat() + "*")) {
                            textSetProgrammatically = true;
                            setText(oldValue);
                            textSetProgrammatically = false;
                        }

                    }
                }
            }
        });

        weak.addChangeListener(textField.focusedProperty(), new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue observable, Boolean oldValue, Boolean newValue) {
                if (newValue) { //in focus
                    cacheValue = getText();
                    log.debug("in focus cacheValue={}", cacheValue);
                } else { // lost focus
                    log.debug("lost focus cacheValue={}, getText()={}", cacheValue, getText());
                    // Fires only if the text on focus loss differs from the text at focus gain, so
                    // focusing and leaving without edits fires nothing.
                    if (!getText().equals(cacheValue)) {
                        Event.fireEvent(AsqCheckEditControl.this, new Event(ON_VALUE_CHANGE));
                    }
                }

            }
        });

        weak.addChangeListener(checkedProperty(),  new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                // Clearing the style list also drops any asq-validation-error class added by
                // setInvalid. The base "text-input" and "text-field" classes are re-added each
                // time because clear removes them too.
                if(newValue !=null) {
                    textField.setEditable(newValue);
                    if (newValue) {
                        textField.getStyleClass().clear();
                        textField.getStyleClass().addAll("text-input", "text-field", "asq-check-edit");
                    } else {
                        textField.getStyleClass().clear();
                        textField.getStyleClass().addAll("text-input", "text-field", "asq-check-edit-readonly");
                    }
                }
            }
        });

        weak.addChangeListener(disableControlProperty(),  new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                if(newValue !=null) {
                    // One flag disables both child controls together.
                    textField.setDisable(newValue);
                    checkBox.setDisable(newValue);
                }
            }
        });


    }

    @Override
    public String getSceneFile() {
        return "fxml/component/checkEditControl.fxml";
    }

    /**
     * FXML action handler, reached by user clicks on the box. setChecked alone fires no ON_CHANGE,
     * so code that must notify handlers calls check instead.
     */
    @FXML
    protected void checkBoxAction(ActionEvent event) {
        log.debug("checkBox click");
        Event.fireEvent(this, new Event(ON_CHANGE));
    }

    public final void check(boolean value) {
        setChecked(value);
        Event.fireEvent(this, new Event(ON_CHANGE));
    }

    @Override
    public void disposeReferences() {
        // Delegates to the WeakAdapter that holds every listener registered in initialize.
        weak.dispose();
    }

    @Override
    public String getText() {
        return textProperty().get();
    }

    @Override
    public void setText(String value) {
        textProperty().set(value);
    }

    public StringProperty textProperty() {
        // Exposes the text field's own property, so the maxLength and format listener also acts on
        // values set through setText or a binding.
        return textField.textProperty();
    }

    public final int getMaxLength() {
        return maxLength.get();
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength.set(maxLength);
    }

    public final IntegerProperty maxLengthProperty() {
        return maxLength;
    }

    public final String getFormat() {
        return format.get();
    }

    public final void setFormat(String format) {
        this.format.set(format);
    }

    public final StringProperty formatProperty() {
        return format;
    }

    public final Boolean isChecked() {
        return checkedProperty().get();
    }

    public final void setChecked(Boolean checked) {
        checkedProperty().set(checked);
    }

    public final BooleanProperty checkedProperty() {
        return checkBox.selectedProperty();
    }

    public final Boolean isDisableControl(){return disableControl.get();}

    public final void setDisableControl(Boolean disable){disableControl.set(disable);};

    public final BooleanProperty disableControlProperty(){return disableControl;};

    public final ObjectProperty<EventHandler<Event>> onChangeProperty() {
        return onChange;
    }

    public final EventHandler<Event> getOnChange() {
        return onChangeProperty().get();
    }

    public final void setOnChange(EventHandler<Event> value) {
        onChangeProperty().set(value);
    }

    public final ObjectProperty<EventHandler<Event>> onValueChangeProperty() {
        return onValueChange;
    }

    public final EventHandler<Event> getOnValueChange() {
        return onValueChangeProperty().get();
    }

    public final void setOnValueChange(EventHandler<Event> value) {
        onValueChangeProperty().set(value);
    }

    @Override
    public void setValid(Class validationSource) {
        // Styles are reset only when the last failing source clears. With sources A and B both
        // invalid, setValid(A) leaves B in the map and the error class stays. setValid(B) then
        // empties the map and resets the styles.
        activeValidationMessages.remove(validationSource);

        if (activeValidationMessages.isEmpty()) {
            textField.getStyleClass().clear();
            // A disabled control gets the read-only style whatever the checked state.
            if(isDisableControl()){
                textField.getStyleClass().addAll("text-input", "text-field", "asq-check-edit-readonly");
                return;
            }
            if(!isChecked())
                textField.getStyleClass().addAll("text-input", "text-field", "asq-check-edit-readonly");
            else
                textField.getStyleClass().addAll("text-input", "text-field", "asq-check-edit");
        }
    }


    @Override
    public void setInvalid(final Class validationSource, final String validationMessage, final GraphicOptionEnum... options) {
        // Each call records the message. The four listed options leave styling unchanged, while
        // any other option adds the error class. With no options, only the message is stored.
        List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
        activeValidationMessages.put(validationSource, validationMessage);
        for (GraphicOptionEnum option : optionList) {
            switch (option) {
                case SET_PROMPT_TEXT:
                    break;
                case SHOW_ERROR_CAPTION:
                    break;
                case SHOW_WARNING_TOOLTIP:
                    break;
                case HIGHLIGHT_CAPTION:
                    break;
                default:
                    textField.getStyleClass().add("asq-validation-error");
            }
        }

    }

    

    /**
     * An observable property wrapper on the textfield focus property
     *
     * @return
     */
    @Override
    public ObservableValue<Boolean> lostFocusProperty() {
        // Returns the focused property itself, so its value is true while the field has focus and
        // turns false when focus leaves.
        return textField.focusedProperty();
    }
}
