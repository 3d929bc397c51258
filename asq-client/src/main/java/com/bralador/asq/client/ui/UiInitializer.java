package com.bralador.asq.client.ui;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.User;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for loading and initializing screens.
 */
public class UiInitializer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UiInitializer.class);
    private static final String DEFAULT_APPLICATION_ICON_PATH = "/img/LogoClean256x256.png";

    private ResourceBundle resources;
    private Parent root;
    private AsqController controller;
    private StageStyle style;
    private Stage stage;
    private String resourceLocation;
    private String iconPath;
    private String title;
    private EventHandler<WindowEvent> closeRequestHandler;

    /**
     * Creates a new instance of UiInitializer.
     *
     * @return A new instance
     */
    public static UiInitializer createInstance()
    {
        return new UiInitializer();
    }

    /**
     * Loads a fxml into the given object.
     *
     * @param o The target object that acts as root and controller for the fxml resource
     * @param resourceLocation The fxml resource name
     */
    public static void loadFxmlResource(Object o, String resourceLocation)
    {
        try
        {
            // The object acts as both fxml root and controller, loaded with the system bundle.
            UiInitializer.createInstance()
                    .resourceLocation(resourceLocation)
                    .withResources(ResourceBundleHelper.getInstance().obtainSystemBundle())
                    .load(o);
        }
        catch (IOException ex)
        {
            LOGGER.error("Exception during loading fxml: {}", ex.getMessage());
            // A failed load is rethrown unchecked so callers need no throws clause.
            throw new AsqUiException("Cannot load fxml resource " + resourceLocation, ex);
        }
    }

    /**
     * Initializes the preload screen.
     *
     * @param stage The current stage
     * @param resourceBundle The resource bundle to use in preload screen
     * @throws IOException If there occur problems during loading screen
     */
    public static void initPreloaderScreen(Stage stage, ResourceBundle resourceBundle) throws IOException
    {
        // Reuses the given stage instead of creating one. UNDECORATED applies only if that stage
        // is not yet showing.
        UiInitializer.createInstance()
                .resourceLocation("fxml/auth/preloader.fxml")
                .withStage(stage)
                .stageStyle(StageStyle.UNDECORATED)
                .withResources(resourceBundle)
                .init();
    }

    /**
     * Initializes the activation screen.
     *
     * @param resourceBundle The resource bundle to use in activation screen
     * @throws IOException If there occur problems during loading screen
     */
    public static void initActivationScreen(ResourceBundle resourceBundle) throws IOException
    {
        // The current stage must be hidden before init, because init replaces the current-stage
        // reference with the new stage.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getCurrentStage().hide();

        UiInitializer.createInstance()
                .resourceLocation("fxml/auth/activation.fxml")
                .createStage()
                .stageStyle(StageStyle.DECORATED)
                .withResources(resourceBundle)
                .init()
                .show();
    }

    /**
     * Initializes the login screen.
     *
     * @param resourceBundle The resource bundle to use in login screen
     * @throws IOException If there occur problems during loading screen
     */
    public static void initLoginScreen(ResourceBundle resourceBundle) throws IOException
    {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getCurrentStage().hide();

        UiInitializer.createInstance()
                .resourceLocation("fxml/auth/login.fxml")
                .createStage()
                .stageStyle(StageStyle.DECORATED)
                .withResources(resourceBundle)
                .init()
                .show();
    }

    /**
     * Initializes a error screen.
     *
     * @param resourceBundle The resource bundle to use in error screen
     * @throws IOException If there occur problems during loading screen
     */
    public static void initStartupErrorScreen(ResourceBundle resourceBundle) throws IOException
    {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getCurrentStage().hide();

        UiInitializer.createInstance()
                .resourceLocation("fxml/main/error.fxml")
                .createStage()
                .stageStyle(StageStyle.DECORATED)
                .withResources(resourceBundle)
                .init()
                .show();
    }

    /**
     * Initializes the terms of use screen.
     *
     * @throws IOException If there occur problems during loading screen
     */
    public static void initTermsOfUseScreen() throws IOException
    {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getCurrentStage().hide();

        // This screen always uses the default locale bundle rather than the system bundle.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(
                ResourceBundles.TRANSLATIONS.getBundleName(),
                AsqLocale.DEFAULT_LOCALE, new AsqDbControl());
        UiInitializer.createInstance()
                .resourceLocation("fxml/auth/termsOfUse.fxml")
                .createStage()
                .stageStyle(StageStyle.DECORATED)
                .withResources(resourceBundle)
                .init()
                .show();
    }

    /**
     * Initializes the main screen.
     * <p>
     * For initialization all needed resources are loaded. And a action
     * implementing exit behavior is registered as event handler.
     *
     * @throws IOException If there occur problems during loading screen
     */
    public static void initMainScreen() throws IOException
    {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getCurrentStage().hide();

        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        String confirmExitCaption = resourceBundle.getString("common.dialog.confirm.title");
        // The exit header text is formatted with the major version.
        String confirmExitHeader = String.format(resourceBundle.getString("confirm.dialog.exit.1"),
                BuildInfo.getInstance().getMajorVersion());
        EventHandler<WindowEvent> closeHandler = (event) ->
        {
            // Consuming the close request keeps the window open. The application ends only through
            // performExit after the user confirms.
            event.consume();

            // When online the dialog gets a caption and the header. When offline it gets the
            // header only.
            if (UserSession.getInstance().isOnline())
            {
                if (applicationService.showConfirmDialog(confirmExitCaption, confirmExitHeader))
                {
                    applicationService.performExit();
                }
            }
            else
            {
                if (applicationService.showConfirmDialog(confirmExitHeader))
                {
                    applicationService.performExit();
                }
            }
        };

        // An active user must be set before this call. Its names fill the title, for example "ASQ
        // <major> - <first> <last>".
        User activeUser = UserSession.getInstance().getActiveUser();
        String titleStr = "ASQ " + BuildInfo.getInstance().getMajorVersion() + " - %s %s";

        UiInitializer.createInstance()
                .resourceLocation("fxml/main/mainScene.fxml")
                .createStage()
                .stageStyle(StageStyle.DECORATED)
                .withResources(resourceBundle)
                .onCloseRequest(closeHandler)
                .title(String.format(titleStr, activeUser.getFirstName(), activeUser.getLastName()))
                .init()
                .show();
    }

    /**
     * Loads a fxml resource.
     * <p>
     * Additional to loading other initialization like setting the stage reference will be
     * initialized too.
     *
     * @param fxmlResource The fxml resource name
     * @param stage The dialog that receives the loaded controller
     * @return Parent object with scene specific nodes
     * @throws IOException If there occur problems during loading fxml resource
     */
    public static Parent initializeDialog(String fxmlResource, AsqDialog stage) throws IOException
    {
        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        FXMLLoader loader = new AsqFxmlLoader(fxmlResource, resourceBundle);
        Parent root = loader.load();
        // The loaded controller is attached only if it is an AsqController. Otherwise the dialog
        // receives no controller.
        Object asqController = loader.getController();
        if (asqController instanceof AsqController)
        {
            ((AsqController) asqController).setStage((Stage) stage);
            stage.setController((AsqController) asqController);
        }

        return root;
    }

    /**
     * Loads a fxml resource and adds the content into the parent.
     * <p>
     * Additional to loading other initialization like setting the stage reference will be
     * initialized too.
     *
     * @param fxmlResource The fxml resource name
     * @param parent The container to add fxml content
     * @throws IOException If there occur problems during loading fxml resource
     */
    public static void loadContent(final String fxmlResource, final AnchorPane parent) throws IOException
    {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        Stage stage = applicationService.getCurrentStage();
        // The wait cursor is set only when a current stage exists. The same null check guards each
        // reset below.
        if (stage != null)
        {
            stage.getScene().setCursor(Cursor.WAIT);
        }

        // Old content is cleared at once, so the pane stays empty until loading finishes.
        PlatformHelper.deepClearChildren(parent);

        Task<Void> task = new Task<Void>()
        {
            @Override
            protected Void call() throws Exception
            {
                ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
                // The fxml is loaded on the background thread started below, so the calling thread
                // does not wait for it.
                FXMLLoader loader = new AsqFxmlLoader(fxmlResource, resourceBundle);
                final AnchorPane anchorPane = loader.load();
                final AsqController asqController = loader.getController();
                // The controller's stage may be null when no current stage exists.
                asqController.setStage(stage);
                applicationService.setCurrentTabController(asqController);

                PlatformHelper.run(() ->
                {
                    // beforeShow runs before the nodes are attached and afterShow after. Moving
                    // the nodes into parent removes them from anchorPane, since a node has only
                    // one parent.
                    asqController.beforeShow();
                    parent.getChildren().setAll(anchorPane.getChildrenUnmodifiable());
                    asqController.afterShow();

                    if (stage != null)
                    {
                        stage.getScene().setCursor(Cursor.DEFAULT);
                    }
                });

                // Task needs a return value. Void allows only null.
                return null;
            }
        };

        new Thread(task).start();

        // On failure the error is only logged and the cursor reset. The parent pane stays empty.
        UiUtils.assignChangeListener(task.exceptionProperty(), (observable, oldValue, newValue) ->
        {
            Throwable throwable = (Throwable) newValue;
            LOGGER.error("Error has occurred while opening pane: {}", throwable.getMessage());
            if (stage != null)
            {
                stage.getScene().setCursor(Cursor.DEFAULT);
            }
        });
    }

    /**
     * Loads a fxml resource and add the content into the parent after clearing parents content before.
     * <p>
     * Additional to loading other initialization like setting the stage reference will be
     * initialized too.
     *
     * @param fxmlResource The fxml resource name
     * @param parent The container to add fxml content
     * @throws IOException If there occur problems during loading fxml resource
     */
    public static void reloadContent(final String fxmlResource, final AnchorPane parent) throws IOException
    {
        unloadContent(parent);
        loadContent(fxmlResource, parent);
    }

    /**
     * Performs the routing depending on current need of login.
     * <p>
     * All necessary settings to a successfully login are registered into
     * database. After this the main screen will be shown or the terms of use
     * dialog if global agreement was not accepted before.
     *
     * @param user The user object that was used for successfully login to remote server
     */
    public static void loginUser(User user)
    {
        final SyncService syncService = ApplicationContext.getBean(SyncService.class);
        // The user environment is set up before either screen is opened.
        syncService.setupUserEnvironment(user);

        // A null or false agreement flag routes to the terms of use screen.
        if ((BooleanUtils.isTrue(user.getAgreementAccepted())))
        {
            PlatformHelper.run(() ->
            {
                try
                {
                    UiInitializer.initMainScreen();
                }
                catch (IOException ex)
                {
                    // The runnable cannot throw IOException, so it is wrapped in an unchecked
                    // exception.
                    throw new AsqUiException(ex);
                }
            });
        }
        else
        {
            PlatformHelper.run(() ->
            {
                try
                {
                    UiInitializer.initTermsOfUseScreen();
                }
                catch (IOException ex)
                {
                    throw new AsqUiException(ex);
                }
            });
        }
    }

    /**
     * Clears children from parent container.
     *
     * @param parent The container to remove all children elements
     */
    public static void unloadContent(Pane parent)
    {
        PlatformHelper.deepClearChildren(parent);
    }

    /**
     * Sets the URI to external resources (e.g. fxml files). The resource
     * location is used to determine the location of resources.
     *
     * @param value The name of the fxml resource (location) this initializer
     * should process
     * @return The current instance of UiInitializer
     */
    public UiInitializer resourceLocation(String value)
    {
        resourceLocation = value;
        return this;
    }

    /**
     * Sets the language specific resource bundle.
     *
     * @param value The resource bundle that should be used in the current screen
     * @return The current instance of UiInitializer
     */
    public UiInitializer withResources(ResourceBundle value)
    {
        resources = value;
        return this;
    }

    /**
     * Sets the current stage.
     *
     * @param value The current stage
     * @return The current instance of UiInitializer
     */
    public UiInitializer withStage(Stage value)
    {
        stage = value;
        return this;
    }

    /**
     * This method should be called before init method to initialize the stage a new screen should be shown.
     * <p>
     * If a new stage is needed to position the window relative to another external window this method must called.
     *
     * @return The current instance of UiInitializer
     */
    public UiInitializer createStage()
    {
        // Must be called, or withStage used, before init, because init and configureScreen use
        // this stage.
        stage = new Stage();
        return this;
    }

    /**
     * Sets the window configuration parameters for the given primary stage.
     *
     * @param value The style of the primary stage. This style is the same style defined by {@link StageStyle}.
     * @return The current instance of UiInitializer
     */
    public UiInitializer stageStyle(StageStyle value)
    {
        style = value;
        return this;
    }

    /**
     * Sets the path to the icon that should be shown on the screen.
     *
     * @param value The path to the icon as String
     * @return The current instance of UiInitializer
     */
    public UiInitializer iconPath(String value)
    {
        iconPath = value;
        return this;
    }

    /**
     * Sets the window title property of the new stage.
     *
     * @param value The title of the primary stage.
     * @return The current instance of UiInitializer
     */
    public UiInitializer title(String value)
    {
        title = value;
        return this;
    }

    /**
     * Sets the handler that is called when a {@link WindowEvent#WINDOW_CLOSE_REQUEST WINDOW_CLOSE_REQUEST} is fired.
     * <p>
     * This is fired when a request to close the stage is made by the user or
     * programmatically. Note that the stage is <b>not closed</b>
     * automatically unless this event is consumed. To respond to this event
     * directly, one can install an {@code EventHandler} directly.
     *
     * @param value The handler that is called when a WindowEvent.WINDOW_CLOSE_REQUEST is fired
     * @return the current object to allow chaining method calls
     */
    public UiInitializer onCloseRequest(EventHandler<WindowEvent> value)
    {
        closeRequestHandler = value;
        return this;
    }

    /**
     * Loads content of fxml into existing object that acts as root and controller.
     *
     * @param o The target object that acts as root and controller
     * @return The current instance of UiInitializer
     * @throws IOException If there occur problems during loading fxml resource
     */
    public UiInitializer load(Object o) throws IOException
    {
        FXMLLoader loader;
        // Without a bundle the loader is built from the location alone.
        if (resources != null)
        {
            loader = new AsqFxmlLoader(resourceLocation, resources);
        }
        else
        {
            loader = new AsqFxmlLoader(resourceLocation);
        }

        loader.setRoot(o);
        // The same object serves as fxml root and controller. No stage or scene is configured
        // here.
        loader.setController(o);

        loader.load();

        return this;
    }

    /**
     * Executes the screen initialization.
     * <p>
     * Load resources and initializes the screen.
     *
     * @return UiInitializer
     * @throws IOException If there occur problems during loading fxml resource
     */
    public UiInitializer init() throws IOException
    {
        // A resourceLocation must be set before init.
        FXMLLoader loader;
        if (resources != null)
        {
            loader = new AsqFxmlLoader(resourceLocation, resources);
        }
        else
        {
            loader = new AsqFxmlLoader(resourceLocation);
        }

        root = loader.load();
        controller = loader.getController();

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // The bundle is registered even when it is null.
        applicationService.setResourceBundle(resources);
        if (controller != null)
        {
            controller.setStage(stage);
            // The main scene controller is also registered with the application service.
            if (controller instanceof MainSceneController)
            {
                applicationService.setMainSceneController((MainSceneController) controller);
            }
        }
        // This becomes the current stage, so later screens hide this one.
        applicationService.setCurrentStage(stage);

        configureScreen();

        return this;
    }

    /**
     * Executes all controller and pane specific before
     * show methods and show the stage. After show stage
     * the controller specific afterShow() will be executed.
     * <p>
     * Remember to call {@link #withStage(javafx.stage.Stage)}
     * or {@link #createStage() } to define the specific stage that should be used.
     */
    public void show()
    {
        // Requires init to have run with a controller and a stage.
        controller.beforeShow();
        stage.show();
        controller.afterShow();
    }

    /**
     * Sets the configuration for a screen.
     */
    private void configureScreen()
    {
        // A style can only be set on a stage that has not been shown, so an already showing stage
        // keeps its style.
        if (style != null && !stage.isShowing())
        {
            stage.initStyle(style);
        }

        Scene scene = new Scene(root);
        // Every screen built here gets the same application stylesheet.
        scene.getStylesheets().add("/styles/bralador-asq.css");
        stage.setScene(scene);

        if (closeRequestHandler != null)
        {
            stage.setOnCloseRequest(closeRequestHandler);
        }

        // The hide callbacks call the controller, so they assume init found one.
        stage.setOnHiding((event) ->
        {
            controller.beforeHide();
        });

        stage.setOnHidden((event) ->
        {
            controller.afterHide();
        });

        // Icon and title are applied in a later FX thread run, after init has returned.
        Platform.runLater(() ->
        {
            stage.getIcons().add(getIconImage());
            stage.setTitle(getTitle());
        });
    }

    /**
     * Returns the icon image that should be shown in a scene.
     *
     * @return The icon image object for the stage
     */
    private Image getIconImage()
    {
        // Falls back to the bundled default icon when no icon path is set.
        return new Image(iconPath != null ? iconPath : DEFAULT_APPLICATION_ICON_PATH);
    }

    /**
     * Returns the title that should be shown for a scene.
     *
     * @return A string containing the title for the current stage
     */
    private String getTitle()
    {
        // Without an explicit title the window shows "ASQ <major>".
        return title != null ? title : "ASQ " + BuildInfo.getInstance().getMajorVersion();
    }
}
