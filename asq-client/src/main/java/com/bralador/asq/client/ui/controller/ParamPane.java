/*
 * A StackPane that shows a parameter name above a formatted value, with its layout loaded from an
 * FXML resource in the constructor. The value is kept in a generic object property, and
 * setParamValue turns it into text according to the pane type fixed at construction: BigDecimal
 * with a precision, String, or LocalDate. The name is backed directly by the name Text's own text
 * property. The style methods replace, add or remove CSS classes on the pane, the name node or the
 * value node.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class ParamPane<T> extends StackPane implements Initializable {
    /**
     * Type codes that choose how setParamValue formats a non-null value. Any other number leaves
     * the shown text as it was.
     */
    public static final int BIG_DECIMAL_TYPE = 0;
    public static final int STRING_TYPE = 1;
    public static final int DATE_TYPE = 2;

    private final int paneType;
    /**
     * Passed to StringUtils.convertBigDecimal only for BIG_DECIMAL_TYPE; the other types ignore
     * it.
     */
    private final int valuePrecision;
    private final ObjectProperty<T> paramValue = new SimpleObjectProperty<>();

    @FXML private StackPane paramPane;
    @FXML private Text txtParamName;
    @FXML private Text txtParamValue;

	/**
	 * Uses precision 0.
	 */
	public ParamPane(int paneType) {
		this(paneType, 0);
	}
	
    public ParamPane(int paneType, int valuePrecision) {
        this.paneType = paneType;
    	this.valuePrecision = valuePrecision;
        // Both final fields are already assigned, so the FXML-injected nodes exist before any
        // setter can be called on this pane.
        loadFxml();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/paramPane.fxml");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The value text starts empty until setParamValue is called.
        txtParamValue.setText("");
    }

	public T getParamValue() {
        return paramValueProperty().get();
    }

    public void setParamValue(T value) {
        // The property is updated before the cast, so a value that does not match paneType is
        // stored first and only then fails with a ClassCastException.
        paramValueProperty().set(value);
        if (value != null) {
        	switch (paneType) {
			case BIG_DECIMAL_TYPE:
				txtParamValue.setText(StringUtils.convertBigDecimal((BigDecimal) value, valuePrecision));
				break;
			case STRING_TYPE:
				txtParamValue.setText((String)value);
				break;
			case DATE_TYPE:
				txtParamValue.setText(ExtendedStringUtils.convertLocalDate((LocalDate)value));
				break;
			// Unknown pane type: the property changes but the old text stays.
			default:
				break;
			}
        } else {
        	txtParamValue.setText("");
        }
    }

    /**
     * Setting this property directly does not refresh the shown text; only setParamValue does.
     */
    public ObjectProperty<T> paramValueProperty() {
        return paramValue;
    }

    public String getParamName() {
        return paramNameProperty().get();
    }

    public void setParamName(String value) {
        paramNameProperty().set(value);
    }

    public StringProperty paramNameProperty() {
        // Binding or setting this property changes the displayed name at once.
        return txtParamName.textProperty();
    }

    public void applyNewStyle(String styleName) {
    	// Clearing removes every class, including any set in the FXML, so only styleName remains.
    	paramPane.getStyleClass().clear();
    	paramPane.getStyleClass().add(styleName);
    }

    public void applyNewStyleForName(String styleName) {
    	txtParamName.getStyleClass().clear();
    	txtParamName.getStyleClass().add(styleName);
    }

    public void applyNewStyleForValue(String styleName) {
    	txtParamValue.getStyleClass().clear();
    	txtParamValue.getStyleClass().add(styleName);
    }

    public void addNewStyle(String styleName) {
    	// No duplicate check, so adding the same class twice keeps two entries, and one remove
    	// call drops only one of them.
    	paramPane.getStyleClass().add(styleName);
    }

    public void addNewStyleForName(String styleName) {
    	txtParamName.getStyleClass().add(styleName);
    }

    public void addNewStyleForValue(String styleName) {
    	txtParamValue.getStyleClass().add(styleName);
    }

    public void removeStyle(String styleName) {
    	paramPane.getStyleClass().remove(styleName);
    }

    public void removeStyleFromName(String styleName) {
    	txtParamName.getStyleClass().remove(styleName);
    }

    public void removeStyleFromValue(String styleName) {
    	txtParamValue.getStyleClass().remove(styleName);
    }

    public int getPaneType() {
    	return paneType;
    }
    
    public void setParamAlignment(Pos pos) {
        // Both texts share one alignment inside this StackPane.
        StackPane.setAlignment(txtParamName, pos);
        StackPane.setAlignment(txtParamValue, pos);
    }

    void setParamMargin(Insets nameInsets, Insets valueInsets) {
        StackPane.setMargin(txtParamName, nameInsets);
        StackPane.setMargin(txtParamValue, valueInsets);
    }
    
    /**
     * Each call installs a new Tooltip on the value text.
     */
    public void setParamValueTooltip(String tooltipText) {
    	Tooltip tooltip = new Tooltip(tooltipText);
    	Tooltip.install(txtParamValue, tooltip);
    }
}
