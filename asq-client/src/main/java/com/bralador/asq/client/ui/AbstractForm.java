/*
 * Base for form components that keeps validation state: a FormValidator, formValid and
 * formPersisted flags, a list of error messages and a WeakAdapter. The validator, properties and
 * adapter are created in initialize, so everything but the error list is null until then.
 * isInputValid runs the validator and stores the result in formValid. clearValidations sets it
 * back to true and clears the validator.
 */
package com.bralador.asq.client.ui;

import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.FormValidator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class AbstractForm extends AbstractComponent implements AsqForm, WeakContainer
{
    protected final List<String> errorMessages;

    protected FormValidator validator;

    protected BooleanProperty formValid;

    protected BooleanProperty formPersisted;

    protected WeakAdapter weak;

    public AbstractForm()
    {
        super();
        this.errorMessages = new ArrayList<>();
    }

    public AbstractForm(String sceneFile)
    {
        super(sceneFile);
        this.errorMessages = new ArrayList<>();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);
        weak = WeakAdapter.instantiate(weak);

        validator = new FormValidator(this);
        formValid = new SimpleBooleanProperty(this, "formValid", true);
        formPersisted = new SimpleBooleanProperty(this, "formPersisted", false);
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
    public List<String> getErrorMessages()
    {
        return errorMessages;
    }

    /**
     * Storing the result in formValid lets bound listeners see it; the same value is returned.
     */
    public boolean isInputValid()
    {
        formValid.set(validator.validate());
        return formValid.get();
    }

    @Override
    public void disposeReferences()
    {
        // Needs initialize to have run first, since the adapter is null before that.
        this.weak.dispose();
    }

    @Override
    public void clearValidations()
    {
        formValid.set(true);
        validator.clear();
    }
}
