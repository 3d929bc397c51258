/*
 * Controller for one table caption row that holds subsystem, component, extra field and subsystem
 * price texts loaded from its FXML scene. All texts start empty, and the price text stays hidden
 * until setVisibleTxtSubsystemPrice(true), because its visibility is bound to a private flag. The
 * three-argument setters apply optional style and wrapping before setting the text.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.component.AbstractComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class TableCaptionRow extends AbstractComponent {

    @FXML
    private Text txtSubsystem;
    @FXML
    private Text txtComponent;
    @FXML
    private Text txtSubsystemPrice;
    @FXML
    private Text txtExtraField;
    @FXML
    private StackPane tableCaptionPane;
    private BooleanProperty visible;

    @Override
    public String getSceneFile() {
        return "fxml/tableCaption.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        visible = new SimpleBooleanProperty(this, "visible", false);
        txtSubsystem.setText("");
        txtComponent.setText("");
        txtExtraField.setText("");
        txtSubsystemPrice.setText("");
        // Visibility is now bound, so it can only change through visible; setting the node's
        // visible property directly would throw.
        txtSubsystemPrice.visibleProperty().bind(visible);
    }
    
    public void setSubsystemName(String subsystemName) {
        txtSubsystem.setText(subsystemName);
    }

    public void setSubsystemName(String subsystemName, String style, Double wrappingWidth) {
        // A null style or width leaves the earlier setting in place rather than resetting it.
        if(style != null) {
            txtSubsystem.setStyle(style);
        }
        if(wrappingWidth != null) {
            txtSubsystem.setWrappingWidth(wrappingWidth);
        }
        setSubsystemName(subsystemName);
    }
    
    public void setComponentName(String componentName) {
        txtComponent.setText(componentName);
    }
    
    public void setExtraFieldName(String extraFieldName) {
        txtExtraField.setText(extraFieldName);
    }
    
    public void setExtraFieldName(String extraFieldName, String style, Double wrappingWidth) {
        if(style != null) {
            txtExtraField.setStyle(style);
        }
        if(wrappingWidth != null) {
            txtExtraField.setWrappingWidth(wrappingWidth);
        }
        setExtraFieldName(extraFieldName);
    }

    public void setSubsystemPrice(String subsystemPrice) {
        txtSubsystemPrice.setText(subsystemPrice);
    }

    public void setMarginVmsTxtSubsystemPrice(double insetsLeft) {
        // Only the left inset is set; top, right and bottom stay zero.
        setMargin(txtSubsystemPrice, new Insets(0,0,0, insetsLeft));
    }

    public void setVisibleTxtSubsystemPrice(boolean visible) {
        this.visible.setValue(visible);
    }

    public void setMainCaptionStyle() {
        ObservableList<String> styleClass = tableCaptionPane.getStyleClass();
        // Clearing first drops every existing style class, so the pane carries only
        // table-footer-row.
        styleClass.clear();
        styleClass.add("table-footer-row");
    }
}
