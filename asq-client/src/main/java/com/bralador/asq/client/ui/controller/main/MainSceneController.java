package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.Workspace;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.BackgroundService;
import com.bralador.asq.client.service.NotificationService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.task.ReconnectionTask;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.IPing;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadCustomNotificationsTask;
import com.bralador.asq.database.concurrency.LoadNotificationsTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller for main application fxml scene.
 */
@Slf4j
public class MainSceneController extends AbstractController {

    /**
     * Preferred size shared by all tab panes created in initialize.
     */
    private static final double TAB_PANE_WIDTH = 200.0;
    private static final double TAB_PANE_HEIGHT = 180.0;

    private ApplicationService applicationService;

    private IPing pingService;

    // layout panes
    @FXML
    private AnchorPane paneOverview;
    @FXML
    private AnchorPane paneCustomer;
    @FXML
    private AnchorPane paneAdmin;
    @FXML
    private AnchorPane paneWorkspace;
    @FXML
    private AnchorPane paneWorkspace2;
    // tabs
    @FXML
    private Tab tabOverview;
    @FXML
    private Tab tabCustomer;
    @FXML
    private Tab tabWorkspace;
    @FXML
    private Tab tabWorkspace2;
    @FXML
    private Tab tabAdmin;
    @FXML
    private TabPane paneMain;
    // labels
    @FXML
    private Text txtVersion;
    // components
    @FXML
    private MainStatusPane statusPane;
    @FXML
    private MainStatusPane statusPaneBackgroundSync;
    @FXML
    private AnchorPane paneDashboard;
    @FXML
    private Tab tabDashboard;
    @FXML
    private AnchorPane paneServiceProtocols;
    @FXML
    private Tab tabServiceProtocols;
    @FXML
    private StackPane reconnectPane;
    @FXML
    private Text txtReconnect;
    @FXML
    private Button btnReconnect;

    private AnchorPane panePrices;
    private Tab tabPrices;

    private AnchorPane paneTeam;
    private Tab tabTeam;

    private SimpleBooleanProperty syncCheckTeamUpdateProperty;
    private SimpleBooleanProperty syncCheckLocalCountryTemplateImportProperty;
    private SimpleBooleanProperty syncCheckDashboardUpdateProperty;
    private SimpleBooleanProperty refreshPricesProperty;

    private AnchorPane paneLinerGuide;
    private Tab tabLinerGuide;

    /**
     * Null when no reconnect has been started or after a manual reconnect has replaced it.
     */
    private ReconnectionTask reconnectionTask;

    /**
     * Customer id of the currently loaded first customer.
     */
    private Long loadedWorkspaceCustomerId;

    /**
     * Customer id of the currently loaded second customer.
     */
    private Long loadedWorkspace2CustomerId;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        log.debug("initialize MainSceneController");
        resourceBundle = rb;

        applicationService = ApplicationContext.getBean(ApplicationService.class);

        pingService = ApplicationContext.getBean(IPing.class);

        syncCheckTeamUpdateProperty = new SimpleBooleanProperty(false);
        syncCheckLocalCountryTemplateImportProperty = new SimpleBooleanProperty(false);
        syncCheckDashboardUpdateProperty = new SimpleBooleanProperty(false);
        refreshPricesProperty = new SimpleBooleanProperty(false);

        // Fresh workspaces are in place before any tab handler or caption code reads them.
        UserSession.getInstance().setWorkspace(new Workspace());
        UserSession.getInstance().setWorkspace2(new Workspace());

        final AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        String environmentHeader = "";
        // The header is appended with " - " only when configured; a header X gives "... - X".
        if (!StringUtils.isEmpty(asqConfiguration.getEnvironmentHeader())) {
            environmentHeader = " - " + asqConfiguration.getEnvironmentHeader();
        }
        txtVersion.setText("ASQ Local Application " + BuildInfo.getInstance().outputVersion() + environmentHeader);
        if (!StringUtils.isEmpty(asqConfiguration.getEnvironmentHeaderColor())) {
            // Paint.valueOf throws IllegalArgumentException for a colour string it cannot parse.
            txtVersion.setFill(Paint.valueOf(asqConfiguration.getEnvironmentHeaderColor()));
        }

        // The status and reconnect panes start hidden and are shown on demand.
        statusPane.setVisible(false);

        reconnectPane.setVisible(false);

        // Arrow keys are swallowed while the TabPane itself has focus, so they do not switch tabs.
        // Keys aimed at controls inside a tab pass through.
        paneMain.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if ((event.getCode() == KeyCode.DOWN || event.getCode() == KeyCode.UP) && paneMain.isFocused()
                    || (event.getCode() == KeyCode.LEFT || event.getCode() == KeyCode.RIGHT) && paneMain.isFocused()) {
                event.consume();
                log.debug("consume event {}", event.getCode());
            }
        });

        // The release of the same keys is filtered as well, so neither half of the key stroke
        // reaches the TabPane.
        paneMain.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
            if ((event.getCode() == KeyCode.DOWN || event.getCode() == KeyCode.UP) && paneMain.isFocused()
                    || (event.getCode() == KeyCode.LEFT || event.getCode() == KeyCode.RIGHT) && paneMain.isFocused()) {
                event.consume();
                log.debug("consume event {}", event.getCode());
            }
        });

        // These panes are built in code with minimum size 0 so they can shrink with the window.
        // Their preferred size comes from TAB_PANE_WIDTH and TAB_PANE_HEIGHT.
        panePrices = new AnchorPane();
        panePrices.setId("panePrices");
        panePrices.setMinSize(0, 0);
        panePrices.setPrefSize(TAB_PANE_WIDTH, TAB_PANE_HEIGHT);

        paneTeam = new AnchorPane();
        paneTeam.setId("paneTeam");
        paneTeam.setMinSize(0, 0);
        paneTeam.setPrefSize(TAB_PANE_WIDTH, TAB_PANE_HEIGHT);

        paneLinerGuide = new AnchorPane();
        paneLinerGuide.setId("paneLinerGuide");
        paneLinerGuide.setMinSize(0, 0);
        paneLinerGuide.setPrefSize(TAB_PANE_WIDTH, TAB_PANE_HEIGHT);

        paneDashboard = new AnchorPane();
        paneDashboard.setId("paneDashboard");
        paneDashboard.setMinSize(0, 0);
        paneDashboard.setPrefSize(TAB_PANE_WIDTH, TAB_PANE_HEIGHT);

        paneServiceProtocols = new AnchorPane();
        paneServiceProtocols.setId("paneServiceProtocols");
        paneServiceProtocols.setMinSize(0, 0);
        paneServiceProtocols.setPrefSize(TAB_PANE_WIDTH, TAB_PANE_HEIGHT);

        // Code-built tabs are not closable. They are added and removed only by updateTabs,
        // showTeamPane and hideTeamPane.
        tabPrices = new Tab(resourceBundle.getString("mainScene.tab.prices"));
        tabPrices.setId("tabPrices");
        tabPrices.setOnClosed(this::tabPricesClosed);
        tabPrices.setOnSelectionChanged(this::tabPricesSelectionChanged);
        tabPrices.setContent(panePrices);
        tabPrices.setClosable(false);

        tabTeam = new Tab(resourceBundle.getString("mainScene.tab.teamCustomers"));
        tabTeam.setId("tabTeam");
        tabTeam.setOnClosed(this::tabTeamClosed);
        tabTeam.setOnSelectionChanged(this::tabTeamSelectionChanged);
        tabTeam.setContent(paneTeam);
        tabTeam.setClosable(false);

        tabLinerGuide = new Tab(resourceBundle.getString("mainScene.tab.linerGuide"));
        tabLinerGuide.setId("tabLinerGuide");
        tabLinerGuide.setOnClosed(this::tabLinerGuideClosed);
        tabLinerGuide.setOnSelectionChanged(this::tabLinerGuideSelectionChanged);
        tabLinerGuide.setContent(paneLinerGuide);
        tabLinerGuide.setClosable(false);

        tabDashboard = new Tab(resourceBundle.getString("mainScene.tab.dashboard"));
        tabDashboard.setId("tabDashboard");
        tabDashboard.setOnClosed(this::tabDashboardClosed);
        tabDashboard.setOnSelectionChanged(this::tabDashboardSelectionChanged);
        tabDashboard.setContent(paneDashboard);
        tabDashboard.setClosable(false);

        tabServiceProtocols = new Tab(resourceBundle.getString("mainScene.tab.serviceProtocols"));
        tabServiceProtocols.setId("tabServiceProtocols");
        tabServiceProtocols.setOnClosed(this::tabServiceProtocolsClosed);
        tabServiceProtocols.setOnSelectionChanged(this::tabServiceProtocolsSelectionChanged);
        tabServiceProtocols.setContent(paneServiceProtocols);
        tabServiceProtocols.setClosable(false);

        // Consuming the close request keeps the tab in the TabPane, so the tab is only cleared and
        // disabled. If a second workspace is open, it is moved into this slot first and its old
        // slot is then cleared. The move must come before clearWorkspace2PaneCaption, which nulls
        // the customer being copied.
        tabWorkspace.setOnCloseRequest(event -> {
            event.consume();
            if (!tabWorkspace2.isDisabled()) {
                changeWorkspace2ToWorkspace();
                clearWorkspace2PaneCaption();
            } else {
                clearWorkspacePaneCaption();
            }
            checkAndMoveToOverview();
        });

        // Consumed for the same reason as the first workspace tab: the tab stays in place,
        // disabled and empty.
        tabWorkspace2.setOnCloseRequest(event -> {
            event.consume();
            clearWorkspace2PaneCaption();
            checkAndMoveToOverview();
        });
    }

    /**
     * Tabs are set up first, then the custom and regular notification groups are loaded, and
     * synchronisation starts last.
     */
    @Override
    public void afterShow() {
        // show user dependent Tab's
        updateTabs();

        // load custom notification group
        this.loadCustomNotificationGroup();

        // loading notifications
        this.loadNotificationGroups();

        // sync data if required
        this.synchronizeData();
    }

    public TabPane getMainTabPane() {
        return paneMain;
    }

    /**
     * Load notification items.
     */
    public void loadNotificationGroups() {
        final LoadNotificationsTask loadNotificationsTask = new LoadNotificationsTask();
        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Loaded groups are appended to the existing list; nothing is cleared first.
            this.applicationService.getNotificationGroups().addAll(loadNotificationsTask.getValue());
            NotificationHelper.refreshNotificationGroups();
            // Runs only after the groups are loaded, from the success handler.
            this.processNotifications();
        };

        // Each load method submits its task and executes it straight away, so the two loads in
        // afterShow are started independently.
        DatabaseExecutor.getInstance().submitDbTask(loadNotificationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Load custom notification group.
     */
    public void loadCustomNotificationGroup() {
        final LoadCustomNotificationsTask loadCustomNotificationsTask = new LoadCustomNotificationsTask();
        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            this.applicationService.setCustomNotificationGroup(loadCustomNotificationsTask.getValue());
            NotificationHelper.refreshCustomNotificationGroup();
        };

        DatabaseExecutor.getInstance().submitDbTask(loadCustomNotificationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Synchronize and simplifies the data if required.
     * <p> If it is not the first synchronization, this is restricted to the synchronization of the dependent entities.
     * </p>
     */
    public void synchronizeData() {
        // A missing last sync date means the first synchronisation. Its progress window chains
        // checkUpdates when it closes.
        if (UserSession.getInstance().getActiveUser().getLastSyncDate() == null) {
            // first synchronisation
            AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 1)
                    .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .withOnCloseAction((handler) -> {
                        this.checkUpdates();
                    })
                    .show();
        } else {
            // main stage is shown only if lastSyncDate is not null
            this.applicationService.getCurrentStage().show();

            // update notifications to inactive
            final NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
            notificationService.setUpdateNotificationsInactive();

            // load application preferences
            applicationService.loadApplicationPreferences();

            if (UserSession.getInstance().isOnlineFirstRun()) {
                // sync global metadata
                UserSession.getInstance().setTeamSyncTimestamp(null);
                AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 10)
                        .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title.dataMigration"))
                        .withOnCloseAction((handler) -> {
                            this.syncMetadata();
                        })
                        .show();
            } else if (!BuildInfo.getInstance().getVersion().equals(UserSession.getInstance().getAsqVersion())) {
                // new version found
                UserSession.getInstance().setAsqVersion(BuildInfo.getInstance().getVersion());
                if (UserSession.getInstance().isOnline()) {
                    // sync global metadata
                    AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 5)
                            .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title"))
                            .withOnCloseAction((handler) -> {
                                this.checkUpdates();
                            })
                            .show();
                }
            } else {
                // check update for dependent entities
                // synchronize user specific data only if online and not just onlineFirstRun
                if (UserSession.getInstance().isOnline()) {
                    AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 3)
                            .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
                            .show();
                } else {
                    // Offline with no new version, only the tab visibility and captions are
                    // refreshed.
                    this.updateTabs();
                }
            }
        }
    }

    /**
     * Refresh the layout after data backup.
     */
    public void refreshAfterBackupData() {
        // Runs on the FX thread, so callers may invoke this from a background thread.
        Platform.runLater(() -> {
            this.paneMain.requestLayout();
        });
    }

    /**
     * Refresh the layout after synchronization.
     */
    public void refreshAfterSynchronizeData() {
        // The bundle is reloaded before the runLater block, so the tab captions set in updateTabs
        // use the current language.
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        Platform.runLater(() -> {
            // first refresh UI of overview panel
            OverviewController overviewController = this.applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.refreshResources();
            }

            this.paneMain.requestLayout();
            // update Tab visibility and captions
            this.updateTabs();
        });
    }

    /**
     * Stop the active tasks related to background synchronization.
     */
    public void stopBackgroundSynchronization() {
        log.debug("Stopping background synchronization...");

        // stop running background tasks
        final BackgroundService backgroundService = ApplicationContext.getBean(BackgroundService.class);
        backgroundService.stopBackgroundSynchronization();
    }

    /**
     * Adds Team Tab to TabPane if it is not present yet.
     */
    public void showTeamPane() {
        final ObservableList<Tab> tabs = this.paneMain.getTabs();

        if (!tabs.contains(this.tabTeam)) {
            log.debug("adding team Tab");
            // List.add(2, ...) throws IndexOutOfBoundsException if fewer than two tabs are
            // present. The tab sits right after overview and the customer tab.
            tabs.add(2, this.tabTeam);
            this.tabTeam.setText(this.resourceBundle.getString("mainScene.tab.teamCustomers"));
        }
    }

    /**
     * Hides Team Tab from TabPane.
     */
    public void hideTeamPane() {
        final ObservableList<Tab> tabs = this.paneMain.getTabs();

        // hide dynamically added team tab
        tabs.remove(this.tabTeam);
    }

    /**
     * Check updates online.
     */
    private void checkUpdates() {
        PlatformHelper.run(() -> {
            AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 3)
                    .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
                    .show();
        });
    }

    /**
     * Synchronize metadata and check updates online afterwards.
     */
    private void syncMetadata() {
        PlatformHelper.run(() -> {
            AsqDialogBuilder.createSynchronizeProgressWindow(this.applicationService.getCurrentStage(), 5)
                    .withTitle(this.resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
                    .withOnCloseAction(handler -> {
                        this.checkUpdates();
                    })
                    .show();
        });
    }

    /**
     * Checks whether certain pane is accessible by logged on user and should be shown.
     * Updates label's captions for MainWindow TabPane elements.
     */
    private void updateTabs() {
        final UserService userService = ApplicationContext.getBean(UserService.class);
        final ObservableList<Tab> tabs = this.paneMain.getTabs();
        final UserSession instance = UserSession.getInstance();
        final User user = instance.getActiveUser();

        // check for allow "my customers"
        if (user.allowMyCustomers()) {
            if (!tabs.contains(this.tabCustomer)) {
                tabs.add(1, this.tabCustomer);
                this.tabCustomer.setText(this.resourceBundle.getString("mainScene.tab.myCustomer"));
            }
        } else {
            // Each optional tab is added only when missing and removed otherwise, so repeated
            // calls stay idempotent.
            tabs.remove(this.tabCustomer);
        }

        // check for prices
        if (!user.isServiceTechnicianOnly() && userService.isDealerPricesAllowed(user)) {
            if (!tabs.contains(this.tabPrices)) {
                tabs.add(this.tabPrices);
                this.tabPrices.setText(this.resourceBundle.getString("mainScene.tab.prices"));
            }
        } else {
            tabs.remove(this.tabPrices);
        }

        // check for team access
        if (instance.isTeamSynchronizationEnabled()) {
            if (!tabs.contains(this.tabTeam)) {
                log.debug("adding team Tab");
                // Index 2 requires at least two tabs, which holds once the customer tab has been
                // inserted at index 1 or the FXML tabs are present.
                tabs.add(2, this.tabTeam);
                this.tabTeam.setText(this.resourceBundle.getString("mainScene.tab.teamCustomers"));
            }
        } else {
            tabs.remove(this.tabTeam);
        }

        // check for Liner Guide OR dashboard
        this.initLinerGuideAndDashboardTabs(tabs, user);

        // check for Service protocols tab
        initServiceProtocolsTab(tabs, user);

        // set titles
        this.tabOverview.setText(this.resourceBundle.getString("mainScene.tab.overview"));
        this.tabAdmin.setText(this.resourceBundle.getString("mainScene.tab.admin"));

        final Customer activeCustomer = instance.getWorkspace().getActiveCustomer();
        if (activeCustomer != null) {
            this.tabWorkspace
                    .setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + activeCustomer.getCustomerName());
        } else {
            this.tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
        }

        final Customer activeCustomer2 = instance.getWorkspace2().getActiveCustomer();
        if (activeCustomer2 != null) {
            this.tabWorkspace2
                    .setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + activeCustomer2.getCustomerName());
        } else {
            this.tabWorkspace2.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
        }
    }

    private void initLinerGuideAndDashboardTabs(ObservableList<Tab> tabs, final User user) {
        if (user.isLinerGuideUser()) {
            if (!tabs.contains(this.tabLinerGuide)) {
                log.debug("adding Liner Guide Tab");
                // Also inserted at index 2. When team and Liner Guide are both shown, Liner Guide
                // ends up in front of the team tab because it is added later in updateTabs.
                tabs.add(2, this.tabLinerGuide);
                this.tabLinerGuide.setText(this.resourceBundle.getString("mainScene.tab.linerGuide"));
            }
            // for Liner Guide user do not allow to see Dashboard Tab
            tabs.remove(this.tabDashboard);
        } else {
            if (!tabs.contains(this.tabDashboard)) {
                log.debug("adding Dashboard Tab");
                tabs.add(this.tabDashboard);
                this.tabDashboard.setText(this.resourceBundle.getString("mainScene.tab.dashboard"));
            }
            tabs.remove(this.tabLinerGuide);
        }
    }

    private void initServiceProtocolsTab(ObservableList<Tab> tabs, final User user) {
        if (user.isServiceTechnician()) {
            if (!tabs.contains(this.tabServiceProtocols)) {
                log.debug("adding Service Protocol Tab");
                // Adding at tabs.size() appends, so the tab is last at the moment it is added. A
                // tab appended later, such as prices, then follows it.
                tabs.add(tabs.size(), this.tabServiceProtocols);
                this.tabServiceProtocols.setText(this.resourceBundle.getString("mainScene.tab.serviceProtocols"));
            }
        } else {
            if (tabs.contains(this.tabServiceProtocols)) {
                log.debug("removing Service Protocol Tab");
                tabs.remove(this.tabServiceProtocols);
            }
        }
    }

    /**
     * Handles menu action Tab Overview for change of selection.
     */
    @FXML
    protected void tabOverviewSelectionChanged() {
        // Content is loaded on selection and unloaded on deselection, so only the selected tab
        // keeps its nodes. If loading fails, the error is only logged.
        if (this.tabOverview.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/overview.fxml", this.paneOverview);
            } catch (IOException ex) {
                log.error("Unable to load fxml resource", ex);
            }
        } else {
            UiInitializer.unloadContent(this.paneOverview);
        }
    }

    /**
     * Handles menu action Tab Customer for close request.
     */
    @FXML
    protected void tabCustomerClosed() {
        UiInitializer.unloadContent(this.paneCustomer);
    }

    /**
     * Handles menu action Tab Customer for change of selection.
     */
    @FXML
    protected void tabCustomerSelectionChanged() {
        if (this.tabCustomer.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/customerList.fxml", this.paneCustomer);
            } catch (IOException ex) {
                log.error("Unable to load fxml resource", ex);
            }
        } else {
            UiInitializer.unloadContent(this.paneCustomer);
        }
    }

    /**
     * Handles menu action Tab Overview for close request.
     */
    @FXML
    protected void tabOverviewClosed() {
        UiInitializer.unloadContent(this.paneOverview);
    }

    /**
     * Handles menu action Tab Workspace for change of selection.
     */
    @FXML
    protected void tabWorkspaceSelectionChanged() {
        if (this.tabWorkspace.isSelected()) {
            final Workspace workspace = UserSession.getInstance().getWorkspace();
            final Customer activeCustomer = workspace.getActiveCustomer();
            if (activeCustomer != null) {
                // The workspace content is rebuilt only when the pane holds nothing or holds a
                // different customer. Reselecting the tab for the same customer keeps the existing
                // nodes and their state.
                if ((loadedWorkspaceCustomerId == null) || (!loadedWorkspaceCustomerId.equals(activeCustomer.getId()))) {
                    try {
                        UiInitializer.reloadContent("fxml/main/workspace.fxml", this.paneWorkspace);
                        loadedWorkspaceCustomerId = activeCustomer.getId();
                    } catch (IOException ex) {
                        log.error("Unable to load fxml resource", ex);
                    }
                }
            } else {
                UiInitializer.unloadContent(this.paneWorkspace);
                loadedWorkspaceCustomerId = null;
            }
        }
    }

    /**
     * Handles menu action Tab Workspace2 for change of selection.
     */
    @FXML
    protected void tabWorkspace2SelectionChanged() {
        if (this.tabWorkspace2.isSelected()) {
            final Workspace workspace2 = UserSession.getInstance().getWorkspace2();
            final Customer activeCustomer2 = workspace2.getActiveCustomer();
            if (activeCustomer2 != null) {
                // Same rule as the first workspace: rebuild only if no customer is loaded or a
                // different customer is active.
                if ((loadedWorkspace2CustomerId == null) || (!loadedWorkspace2CustomerId.equals(activeCustomer2.getId()))) {
                    try {
                        UiInitializer.reloadContent("fxml/main/workspace2.fxml", this.paneWorkspace2);
                        loadedWorkspace2CustomerId = activeCustomer2.getId();
                    } catch (IOException ex) {
                        log.error("Unable to load fxml resource", ex);
                    }
                }
            } else {
                UiInitializer.unloadContent(this.paneWorkspace2);
                loadedWorkspace2CustomerId = null;
            }
        }
    }

    /**
     * Selects an active workspace tab, or the overview tab if no workspace is active.
     */
    private void checkAndMoveToOverview() {
        // check for first workspace
        final boolean isWorkspace1Active = !this.tabWorkspace.isDisabled();

        // check for second workspace
        final boolean isWorkspace2Active = !this.tabWorkspace2.isDisabled();

        // When both workspaces are open, the second one is selected.
        if (!isWorkspace1Active && !isWorkspace2Active) {
            this.paneMain.getSelectionModel().select(this.tabOverview);
        } else if (isWorkspace1Active && !isWorkspace2Active) {
            this.paneMain.getSelectionModel().select(this.tabWorkspace);
        } else {
            this.paneMain.getSelectionModel().select(this.tabWorkspace2);
        }
    }

    /**
     * Handles menu action Tab Admin for change of selection.
     */
    @FXML
    protected void tabAdminSelectionChanged() {
        if (this.tabAdmin.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/admin.fxml", this.paneAdmin);
            } catch (IOException ex) {
                log.error("Unable to load fxml resource", ex);
            }
        } else {
            UiInitializer.unloadContent(this.paneAdmin);
        }
    }

    /**
     * Handles menu action Tab Admin for close request.
     */
    @FXML
    protected void tabAdminClosed() {
        UiInitializer.unloadContent(this.paneAdmin);
    }

    @FXML
    protected void tabPricesClosed(final Event event) {
        UiInitializer.unloadContent(this.panePrices);
    }

    @FXML
    protected void tabPricesSelectionChanged(final Event event) {
        if (this.tabPrices.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/prices.fxml", this.panePrices);
            } catch (IOException ex) {
                log.error("Unable to load fxml resource", ex);
            }
        } else {
            UiInitializer.unloadContent(this.panePrices);

        }
    }

    @FXML
    protected void tabTeamClosed(final Event event) {
        // The divider position is saved before unloading, while the team controller still holds
        // the loaded view.
        UserSession.getInstance().setTeamTabSplitPos(applicationService.getTeamController().getDividerPosition());
        UiInitializer.unloadContent(this.paneTeam);
    }

    @FXML
    protected void tabTeamSelectionChanged(final Event event) {
        if (this.tabTeam.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/team.fxml", this.paneTeam);
            } catch (IOException exception) {
                log.error("Unable to load fxml resource", exception);
            }
        } else {
            // Same saving order on deselection, so the split is restored when the tab is loaded
            // again.
            UserSession.getInstance().setTeamTabSplitPos(applicationService.getTeamController().getDividerPosition());
            UiInitializer.unloadContent(this.paneTeam);

        }
    }

    @FXML
    protected void tabDashboardClosed(final Event event) {
        // The dashboard divider positions are stored before the content is discarded.
        UserSession.getInstance().setDashboardTabSplitPos(applicationService.getDashboardController().getDividerPositions());
        UiInitializer.unloadContent(this.paneDashboard);
    }

    @FXML
    protected void tabDashboardSelectionChanged(final Event event) {
        if (this.tabDashboard.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/dashboard.fxml", this.paneDashboard);
            } catch (IOException exception) {
                log.error("Unable to load fxml resource", exception);
            }
        } else {
            // Saved on deselection as well, before the unload.
            UserSession.getInstance().setDashboardTabSplitPos(applicationService.getDashboardController().getDividerPositions());
            UiInitializer.unloadContent(this.paneDashboard);
        }
    }

    @FXML
    protected void tabServiceProtocolsClosed(final Event event) {
        UiInitializer.unloadContent(this.paneServiceProtocols);
    }

    @FXML
    protected void tabServiceProtocolsSelectionChanged(final Event event) {
        if (this.tabServiceProtocols.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/serviceProtocols.fxml", this.paneServiceProtocols);
            } catch (IOException exception) {
                log.error("Unable to load fxml resource", exception);
            }
        } else {
            UiInitializer.unloadContent(this.paneServiceProtocols);
        }
    }

    public boolean isSyncCheckTeamUpdateProperty() {
        return syncCheckTeamUpdateProperty.get();
    }

    public void setSyncCheckTeamUpdateProperty(final boolean syncCheckTeamUpdateProperty) {
        this.syncCheckTeamUpdateProperty.set(syncCheckTeamUpdateProperty);
    }

    public SimpleBooleanProperty syncCheckTeamUpdateProperty() {
        return this.syncCheckTeamUpdateProperty;
    }

    public boolean isSyncCheckLocalCountryTemplateImportProperty() {
        return syncCheckLocalCountryTemplateImportProperty.get();
    }

    public void setSyncCheckLocalCountryTemplateImportProperty(final boolean syncCheckLocalCountryTemplateImportProperty) {
        this.syncCheckLocalCountryTemplateImportProperty.set(syncCheckLocalCountryTemplateImportProperty);
    }

    public BooleanProperty syncCheckLocalCountryTemplateImportProperty() {
        return syncCheckLocalCountryTemplateImportProperty;
    }

    public boolean isSyncCheckDashboardUpdateProperty() {
        return syncCheckDashboardUpdateProperty.get();
    }

    public void setSyncCheckDashboardUpdateProperty(final boolean syncCheckDashboardUpdateProperty) {
        this.syncCheckDashboardUpdateProperty.set(syncCheckDashboardUpdateProperty);
    }

    public SimpleBooleanProperty syncCheckDashboardUpdateProperty() {
        return this.syncCheckDashboardUpdateProperty;
    }

    public boolean isRefreshPricesProperty() {
        return refreshPricesProperty.get();
    }

    public void setRefreshPricesProperty(boolean refreshPricesProperty) {
        this.refreshPricesProperty.set(refreshPricesProperty);
    }

    public SimpleBooleanProperty refreshPricesPropertyProperty() {
        return this.refreshPricesProperty;
    }

    @FXML
    protected void tabLinerGuideClosed(final Event event) {
        // Pending Liner Guide data is persisted before its nodes are unloaded.
        applicationService.getLinerGuideController().persistIfRequired();
        UiInitializer.unloadContent(this.paneLinerGuide);
    }

    /**
     * Handles Liner Guide Tab for change of selection.
     */
    @FXML
    protected void tabLinerGuideSelectionChanged(final Event event) {
        if (this.tabLinerGuide.isSelected()) {
            try {
                UiInitializer.loadContent("fxml/main/linerGuideTab.fxml", this.paneLinerGuide);
            } catch (IOException ex) {
                log.error("Unable to load fxml resource", ex);
            }
        } else {
            // persist pending Liner Guide data before unloading the content
            applicationService.getLinerGuideController().persistIfRequired();
            UiInitializer.unloadContent(this.paneLinerGuide);
        }
    }

    /**
     * Index 1 is where updateTabs inserts tabCustomer.
     */
    public void openCustomerListPane() {
        paneMain.getSelectionModel().select(1);
    }

    public void openOverviewPane() {
        paneMain.getSelectionModel().select(0);
    }

    /**
     * The admin index is derived from the optional tabs in front of it. It starts at 2, adds 1 if
     * the customer tab is present, and adds 1 if team or Liner Guide is present. Example: customer
     * and team present gives 4. With neither optional tab it is 2.
     */
    public void openAdminPane() {
        final ObservableList<Tab> tabs = this.paneMain.getTabs();
        int index;

        // NOTE: panel indices depend on presence of tabCustomer, tabTeam and tabLinerGuide
        if (!tabs.contains(this.tabTeam) && !tabs.contains(this.tabLinerGuide)) {
            index = tabs.contains(this.tabCustomer) ? 3 : 2;
        } else {
            index = tabs.contains(this.tabCustomer) ? 4 : 3;
        }

        paneMain.getSelectionModel().select(index);
    }

    /**
     * The index is 3 when the team tab is present and 2 otherwise.
     */
    public void openWorkspacePane() {
        final ObservableList<Tab> tabs = this.paneMain.getTabs();

        if (tabs.contains(this.tabTeam)) {
            paneMain.getSelectionModel().select(3);
        } else {
            paneMain.getSelectionModel().select(2);
        }
    }

    /**
     * Method to open workspace tab pane for customer.
     *
     * @param customer
     *         {@link Customer} entity.
     * @param readOnly
     *         {@link Boolean} value.
     */
    public void openWorkspacePaneForCustomer(final Customer customer, final Boolean readOnly) {
        // A notification of null means no notification setting is passed to the workspace.
        this.openWorkspacePaneForCustomer(customer, readOnly, null);
    }

    /**
     * Method to open workspace tab pane for customer.
     *
     * @param customer
     *         {@link Customer} entity.
     * @param readOnly
     *         {@link Boolean} value.
     * @param notification
     *         {@link String} settings value.
     */
    public void openWorkspacePaneForCustomer(final Customer customer, final Boolean readOnly, final String notification) {
        final Workspace ws1 = UserSession.getInstance().getWorkspace();
        final Workspace ws2 = UserSession.getInstance().getWorkspace2();

        // check for first workspace
        final boolean isWs1Active = !this.tabWorkspace.isDisabled();
        // check for second workspace
        final boolean isWs2Active = !this.tabWorkspace2.isDisabled();

        // check for customer already in first workspace
        if (isWs1Active && ws1.getActiveCustomer() != null && ws1.getActiveCustomer().getId().equals(customer.getId())) {
            this.paneMain.getSelectionModel().select(this.tabWorkspace);
            return;
        }

        // check for customer already in second workspace
        if (isWs2Active && ws2.getActiveCustomer() != null && ws2.getActiveCustomer().getId().equals(customer.getId())) {
            this.paneMain.getSelectionModel().select(this.tabWorkspace2);
            return;
        }

        // not found in workspace => try to take free workspace
        if (!isWs1Active) {
            // first workspace is free => take it
            this.loadWorkspaceData(ws1, this.tabWorkspace, this.paneWorkspace, customer, readOnly, notification);
            this.paneMain.getSelectionModel().select(this.tabWorkspace);
        } else if (!isWs2Active) {
            // first workspace is busy but second is free => take second
            this.loadWorkspaceData(ws2, this.tabWorkspace2, this.paneWorkspace2, customer, readOnly, notification);
            this.paneMain.getSelectionModel().select(this.tabWorkspace2);
        } else {
            // both workspaces are busy => move second to first and take second
            this.changeWorkspacePosition(customer, readOnly, notification);
        }
    }

    /**
     * Method to recalculate workspace positions after delete of workspace.
     */
    private void recalculateWorkspacePositions() {
        // Acts only when the first slot is free and the second is taken, so that an open workspace
        // always sits in the first slot.
        if (this.tabWorkspace.isDisabled() && !this.tabWorkspace2.isDisabled()) {
            // switch to first position
            this.changeWorkspace2ToWorkspace();
            this.clearWorkspace2PaneCaption();
            // we can change but let view as it is
            this.tabWorkspace.setDisable(false);
        }
    }

    /**
     * Method to move second workspace to first position and load customer into second workspace.
     *
     * @param customer
     *         {@link Customer} entity.
     * @param readOnly
     *         {@link Boolean} value.
     * @param notification
     *         {@link String} settings value.
     */
    private void changeWorkspacePosition(final Customer customer, final Boolean readOnly, final String notification) {
        // move second workspace to first
        this.changeWorkspace2ToWorkspace();

        // load customer data to second workspace
        this.loadWorkspaceData(UserSession.getInstance().getWorkspace2(), this.tabWorkspace2, this.paneWorkspace2, customer, readOnly, notification);

        // open second workspace
        this.paneMain.getSelectionModel().select(this.tabWorkspace2);
    }

    /**
     * Method to fill first workspace with data and UI content from second workspace.
     */
    private void changeWorkspace2ToWorkspace() {
        // Moves the second workspace into the first position. The first workspace's previous
        // customer and content are dropped, and the second workspace still holds its customer
        // until the caller clears or overwrites it.
        final Workspace ws1 = UserSession.getInstance().getWorkspace();
        final Workspace ws2 = UserSession.getInstance().getWorkspace2();

        // backup customer data
        final Customer ws2Customer = ws2.getActiveCustomer();
        final Boolean ws2ReadOnly = ws2.isReadOnly();
        final String ws2Notification = ws2.getNotification();

        // unload content of first workspace
        UiInitializer.unloadContent(this.paneWorkspace);

        // move already created UI nodes from second to first workspace
        List<Node> cachedUiNodes = new ArrayList<>(this.paneWorkspace2.getChildren());
        // A copy of the children is taken first because moving a node under another parent changes
        // the source list while it is being read. The second pane is then emptied so each node has
        // only the first pane as parent.
        this.paneWorkspace2.getChildren().clear();
        this.paneWorkspace.getChildren().addAll(cachedUiNodes);

        // copy UI metadata for workspaces to migrate
        this.loadedWorkspaceCustomerId = this.loadedWorkspace2CustomerId;
        this.loadedWorkspace2CustomerId = null;

        // fill first workspace
        ws1.initWorkspace();
        ws1.setActiveCustomer(ws2Customer);
        ws1.setReadOnly(ws2ReadOnly);
        ws1.setNotification(ws2Notification);

        // Expects the second workspace to hold a customer, because ws2Customer is dereferenced
        // here. All callers shown run this only while tabWorkspace2 is enabled.
        tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + ws2Customer.getCustomerName());
    }

    /**
     * Helper method for set data to workspace.
     *
     * @param workspace
     *         data to set real customer data or clear it.
     * @param tab
     *         tab for set caption.
     * @param pane
     *         fxml content of tab.
     * @param customer
     *         for set some data.
     * @param readOnly
     *         flag.
     * @param notification
     *         value.
     */
    private void loadWorkspaceData(final Workspace workspace, final Tab tab, final AnchorPane pane, final Customer customer,
            final Boolean readOnly, final String notification) {

        // An unload is needed only when the workspace gets a different customer, including when it
        // was empty. Reopening the same customer keeps its nodes. The stale loaded id left here
        // differs from the new customer, so the next selection reloads the content.
        if (workspace.getActiveCustomer() == null || !workspace.getActiveCustomer().getId().equals(customer.getId())) {
            // clear unused fxml elements for reuse
            UiInitializer.unloadContent(pane);
        }

        // set real customer metadata
        workspace.initWorkspace();
        workspace.setActiveCustomer(customer);
        workspace.setReadOnly(readOnly);
        workspace.setNotification(notification);

        // set caption
        tab.setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + customer.getCustomerName());
        // enable tab
        tab.setDisable(false);
    }

    /**
     * Method to refresh workspace label and data for customer.
     *
     * @param customer
     *         the customer's data for search.
     */
    public void refreshWorkspacePaneCaption(final Customer customer) {
        final UserSession instance = UserSession.getInstance();
        final Customer activeCustomer = instance.getWorkspace().getActiveCustomer();
        final Customer activeCustomer2 = instance.getWorkspace2().getActiveCustomer();

        // customer.getId() must not be null, because compareTo is called on it. Only the first
        // matching workspace is updated.
        if (activeCustomer != null && customer.getId().compareTo(activeCustomer.getId()) == 0) {
            // update workspace if found
            instance.getWorkspace().setActiveCustomer(customer);
            this.tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + customer.getCustomerName());

        } else if (activeCustomer2 != null && customer.getId().compareTo(activeCustomer2.getId()) == 0) {
            // update workspace2 if found
            instance.getWorkspace2().setActiveCustomer(customer);
            this.tabWorkspace2
                    .setText(this.resourceBundle.getString("mainScene.tab.workspace") + " - " + customer.getCustomerName());
        }
    }

    /**
     * Method to clear caption for workspace in case if data for customer was deleted.
     */
    public void clearAllWorkspacePaneCaptions() {
        this.clearWorkspacePaneCaption();
        this.clearWorkspace2PaneCaption();
        // Repositioning is done before a tab is selected, so the selection sees the final slot
        // layout.
        this.recalculateWorkspacePositions();
        this.checkAndMoveToOverview();
    }

    /**
     * Method to clear caption for workspace in case if data for customer was deleted.
     */
    private void clearWorkspacePaneCaption() {
        final Workspace workspace = UserSession.getInstance().getWorkspace();

        // get data from first workspace
        final Customer activeCustomer = workspace.getActiveCustomer();
        // Nothing is cleared if the workspace is already empty, so the tab's disabled state stays
        // as it was.
        if (activeCustomer != null) {
            // update workspace if found
            workspace.setActiveCustomer(null);
            this.tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
            this.tabWorkspace.setDisable(true);

            // unload workspace content
            UiInitializer.unloadContent(this.paneWorkspace);
            this.loadedWorkspaceCustomerId = null;
        }
    }

    /**
     * Method to clear caption for second workspace in case if data for customer was deleted.
     */
    private void clearWorkspace2PaneCaption() {
        final Workspace workspace2 = UserSession.getInstance().getWorkspace2();

        // get data from second workspace
        final Customer activeCustomer2 = workspace2.getActiveCustomer();
        // Same rule as the first workspace: an empty workspace is left untouched.
        if (activeCustomer2 != null) {
            // update workspace if found
            workspace2.setActiveCustomer(null);
            this.tabWorkspace2.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
            this.tabWorkspace2.setDisable(true);

            // unload workspace content
            UiInitializer.unloadContent(this.paneWorkspace2);
            this.loadedWorkspace2CustomerId = null;
        }
    }

    /**
     * Method to clear captions for workspaces by predicate.
     *
     * @param customerPredicate
     *         the filter for customers.
     * @return the true if content was refreshed.
     */
    public boolean clearWorkspacePaneCaptions(final Predicate<Customer> customerPredicate) {
        boolean clearWorkspace = false;
        final UserSession instance = UserSession.getInstance();

        // check customer for first workspace
        final Customer activeCustomer = instance.getWorkspace().getActiveCustomer();
        // The predicate receives null when a workspace has no customer, so it must accept null.
        if (customerPredicate.test(activeCustomer)) {
            // clear content of first workspace if corresponds to filter
            this.clearWorkspacePaneCaption();
            clearWorkspace = true;
        }

        // check customer for second workspace
        final Customer activeCustomer2 = instance.getWorkspace2().getActiveCustomer();
        if (customerPredicate.test(activeCustomer2)) {
            // clear content of second workspace if corresponds to filter
            this.clearWorkspace2PaneCaption();
            clearWorkspace = true;
        }

        // change positions if required
        this.recalculateWorkspacePositions();

        if (clearWorkspace) {
            // If content was updated then move to Overview pane
            this.checkAndMoveToOverview();
        }

        return clearWorkspace;
    }

    /**
     * Method to clear caption for workspace in case if data for customer was deleted.
     */
    public void clearAllWorkspacePaneCaptions(final Customer customer) {
        this.clearWorkspacePaneCaption(customer);
        this.clearWorkspace2PaneCaption(customer);
        this.recalculateWorkspacePositions();
        this.checkAndMoveToOverview();
    }

    /**
     * Method to clear caption for workspace in case if data for customer was deleted.
     *
     * @param customer
     *         {@link Customer} entity.
     */
    public void clearWorkspacePaneCaption(final Customer customer) {
        final Workspace workspace = UserSession.getInstance().getWorkspace();

        final Customer activeCustomer = workspace.getActiveCustomer();
        // customer.getId() must not be null, because equals is called on it.
        if (activeCustomer != null && customer.getId().equals(activeCustomer.getId())) {
            // update active customer in first Workspace if found
            workspace.setActiveCustomer(null);
            this.tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
            this.tabWorkspace.setDisable(true);

            // unload workspace content
            UiInitializer.unloadContent(this.paneWorkspace);

            this.loadedWorkspaceCustomerId = null;
        }
    }

    /**
     * Method to clear caption for second workspace in case if data for customer was deleted.
     *
     * @param customer
     *         {@link Customer} entity.
     */
    public void clearWorkspace2PaneCaption(final Customer customer) {
        final Workspace workspace2 = UserSession.getInstance().getWorkspace2();

        final Customer activeCustomer2 = workspace2.getActiveCustomer();
        if (activeCustomer2 != null && customer.getId().equals(activeCustomer2.getId())) {
            // update active customer in second Workspace if found
            workspace2.setActiveCustomer(null);
            this.tabWorkspace2.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
            this.tabWorkspace2.setDisable(true);

            // unload workspace content
            UiInitializer.unloadContent(this.paneWorkspace2);
            this.loadedWorkspace2CustomerId = null;
        }
    }

    /**
     * Method to clear all captions in case if customers was deleted.
     *
     * @param customers
     *         list of customers to delete.
     */
    public void clearAllWorkspacePaneCaptions(final List<Customer> customers) {
        this.clearWorkspacePaneCaption(customers);
        this.clearWorkspace2PaneCaption(customers);
        this.recalculateWorkspacePositions();
        this.checkAndMoveToOverview();
    }

    /**
     * Method to first caption in case if customer was deleted.
     *
     * @param customers
     *         list of customers to delete.
     */
    private void clearWorkspacePaneCaption(final List<Customer> customers) {
        final Workspace workspace = UserSession.getInstance().getWorkspace();

        final Customer activeCustomer = workspace.getActiveCustomer();
        if (activeCustomer != null) {
            // update workspace if found
            final Optional<Customer> selectedCustomer = customers.stream()
                    .filter(customer -> customer.getId().equals(activeCustomer.getId()))
                    .findFirst();
            if (selectedCustomer.isPresent()) {
                workspace.setActiveCustomer(null);
                this.tabWorkspace.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
                this.tabWorkspace.setDisable(true);

                // unload workspace content
                UiInitializer.unloadContent(this.paneWorkspace);
                this.loadedWorkspaceCustomerId = null;
            }
        }
    }

    /**
     * Method to second caption in case if customer was deleted.
     *
     * @param customers
     *         list of customers to delete.
     */
    private void clearWorkspace2PaneCaption(final List<Customer> customers) {
        final Workspace workspace2 = UserSession.getInstance().getWorkspace2();

        final Customer activeCustomer2 = workspace2.getActiveCustomer();
        if (activeCustomer2 != null) {
            // update workspace if found
            final Optional<Customer> selectedCustomer = customers.stream()
                    .filter(customer -> customer.getId().equals(activeCustomer2.getId()))
                    .findFirst();
            if (selectedCustomer.isPresent()) {
                workspace2.setActiveCustomer(null);
                this.tabWorkspace2.setText(this.resourceBundle.getString("mainScene.tab.workspace"));
                this.tabWorkspace2.setDisable(true);

                // unload workspace content
                UiInitializer.unloadContent(this.paneWorkspace2);
                this.loadedWorkspace2CustomerId = null;
            }
        }
    }

    /**
     * Show global progress bar on main window status pane.
     */
    public void showGlobalProgressBar() {
        // activate waiting cursor for background task modes (like backup, restore)
        this.applicationService.getScene().setCursor(Cursor.WAIT);
        // The wait cursor set here is reset by hideGlobalProgressBar, so each show needs a
        // matching hide.
        this.statusPane.showGlobalProgressBar();
    }

    /**
     * Show global progress bar on main window status pane.
     *
     * @param taskKey
     *         {@link String} task name.
     */
    public void showGlobalProgressBar(final String taskKey) {
        // activate waiting cursor for background task modes (like backup, restore)
        this.applicationService.getScene().setCursor(Cursor.WAIT);
        this.statusPane.showGlobalProgressBar(taskKey);
    }

    /**
     * Hide global progress bar on main window status pane.
     */
    public void hideGlobalProgressBar() {
        // activate default cursor after end of background task
        this.applicationService.getScene().setCursor(Cursor.DEFAULT);
        // Restores the default cursor set against the wait cursor of showGlobalProgressBar.
        this.statusPane.hideGlobalProgressBar();
    }

    /**
     * @return configured object instance for {@link ProgressBar} control.
     */
    public ProgressBar getGlobalProgressBar() {
        return statusPane.getGlobalProgressBar();
    }

    /**
     * Display message on main window status pane.
     *
     * @param messageKey
     *         {@link String} message key from resource bundle.
     */
    public void showStatusMessage(final String messageKey) {
        this.statusPane.showStatusMessage(messageKey);
    }

    /**
     * Hide text message on status pane.
     */
    public void hideStatusMessage() {
        this.statusPane.hideStatusMessage();
    }

    /**
     * Reconnect manually by reconnect button.
     */
    @FXML
    protected void handleReconnectAction() {
        log.debug("Attempting manual reconnect...");

        this.btnReconnect.setDisable(true);
        this.showReconnectPane("CheckConnectionTask.text.connecting");

        // A running automatic reconnect is cancelled before the manual ping, so only one attempt
        // updates the online state.
        if (reconnectionTask != null && reconnectionTask.isRunning()) {
            reconnectionTask.cancel(true);
        }

        this.reconnectionTask = null;

        // check sync server
        UserSession.getInstance().setOnline(this.pingService.pingApa());

        log.debug("UserSession.getInstance().isOnline() = {}", UserSession.getInstance().isOnline());

        if (!UserSession.getInstance().isOnline()) {
            this.applicationService.getMainSceneController().startReconnecting();
        } else {
            this.hideReconnectPane();
        }

        // The button is re-enabled whatever the ping result was.
        this.btnReconnect.setDisable(false);
    }

    /**
     * Show text on reconnect pane for reconnecting timer.
     *
     * @param reconnectIn
     *         time until reconnect in milliseconds.
     */
    public void showReconnectPane(final long reconnectIn) {
        this.txtReconnect.setText(
                MessageFormat.format(this.resourceBundle.getString("CheckConnectionTask.text.reconnect"), reconnectIn / 1000));
        this.reconnectPane.setVisible(true);
    }

    /**
     * Show text on reconnect pane.
     *
     * @param key
     *         text from resources.
     */
    public void showReconnectPane(final String key) {
        this.txtReconnect.setText(this.resourceBundle.getString(key));
        this.reconnectPane.setVisible(true);
    }

    /**
     * Hide reconnect pane.
     */
    public void hideReconnectPane() {
        this.reconnectPane.setVisible(false);
    }

    /**
     * @return status of reconnect pane.
     */
    public boolean isReconnectPaneVisible() {
        return this.reconnectPane.isVisible();
    }

    /**
     * Each call creates a new task. The field refers only to the most recent one, which
     * handleReconnectAction is able to cancel.
     */
    public void startReconnecting() {
        this.reconnectionTask = new ReconnectionTask();
        Thread thread = new Thread(this.reconnectionTask);
        // The reconnect loop runs at minimum priority on its own thread, away from the FX thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void stopReconnecting() {
        // Clears only the text. Pane visibility and reconnectionTask are left unchanged.
        this.txtReconnect.setText("");
    }

    /**
     * Verify notifications criteria.
     */
    private void processNotifications() {
        final User user = UserSession.getInstance().getActiveUser();
        final UserService userService = ApplicationContext.getBean(UserService.class);
        final UserPreference userPreference = userService.getUserPreference(user);
        Long showNotification = userPreference.getShowNotification();

        // check for notification
        if (null == showNotification) {
            // A null preference means there is nothing to process. Returning here also keeps the
            // unboxing comparison below from failing on null.
            return;
        }

        List<String> notifications = new ArrayList<>();
        String title = "";

        // check for notification type
        if (1L == showNotification) {
            // Only value 1 triggers processing. For any other value the list stays empty, nothing
            // is shown and the preference is not reset.
            title = this.resourceBundle.getString("WashTube.removal.title");

            try {
                // remove wash tube related records
                final ConsumableTypeService consumableTypeService = ApplicationContext.getBean(ConsumableTypeService.class);
                notifications = consumableTypeService.removeWashTubes(this.resourceBundle);
            } catch (ServiceException e) {
                log.error("Error while trying to remove Wash Tube related entities.", e);
            }
        }

        if (!notifications.isEmpty()) {
            // create notification
            // In order to show the notifications one below the other, this is processed
            // with a stringbuilder instead of using messageformat.
            // The format for the notifications is:
            //      line1...
            //      line2...
            //
            //      line1...
            //      line2...
            StringBuilder notification = new StringBuilder(256);
            for (String message : notifications) {
                // Each message is followed by a blank line. Messages "a" and "b" give
                // "a\n\nb\n\n".
                notification.append(message).append("\n\n");
            }

            NotificationBuilder.createNotification()
                    .withNotificationGroup(this.applicationService.createNotificationGroup())
                    .withNotificationLevel(2)
                    .withNotificationText(title)
                    .withNotificationDetails(notification.toString())
                    .insert();

            // reset notification once message displayed
            try {
                // The preference is reset only after a notification has been inserted.
                userService.resetNotification(user);
            } catch (ServiceException exc) {
                log.error("Error while trying to reset notifications data.", exc);
            }
        }
    }

    public MainStatusPane getStatusPane() {
        return statusPane;
    }

    public MainStatusPane getStatusPaneBackgroundSync() {
        return statusPaneBackgroundSync;
    }

    /**
     * Builder for notification creation.
     */
    public static class NotificationBuilder {

        /**
         * The notification under construction. Each builder creates exactly one, and every
         * with-method mutates that same instance.
         */
        private Notification notification;

        /**
         * @return {@link NotificationBuilder} instance.
         */
        public static NotificationBuilder createNotification() {
            // Plain notifications always start as type 1 and active. withNotificationType can
            // override the type.
            final NotificationBuilder builder = new NotificationBuilder();
            builder.notification = Notification.createNotification();
            builder.notification.setNotificationType(1);
            builder.notification.setActive(true);
            return builder;
        }

        /**
         * @return {@link NotificationBuilder} instance.
         */
        public static NotificationBuilder createUpdateNotification(final Publish publish, final ResourceBundle resourceBundle) {
            final NotificationBuilder builder = new NotificationBuilder();
            builder.notification = Notification.createNotification();
            builder.notification.setActive(true);
            // Switching on a null name throws NullPointerException. An unknown name leaves type
            // and text unset, so the builder still returns an active but empty notification.
            switch (publish.getName()) {
                case "USER_INTERFACE":
                    builder.notification.setNotificationType(2);
                    builder.notification.setNotificationText(
                            resourceBundle.getString("OverviewUpdateNotificationPane.updatesUserInterfaceFound.text"));
                    break;
                case "BUSINESS_DATA":
                    builder.notification.setNotificationType(3);
                    builder.notification.setNotificationText(
                            resourceBundle.getString("OverviewUpdateNotificationPane.updatesBusinessDataFound.text"));
                    break;
                case "PRICE_LIST":
                    builder.notification.setNotificationType(4);
                    builder.notification.setNotificationText(
                            resourceBundle.getString("OverviewUpdateNotificationPane.updatesPriceListFound.text"));
                    break;
                case "DEALER_PRICE_LIST":
                    builder.notification.setNotificationType(6);
                    builder.notification.setNotificationText(
                            resourceBundle.getString("OverviewUpdateNotificationPane.updatesDealerPriceListFound.text"));
                    break;
                case "BINARY_DATA":
                    builder.notification.setNotificationType(5);
                    builder.notification.setNotificationText(
                            resourceBundle.getString("OverviewUpdateNotificationPane.updatesBinaryDataFound.text"));
                    break;
                case "CUSTOM_NOTIFICATIONS":
                    builder.notification.setNotificationType(7);
                    builder.notification.setNotificationText(resourceBundle
                            .getString("OverviewUpdateNotificationPane.updatesCustomNotificationListFound.text"));
                    break;
                default:
                    // nothing to do
                    break;
            }
            return builder;
        }

        /**
         * Method to set {@link NotificationGroup} to {@link NotificationBuilder}.
         *
         * @param notificationGroup
         *         {@link NotificationGroup} entity.
         * @return current {@link NotificationBuilder} instance.
         */
        public NotificationBuilder withNotificationGroup(final NotificationGroup notificationGroup) {
            // Attaches the notification to the given group. The group must not be null.
            notificationGroup.addNotification(this.notification);
            return this;
        }

        /**
         * Method to set notification level to {@link NotificationBuilder}.
         *
         * @param level
         *         level {@link Integer} value.
         * @return current {@link NotificationBuilder} instance.
         */
        public NotificationBuilder withNotificationLevel(final Integer level) {
            this.notification.setNotificationLevel(level);
            return this;
        }

        /**
         * Method to set notification type to {@link NotificationBuilder}.
         *
         * @param type
         *         type {@link Integer} value.
         * @return current {@link NotificationBuilder} instance.
         */
        public NotificationBuilder withNotificationType(final Integer type) {
            this.notification.setNotificationType(type);
            return this;
        }

        /**
         * Method to set notification text to {@link NotificationBuilder}.
         *
         * @param text
         *         text {@link String} value.
         * @return current {@link NotificationBuilder} instance.
         */
        public NotificationBuilder withNotificationText(final String text) {
            this.notification.setNotificationText(text);
            return this;
        }

        /**
         * Method to set notification details to {@link NotificationBuilder}.
         *
         * @param details
         *         details {@link String} value.
         * @return current {@link NotificationBuilder} instance.
         */
        public NotificationBuilder withNotificationDetails(final String details) {
            this.notification.setNotificationDetails(details);
            return this;
        }

        /**
         * Shortcut method to insert the notification group on overview pane.
         */
        public void insert() {
            // The notification's own group is inserted, so withNotificationGroup has to attach a
            // group before this is called, as processNotifications does.
            NotificationHelper.insertNotificationGroupToOverviewPane(this.notification.getNotificationGroup());
        }
    }
}
