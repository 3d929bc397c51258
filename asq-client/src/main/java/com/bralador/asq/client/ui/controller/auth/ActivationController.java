/*
 * Runs the activation screen, where the user enters login, password and activation code. Apply
 * checks them with the server through SyncService on a background thread. On success, the local
 * database is secured with the same credentials, the inputs are locked and Apply becomes Continue,
 * and the next click opens the terms-of-use screen. Each failed attempt is counted, and the fifth
 * one disables Apply. An exception from the task shows a generic error. Cancel ends the
 * application.
 */
package com.bralador.asq.client.ui.controller.auth;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqPasswordFieldControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

/**
 * Activation screen.
 * Checks the user's credentials and activation code with the server.
 *
 */
@Slf4j
public class ActivationController extends AbstractController {

    /**
     * Set on the worker thread and read on the next Apply click, where it decides between
     * activating and moving on.
     */
    private boolean userActivated;
    /**
     * Counts failed activations; it is never reset, so after five failures Apply stays disabled on
     * this screen.
     */
    private int loginCount;

    @FXML
    private Label lblMessage;

    @FXML
    private AsqTextFieldControl txtLogin;

    @FXML
    private AsqPasswordFieldControl txtPasswd;

    @FXML
    private AsqTextFieldControl txtCode;

    @FXML
    private StackPane progressPane;

    @FXML
    private Label lblProgressBar;

    @FXML
    private Button btnApply;
    @FXML
    private TextArea txtInfo;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        lblMessage.setVisible(false);
        progressPane.setVisible(false);
        // The info text is the bundle's format string filled with the major version.
        txtInfo.setText(String.format( resourceBundle.getString("ActivationController.message.text.1"),BuildInfo.getInstance().getMajorVersion()));
    }

    @FXML
    protected void btnApplyAction(ActionEvent event) {
        // After a successful activation the same button continues; an IOException is rethrown
        // wrapped in AsqUiException.
        if (userActivated) {
            try {
                UiInitializer.initTermsOfUseScreen();
            } catch (IOException ex) {
                throw new AsqUiException(ex);
            }
        } else {
            // applyCode returns as soon as the background task is started, so the finally block
            // runs before activation finishes.
            getStage().getScene().setCursor(Cursor.WAIT);
            try {
                applyCode();
            } finally {
                getStage().getScene().setCursor(Cursor.DEFAULT);
            }
        }
    }

    @FXML
    protected void btnCancelAction(ActionEvent event) {
       // Platform.exit stops JavaFX, and System.exit(0) then ends the JVM.
       Platform.exit();
	   System.exit(0);
    }

    /**
     * Activates the user in a background task and updates the screen with the result.
     */
    private void applyCode() {
        // Field values are read here, before the task starts, so the worker thread never has to
        // read the controls.
        final String username = txtLogin.getText();
        final String password = txtPasswd.getText();
        final String activationCode = txtCode.getText();
        showProgressBar("ActivationController.label.checking");

        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // Runs on the worker thread; UI changes below go through PlatformHelper.run
                // instead of touching controls from here.
                userActivated = activate(username, password, activationCode);
                if (userActivated) {
                    // The database is secured with the entered credentials before the screen shows
                    // success, and only when activation succeeded.
                    DatabaseHelper.secureDatabase(username, password);
                    PlatformHelper.run(() -> {
                        hideProgressBar();
                        lblMessage.setText(String.format(resourceBundle.getString("ActivationController.message.activated.1"),BuildInfo.getInstance().getMajorVersion()));
                        lblMessage.setVisible(true);
                        lblMessage.getStyleClass().add("login-success-message");
                        txtLogin.setDisable(true);
                        txtPasswd.setDisable(true);
                        txtCode.setDisable(true);
                        btnApply.setText(resourceBundle.getString("ActivationController.button.continue"));
                        btnApply.requestFocus();
                    });
                } else {
                    loginCount++;
                    PlatformHelper.run(() -> {
                        hideProgressBar();
                        lblMessage.setText(resourceBundle.getString("ActivationController.error.wrongCredentials"));
                        lblMessage.setVisible(true);
                        // The fifth failure, when loginCount reaches 5, disables Apply.
                        if (loginCount >= 5) {
                            btnApply.setDisable(true);
                        }
                    });
                }
                // Hides the progress pane after either branch; both branches have already hidden
                // it, so this repeats that step.
                PlatformHelper.run(() -> hideProgressBar());
                return null;
            }
        };

        new Thread(task).start();

        // Registering after start still catches a failure, because Task sets its exception
        // property on the FX application thread, which is busy running this method. An exception
        // from activate or secureDatabase ends here, and only its message is logged.
        UiUtils.assignChangeListener(task.exceptionProperty(), (observable, oldValue, newValue) -> {
            Throwable throwable = (Throwable) newValue;
            log.error("Error has occurred while activation: {}", throwable.getMessage());
            lblMessage.setText(resourceBundle.getString("login.error.cannotProceed"));
            lblMessage.setVisible(true);
            hideProgressBar();
        });
    }

    /**
     * Activates the user at the server through the sync service.
     *
     * @param username       user's login.
     * @param password       user's password.
     * @param activationCode activation code.
     * @return true if the activation succeeded.
     */
    private boolean activate(String username, String password, String activationCode) {
    	// The service is looked up from the application context on each attempt; only the result's
    	// success flag is used.
    	SyncService syncService = ApplicationContext.getBean(SyncService.class);
        ExecutionResult result =   syncService.activate(username, password, activationCode);
        return result.isSuccessful();
    }

    private void showProgressBar(String taskKey) {
        // Shows the wait cursor and the progress pane with the bundle text for taskKey, which must
        // exist in the resource bundle.
        getStage().getScene().setCursor(Cursor.WAIT);
        lblProgressBar.setText(resourceBundle.getString(taskKey));
        progressPane.setVisible(true);
    }

    private void hideProgressBar() {
        getStage().getScene().setCursor(Cursor.DEFAULT);
        progressPane.setVisible(false);
    }

    @Override
    public void afterShow() {
        // Focus goes to the login field after the screen is shown.
        txtLogin.requestFocus();
    }
}
