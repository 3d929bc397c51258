package com.bralador.asq.client.ui.component;

import com.bralador.asq.database.entities.TranslatableEntity;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * A combo box control which additionally features a check box.
 * 
 * @param <T>
 *            Entity to be added as item in the combo box.
 */
public class AsqSamplerIntakeControl<T extends TranslatableEntity> extends AsqComboBoxControl<T> {

    /** The index to find the sampler item list in the node tree. */
    private static final int ITEM_LIST_NODE_INDEX = 4;

    /** A check box to select the sampler intake mode. */
    @FXML
    private CheckBox check;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // The control always starts unchecked, whatever the FXML says.
        check.setSelected(false);
    }

    /** {@inheritDoc} */
    @Override
    public String getSceneFile() {
        return "fxml/component/samplerIntakeControl.fxml";
    }

    //
    // Properties
    //

    public Boolean isSelected() {
        return selectedProperty().get();
    }

    public void setSelected(Boolean value) {
        selectedProperty().set(value);
    }

    public BooleanProperty selectedProperty() {
        // The selected state belongs to the check box, not the combo box.
        return check.selectedProperty();
    }

    public EventHandler<ActionEvent> getOnAction() {
        return onActionProperty().get();
    }

    public void setOnAction(EventHandler<ActionEvent> value) {
        onActionProperty().set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        // The handler fires on check box actions, not on combo box selection.
        return check.onActionProperty();
    }

    /**
     * Enables or disables the sampler item list.
     * 
     * @param value
     *            true to disable the list.
     */
    public void setDisableList(boolean value) {
        getChildren().get(ITEM_LIST_NODE_INDEX).setDisable(value);
    }
}
