/*
 * Shows a status bar with two optional parts: a localized status message, and a progress area made
 * of a label and a global progress bar. Each show or hide method switches the visibility of its
 * part, keeps the separator visible only while both parts are shown, and fixes the pane's width.
 * The width is LARGE_WIDTH while the progress area is visible and SMALL_WIDTH when only the
 * message is. The whole pane hides itself once neither part is visible.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.component.AbstractComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;

import lombok.extern.slf4j.Slf4j;

/**
 * Visual control displaying messages in the status bar through the
 * main scene's plaform. It can manipulate with either progress bar
 * in action or status string expanding or decreasing the status bar.
 *
 */
@Slf4j
public class MainStatusPane extends AbstractComponent {

    /**
     * Min, pref and max widths are always set together, so the pane keeps exactly the chosen
     * width.
     */
    private static final double LARGE_WIDTH = 800;
    private static final double SMALL_WIDTH = 200;

    @FXML
    private HBox container;
    @FXML
    private Label lblStatusMessage;
    @FXML
    private Separator separator;
    @FXML
    private Label lblProgressBar;
    @FXML
    private StackPane progressPane;
    @FXML
    private ProgressBar globalProgressBar;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Bind container width to this pane's width.
        container.prefWidthProperty().bind(prefWidthProperty());
        lblStatusMessage.setVisible(false);
        separator.setVisible(false);
        lblProgressBar.setVisible(false);
        progressPane.setVisible(false);
        setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSceneFile() {
        return "fxml/main/mainStatusBar.fxml";
    }

    /**
     * Uses the default "running" label; the overload below takes a resource key for the label
     * instead.
     */
    public void showGlobalProgressBar() {
        log.debug("showGlobalProgressBar()");

        lblProgressBar.setText(resourceBundle.getString("mainScene.label.running"));

        setPrefWidth(LARGE_WIDTH);
        setMinWidth(LARGE_WIDTH);
        setMaxWidth(LARGE_WIDTH);

        lblProgressBar.setVisible(true);
        progressPane.setVisible(true);

        // Turns the separator on only when a message is already shown.
        if (lblStatusMessage.isVisible()) separator.setVisible(true);
        setVisible(true);
    }

    public void showGlobalProgressBar(String taskKey) {
        log.debug("showGlobalProgressBar({})", taskKey);

        lblProgressBar.setText(resourceBundle.getString(taskKey));

        setPrefWidth(LARGE_WIDTH);
        setMinWidth(LARGE_WIDTH);
        setMaxWidth(LARGE_WIDTH);

        lblProgressBar.setVisible(true);
        progressPane.setVisible(true);

        if (lblStatusMessage.isVisible()) separator.setVisible(true);
        setVisible(true);
    }

    /**
     * Builds on showGlobalProgressBar, then overrides font, bar height and width. No other method
     * here resets the font or height, so they carry over to later calls.
     */
    public void showLargeGlobalProgressBar(String taskKey, double progressBarHeight, double fontSize, double width) {
        showGlobalProgressBar(taskKey);
        lblProgressBar.setFont(new Font("Helvetica Now Display", fontSize));
        globalProgressBar.setPrefHeight(progressBarHeight);

        setPrefWidth(width);
        setMinWidth(width);
        setMaxWidth(width);
    }

    public void hideGlobalProgressBar() {
        log.debug("hideGlobalProgressBar()");

        lblProgressBar.setVisible(false);
        progressPane.setVisible(false);
        separator.setVisible(false);

        // With a message still shown, the pane shrinks back to SMALL_WIDTH; otherwise the whole
        // pane is hidden.
        if (lblStatusMessage.isVisible()) {
            setPrefWidth(SMALL_WIDTH);
            setMinWidth(SMALL_WIDTH);
            setMaxWidth(SMALL_WIDTH);
        } else {
            setVisible(false);
        }
    }

    public void showStatusMessage(String message) {
        log.debug("showStatusMessage()");

        // The argument is a resource key, not display text. ResourceBundle throws
        // MissingResourceException for an unknown key.
        lblStatusMessage.setText(resourceBundle.getString(message));
        HBox.setMargin(lblStatusMessage, new Insets(0, 0, 0, 5));
        // 200 - 20 gives a minimum of 180 for the label inside the 200-wide pane, leaving space
        // for the 5-pixel left margin.
        lblStatusMessage.setMinWidth(SMALL_WIDTH - 20);

        // While the progress area is visible, the pane keeps its larger width.
        if (!lblProgressBar.isVisible()) {
            setPrefWidth(SMALL_WIDTH);
            setMinWidth(SMALL_WIDTH);
            setMaxWidth(SMALL_WIDTH);
        }

        lblStatusMessage.setVisible(true);
        separator.setVisible(lblProgressBar.isVisible());
        setVisible(true);
    }

    public void hideStatusMessage() {
        log.debug("hideStatusMessage()");

        // An invisible node still takes part in HBox layout, so clearing the text, margin and min
        // width keeps the hidden label from taking space.
        HBox.setMargin(lblStatusMessage, new Insets(0, 0, 0, 0));
        lblStatusMessage.setText("");
        lblStatusMessage.setMinWidth(0);
        lblStatusMessage.setVisible(false);

        separator.setVisible(false);
        // The pane stays visible, at its current width, while the progress area is still shown.
        if (!lblProgressBar.isVisible()) {
            setVisible(false);
        }
    }

    public ProgressBar getGlobalProgressBar() {
        return globalProgressBar;
    }
}
