/*
 * A StackPane that wraps a single FXML-loaded button, which starts hidden and disabled when the
 * layout is initialised. setButtonVisible shows and enables it, and setButtonAction supplies its
 * click handler.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.UiInitializer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

public class ParamPaneButton<T> extends StackPane implements Initializable {
    @SuppressWarnings("unused")
	@FXML private StackPane paramPaneButton;
    @FXML private Button btnReportDeliveries;

    public ParamPaneButton() {
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	btnReportDeliveries.setVisible(false);
    	// While disabled as well as hidden, the button cannot react to input before
    	// setButtonVisible is called.
    	btnReportDeliveries.setDisable(true);
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/paramPaneButton.fxml");
    }

    public void setButtonVisible() {
    	btnReportDeliveries.setVisible(true);
    	btnReportDeliveries.setDisable(false);
    }

    public void setButtonAction(EventHandler<ActionEvent> eventHandler) {
    	// setOnAction replaces any handler set earlier.
    	btnReportDeliveries.setOnAction(eventHandler);
    }
}
