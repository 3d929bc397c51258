/*
 * Shows the terms-of-use screen and enables continuing only after the user accepts. afterShow
 * shows the progress pane and calls retrieveLicenses. That method fills the labels with server
 * translations, synchronizes licenses and stores the terms file path for openLicenseFile, then
 * hides the progress pane. Continuing records the acceptance for the active user and opens the
 * main screen. Declining ends the process.
 */
package com.bralador.asq.client.ui.controller.auth;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.FileSystemService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TermsOfUseController extends AbstractController {

	@FXML
	private Text txtTermsAndConditions;

	@FXML
	private CheckBox checkBoxAccept;

	@FXML
	private Button declineButton;

	@FXML
	private Button continueButton;

	@FXML
	private Button pathToLicenseContent;

	@FXML
	private TextArea licenseAnnotation;

	@FXML
	private Label lblMessage;

	@FXML
	private StackPane progressPane;

	/**
	 * Attached to the task's exception property, so it runs only when call itself throws. Failures
	 * inside its two try blocks are caught and logged and never reach it.
	 */
	private final ChangeListener<?> errorListener = new ChangeListener<Object>() {
		@Override
		public void changed(ObservableValue<?> observable, Object oldValue, Object newValue) {
			var throwable = (Throwable) newValue;
			log.error("Error has occurred while retrieving licenses: {}", throwable.getMessage());
			hideProgressBar();
			lblMessage.setText(resourceBundle.getString("termsofuse.error.cannotProceed"));
			lblMessage.setVisible(true);
		}
	};

	@FXML
	private Label lblProgressBar;
	private LicenseService licenseService;
	/**
	 * Set only when license synchronization succeeds. In that case the button that calls
	 * openLicenseFile is made visible; otherwise the button is hidden.
	 */
	private String licenseFilePath;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		continueButton.setDisable(true);
		lblMessage.setVisible(false);
		progressPane.setVisible(false);
	}

	@Override
	public void afterShow() {
		// The pane shown here is hidden at the end of the task's call, or by errorListener if call
		// throws.
		showProgressBar("TermsOfUseController.label.retrievingLicenses");
		retrieveLicenses();
	}

	private void retrieveLicenses() {
		// The task is handed to Platform.runLater, so call runs on the JavaFX thread, which lets
		// it set control texts directly.
		var task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				licenseService = ApplicationContext.getBean(LicenseService.class);
				try {
					// Show translations
					var translations = licenseService.getLicenseTranslations(UserSession.getInstance().getSessionToken());
					// A null result or an empty entry leaves the text from the FXML layout in
					// place.
					if (translations != null) {
						if (!StringUtils.isEmpty(translations.getTermsAndConditions())) {
							txtTermsAndConditions.setText(translations.getTermsAndConditions());
						}
						if (!StringUtils.isEmpty(translations.getAcceptAgreement())) {
							checkBoxAccept.setText(translations.getAcceptAgreement());
						}
						if (!StringUtils.isEmpty(translations.getBtnLicense())) {
							pathToLicenseContent.setText(translations.getBtnLicense());
						}
						if (!StringUtils.isEmpty(translations.getBtnDecline())) {
							declineButton.setText(translations.getBtnDecline());
						}
						if (!StringUtils.isEmpty(translations.getBtnContinue())) {
							continueButton.setText(translations.getBtnContinue());
						}
					}
				}
				catch (Exception exception) {
					log.error(exception.getMessage(), exception);
				}

				// Runs even when the translation step failed. On failure, the not-found message
				// replaces the annotation and the license button is hidden.
				try {
					licenseService.synchronizeLicenses(UserSession.getInstance().getSessionToken());
					licenseAnnotation.setText(
						licenseService.retrieveAnnotationFor("TERMS_AND_CONDITIONS", UserSession.getInstance().getPreferredLanguageCode()));
					licenseAnnotation.setDisable(false);
					pathToLicenseContent.setVisible(true);
					licenseFilePath = licenseService.retrieveFilePathFor("TERMS_AND_CONDITIONS", UserSession.getInstance().getPreferredLanguageCode());
				}
				catch (Exception exception) {
					log.error(exception.getMessage(), exception);
					licenseAnnotation.setText(resourceBundle.getString("termsOfUse.not.found"));
					licenseAnnotation.setDisable(false);
					pathToLicenseContent.setVisible(false);
				}
				hideProgressBar();
				return null;
			}
		};

		// start the task
		Platform.runLater(task);
		UiUtils.assignChangeListener(task.exceptionProperty(), errorListener);
	}

	@FXML
	void handleAccept(ActionEvent event) { // only enable the continue button if the checkbox is selected
		// Unticking the box disables the button again.
		if (checkBoxAccept.isSelected()) {
			continueButton.setDisable(false);
		}
		else {
			continueButton.setDisable(true);
		}
	}

	@FXML
	void handleContinue(ActionEvent event) {
		var service = ApplicationContext.getBean(UserService.class);
		var activeUser = UserSession.getInstance().getActiveUser();
		// Acceptance is stored before the main screen opens. An IOException from initMainScreen is
		// rethrown wrapped in AsqUiException.
		service.updateAgreementAccepted(activeUser);
		try {
			UiInitializer.initMainScreen();
		}
		catch (IOException ex) {
			throw new AsqUiException(ex);
		}
	}

	@FXML
	void openLicenseFile(ActionEvent event) {
		var fileSystemService = ApplicationContext.getBean(FileSystemService.class);
		fileSystemService.openFileWithRundll32(licenseFilePath);
	}

	@FXML
	void handleDecline(ActionEvent event) {
		// Ends the JavaFX runtime and then the JVM, as the login screen's cancel does.
		Platform.exit();
		System.exit(0);
	}

	/**
	 * The wait cursor set here stays until hideProgressBar restores the default cursor.
	 */
	private void showProgressBar(String taskKey) {
		// indicate global wait state for all UI
		getStage().getScene().setCursor(Cursor.WAIT);
		lblProgressBar.setText(resourceBundle.getString(taskKey));
		progressPane.setVisible(true);
	}

	private void hideProgressBar() {
		// restore default cursor state
		getStage().getScene().setCursor(Cursor.DEFAULT);
		progressPane.setVisible(false);
	}

}
