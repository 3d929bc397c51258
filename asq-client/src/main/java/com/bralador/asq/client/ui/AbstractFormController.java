/*
 * Base controller for forms that adds validation state to AbstractController. It holds a
 * FormValidator, formValid, formPersisted, readOnly and hidden flags, an error message list and a
 * WeakAdapter, all but the list created in initialize. initialize also attaches a
 * FormValidityListener to formValid through the adapter. isInputValid sets formValid from the
 * validator, clearValidations resets it to true, and disposeReferences disposes the adapter.
 */
package com.bralador.asq.client.ui;

import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.FormValidator;
import com.bralador.asq.client.validation.FormValidityListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class AbstractFormController extends AbstractController implements AsqForm, WeakContainer
{
    protected final List<String> errorMessages;

    protected FormValidator validator;

    protected BooleanProperty formValid;

    protected BooleanProperty formPersisted;

    protected BooleanProperty readOnly;

    protected BooleanProperty hidden;

    protected WeakAdapter weak;

    public AbstractFormController() {
        super();
        this.errorMessages = new ArrayList<>();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Must run before the listener is built, because the listener receives the resourceBundle
        // field that super.initialize sets. Reversing the order would pass null.
        super.initialize(url, rb);
        weak = WeakAdapter.instantiate(weak);

        validator = new FormValidator(this);
        formValid = new SimpleBooleanProperty(this, "formValid", true);
        formPersisted = new SimpleBooleanProperty(this, "formPersisted", false);
        readOnly = new SimpleBooleanProperty(this, "readOnly", false);
        hidden = new SimpleBooleanProperty(this, "hidden", false);

        // The listener is registered through the weak adapter, so disposeReferences releases it.
        // It is given the "common.error.inputInvalid" key with the bundle.
        weak.addChangeListener(formValidProperty(),
                new FormValidityListener(this, resourceBundle, "common.error.inputInvalid"));
    }

    /**
     * Form controllers take their scene from elsewhere, so asking one for a scene file throws.
     */
    @Override
    public String getSceneFile()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BooleanProperty formValidProperty()
    {
        return formValid;
    }

    @Override
    public BooleanProperty formPersistedProperty()
    {
        return formPersisted;
    }

    @Override
    public BooleanProperty readOnlyProperty()
    {
        return readOnly;
    }

    @Override
    public BooleanProperty hiddenProperty()
    {
        return hidden;
    }

    @Override
    public List<String> getErrorMessages()
    {
        return errorMessages;
    }

    /**
     * Runs the validator and stores the outcome in formValid, which triggers the validity listener
     * whenever the value changes.
     */
    public boolean isInputValid()
    {
        formValid.set(validator.validate());
        return formValid.get();
    }

    @Override
    public void disposeReferences()
    {
        this.weak.dispose();
    }

    /**
     * Setting formValid to true notifies the validity listener if the form was invalid before.
     */
    @Override
    public void clearValidations()
    {
        formValid.set(true);
        validator.clear();
    }
}
