/*
 * Combines a caption Text and a PasswordField from an FXML scene, and exposes the field's text and
 * prompt text and the caption's text as properties of the control itself. An extra editWidth
 * property, created in initialize, drives the field's preferred width through a listener held by a
 * WeakAdapter, which disposeReferences later releases.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.text.Text;

/**
 * A password field control which features a label.
 */
public class AsqPasswordFieldControl extends AbstractComponent implements WeakContainer {

    /** The password field. */
    @FXML
    private PasswordField passwordField;

    /** The caption text field. */
    @FXML
    private Text caption;

    /** The preferred width of the password field (-1 means, no value supplied). */
    private DoubleProperty editWidth;

    private WeakAdapter weak;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        // The default of -1 marks that no width was supplied; since the listener runs only on a
        // change, the field keeps its FXML width until a value is set.
        editWidth = new SimpleDoubleProperty(this, "editWidth", -1);
        weak = new WeakAdapter();
        weak.addChangeListener(editWidthProperty(),
                new ChangeListener() {

                    @Override
                    public void changed(ObservableValue ov, Object oldValue, Object newValue) {
                        // The raw listener receives Object values, so the new value is unboxed
                        // from Double here.
                        double value = (Double) newValue;
                        // Values of -1 or below are ignored; for example, setEditWidth(200) sets a
                        // preferred width of 200, and a later setEditWidth(-1) leaves 200 in
                        // place.
                        if (value > -1) {
                            passwordField.setPrefWidth(value);
                        }
                    }
                });
    }

    /** {@inheritDoc} */
    @Override
    public String getSceneFile() {
        return "fxml/component/passwordFieldControl.fxml";
    }

    //
    // Properties
    //

    public String getText() {
        return textProperty().get();
    }

    public void setText(String value) {
        textProperty().set(value);
    }

    /**
     * Returns the password field's own property, so bindings on it track what the user types.
     */
    public StringProperty textProperty() {
        return passwordField.textProperty();
    }

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(String value) {
        captionProperty().set(value);
    }

    public StringProperty captionProperty() {
        return caption.textProperty();
    }

    public final double getEditWidth() {
        return editWidthProperty().get();
    }

    public final void setEditWidth(double value) {
        editWidthProperty().set(value);
    }

    public DoubleProperty editWidthProperty() {
        return editWidth;
    }

    public String getPromptText() {
        return promptTextProperty().get();
    }

    public void setPromptText(String value) {
        promptTextProperty().set(value);
    }

    public StringProperty promptTextProperty() {
        return passwordField.promptTextProperty();
    }
    
    
    //
    // WeakContainer

    @Override
    public void disposeReferences() {
        weak.dispose();
    }
}
