/*
 * Wraps a Text caption and a CheckBox loaded from checkControl.fxml. The component exposes the
 * checkbox's selected and onAction properties and the caption's text property as its own. Bindings
 * and listeners therefore attach straight to the underlying controls.
 */
package com.bralador.asq.client.ui.component;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class AsqCheckBoxControl extends AbstractComponent {

    @FXML
    private Text caption;

    @FXML
    private CheckBox check;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        check.setSelected(false); // redundant
    }

    @Override
    public String getSceneFile() {
        return "fxml/component/checkControl.fxml";
    }

    public Boolean isSelected() {
        return selectedProperty().get();
    }
    public void setSelected(Boolean value) {
        selectedProperty().set(value);
    }

    /**
     * Returns the CheckBox's own property, so a binding or listener here tracks the box as the
     * user clicks it.
     */
    public BooleanProperty selectedProperty() {
        return check.selectedProperty();
    }

    public  String getCaption() {
        return captionProperty().get();
    }
    public  void setCaption(String value) {
        captionProperty().set(value);
    }

    public  String getWrapText() {
        return captionProperty().get();
    }
    public  void setWrapText(String value) {
        // The string is parsed as a double, so "200" wraps the caption at 200 pixels and a
        // non-numeric string throws NumberFormatException.
        caption.setWrappingWidth(Double.valueOf(value));
    }

    public StringProperty captionProperty() {
        return caption.textProperty();
    }


    public EventHandler<ActionEvent> getOnAction() {
        return onActionProperty().get();
    }
    public void setOnAction(EventHandler<ActionEvent> value) {
        onActionProperty().set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return check.onActionProperty();
    }

    /**
     * A method to apply a right inset on the checkbox button.
     * @param inset
     */
    public void setCheckInsetsRight(double inset) {
        // Stores a StackPane margin constraint on the check box, replacing any earlier margin.
        // Only the right side is non-zero, and the constraint is read by a StackPane parent.
        StackPane.setMargin(check, new Insets(0,inset,0,0));
    }
}
