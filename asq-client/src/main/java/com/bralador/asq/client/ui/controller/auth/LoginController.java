package com.bralador.asq.client.ui.controller.auth;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.AuthenticationService;
import com.bralador.asq.client.service.CountryPriceService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqPasswordFieldControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.User;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller for login scene.
 */
@Slf4j
public class LoginController extends AbstractController {

	private int loginCount;

	@FXML
	private Label lblMessage;
	@FXML
	private AsqTextFieldControl txtLogin;
	@FXML
	private AsqPasswordFieldControl txtPasswd;
	@FXML
	private AsqComboBoxControl<Country> cmbCountry;
	@FXML
	private AsqCheckBoxControl chkRememberMe;
	@FXML
	private StackPane progressPane;
	@FXML
	private Label lblProgressBar;
	@FXML
	private Button btnOk;
	@FXML
	private HBox hboForgotPassword;

	private boolean countrySelect;

	/**
	 * Runs on the login worker thread. Local database login is tried only after the sync service
	 * reports success but leaves the session with no active user. That path marks the session
	 * offline, and a sync login with an active user marks it online.
	 */
	private static ExecutionResult authenticate(String username, String password, boolean rememberMe) {
		var syncService = ApplicationContext.getBean(SyncService.class);
		var result = syncService.authenticate(username, password, false, rememberMe);
		if (!result.isSuccessful()) {
			return result;
		}
		var user = UserSession.getInstance().getActiveUser();

		// If the local database also rejects the credentials, the same result object is returned
		// marked unsuccessful.
		if (user == null) {
			// could be local user
			var authService = new AuthenticationService();
			var authenticatedUser = authService.authenticateDatabase(username, password);
			if (authenticatedUser == null) {
				result.setSuccessful(false);
				return result;
			}
			else {
				user = authenticatedUser;
				UserSession.getInstance().setActiveUser(user);
				UserSession.getInstance().setOnline(false);
			}
		}
		else {
			UserSession.getInstance().setOnline(true);
		}

		// authentication is successful, so update the local database for remember me case
		if (rememberMe) {
			var authService = new AuthenticationService();
			authService.setRememberMe(user, password);
		}
		return result;
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		cmbCountry.setFormatter(AbstractTranslatableEntity::getName);

		lblMessage.setVisible(false);
		progressPane.setVisible(false);
		// show only for external dealer
		hboForgotPassword.setVisible(false);
		cmbCountry.setVisible(false);
		// The OK button stays disabled while no country is chosen. Once the combo is shown, the
		// user must pick one to continue.
		cmbCountry.selectedItemProperty().addListener((observable, oldValue, newValue) -> btnOk.setDisable(newValue == null));
	}

	@Override
	public void afterShow() {
		// we show "forgot password" link only for external dealer
		var userService = ApplicationContext.getBean(UserService.class);
		if (userService.isExternalDealer()) {
			hboForgotPassword.setVisible(true);
		}
	}

	/**
	 * OK works in two phases. The first press authenticates. If the user has countries, the combo
	 * is shown and countrySelect becomes true, so the next press logs in with the chosen country.
	 * With countrySelect true and nothing selected, the press does nothing.
	 */
	@FXML
	protected void btnOkAction() {
		// indicate global wait state for all UI
		getStage().getScene().setCursor(Cursor.WAIT);
		try {
			if (countrySelect && cmbCountry.getSelectedItem() != null) {
				// use chosen country
				// the user may change the country in the login screen, we apply that country here for the user
				var user = UserSession.getInstance().getActiveUser();
				var centralCountry = user.getCentralCountry();
				var country = cmbCountry.getSelectedItem();
				PlatformHelper.run(() -> {
					try {
						var login = true;
						// if the selected country is the same as the central country, then log in;
						// changeCountry is called only if the dealer changes country
						if (!country.equals(centralCountry)) {
							showProgressBar("LoginController.label.changeCountry");
							login = updateCountry(user, country);
						}
						if (login) {
							UiInitializer.loginUser(user);
						}
					}
					catch (ServiceException exc) {
						log.error(exc.getMessage(), exc);
					}
					finally {
						hideProgressBar();
					}
				});
			}
			else if (!countrySelect) {
				// do not use chosen country
				login();
			}
		}
		finally {
			getStage().getScene().setCursor(Cursor.DEFAULT);
		}
	}

	@FXML
	protected void btnCancelAction() {
		Platform.exit();
		// System.exit(0) ends the JVM even if other threads, such as a running login thread, are
		// still alive.
		System.exit(0);
	}

	@FXML
	protected void forgotPasswordAction() {
		getStage().getScene().setCursor(Cursor.WAIT);
		try {
			Desktop.getDesktop().browse(new URI("https://support.vendor.example"));
		}
		catch (IOException | URISyntaxException exc) {
			log.warn("Exception while browsing link: {}", exc.getMessage());
			log.debug(exc.getMessage(), exc);
		}
		finally {
			getStage().getScene().setCursor(Cursor.DEFAULT);
		}
	}

	private void login() {
		var username = txtLogin.getText();
		var password = txtPasswd.getText();
		showProgressBar("LoginController.label.loggingIn");
		lblMessage.setVisible(false);
		var task = new Task<Void>() {

			@Override
			protected Void call() {
				var result = authenticate(username, password, chkRememberMe.isSelected());
				if (result.isSuccessful()) {
					lblMessage.setVisible(false);
					var activeUser = UserSession.getInstance().getActiveUser();
					// With at least one country, login is deferred to the second OK press. The
					// central country is preselected when it is in the list, otherwise the first
					// entry is. OK is disabled here and re-enabled by the selection listener from
					// initialize once an item is selected.
					if (!activeUser.getCountries().isEmpty()) {
						PlatformHelper.run(() -> {
							btnOk.setText(resourceBundle.getString("login.button.continue"));
							btnOk.setDisable(true);
							List<Country> countries = activeUser.getCountries();
							cmbCountry.setItems(FXCollections.observableList(countries));
							if (countries.contains(activeUser.getCentralCountry())) {
								cmbCountry.setSelectedItem(activeUser.getCentralCountry());
							}
							else {
								cmbCountry.setSelectedItem(countries.getFirst());
							}
							cmbCountry.setVisible(true);
							countrySelect = true;
						});
					}
					else {
						// no country to chose from, simply sign in
						UiInitializer.loginUser(activeUser);
					}
				}
				else {
					// Failures are counted for the lifetime of this controller and never reset.
					// From the fifth failure OK stays disabled, since nothing on this login path
					// enables it again. The password is cleared after each failure.
					loginCount++;
					PlatformHelper.run(() -> {
						hideProgressBar();
						lblMessage.setText(resourceBundle.getString(result.getNotification()));
						lblMessage.setVisible(true);
						txtPasswd.setText("");
						if (loginCount >= 5) {
							btnOk.setDisable(true);
						}
					});
				}
				// Reached on both the success and failure paths.
				PlatformHelper.run(LoginController.this::hideProgressBar);
				return null;
			}
		};

		var thread = new Thread(task);
		thread.start();
		// An exception escaping call() shows the generic cannot-proceed message. Only the
		// exception's message is logged.
		UiUtils.assignChangeListener(task.exceptionProperty(), (observable, oldValue, newValue) -> {
			var throwable = (Throwable) newValue;
			log.error("Error has occurred while authentication: {}", throwable.getMessage());
			lblMessage.setText(resourceBundle.getString("login.error.cannotProceed"));
			lblMessage.setVisible(true);
			hideProgressBar();
		});
	}

	private void showProgressBar(String messageKey) {
		// indicate global wait state for all UI
		getStage().getScene().setCursor(Cursor.WAIT);
		lblProgressBar.setText(resourceBundle.getString(messageKey));
		progressPane.setVisible(true);
	}

	private void hideProgressBar() {
		// restore default cursor state
		getStage().getScene().setCursor(Cursor.DEFAULT);
		progressPane.setVisible(false);
	}

	/**
	 * Updates country on external service and returns the result whether we should continue log in or not.
	 *
	 * @param user
	 *            User
	 * @param country
	 *            Country
	 * @return true if log in, false otherwise
	 * @throws ServiceException If something goes wrong
	 */
	private boolean updateCountry(User user, Country country) throws ServiceException {
		var login = true;
		// we call provisioning service to change country in AS
		var syncService = ApplicationContext.getBean(SyncService.class);
		var result = syncService.changeCountry(country.getCountryId().intValue());
		if (result.isSuccessful()) {
			// set the selected country to both central and user
			user.setCountry(cmbCountry.getSelectedItem());
			user.setCentralCountry(cmbCountry.getSelectedItem());
			var userService = ApplicationContext.getBean(UserService.class);
			userService.update(user);
			UserSession.getInstance().setActiveUser(user);

			// now reset business data
			var publishService = new PublishService();
			publishService.resetBusinessData();
			publishService.resetPriceList();

			// clean other price-related data changed with previous country settings
			var priceService = new CountryPriceService();
			priceService.deleteAllPrices();
		}
		else {
			lblMessage.setText(resourceBundle.getString(result.getNotification()));
			lblMessage.setVisible(true);
			login = false;
		}
		return login;
	}

}
