/*
 * Controller for a background synchronization progress dialog. Before the stage is shown it copies
 * the message text from its window, after showing it puts that text into the label, and the cancel
 * button closes the stage.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.dialog.SynchronizeBackgroundProgressWindow;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class SyncBackgroundProgressController extends AbstractController implements Initializable {

    @FXML
    private Label progressMessage;
    @FXML
    private Button cancelBtn;
    @FXML
    private ProgressBar progressBar;

    private String progressMessageText;

    @Override
    public void beforeShow() {
        // The stage must be a SynchronizeBackgroundProgressWindow, because it is cast to read the
        // message.
        setProgressMessageText(
            ((SynchronizeBackgroundProgressWindow)getStage()).getProgressMessageText());
    }

    @Override
    public void afterShow() {
        progressMessage.setText(progressMessageText);
    }

    @FXML
    protected void cancelAction(final ActionEvent e) {
        getStage().close();
    }

    public void setProgressMessageText(final String progressMessageText) {
        this.progressMessageText = progressMessageText;
    }
}
