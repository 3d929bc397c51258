package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.validation.FormValidityListener;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * Class holds common methods and properties for Container Edit Panes.
 */
public abstract class AbstractContainerEditPane<T> extends AbstractForm implements ContainerEditControl<T> {

    private Stage stage;
    protected T entity;
    protected ObjectProperty<EventHandler<Event>> onSavedAction =
            new ObjectPropertyBase<EventHandler<Event>>() {
                @Override
                protected void invalidated() {
                    // Each change of the property re-registers the handler for
                    // AsqForm.ON_SAVED_ACTION, so the property and the form's handler stay in
                    // step.
                    setEventHandler(AsqForm.ON_SAVED_ACTION, get());
                }

                @Override
                public Object getBean() {
                    // The bean reported is the property object itself, not the owning form.
                    return this;
                }

                @Override
                public String getName() {
                    return "onSavedAction";
                }
            };
    protected ContainerControl<T> containerControl;
    protected AsqButtonPane buttonPane;

    // FXML references
    @FXML
    protected Text txtUpdated;
    @FXML
    protected Text txtUpdatedBy;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtUpdated.setText("");
        // The listener is added through weak, so disposing weak also drops it. It reports form
        // validity using the "common.error.inputInvalid" message.
        weak.addChangeListener(formValidProperty(),
                new FormValidityListener(this, resourceBundle, "common.error.inputInvalid"));
    }

    /**
     * @return the selected object or the current Object
     */
    @Override
    public final T getObject() {
        return entity;
    }

    /**
     * Sets the selected object.
     * 
     * @param object the selected object
     */
    @Override
    public final void setObject(T object) {
        // The entity is stored before fillDetails, so getObject already returns the new object
        // inside fillDetails.
        entity = object;
        fillDetails(object);
    }

    /**
     * Fills the details form from the object.
     * 
     * @param object the object from which the details are fetched
     */
    protected abstract void fillDetails(T object);

    @Override
    public final void setButtonPane(AsqButtonPane buttonPane) {
        this.buttonPane = buttonPane;
    }

    @Override
    public void cancel() {
        // Cancelling refills the form from the stored entity, so any edits made in the fields are
        // discarded.
        fillDetails(getObject());
    }

    public final ObjectProperty<EventHandler<Event>> onSavedActionProperty() {
        return onSavedAction;
    }

    public final void setOnSavedAction(EventHandler<Event> value) {
        onSavedActionProperty().set(value);
    }

    public final EventHandler<Event> getOnSavedAction() {
        return onSavedActionProperty().get();
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Checks that the business data is valid.
     * 
     * @return true if all business data is valid
     */
    @Override
    public boolean isBusinessDataValid() {
        // By default no business rules apply; subclasses override this to add checks.
        return true;
    }

    /**
     * @return the container control
     */
    @Override
    public ContainerControl<T> getContainerControl() {
        return containerControl;
    }

    /**
     * Sets the container control.
     * 
     * @param containerControl the parent container control
     */
    @Override
    public void setContainerControl(ContainerControl<T> containerControl) {
        this.containerControl = containerControl;
    }

    @Override
    public void showValidationMessage(String message) {
        // setButtonPane must have been called first, or this throws NullPointerException.
        buttonPane.showValidationMessage(message);
    }

    @Override
    public void hideValidationMessage() {
        buttonPane.hideValidationMessage();
    }
}
