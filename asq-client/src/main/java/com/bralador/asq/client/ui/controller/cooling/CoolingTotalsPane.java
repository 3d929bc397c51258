/*
 * Shows contract totals for a cooling quotation. Two parameter panes show the contract start and
 * end dates, and a button pane opens a deliveries selector dialog. The constructor loads the FXML
 * and adds those three nodes; setQuotation stores the quotation and fillDetails writes its dates
 * into them and sets the button's action.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.controller.ParamPane;
import com.bralador.asq.client.ui.controller.ParamPaneButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoolingTotalsPane extends StackPane implements Initializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(CoolingTotalsPane.class);
	/**
	 * Grid column of the button pane. The button is still the third child of gridPane, so
	 * fillDetails reads it at list index 2, not 4.
	 */
	private static final int CONTRACT_DELIVERIES_PANE_INDEX = 4;

	private ResourceBundle resourceBundle;
	private CoolingQuotation coolingQuotation;

	@FXML
	private GridPane gridPane;

	/**
	 * loadFxml must come first, because gridPane and resourceBundle are read right after it.
	 * Loading must therefore have injected gridPane and called initialize.
	 */
	public CoolingTotalsPane() {
		loadFxml();

		// Contract start and end date values
		ParamPane paneControl = new ParamPane<>(2);
		paneControl.addNewStyleForName("bralador-titled-pane-black-text-active");
		paneControl.addNewStyleForValue("bralador-titled-pane-black-text-active");
		GridPane.setHalignment(paneControl, HPos.LEFT);
		GridPane.setValignment(paneControl, VPos.CENTER);
		GridPane.setMargin(paneControl, new Insets(5, 0, 0, 10));
		paneControl.setParamName(resourceBundle.getString("FeedingTotalsPane.label.contractStartDate"));
		paneControl.setParamValue(null);
		gridPane.add(paneControl, 0, 0);

		paneControl = new ParamPane<>(2);
		paneControl.addNewStyleForName("bralador-titled-pane-black-text-active");
		paneControl.addNewStyleForValue("bralador-titled-pane-black-text-active");
		GridPane.setHalignment(paneControl, HPos.LEFT);
		GridPane.setValignment(paneControl, VPos.CENTER);
		GridPane.setMargin(paneControl, new Insets(5, 0, 0, 5));
		paneControl.setParamName(resourceBundle.getString("FeedingTotalsPane.label.contractEndDate"));
		paneControl.setParamValue(null);
		gridPane.add(paneControl, 1, 0);

		// Button pane
		ParamPaneButton<CoolingQuotation> paneButton = new ParamPaneButton<>();
		GridPane.setHalignment(paneButton, HPos.LEFT);
		GridPane.setValignment(paneButton, VPos.CENTER);
		GridPane.setMargin(paneButton, new Insets(5, 0, 0, 5));
		gridPane.add(paneButton, CONTRACT_DELIVERIES_PANE_INDEX, 0);

	}

	private void loadFxml() {
		UiInitializer.loadFxmlResource(this, "fxml/cooling/coolingTotalsPane.fxml");
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		LOGGER.debug("initialize CoolingTotalsPane");
		resourceBundle = rb;
	}

	public CoolingQuotation getQuotation() {
		return coolingQuotation;
	}

	public void setQuotation(CoolingQuotation quotation) {
		this.coolingQuotation = quotation;
		fillDetails();
	}

	/**
	 * Children are read by insertion index: 0 is the start date, 1 the end date and 2 the button
	 * pane. The FXML must give gridPane no children of its own, and nothing may be inserted before
	 * these three. A null coolingQuotation fails here with a NullPointerException. The handler
	 * reads the coolingQuotation field at click time, so it uses whichever quotation was set last.
	 */
	private void fillDetails() {
		ObservableList<Node> nodes = gridPane.getChildren();

		((ParamPane) nodes.get(0)).setParamValue(coolingQuotation.getContractStartDate());
		((ParamPane) nodes.get(1)).setParamValue(coolingQuotation.getContractEndDate());

		ParamPaneButton<CoolingQuotation> paramPaneButton = ((ParamPaneButton<CoolingQuotation>) nodes.get(2));
		paramPaneButton.setButtonVisible();
		EventHandler<ActionEvent> handler = (ActionEvent t) -> {
			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			Stage stage = applicationService.getMainSceneController().getStage();
			AsqDialogBuilder.createDeliveriesSelectDecimalSelectorDialog(stage, coolingQuotation).show();
		};

		paramPaneButton.setButtonAction(handler);
	}
}
