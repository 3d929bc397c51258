/*
 * Displays three labels set by callers as ready-made strings: total consumption, total delivery
 * and the ready-to-use value, in a view loaded from the scene file named by getSceneFile.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ui.component.AbstractComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Custom JavaFX component that displays total consumption and / or delivery of detergents.
 *
 */
public class UdderHygieneTotalPane extends AbstractComponent {

	@FXML
	private Label txtTotalConsumption;
	@FXML
	private Label txtTotalDelivery;
	@FXML
	private Label txtReadyToUse;

	@Override
	public String getSceneFile() {
		return "fxml/milking/udderHygieneTotalPane.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Clears the consumption and ready-to-use labels; the delivery label keeps whatever the
		// FXML gave it.
		super.initialize(url, rb);
		txtTotalConsumption.setText("");
		txtReadyToUse.setText("");
	}

	public void setTotalConsumption(String totalConsumption) {
		txtTotalConsumption.setText(totalConsumption);
	}

	public void setTotalDelivery(String totalDelivery) {
		txtTotalDelivery.setText(totalDelivery);
	}

	public void setReadyToUse(String readyToUse) {
		txtReadyToUse.setText(readyToUse);
	}

	/**
	 * Sets consumption and delivery in a single call.
	 */
	public void setTotalConsumptionAndDelivery(String totalConsumption, String totalDelivery) {
		txtTotalConsumption.setText(totalConsumption);
		txtTotalDelivery.setText(totalDelivery);
	}

}
