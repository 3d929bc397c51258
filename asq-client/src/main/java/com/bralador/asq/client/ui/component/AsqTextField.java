/*
 * Extends a text field with a limit on input length and with validation marking driven by several
 * sources. A text listener registered in the constructor truncates input past maxLength, and a
 * flag keeps its own setText from triggering it again. setInvalid records a message per source
 * class and adds an error class or prompt text for each option. setValid removes a source and,
 * once none remain, restores the style classes captured before the first validation call.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the JavaFX text field.
 * <p>
 * Adds validation marking and an optional maximum text length.
 */
public class AsqTextField extends TextField implements AsqInputControl {

    /** Slf4J Logger instance. */
    private static final Logger LOGGER = LoggerFactory.getLogger(AsqTextField.class);

    /** The validation messages of the various sources which have marked the text field as invalid. */
    private final Map<Class, String> activeValidationMessages = new HashMap<>();

    /** The list of style classes to be set when the field is valid (captured before the first validation change). */
    private List<String> defaultStyleClass = null;

    /**
     * A value of -1 means no limit; any value of zero or more caps the text length.
     */
    private IntegerProperty maxLength = new SimpleIntegerProperty(this, "maxLength", -1);

    private WeakAdapter weak = new WeakAdapter();

    /**
     * Set while the listener truncates the text, so the nested change event this causes is
     * ignored.
     */
    private boolean textSetProgrammatically;

    /**
     * Initialize this control.
     */
    public AsqTextField() {
        super();

        weak.addChangeListener(textProperty(),
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                        if ((textSetProgrammatically) || (newValue == null))
                            return;

                        // Limit number of characters if set
                        if ((getMaxLength() > -1) && newValue.length() > getMaxLength()) {
                            // For example, with maxLength 5, pasting abcdefgh sets the text to
                            // abcde; the flag makes the change event fired by that setText return
                            // early.
                            textSetProgrammatically = true;
                            setText(newValue.substring(0, getMaxLength()));
                            textSetProgrammatically = false;
                        }
                    }
                });
    }

    /**
     * Capture the current style classes as the defaults.
     */
    private void captureDefaultStyleClass() {
        if (defaultStyleClass == null) {
            // Copied once, before any validation class is added, so a later restore drops every
            // class added since then.
            defaultStyleClass = new ArrayList<>(getStyleClass());
        }
    }

    //
    // AsqInputControl Interface.
    //

    /** {@inheritDoc} */
    @Override
    public void setValid(Class validationSource) {
        LOGGER.debug("calling setValid({})", this);

        captureDefaultStyleClass();

        // Removing a source that never marked the field has no effect; the defaults are restored
        // only when no source is left, so one valid source cannot clear another source's error.
        activeValidationMessages.remove(validationSource);

        if (activeValidationMessages.isEmpty()) {
            this.getStyleClass().clear();
            this.getStyleClass().addAll(defaultStyleClass);
            setPromptText("");
        }

        LOGGER.debug("textField.getStyleClass() = {}", this.getStyleClass());
    }

    /** {@inheritDoc} */
    @Override
    public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {
        LOGGER.debug("calling setInvalid({})", this);

        captureDefaultStyleClass();

        // A repeated call from the same source replaces its earlier message.
        activeValidationMessages.put(validationSource, validationMessage);

        List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
        LOGGER.debug("options {}", optionList);

        // With no options, the message is recorded but nothing visible changes; every option other
        // than SET_PROMPT_TEXT adds the error class, which can end up listed more than once.
        for (GraphicOptionEnum option : optionList) {
            switch (option) {
                case SET_PROMPT_TEXT:
                    setPromptText(validationMessage);
                    break;
                default:
                    getStyleClass().add("asq-validation-error");
                    break;
            }
        }

        LOGGER.debug("textField.getStyleClass() = {}", this.getStyleClass());
    }

    /** {@inheritDoc} */
    @Override
    public Node getNode() {
        return this;
    }

    public final int getMaxLength() {
        return maxLength.get();
    }

    public final void setMaxLength(int value) {
        maxLength.set(value);
    }

    public final IntegerProperty maxLengthProperty() {
        return this.maxLength;
    }
}
