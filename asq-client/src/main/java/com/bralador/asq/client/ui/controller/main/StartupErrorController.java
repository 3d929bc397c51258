/*
 * Shows the last recorded application error in a window and shuts the application down when that
 * window is closed. beforeShow reads the error from the ApplicationError bean, and handleClose
 * hides the stage and ends the JVM.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ApplicationError;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

/**
 * Controller for startup error.
 */
public class StartupErrorController extends AbstractController {

    @FXML
    private Button closeButton;

    @FXML
    private TextArea errorDetails;

    @FXML
    private TextField errorMessage;

    /**
     * Hides the current stage and exits the application.
     */
    @FXML
    protected void handleClose () {
        ApplicationService applicationService = ApplicationContext.getBean ( ApplicationService.class );
        applicationService.getCurrentStage ().hide ();

        // Platform.exit stops the JavaFX toolkit, and System.exit(0) then ends the JVM so that
        // threads still running cannot keep the process alive.
        Platform.exit ();
        System.exit ( 0 );
    }

    /* *
     * (non-Javadoc)
     *
     * @see com.bralador.asq.client.ui.AbstractController#beforeShow()
     */
    @Override
    public void beforeShow () {
        ApplicationError applicationError = ApplicationContext.getBean ( ApplicationError.class );
        errorMessage.setText ( applicationError.getLastError ().getMessage () );

        // The details area shows the cause's message when the error has a cause; otherwise it
        // repeats the message shown in the top field.
        if ( applicationError.getLastError ().getCause () != null ) {
            errorDetails.setText ( applicationError.getLastError ().getCause ().getMessage () );
        } else {
            errorDetails.setText ( applicationError.getLastError ().getMessage () );
        }
    }

    /* *
     * (non-Javadoc)
     *
     * @see com.bralador.asq.client.ui.AbstractController#afterShow()
     */
    @Override
    public void afterShow () {
        closeButton.requestFocus ();
    }

    @FXML
    protected void initialize () {
        // These checks run only when assertions are enabled with -ea.
        assert closeButton != null : "fx:id=\"closeButton\" was not injected: check your FXML file 'error.fxml'.";
        assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'error.fxml'.";
        assert errorMessage != null : "fx:id=\"errorMessage\" was not injected: check your FXML file 'error.fxml'.";
    }
}
