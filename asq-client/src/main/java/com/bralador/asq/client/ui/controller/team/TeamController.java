package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.controller.main.MainStatusPane;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadCountryTeamsTask;
import com.bralador.asq.database.concurrency.LoadCustomersTask;
import com.bralador.asq.database.concurrency.LoadTeamUsersTask;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Team;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TextField;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller for team user tab.
 *
 */
@Slf4j
public class TeamController extends AbstractController implements WeakContainer {
  private static final double LARGE_WIDTH = 1260.0;
  private static final String EMPTY_CUSTOMER_NAME_KEY = "";
  private final ObservableList<Customer> customerList = FXCollections.observableArrayList();
  private final ObservableList<TeamUser> teamUserList = FXCollections.observableArrayList();

  protected ChangeListener<Boolean> dataLoadedListener;
  private ApplicationService applicationService;
  @FXML
  private AsqTableView<TeamUser> teamTable;
  @FXML
  private TableColumn<TeamUser, TeamUserWrapper> teamUserColumn;
  @FXML
  private TableColumn<TeamUser, String> teamCustomersColumn;
  @FXML
  private TableColumn<TeamUser, String> teamContractsColumn;
  @FXML
  private TableColumn<TeamUser, String> teamSystemsColumn;
  @FXML
  private TableColumn<TeamUser, Timestamp> teamLastLoginColumn;
  @FXML
  private TableColumn<TeamUser, Timestamp> teamLastBackupColumn;
  @FXML
  private Button refreshButton;
  @FXML
  private Button deliveryOverviewButton;
  @FXML
  private Button manageAccessButton;
  @FXML
  private Button changeTeamButton;
  @FXML
  private ScrollPane teamScrollPane;
  @FXML
  private VBox teamContentPane;
  @FXML
  private AsqTableView<Customer> customerTable;
  @FXML
  private TableColumn<Customer, Customer> customerColumn;
  @FXML
  private ScrollPane customerScrollPane;
  @FXML
  private VBox customerContentPane;
  @FXML
  private ProgressIndicator progressIndicator;
  @FXML
  private Label txtCustomerTableHeader;
  @FXML
  private Text txtTeamTableHeader;
  @FXML
  private SplitPane splitPane;
  @FXML
  private MainStatusPane statusPaneBackgroundSync;
  @FXML
  private TextField customerName;
  @FXML
  private Button searchButton;
  @FXML
  private Label customerNameLabel;
  @FXML
  private HBox leftHBox;
  private WeakAdapter weak;
  private boolean disabledTeamView;
  private String filterCustomerName;
  @FXML
  private Label lblExpiration;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);
    updateExpirationLabelVisibility();
    applicationService = ApplicationContext.getBean(ApplicationService.class);
    // Initialize value factories
    teamUserColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(new TeamUserWrapper(cellValue.getValue(), rb));
    });
    teamCustomersColumn.setCellValueFactory(cellValue -> {
      // The count getters must not return null, since toString is called on them directly.
      return new ReadOnlyObjectWrapper<>(cellValue.getValue().getCustomersCount().toString());
    });
    teamContractsColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(cellValue.getValue().getContractsCount().toString());
    });
    teamSystemsColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(cellValue.getValue().getSystemsCount().toString());
    });
    teamLastLoginColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(cellValue.getValue().getLastLoginTimestamp());
    });
    teamLastBackupColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(cellValue.getValue().getLastBackupTimestamp());
    });
    customerColumn.setCellValueFactory(cellValue -> {
      return new ReadOnlyObjectWrapper<>(cellValue.getValue());
    });

    weak = new WeakAdapter();

    // Configure the internals of the team table
    teamTable.getSortOrder().add(teamUserColumn);
    teamUserColumn.setSortable(true);
    teamUserColumn.setSortType(SortType.ASCENDING);
    // naturalOrder requires the cell value type to be Comparable. The same applies to Customer
    // below.
    teamUserColumn.setComparator(Comparator.naturalOrder());
    Label placeholderLabel = new Label(rb.getString("userList.table.noData"));
    teamTable.setPlaceholder(new StackPane(placeholderLabel));
    teamTable.setItems(teamUserList);
    // Configure the internals of the user customer table
    customerTable.getSortOrder().add(customerColumn);
    customerColumn.setSortable(true);
    customerColumn.setSortType(SortType.ASCENDING);
    customerColumn.setComparator(Comparator.naturalOrder());
    placeholderLabel = new Label(rb.getString("customerList.table.noData"));
    customerTable.setPlaceholder(new StackPane(placeholderLabel));
    customerTable.setItems(customerList);

    // The table is pinned to the height of all its rows, so wheel events are turned into movement
    // of the surrounding ScrollPane, kept in the range 0 to 1.
    teamTable.addEventFilter(ScrollEvent.ANY, scrollEvent -> {
      // Check for boundary conditions. VBox cannot be moved more than its full
      // height. Assuming a range [0, 1] for the hvalue and vvalue properties of the
      // ScrollPane
      if (scrollEvent.getDeltaY() > 0 && Double.doubleToRawLongBits(teamScrollPane.getVvalue()) == 0L) {
        return;
      } else if (scrollEvent.getDeltaY() < 0 && Double.doubleToRawLongBits(teamScrollPane.getVvalue()) == 1L) {
        return;
      }

      // Height difference between the scroll pane and its content
      double delta = teamScrollPane.getHeight() - teamContentPane.getHeight();
      // Calculate the next position of the ScrollPane
      double newVValue = teamScrollPane.getVvalue() + (scrollEvent.getDeltaY() / delta);
      // Sanity checks
      if (newVValue < 0) {
        newVValue = 0;
      }
      if (newVValue > 1.0) {
        newVValue = 1.0;
      }
      teamScrollPane.setVvalue(newVValue);
    });

    // Binding to 95% of the table width leaves room beside the single column.
    customerColumn.prefWidthProperty().bind(customerTable.widthProperty().multiply(0.95));
    // Same scroll forwarding as for the team table, applied to the customer ScrollPane.
    customerTable.addEventFilter(ScrollEvent.ANY, scrollEvent -> {
      // Check for boundary conditions. VBox cannot be moved more than its full
      // height. Assuming a range [0, 1] for the hvalue and vvalue properties of the
      // ScrollPane
      if (scrollEvent.getDeltaY() > 0 && Double.doubleToRawLongBits(customerScrollPane.getVvalue()) == 0L) {
        return;
      } else if (scrollEvent.getDeltaY() < 0 && Double.doubleToRawLongBits(customerScrollPane.getVvalue()) == 1L) {
        return;
      }

      // Height difference between the scroll pane and its content
      double delta = customerScrollPane.getHeight() - customerContentPane.getHeight();
      // Calculate the next position of the ScrollPane
      double newVValue = customerScrollPane.getVvalue() + (scrollEvent.getDeltaY() / delta);
      // Sanity checks
      if (newVValue < 0) {
        newVValue = 0;
      }
      if (newVValue > 1.0) {
        newVValue = 1.0;
      }
      customerScrollPane.setVvalue(newVValue);
    });

    weak.addChangeListener(teamTable.getSelectionModel().selectedItemProperty(), (observableValue, oldVal, newVal) -> {
      log.debug("in teamTable selectedItemChangeListener");
      if (newVal != null) {
        loadAndProcessUserCustomers(newVal);
      }
    });

    weak.addInvalidationListener(customerColumn.sortTypeProperty(), observable -> {
      log.debug("Sort type property changed!");
      // The column is hidden while the list is re-sorted by hand. After 100 ms a daemon timer
      // hands back to the JavaFX thread to resize and show it again.
      customerColumn.setVisible(false);
      // Manually sort the list and, if a sorting operation occurred, adjust the
      // table height and repaint it
      if (resortCustomerListIfRequired()) {
        // Go back to the JavaFX thread in 100ms
        new Timer(true).schedule(new TimerTask() {
          @Override
          public void run() {
            PlatformHelper.run(() -> {
              // Each customer row takes 58 px plus 26 px for the header. For example, 3 customers
              // give 200 px.
              setCustomerTableHeight((customerList.size() * 58) + 26.0);
              customerColumn.setVisible(true);
            });
          }
        }, 100);
      }
    });

    // Register a listener to check, if a "Team update check is in progress"
    MainSceneController mainSceneController = applicationService.getMainSceneController();
    weak.addChangeListener(mainSceneController.syncCheckTeamUpdateProperty(),
        (observableValue, oldValue, newValue) -> {
          // Must be set before performRefresh runs, since that method reads it to choose which
          // controls are shown.
          disabledTeamView = newValue;
          // Defer the refresh of the tab to the JavaFX thread
          Platform.runLater(this::performRefresh);
        });

    weak.addChangeListener(customerName.textProperty(), (observableValue, oldValue, newValue) -> {
      // Clearing the field disables search and reloads immediately with the empty filter. Typing
      // text only enables the button, and filtering waits for the click.
      if (StringUtils.isEmpty(newValue)) {
        searchButton.setDisable(true);
        filterData();
      } else if (searchButton.isDisable()) {
        // If the search button was disabled before, reactivate it
        searchButton.setDisable(false);
      }
    });

    // These stay disabled until the DatabaseExecutor reports completed work. The search button is
    // re-enabled only by the customer name text listener, never by the data-loaded handler.
    refreshButton.setDisable(true);
    deliveryOverviewButton.setDisable(true);
    changeTeamButton.setDisable(true);
    customerName.setDisable(true);
    searchButton.setDisable(true);
    customerNameLabel.setDisable(true);
    progressIndicator.setVisible(false);
    splitPane.setDividerPositions(UserSession.getInstance().getTeamTabSplitPos());
    // Seeded from the current value because the change listener only fires on later changes.
    disabledTeamView = mainSceneController.isSyncCheckTeamUpdateProperty();

    // Filter user customer name
    filterCustomerName = getFilterCustomerName();
    initManageAccessButton();

    statusPaneBackgroundSync.showLargeGlobalProgressBar("SynchronizeBackgroundProgressWindow.syncTeamUpdate.title",
        16D, 14D, LARGE_WIDTH);
  }

  @Override
  public void afterShow() {
    PlatformHelper.run(this::performRefresh);
  }

  /**
   * Handle refresh button mouse click.
   */
  @FXML
  protected void refreshAction() {
    customerList.clear();
    teamUserList.clear();
    // Check for connectivity before creating and displaying the dialog
    if (applicationService.checkOnline()) {
      // The team sync timestamp is cleared before the sync window opens. The lists are cleared
      // even when offline, and nothing is reloaded in that case.
      UserSession.getInstance().setTeamSyncTimestamp(null);
      PlatformHelper.run(() -> {
        AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 23)
            .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
            .withOnCloseAction(event -> setTeamTableHeader()).show();
      });
    }
  }

  /**
   * Handle delivery overview button mouse click.
   */
  @FXML
  protected void deliveryOverviewAction() {
    loadAndProcessAllCustomers();
  }

  /**
   * Handle change team button mouse click.
   */
  @FXML
  protected void changeTeamAction() {
    loadAndProcessCountryTeams();
  }

  /**
   * Handle manage access button mouse click.
   */
  @FXML
  protected void manageAccessAction() {
    AsqDialogBuilder.createManageAccessWizardDialog(applicationService.getMainSceneController().getStage(),
       customerList).show();
  }

  /**
   * Handle team search button mouse click.
   */
  @FXML
  protected void teamSearchAction() {
    filterData();
  }

  /**
   * Refresh this page. This forced refresh load/sync data from DB-data from server.
   */
  public final void refresh() {
    PlatformHelper.run(() -> {
      performRefresh();
      initManageAccessButton();
    });
  }

  public double getDividerPosition() {
    // Index 0 assumes the split pane has at least one divider.
    return splitPane.getDividerPositions()[0];
  }

  @Override
  public void disposeReferences() {
    weak.dispose();
  }

  /**
   * Must be called on JavaFX thread.
   */
  private void performRefresh() {
    updateExpirationLabelVisibility();
    performRefresh(true);
  }

  private void updateExpirationLabelVisibility() {
    // Skipped entirely when the label was not injected.
    if (lblExpiration != null) {
      // Visible by default, so a failed or empty country lookup still shows the label.
      boolean v = true;
      try {
        CountryService countryService = new CountryService();
        Country activeCountry = countryService.getCountry(UserSession.getInstance().getActiveUser()
            .getCentralCountry().getCountryId());
        if (activeCountry != null) {
          v = activeCountry.isShowTrafficLight();
        }
      } catch (Exception exc) {
        log.error("Failed to fetch fresh country from DB", exc);
      }
      final boolean visible = v;

      PlatformHelper.run(() -> lblExpiration.setVisible(visible));
    }
  }

  /**
   * Must be called on JavaFX thread.
   */
  private void performRefresh(boolean reload) {
    if (reload) {
      customerList.clear();
      teamUserList.clear();
    }
    final User activeUser = UserSession.getInstance().getActiveUser();
    // While a team update check runs, the controls and split pane are hidden and only the
    // background sync status pane is shown.
    refreshButton.setVisible(!disabledTeamView);
    deliveryOverviewButton.setVisible(!disabledTeamView);
    changeTeamButton.setVisible(
        !disabledTeamView && (activeUser.isGlobalAdministrator() || activeUser.isCountryAdministrator()));
    customerName.setVisible(!disabledTeamView);
    searchButton.setVisible(!disabledTeamView);
    customerNameLabel.setVisible(!disabledTeamView);
    splitPane.setVisible(!disabledTeamView);
    statusPaneBackgroundSync.setVisible(disabledTeamView);
    setTeamTableHeader();
    if (!disabledTeamView) {
      // Created once and reused, so the unregister in initDataLoadedListener removes the same
      // instance that every refresh registers.
      if (dataLoadedListener == null) {
        dataLoadedListener = (observable, oldValue, newValue) -> initDataLoadedListener(oldValue, newValue);
      }
      DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
      loadTeamUsers(reload);
    }
  }

  private void initDataLoadedListener(Boolean oldValue, Boolean newValue) {
    log.debug("workCompletedProperty {}->{}", oldValue, newValue);
    if (newValue) {
      // One-shot listener: it detaches on the first completion, and the next performRefresh
      // registers it again.
      DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
      PlatformHelper.run(() -> {
        // Activate the buttons
        refreshButton.setDisable(false);
        deliveryOverviewButton.setDisable(false);
        changeTeamButton.setDisable(false);
        customerName.setDisable(false);
        customerNameLabel.setDisable(false);
        applicationService.hideStatusMessage();
      });
    }
  }

  /**
   * Loads all users in the team of the active user and replaces the already loaded ones. If any users are found, the
   * first row of the table is selected, which triggers a load/process of user customers.
   *
   */
  private void loadTeamUsers(boolean reload) {
    log.debug("loadTeamUsers()");

    // create a task to load the team user data
    LoadTeamUsersTask loadTeamUsersTask = new LoadTeamUsersTask();
    loadTeamUsersTask.setFilterCustomerName(filterCustomerName);
    loadTeamUsersTask.setLoadFromServer(reload);
    EventHandler<WorkerStateEvent> successEventHandler = event -> {
      // add each loaded user to the observable list
      List<TeamUser> resultList = loadTeamUsersTask.getValue();
      log.debug("{} team member(s) found", resultList.size());

      PlatformHelper.run(() -> {
        teamUserList.clear();
        teamUserList.addAll(resultList);
        // Set the table to the correct height
        setTeamTableHeight((resultList.size() * 50) + 26.0);
        // Automatically select the first record in the table
        if (!teamUserList.isEmpty()) {
          teamTable.getSelectionModel().selectFirst();
        }
        // Released only after selectFirst, so the customer load triggered by the selection is
        // already submitted.
        DatabaseExecutor.getInstance().unlockExecutor();
      });
    };

    DatabaseExecutor.getInstance().submitDbTask(loadTeamUsersTask, successEventHandler);
    // The lock is taken after submitting and released only in the success handler, once the team
    // list is filled and the first row is selected. That selection starts the customer load.
    DatabaseExecutor.getInstance().lockExecutor();
    DatabaseExecutor.getInstance().executeSubmittedTasks();
  }

  /**
   * Loads the customer records of a user and displays them in the customer table.
   *
   */
  private void loadAndProcessUserCustomers(final TeamUser user) {
    // create a task to load the user customer data
    LoadCustomersTask loadCustomersTask = new LoadCustomersTask();
    loadCustomersTask.setTeamUserCriteria(user);
    loadCustomersTask.setFilterCustomerName(filterCustomerName);
    EventHandler<WorkerStateEvent> successEventHandler = event -> {
      // add each loaded user customer to the observable list
      List<Customer> resultList = loadCustomersTask.getValue();
      log.debug("{} user customer(s) found", resultList.size());
      // Released in the background handler before the UI update, unlike the team load, which
      // releases only after its UI update.
      DatabaseExecutor.getInstance().unlockExecutor();
      PlatformHelper.run(() -> {
        // Update the customer header text
        String header = new TeamUserWrapper(user, resourceBundle).getFullName() + " "
            + resourceBundle.getString("customerList.header.userCustomers");
        txtCustomerTableHeader.setText(header);
        customerList.clear();
        customerList.addAll(resultList);
        // Set the table to the correct height
        setCustomerTableHeight((resultList.size() * 58) + 26.0);
        customerTable.refreshCells();
        // Trigger resorting (if required) for the corresponding user
        resortCustomerListIfRequired();

        // Enabled only for a team leader whose selected user has at least one customer.
        manageAccessButton.setDisable(!UserSession.getInstance().isTeamLeader() || resultList.isEmpty());
      });
    };

    DatabaseExecutor.getInstance().submitDbTask(loadCustomersTask, successEventHandler);
    DatabaseExecutor.getInstance().executeSubmittedTasks();
  }

  /**
   * Loads all customers of the team. After the loading is successful, the team delivery overview report wizard is
   * shown with the loaded customers.
   *
   */
  private void loadAndProcessAllCustomers() {
    // create a task to load the team customer data
    LoadCustomersTask loadCustomersTask = new LoadCustomersTask();
    loadCustomersTask.setTeamCriteria(true);
    loadCustomersTask.setFilterCustomerName(filterCustomerName);
    EventHandler<WorkerStateEvent> successEventHandler = event -> {
      // add each loaded customer to the observable list
      List<Customer> resultList = loadCustomersTask.getValue();
      log.debug("{} customer(s) found", resultList.size());
      DatabaseExecutor.getInstance().unlockExecutor();
      PlatformHelper.run(() -> {
        ObservableList<Customer> customers = FXCollections.observableArrayList();
        customers.addAll(resultList);
        AsqDialogBuilder
            .createTeamDeliveryOverviewReportWizardDialog(applicationService.getTeamController().getStage(), customers)
            .show();
      });
    };

    DatabaseExecutor.getInstance().submitDbTask(loadCustomersTask, successEventHandler);
    DatabaseExecutor.getInstance().executeSubmittedTasks();
  }

  /**
   * Loads the teams of the country. After the loading is successful, the change team dialog is shown with the loaded
   * teams.
   *
   */
  private void loadAndProcessCountryTeams() {
    log.debug("loadAndProcessCountryTeams()");

    // create a task to load the country team data
    LoadCountryTeamsTask loadCountryTeamsTask = new LoadCountryTeamsTask();

    EventHandler<WorkerStateEvent> successEventHandler = event -> {
      // add each loaded team to the observable list
      List<TeamCountryRestModel> resultList = loadCountryTeamsTask.getValue();
      log.debug("{} country teams found", resultList.size());
      PlatformHelper.run(() -> {
        ObservableList<TeamCountryRestModel> teams = FXCollections.observableArrayList();
        teams.addAll(resultList);

        AsqDialogBuilder.createChangeTeamDialog(applicationService.getTeamController().getStage(), teams).show();
      });
    };

    DatabaseExecutor.getInstance().submitDbTask(loadCountryTeamsTask, successEventHandler);
    DatabaseExecutor.getInstance().executeSubmittedTasks();
  }

  /**
   * Manually sorts the current list of customers according to the sort type of the customer column. Returns whether
   * a sorting operation occurred.
   *
   */
  private boolean resortCustomerListIfRequired() {
    boolean sortingOccurred;
    if (customerColumn.getSortType() == SortType.ASCENDING) {
      log.debug("Sort ASCENDING");
      FXCollections.sort(customerList, Comparator.naturalOrder());
      sortingOccurred = true;
    } else if (customerColumn.getSortType() == SortType.DESCENDING) {
      log.debug("Sort DESCENDING");
      // Descending is produced by sorting in natural order and reversing, so Customer's natural
      // ordering defines both directions.
      FXCollections.sort(customerList, Comparator.naturalOrder());
      FXCollections.reverse(customerList);
      sortingOccurred = true;
    } else {
      // Any other sort type, including none, leaves the list untouched and returns false, so no
      // resize is scheduled.
      sortingOccurred = false;
    }

    return sortingOccurred;
  }

  private void setTeamTableHeight(double newHeight) {
    log.debug("setTeamTableHeight = {}", newHeight);

    teamTable.setMinHeight(newHeight);
    teamTable.setMaxHeight(newHeight);
    teamTable.setPrefHeight(newHeight);
  }

  private void setCustomerTableHeight(double newHeight) {
    log.debug("setCustomerTableHeight = {}", newHeight);

    customerTable.setMinHeight(newHeight);
    customerTable.setMaxHeight(newHeight);
    customerTable.setPrefHeight(newHeight);
  }

  private void filterData() {
    filterCustomerName = getFilterCustomerName();
    // Reloads with reload=false: the lists are not cleared first and the task is told not to load
    // from the server.
    performRefresh(false);
  }

  /**
   * Returns the filtering value for the user input customer name. Returns an empty string if the input field is either
   * "null" or empty.
   */
  private String getFilterCustomerName() {
    String customerNameKey = customerName.getText();

    // Null and empty input both map to the same empty key.
    return StringUtils.isEmpty(customerNameKey) ? EMPTY_CUSTOMER_NAME_KEY : customerNameKey;
  }

  private void setTeamTableHeader() {
    TeamService teamService = ApplicationContext.getBean(TeamService.class);
    Team team = teamService.getTeam(UserSession.getInstance().getTeamUser().getTeamId());

    String teamLeader = UserSession.getInstance().getAsqTeamLead();

    // Team name and team leader are separated by a tab.
    txtTeamTableHeader.setText(
        MessageFormat.format(resourceBundle.getString("TeamController.header.teamTable"), team.getTeamName()) + " \t "
            + teamLeader);
  }

  private void initManageAccessButton() {
    if (!UserSession.getInstance().isTeamLeader()) {
      ObservableList<Node> buttons = leftHBox.getChildren();
      // Removing a node that is already gone leaves the list unchanged, so repeated calls from
      // refresh are harmless.
      buttons.remove(manageAccessButton);
    }
  }
}
