/*
 * Shows only the selected value in a label inside a container, with a list view popup as content,
 * and lets callers align that value anywhere in the control. Unlike the captioned combo box it has
 * no caption, unit or info icon, and its error state is a single style class on the value label.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.validation.GraphicOptionEnum;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Combo box control that shows only the selected value.
 *
 * @param <T> type of the selected value
 */
public class AsqComboBoxValueControl<T> extends AbstractComboBoxControl<T> {

    private ObjectProperty<Pos> comboAlignment;

    @FXML
    private Label value;

    @FXML
    private HBox valueContainer;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        @SuppressWarnings("unchecked")
        AsqComboBoxListViewControl<T> content = new AsqComboBoxListViewControl<>();

        this.setContent(content);

    }

    @Override
    public String getSceneFile() {
        return "fxml/component/comboValue.fxml";
    }

    @Override
    public StringProperty textProperty() {
        return value.textProperty();
    }

    public void inputInvalid() {
        // ObservableList keeps duplicates and remove drops one occurrence, so each inputInvalid
        // call needs a matching inputValid call to clear the error style.
        this.value.getStyleClass().add("asq-error-text");
    }

    public void inputValid() {
        this.value.getStyleClass().remove("asq-error-text");
    }

    public Pos getComboAlignment() {
        // Returns CENTER without creating the property when nothing was set.
        return comboAlignment == null ? Pos.CENTER : comboAlignment.get();
    }

    public void setComboAlignment(Pos pos) {
        comboAlignmentProperty().set(pos);
        // Any Pos applies here: it places the container within its StackPane parent and aligns the
        // value inside the container, so both move together.
        StackPane.setAlignment(valueContainer, pos);
        valueContainer.setAlignment(pos);
    }

    public ObjectProperty<Pos> comboAlignmentProperty() {
        if (comboAlignment == null) {
            comboAlignment = new SimpleObjectProperty<>(Pos.CENTER);
        }
        return comboAlignment;
    }

    /**
     * Exposes the injected label so callers can style or read it directly; it is null before FXML
     * injection.
     */
    public final Label getLabelControl() {
        return value;
    }

    @Override
    public void setValid(Class validationSource) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
