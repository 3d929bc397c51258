/*
 * The JavaFX entry point. Before the UI starts it points Derby at the configured database
 * directory; while it runs it logs diagnostics and shows a preloader screen. A background Task
 * then runs the Liquibase setup, loads the translation bundle and checks the installation, after
 * which it opens the activation screen, an automatic remember-me login, or the login screen. Any
 * failure in that Task is stored in the ApplicationError bean, and the startup error screen opens
 * after a short delay. On stop, the database executor is shut down.
 */
package com.bralador.asq.client;

import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.service.AuthenticationService;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.util.ReleaseHelper;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.liquibase.DatabaseInUseException;
import com.bralador.asq.database.liquibase.DatabaseLockedException;
import com.bralador.asq.database.liquibase.DatabaseSetupException;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;

import lombok.extern.slf4j.Slf4j;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

@Slf4j
public class MainApp extends Application {

	/**
	 * Used by both timers, so the stage appears, or the error screen replaces it, half a second
	 * after it is triggered.
	 */
	private static final Duration OPEN_DELAY = new Duration(500.0);

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Diagnostics only: it logs every system property, whether each JavaFX conditional feature is
	 * supported, the default font size, and the primary screen's size and DPI.
	 */
	private static void outputSystemProperties() {
		Properties properties = System.getProperties();

		log.info("System properties:");
		properties.forEach((key, value) -> {

			log.info("{}={}", key, value);

		});

		log.info("Platform features:");
		for (ConditionalFeature conditionalFeature : ConditionalFeature.values()) {
			log.info("Feature {} is supported: {}", conditionalFeature.name(),
					Boolean.valueOf(Platform.isSupported(conditionalFeature)));
		}

		log.info("Default font size = {}", Double.valueOf(Font.getDefault().getSize()));

		log.info("Screen width = {}", Double.valueOf(Screen.getPrimary().getBounds().getWidth()));
		log.info("Screen height = {}", Double.valueOf(Screen.getPrimary().getBounds().getHeight()));
		log.info("Screen dpi size = {}", Double.valueOf(Screen.getPrimary().getDpi()));

	}

	/**
	 * JavaFX calls this before start, so the Derby home and user are already set when the Spring
	 * context and Liquibase first touch the database.
	 */
	@Override
	public void init() throws Exception {
		log.debug("init MainApp");

		DatabaseHelper.initializeDerbyHome(getDatabaseDirectory());

		DatabaseHelper.initializeDerbyUser();

	}

	@Override
	public void stop() throws Exception {
		log.debug("MainApp stopping");

		// Shuts down the shared database executor so that its threads do not outlive the
		// application.
		DatabaseExecutor.getInstance().shutdown();

		log.debug("MainApp stopped");
	}

	@Override
	public void start(final Stage stage) throws Exception {

		log.info("Starting Local ASQ Application {}", BuildInfo.getInstance().outputVersion());

		// Set to true so the application exits once its last window closes, which in turn triggers
		// stop.
		Platform.setImplicitExit(true);

		// The XML factory properties are set before anything reads XML, because the factory
		// lookups consult these system properties.
		setSystemProperties();
		outputRuntimeParameters();

		// Keeps only the language of the default locale, so en_US becomes en. UI text then starts
		// in English until a user's own locale is applied.
		Locale.setDefault(new Locale(Locale.getDefault().getLanguage()));
		UserSession.getInstance().setActiveLocale(new AsqLocale(new Language(Long.valueOf(1), "en")));

		outputSystemProperties();

		// The activation timer shows the stage after the delay. The hide timer is played only from
		// the failure listener, and it then swaps in the startup error screen.
		final Timeline activationTimer = new Timeline();
		final Timeline hideTimer = new Timeline();

		activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
		activationTimer.setOnFinished(event -> {

			log.debug("show stage");
			stage.show();
		});

		hideTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
		hideTimer.setOnFinished(event -> {

			log.debug("hide stage");

			try {
				ResourceBundle resources = ResourceBundle.getBundle("bundles.asq", Locale.getDefault());
				UiInitializer.initStartupErrorScreen(resources);
			} catch (IOException exc) {
				throw new AsqUiException("Cannot load fxml resource", exc);
			}

		});

		ResourceBundle resources = ResourceBundle.getBundle("bundles.asq", Locale.getDefault());
		UiInitializer.initPreloaderScreen(stage, resources);

		// The backup is made before Liquibase can change the database schema.
		ReleaseHelper.getInstance().makeBackup("asq_bkp.zip");

		final LiquibaseInitializer liquibaseInitializer = ApplicationContext.getBean(LiquibaseInitializer.class);

		// Runs on its own thread so that schema setup and database checks do not block the JavaFX
		// thread while the preloader is showing.
		Task<Void> task = new Task<Void>() {

			// Filled in by call before the screen choice runs, then read inside the
			// PlatformHelper.run lambda.
			private ResourceBundle resources;

			@Override
			protected Void call() throws StartupException {

				try {

					liquibaseInitializer.initializeSpringStyle();

					// Loaded only after Liquibase has run. It uses the default ASQ locale and
					// AsqDbControl instead of the JVM locale.
					resources = ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(),
							AsqLocale.DEFAULT_LOCALE, new AsqDbControl());

					DatabaseHelper.defineInitialRun();

					if (!DatabaseHelper.checkInstallation()) {
						log.error("Installation not valid");
						throw new StartupException("Installation not valid");
					}

				} catch (DatabaseException ex) {
					log.error("Generic database exception.", ex);
					throw new StartupException("Generic database exception.", ex);
				} catch (DatabaseInUseException ex) {
					log.error("Another instance of application is using the database.", ex);
					throw new StartupException("Another instance of application is using the database.", ex);
				} catch (DatabaseSetupException ex) {
					log.error("Database setup failed.", ex);
					throw new StartupException("Database setup failed.", ex);
				} catch (DatabaseLockedException ex) {
					log.error("Database is locked by another update process.", ex);
					throw new StartupException("Database is locked by another update process.", ex);
				} catch (LiquibaseException ex) {
					log.error("Liquibase initialization failed.", ex);
					throw new StartupException("Liquibase initialization failed.", ex);
				}

				PlatformHelper.run(() -> {

					try {

						// The activation screen appears only on an initial run. Otherwise a
						// remembered user is tried, and if that login fails the normal login
						// screen is shown.
						if (DatabaseHelper.isInitialRun()) {
							UiInitializer.initActivationScreen(resources);
						} else {
							User user = MainApp.this.isRememberMe();

							if (!autoLogin(user)) {
								UiInitializer.initLoginScreen(resources);
							}
						}

					} catch (IOException ex) {
						throw new AsqUiException("Cannot load fxml resource", ex);
					}
				});

				return null;
			}
		};

		// JavaFX updates a Task's properties on the application thread. The throwable is recorded
		// in the shared ApplicationError bean before the error screen is scheduled.
		UiUtils.assignChangeListener(task.exceptionProperty(), (observable, oldValue, newValue) -> {

			Throwable throwable = (Throwable) newValue;

			log.error("Error has occurred while loading appplication: {}", throwable.getMessage());
			log.debug("Current Locale: {}", Locale.getDefault());

			ApplicationError applicationError = ApplicationContext.getBean(ApplicationError.class);
			applicationError.setLastError(throwable);

			hideTimer.play();

		});

		
		// The Task is started before the stage is shown. A fast failure can therefore play the
		// hide timer while the activation timer is still counting down.
		new Thread(task).start();

		activationTimer.play();

	}

	/**
	 * The array holds name and value pairs side by side, so its length must stay even. For
	 * example, element 0 is the StAX input factory key and element 1 is its implementation class.
	 */
	private void setSystemProperties() {
		String[] property = { "javax.xml.stream.XMLInputFactory",
				"com.sun.xml.internal.stream.XMLInputFactoryImpl", "javax.xml.stream.XMLOutputFactory",
				"com.sun.xml.internal.stream.XMLOutputFactoryImpl", "javax.xml.datatype.DatatypeFactory",
				"com.sun.org.apache.xerces.internal.jaxp.datatype.DatatypeFactoryImpl",
				"javax.xml.parsers.SAXParserFactory",
				"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl",
				"javax.xml.parsers.DocumentBuilderFactory",
				"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", "javax.xml.soap.MetaFactory",
				"com.sun.xml.internal.messaging.saaj.soap.SAAJMetaFactoryImpl" };

		// pairs of property name and value
		for (int i = 0; i < property.length; i += 2) {
			System.setProperty(property[i], property[i + 1]);
		}

	}

	/**
	 * Logs the JVM input arguments one line each, for diagnostics.
	 */
	public void outputRuntimeParameters() {
		RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();

		List<String> arguments = bean.getInputArguments();
		log.info("Runtime parameters:");
		arguments.forEach(log::info);
	}

	/**
	 * Reads database.directory from /spring/asq.properties and adds a leading "/" unless the value
	 * already starts with "/" or with two backslashes. For example, ".asq" becomes "/.asq", while
	 * "\\\\host\\share" is kept unchanged. On an IOException it falls back to "/.asq", and the
	 * stream is closed in every case.
	 */
	private String getDatabaseDirectory() {
		String databaseDirectory;

		InputStream inputStream = null;
		try {
			String filename = "/spring/asq.properties";
			inputStream = this.getClass().getResourceAsStream(filename);

			PropertiesUtil.load(inputStream);

			databaseDirectory = PropertiesUtil.getPropertyAsString("database.directory");
			if (!("/".equals(String.valueOf(databaseDirectory.charAt(0)))
					|| databaseDirectory.startsWith("\\\\"))) {
				databaseDirectory = "/".concat(databaseDirectory);
			}
			log.debug("databaseDirectory = {}", databaseDirectory);
		} catch (IOException exc) {
			log.error(exc.getMessage(), exc);
			databaseDirectory = "/.asq";
		} finally {

			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException exc) {
				log.error(exc.getMessage(), exc);
			}
		}

		return databaseDirectory;

	}

	/**
	 * Returns the remembered user with a decrypted password, or null. A stored password that
	 * cannot be decrypted clears the remember-me record, so the next start goes straight to the
	 * login screen.
	 */
	private User isRememberMe() {
		AuthenticationService authService = new AuthenticationService();
		User user = authService.hasRememberMe();

		if (user != null) {

			StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
			encryptor.setPassword("<ENCRYPTION_PASSWORD>");
			String password = null;
			try {
				// Any decryption failure is caught and leaves the password null, which triggers
				// the reset below.
				password = encryptor.decrypt(user.getEncryptedPassword());
			} catch (Exception exception) {
				log.error("Error while decrypting password: {}", exception.getMessage());
			}

			if (password != null) {
				user.setPassword(password);
			} else {
				authService.resetRememberMe();
				user = null;
			}
		}

		return user;
	}

	/**
	 * Returns true only when a user is supplied and the sync service accepts its remembered
	 * credentials. On success the session is marked online and the session's active user is logged
	 * in, not the passed-in user. On failure the remember-me record is cleared.
	 */
	private boolean autoLogin(User user) {
		boolean logged;
		if (user != null) {

			SyncService syncService = ApplicationContext.getBean(SyncService.class);

			ExecutionResult result = syncService.rememberMe(user.getUsername(), user.getPassword());

			if (result.isSuccessful()) {
				logged = true;

				UserSession.getInstance().setOnline(true);
				User activeUser = UserSession.getInstance().getActiveUser();

				UiInitializer.loginUser(activeUser);

			} else {
				logged = false;
				AuthenticationService authService = new AuthenticationService();
				authService.resetRememberMe();
			}
		} else {
			logged = false;
		}

		return logged;
	}

}
