/*
 * Form controller built on AbstractForm that adds save, cancel and save-and-close buttons, a
 * progress indicator, and validation, saving and saved messages. Two handler properties pass their
 * current values to the form's event handlers whenever they change. Each show method for a message
 * hides the other two, so at most one is visible. disableButtons and enableButtons work as a pair
 * and share the remembered focused button between them.
 */
package com.bralador.asq.client.ui;

import com.bralador.asq.client.validation.FormValidityListener;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.util.Duration;

public class Form extends AbstractForm
{
    /**
     * Each change calls invalidated, which registers the current handler under
     * AsqForm.ON_CANCEL_ACTION; bean and name identify the property to listeners.
     */
    protected final ObjectProperty<EventHandler<Event>> onCancelAction
            = new ObjectPropertyBase<EventHandler<Event>>()
            {
                @Override
                protected void invalidated()
                {
                    setEventHandler(AsqForm.ON_CANCEL_ACTION, get());
                }

                @Override
                public Object getBean()
                {
                    return Form.this;
                }

                @Override
                public String getName()
                {
                    return "onCancelAction";
                }
            };
    /**
     * Same pattern as onCancelAction, but for AsqForm.ON_SAVED_ACTION.
     */
    protected final ObjectProperty<EventHandler<Event>> onSavedAction
            = new ObjectPropertyBase<EventHandler<Event>>()
            {
                @Override
                protected void invalidated()
                {
                    setEventHandler(AsqForm.ON_SAVED_ACTION, get());
                }

                @Override
                public Object getBean()
                {
                    return Form.this;
                }

                @Override
                public String getName()
                {
                    return "onSavedAction";
                }
            };

    @FXML
    protected Button btnSave;

    @FXML
    protected Button btnCancel;
    
    @FXML
    protected Button btnSaveAndClose;

    @FXML
    protected Label validationMessage;

    @FXML
    protected Label savedMessage;
    
    @FXML
    protected Label savingMessage;
    
    @FXML
    protected ProgressIndicator progressIndicator;

    /**
     * Kept between calls so that a later save or hide can stop a pending timer before it fires.
     */
    private PauseTransition savedTimer;

    /**
     * Button that held focus when disableButtons ran, or null; enableButtons gives focus back to
     * it and then clears it.
     */
    private Node focusedButtonBeforeDisable;

    public Form()
    {
        super();
    }
    
    public Form(String sceneFile)
    {
        super(sceneFile);
    }

    public final ObjectProperty<EventHandler<Event>> onCancelActionProperty()
    {
        return onCancelAction;
    }

    public final ObjectProperty<EventHandler<Event>> onSavedActionProperty()
    {
        return onSavedAction;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);

        // Clearing both visible and managed means the hidden label takes no layout space.
        validationMessage.setVisible(false);
        validationMessage.setManaged(false);
        
        setVisibleSavedMessage(false);
        
        // Only visibility is cleared, so the indicator still reserves its layout space.
        progressIndicator.setVisible(false);
        
        // The bindings keep the buttons shown only while readOnly is false, and they follow later
        // changes to it.
        btnSave.visibleProperty().bind(readOnly.not());
        btnCancel.visibleProperty().bind(readOnly.not());
        btnSaveAndClose.visibleProperty().bind(readOnly.not());

        // Registered last, after the labels and buttons are in their initial state, with this
        // form, its bundle and the common.error.inputInvalid key.
        weak.addChangeListener(formValidProperty(), 
                new FormValidityListener(this, resourceBundle,
                        "common.error.inputInvalid"));
    }

    @Override
    public void showValidationMessage(String message)
    {
        // Clearing the other messages first leaves only the validation text on screen.
        hideSavedMessage();
        hideSavingMessage();
        
        validationMessage.setText(message);
        validationMessage.setVisible(true);
        validationMessage.setManaged(true);
    }

    @Override
    public void hideValidationMessage()
    {
        validationMessage.setVisible(false);
        validationMessage.setManaged(false);
    }
    
    protected void disableButtons()
    {
        hideSavedMessage();
        hideSavingMessage();
        
        // Reset first, so a button recorded by an earlier call is never restored by mistake.
        focusedButtonBeforeDisable = null;
        if (btnSave.isFocused())
        {
            focusedButtonBeforeDisable = btnSave;
        }
        else if (btnCancel.isFocused())
        {
            focusedButtonBeforeDisable = btnCancel;
        }
        else if (btnSaveAndClose.isFocused())
        {
            focusedButtonBeforeDisable = btnSaveAndClose;
        }
        
        // Focus moves to the scene root while the buttons are disabled; the recorded button keeps
        // the place for enableButtons. A button that is not yet in a scene is skipped.
        if (focusedButtonBeforeDisable != null
                && focusedButtonBeforeDisable.getScene() != null)
        {
            Node root = focusedButtonBeforeDisable.getScene().getRoot();
            if (root != null)
            {
                root.requestFocus();
            }
        }
        
        btnSave.setDisable(true);
        btnCancel.setDisable(true);
        btnSaveAndClose.setDisable(true);
    }
    
    protected void enableButtons()
    {
        btnSave.setDisable(false);
        btnCancel.setDisable(false);
        btnSaveAndClose.setDisable(false);
        
        // Focus is restored only when disableButtons recorded a button, and the field is then
        // cleared so a second enable does not move focus again.
        if (focusedButtonBeforeDisable != null)
        {
            focusedButtonBeforeDisable.requestFocus();
            focusedButtonBeforeDisable = null;
        }
    }

    protected void showSavedMessage()
    {
        hideValidationMessage();
        hideSavingMessage();

        // A stopped PauseTransition does not run onFinished, so an older timer cannot hide the new
        // message early. For example, saves at 0 s and 10 s keep the message visible until 25 s.
        if (savedTimer != null)
        {
            savedTimer.stop();
        }

        setVisibleSavedMessage(true);

        // A new timer is made on every call; its 15-second delay runs from the latest save.
        savedTimer = new PauseTransition(Duration.seconds(15.0));

        savedTimer.setOnFinished((event) ->
        {
            setVisibleSavedMessage(false);
        });

        savedTimer.play();
    }

    protected void hideSavedMessage()
    {
        // Stopping the timer here means an older timer cannot fire later on a message that has
        // been shown again.
        if (savedTimer != null)
        {
            savedTimer.stop();
        }

        setVisibleSavedMessage(false);
    }
    
    private void setVisibleSavedMessage(boolean value)
    {
        // When no savedMessage label was injected, the call does nothing.
        if (savedMessage != null)
        {
            savedMessage.setVisible(value);
            savedMessage.setManaged(value);
        }
    }
    
    public void showSavingMessage()
    {
        hideValidationMessage();
        hideSavedMessage();
        
        setVisibleSavingMessage(true);
    }
    
    private void hideSavingMessage()
    {
        setVisibleSavingMessage(false);
    }
    
    private void setVisibleSavingMessage(boolean value)
    {
        // Same null rule as for savedMessage.
        if (savingMessage != null)
        {
            savingMessage.setVisible(value);
            savingMessage.setManaged(value);
        }
    }
}
