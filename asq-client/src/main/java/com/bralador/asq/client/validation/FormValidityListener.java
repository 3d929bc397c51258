/*
 * Shows or hides the form's validation message as a boolean validity value changes. True hides the
 * message, and false shows the text looked up in the bundle.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.AsqForm;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormValidityListener implements ChangeListener<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormValidityListener.class);

    private final AsqForm form;
    private final ResourceBundle bundle;
    /**
     * This is a bundle key, not display text. It is looked up at each change to false, so a
     * missing key raises MissingResourceException only when the form turns invalid.
     */
    private final String formValidationMessage;

    public FormValidityListener(AsqForm form, ResourceBundle bundle, String formValidationMessage) {
        this.form = form;
        this.bundle = bundle;
        this.formValidationMessage = formValidationMessage;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
        LOGGER.debug("formValidProperty changed {} -> {}", oldValue, newValue);
        if (newValue) {
            form.hideValidationMessage();
        } else {
            form.showValidationMessage(bundle.getString(formValidationMessage));
        }
    }
}
