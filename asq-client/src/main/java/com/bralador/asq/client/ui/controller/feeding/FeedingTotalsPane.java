/*
 * Shows the contract start date and end date and a button that opens a dialog for selecting
 * deliveries for a feeding quotation. The constructor loads the FXML and adds the three children
 * to the grid. Each call to setQuotation stores the quotation and fills those children again.
 * fillDetails finds them by their position in the grid's child list, not by column, so it expects
 * them at indices 0, 1 and 2.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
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

/**
 * The pane shows deliveries made to the contract and the contract start date
 * and contact end date.
 *
 */
public class FeedingTotalsPane extends StackPane implements Initializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeedingTotalsPane.class);

    /**
     * This is a grid column for the button, not a child index: in the grid's child list the button
     * is third, at index 2.
     */
    private static final int CONTRACT_DELIVERIES_PANE_INDEX = 4;

    private ResourceBundle resourceBundle;
    private FeedingQuotation feedingQuotation;

    @FXML
    private GridPane gridPane;

    /**
     * loadFxml must run first, because the lines below use gridPane and resourceBundle, which are
     * set only by FXML injection and initialize.
     */
    public FeedingTotalsPane() {
        loadFxml();

        ParamPane paramPane = new ParamPane<>(2);
        paramPane.addNewStyleForName("bralador-titled-pane-black-text-active");
        paramPane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(paramPane, HPos.LEFT);
        GridPane.setValignment(paramPane, VPos.CENTER);
        GridPane.setMargin(paramPane, new Insets(5.0, 0.0, 0.0, 10.0));
        paramPane.setParamName(resourceBundle.getString("FeedingTotalsPane.label.contractStartDate"));
        paramPane.setParamValue(null);
        gridPane.add(paramPane, 0, 0);

        paramPane = new ParamPane<>(2);
        paramPane.addNewStyleForName("bralador-titled-pane-black-text-active");
        paramPane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(paramPane, HPos.LEFT);
        GridPane.setValignment(paramPane, VPos.CENTER);
        GridPane.setMargin(paramPane, new Insets(5.0, 0.0, 0.0, 5.0));
        paramPane.setParamName(resourceBundle.getString("FeedingTotalsPane.label.contractEndDate"));
        paramPane.setParamValue(null);
        gridPane.add(paramPane, 1, 0);

        ParamPaneButton paramPaneButton = new ParamPaneButton<>();
        GridPane.setHalignment(paramPaneButton, HPos.LEFT);
        GridPane.setValignment(paramPaneButton, VPos.CENTER);
        GridPane.setMargin(paramPaneButton, new Insets(5.0, 0.0, 0.0, 5.0));
        gridPane.add(paramPaneButton, CONTRACT_DELIVERIES_PANE_INDEX, 0);
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/feeding/feedingTotalsPane.fxml");
    }

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        LOGGER.debug("initialize FeedingTotalsPane");

        this.resourceBundle = rb;
    }

    public FeedingQuotation getQuotation() {
        return this.feedingQuotation;
    }

    /**
     * The quotation must not be null, because fillDetails reads its dates straight away.
     */
    public void setQuotation(final FeedingQuotation feedingQuotation) {
        this.feedingQuotation = feedingQuotation;

        fillDetails();
    }

    private void fillDetails() {
        ObservableList<Node> nodes = gridPane.getChildren();

        ParamPane paramPane = (ParamPane) nodes.get(0);
        paramPane.setParamValue(feedingQuotation.getContractStartDate());

        paramPane = (ParamPane) nodes.get(1);
        paramPane.setParamValue(feedingQuotation.getContractEndDate());

        // The button is read from child index 2 even though it sits in grid column 4.
        ParamPaneButton paramPaneButton = (ParamPaneButton) nodes.get(2);
        paramPaneButton.setButtonVisible();

        // The handler reads the feedingQuotation field when it is clicked, so it opens the dialog
        // for the latest quotation. Each call to setQuotation also installs a fresh handler that
        // replaces the previous one.
        EventHandler<ActionEvent> deliveriesHandler = event -> {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Stage stage = applicationService.getMainSceneController().getStage();

            AsqDialogBuilder.createDeliveriesSelectDecimalSelectorDialog(stage, feedingQuotation).show();
        };

        paramPaneButton.setButtonAction(deliveriesHandler);
    }
}
