/*
 * Runs one server synchronization operation inside a progress window, chosen by the numeric
 * operation code that the SynchronizeProgressWindow carries. initialize looks up the service beans
 * and takes over the main scene's background status pane. beforeShow copies the operation code,
 * entity id, extra id and customer list from the window, and afterShow dispatches on the code when
 * the session is online. Each operation builds an anonymous SyncTask: proceedTask does the REST
 * and local-store work and records the outcome in the task's result, while handleSuccess and
 * handleError refresh views, post notifications, hide the background bar and fire the close event
 * on the stage. The check-for-updates path chains three tasks (update check, local country
 * template import, dashboard request), and the last one starts background synchronization.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.ReleaseVersionComparator;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.BackgroundService;
import com.bralador.asq.client.service.CustomerMigrationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.ReleaseService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.QuotationSystemGroupService;
import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.FarmService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.AsqDialog;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController.NotificationBuilder;
import com.bralador.asq.client.ui.controller.site.CustomerListController;
import com.bralador.asq.client.ui.controller.team.TeamController;
import com.bralador.asq.client.ui.dialog.DataMigrationDialog;
import com.bralador.asq.client.ui.dialog.SynchronizeProgressWindow;
import com.bralador.asq.client.ui.task.SyncTask;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.ReleaseHelper;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.client.web.service.ExternalDealershipService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ReleaseSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadPublishUpdatesTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.ReleaseEntity;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

// @formatter:off
@Slf4j
public class SyncController extends AbstractController implements Initializable {

	/**
	 * Fixed width for the main scene's background status pane. initStatusPaneBackgroundSync uses
	 * it as the preferred, minimum and maximum width, so the pane neither grows nor shrinks while
	 * its progress bar is shown.
	 */
	public static final double LARGE_WIDTH = 480.0;
	
	/**
	 * SLF4J template with two placeholders, filled with the entity kind and the id. It is logged
	 * when a queued save, remove or move finds no local entity; that operation then skips its REST
	 * call and does not step the bar.
	 */
	private static final String MISSING_SYNC_QUEUE_ITEM_MESSAGE = "SyncQueueItem: orphaned reference to [{}] item with entity ID [{}] detected and will be ignored.";
	
    /**
     * Progress bar percentages for different calculation steps.
     */
    private static final int PERCENT_20 = 20;
    /**
     * These thresholds are compared with the loop counter i in animateProgress, which also sets
     * the bar to i/100. They select the sleep time for each step rather than measure any work
     * done.
     */
    private static final int PERCENT_50 = 50;
    private static final int PERCENT_80 = 80;
    private static final int PERCENT_90 = 90;
    
    /**
     * Default number of steps.
     */
    private static final int DEFAULT_NUM_STEPS = 2;
    
    /**
     * Number of steps for the check for updates.
     */
    private static final int CHECK_UPDATE_STEPS = 5;
    
    /**
     * Service for external dealer stuff
     */
    private ExternalDealershipPriceVersionService externalDealershipPriceVersionService;
    /**
     * Queried with the session token for the server's dealer price list version.
     * isDealerPricelistOutDated compares that version with the local one from
     * externalDealershipPriceVersionService.
     */
    private ExternalDealershipService externalDealershipService;
    
    /**
     * Service for user data
     */
    private UserService userService;
    
    /**
     * Application Service
     */
    private ApplicationService applicationService;
    
    /**
     * Service for releases synchronization
     */
    private ReleaseSyncService releaseSyncService;
    
    /**
     * Service for user data synchronization.
     */
    private UserDataService userDataService;
    
	/**
	 * Application configuration.
	 */
	private AsqConfiguration configuration;
	
	/**
	 * Operation to be performed by the task.
	 */
	private int operation;
	
	/**
	 * Identifier of the entity to be synchronized.
	 */
	private Long entityId;

	/**
	 * Additional identifier used by the operation.
	 */
	private Long customId;

	/**
	 * Customers to be synchronized
	 */
	private List<Customer> customers; 

	/**
	 * Background task for synchronization.
	 */
	private SyncTask task;
	
    /**
     * Text above the bar. It is set at initialization to the major-version message and replaced by
     * the downloading, download-finished and data migration texts.
     */
    @FXML
    private Label progressMessage;
    
    /**
     * Hidden by each operation that afterShow dispatches, so the button is not shown while any of
     * them runs.
     */
    @FXML
    private Button cancelBtn;
    
	/**
	 * Progress bar of the synchronization.
	 */
    @FXML
    private ProgressBar progressBar;
    
	/**
	 * pane for background synchronization.
	 */
	@FXML
	private MainStatusPane statusPaneBackgroundSync;
	
	/**
	 * Number of steps.
	 */
	private int numSteps;
	
	/**
	 * Current step.
	 */
	private int currentStep;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		
        // Beans are looked up once here and kept in fields, and the task bodies below read these
        // fields from their worker code.
        externalDealershipPriceVersionService = ApplicationContext.getBean(ExternalDealershipPriceVersionService.class);
        externalDealershipService = ApplicationContext.getBean(ExternalDealershipService.class);
		userService = ApplicationContext.getBean(UserService.class);
		applicationService = ApplicationContext.getBean(ApplicationService.class);
		releaseSyncService = ApplicationContext.getBean(ReleaseSyncService.class);
		userDataService = ApplicationContext.getBean(UserDataService.class);
		configuration = ApplicationContext.getBean(AsqConfiguration.class);
		// The initial message puts the application's major version into the bundle text through
		// StringUtils.formatString. syncBusinessData writes the same text again before it starts
		// its task.
		progressMessage.setText(StringUtils.formatString(resourceBundle.getString("SyncController.message.text.1"), BuildInfo.getInstance().getMajorVersion()));
		// The FXML-injected pane is replaced by the main scene's own background status pane. As a
		// result, every show, hide and width change in this controller acts on the main window's
		// status bar, not on this dialog.
		statusPaneBackgroundSync = applicationService.getMainSceneController().getStatusPaneBackgroundSync();
		statusPaneBackgroundSync.hideGlobalProgressBar();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeShow() {
		// Copies the four inputs from the progress window, so the stage must be a
		// SynchronizeProgressWindow or the cast fails. These values must be in place before
		// afterShow, which switches on operation and whose tasks read entityId, customId and
		// customers.
		setOperation(((SynchronizeProgressWindow) getStage()).getOperation());
		setEntityId(((SynchronizeProgressWindow) getStage()).getEntityId());
		setCustomId(((SynchronizeProgressWindow) getStage()).getCustomId());
		setCustomers(((SynchronizeProgressWindow) getStage()).getCustomers());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterShow() {
		// When the session is offline nothing starts: no task is created, the cursor is not
		// changed and no button is hidden.
		if (UserSession.getInstance().isOnline()) {
			// The wait cursor is set on the scene before the task starts, and no code in this
			// controller sets it back; the tasks' success handlers close the window instead.
			this.getScene().setCursor(Cursor.WAIT);
			// Each code maps to exactly one operation. Code 28 appears out of numeric order but is
			// matched like any other case, and codes with no case, such as 0, do nothing. The
			// network-lost handlers below reopen this window with codes 1 and 3.
			switch (operation) {
				case 1:
					cancelBtn.setVisible(false);
					initData();
					break;
				case 2:
					cancelBtn.setVisible(false);
					syncData();
					break;
				case 3:
					cancelBtn.setVisible(false);
					checkUpdates();
					break;
				case 4:
					cancelBtn.setVisible(false);
					syncUserInterface();
					break;
				case 5:
					cancelBtn.setVisible(false);
					syncBusinessData();
					break;
				case 6:
					cancelBtn.setVisible(false);
					syncPriceList();
					break;
				case 7:
					cancelBtn.setVisible(false);
					syncBinaryData();
					break;
				case 8:
					cancelBtn.setVisible(false);
					syncDealerPriceList();
					break;
				case 9:
					cancelBtn.setVisible(false);
					syncCustomNotificationList();
					break;
				case 10:
					cancelBtn.setVisible(false);
					verifyMigration();
					break;
				case 11:
					cancelBtn.setVisible(false);
					saveCustomer();
					break;
				case 12:
					cancelBtn.setVisible(false);
					saveFarm();
					break;
				case 13:
					cancelBtn.setVisible(false);
					saveBarn();
					break;
				case 14:
					cancelBtn.setVisible(false);
					saveQuotation();
					break;
				case 15:
					cancelBtn.setVisible(false);
					saveQuotationSystemGroup();
					break;
				case 16:
					cancelBtn.setVisible(false);
					saveQuotationRenewal();
					break;
				case 17:
					cancelBtn.setVisible(false);
					saveSnapshot();
					break;
				case 18:
					cancelBtn.setVisible(false);
					removeCustomer();
					break;
				case 19:
					cancelBtn.setVisible(false);
					removeFarm();
					break;
				case 20:
					cancelBtn.setVisible(false);
					removeBarn();
					break;
				case 21:
					cancelBtn.setVisible(false);
					removeQuotationSystemGroup();
					break;
				case 22:
					cancelBtn.setVisible(false);
					importCustomers();
					break;
				case 23:
					cancelBtn.setVisible(false);
					loadTeamCustomers();
					break;
				case 24:
					cancelBtn.setVisible(false);
					moveCustomer();
					break;
				case 28:
					cancelBtn.setVisible(false);
					moveCustomers();
					break;
				case 25:
					cancelBtn.setVisible(false);
					accessUser();
					break;
				case 26:
					cancelBtn.setVisible(false);
					releaseUser();
					break;
				case 27:
					cancelBtn.setVisible(false);
					copyQuotation();
					break;
				case 29:
					cancelBtn.setVisible(false);
					changeTeam();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Set operation to be performed by the task.
	 * 
	 * @param operation
	 */
	private void setOperation(int operation) {
		this.operation = operation;
	}
	
	/**
	 * Set identifier of the entity to be synchronized.
	 * 
	 * @param entityId
	 */
	private void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * Set additional identifier used by the operation.
	 * 
	 * @param customId
	 */
	private void setCustomId(Long customId) {
		this.customId = customId;
	}

	/**
	 * Set customers to be synchronized.
	 * 
	 * @param customers
	 */
	private void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

	/**
	 * Initializes the local data store from the server.
	 * <p>
	 * If an upgrade of the application is required, the user is asked to upgrade first.
	 * After a successful initialization the Liquibase changes are run and the
	 * application preferences are loaded.
	 */
	public void initData() {		
		// A pending required upgrade replaces the whole initialization with the upgrade dialog,
		// and no task is created in that case.
		if (UserSession.getInstance().isRequireUpgrade()) {
			confirmUpgrade();
		} else {
			// Anonymous SyncTask: proceedTask does the work and fills result, and handleSuccess or
			// handleError react afterwards. Every operation in this class follows this shape and
			// stores its task in the task field, where cancelAction and syncData can reach it.
			task = new SyncTask(getStage(), resourceBundle, "initialization", 
					resourceBundle.getString("SyncController.error.initData"), 
					resourceBundle.getString("SyncController.error.initData.text")) {
				@Override
				protected void proceedTask() {
					SyncService syncService = ApplicationContext.getBean(SyncService.class);
					// The bar is animated on a separate thread that polls result, so the animation
					// jumps to full as soon as result reports success.
					animateProgress(result);
					try {
						// call REST-API for preparing replication database
						result.setResult(syncService.init());
						
						// set online first run session variable and store it to database
						UserSession.getInstance().setOnlineFirstRun(false);
						PreferenceService preferenceService = ApplicationContext.getBean(PreferenceService.class);
						preferenceService.saveOnlineFirstRunPreference();
					} catch (ServiceException exc) {
						// On failure the result carries the bundle error text as notification and
						// the exception message as details. The first-run flag stays set, because
						// the exception skips the lines that clear and save it.
						log.error(exc.getMessage(), exc);
						result.setSuccessful(false);
						result.setNotification(resourceBundle.getString("SyncController.error.initData.text"));
						result.setNotificationDetails(exc.getMessage());
					}
					// The metadata change log runs only after a successful init and is handed to
					// PlatformHelper.run. After a failure the local schema is left as it was.
					PlatformHelper.run(() -> {
						if (result.isSuccessful()) {
							runLiquibaseChanges();
						}
					});
				}
				
				@Override
				protected void handleSuccess() {
					PlatformHelper.run(() -> {
						// successful completion of synchronization
						SyncController.this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
						// One group collects the completion message. For an external dealer
						// allowed to see prices whose price list version differs from the
						// server's, the group also gets a level 2 price list notice. The group is
						// inserted into the overview pane once filled.
						NotificationGroup notificationGroup = applicationService.createNotificationGroup();
						NotificationBuilder.createNotification()
							.withNotificationGroup(notificationGroup)
							.withNotificationLevel(1)
							.withNotificationText(SyncController.this.resourceBundle.getString("SyncController.initCompleted.text"));
						if (checkPriceListUpdates()) {
							NotificationBuilder.createNotification()
								.withNotificationGroup(notificationGroup)
								.withNotificationLevel(2)
								.withNotificationText(SyncController.this.resourceBundle.getString("OverviewController.update.pricelist.text"));
						}
						NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
						// After the notifications, preferences are loaded, the backup timestamp is
						// saved and the main scene refreshed. Then ON_CLOSE_ACTION closes this
						// progress window.
						applicationService.loadApplicationPreferences();
						applicationService.saveLastBackupTimestamp();
						applicationService.getMainSceneController().refreshAfterSynchronizeData();
						Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
					});
				}
				
				// Unlike most tasks here, this one does not call the inherited handleError, so
				// every failure goes through the network-lost dialog loop.
				@Override
				protected void handleError() {
					// check, if the error is network lost exception.
					networkLost();
				}
				
				/**
				 * Procedure for network lost error.
				 * 
				 * @return {@code false} if the connection was restored and the initialization was restarted,
				 * {@code true} otherwise
				 */
				@Override
				protected boolean networkLost() {
					// Holds the return value written from inside the PlatformHelper.run lambda. It
					// starts true and becomes false only when the connection is back and the
					// initialization window has been reopened.
					AtomicBoolean result = new AtomicBoolean(true);
					PlatformHelper.run(() -> {
						// The dialog repeats until the user picks retry while the application is
						// online. Picking close calls performExit and then continues the loop;
						// picking retry while still offline also loops.
						while (true) {
							if (!applicationService.showConfirmDialogWithCustomButtons(
									resourceBundle.getString("SyncController.message.networkLost"), 
									resourceBundle.getString("SyncController.message.networkLost.retry"), 
									resourceBundle.getString("SyncController.message.networkLost.close"))) {
								applicationService.performExit();
								continue;
							}
							if (applicationService.isOnline()) {
								// Once online, this task is cancelled, the reconnect pane is
								// hidden and a new progress window opens with operation 1, which
								// reaches initData again through afterShow.
								cancelTask();
								applicationService.getMainSceneController().hideReconnectPane();
					            AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 1)
									.withTitle(resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
									.show();	
								result.set(false);
								return;
							}
						}
					});
					return result.get();
				}
			};
			task.startTask();
		}
	}
	
	/**
	 * Synchronize local datastore.
	 */
	public void syncData() {
		// remove update notifications
		NotificationHelper.setUpdateNotificationsInactive();
		// A task still running from an earlier operation of this controller is finished before the
		// field is overwritten by the new one.
		if (task != null && task.isRunning()) {
			task.finishTask();
		}
		task = new SyncTask(getStage(), resourceBundle, "synchronization", 
				resourceBundle.getString("SyncController.error.syncData"), 
				resourceBundle.getString("SyncController.error.syncData.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				animateProgress(result);
				try {
					// call REST-API for data synchronization
					result.setResult(syncService.sync());
					// The completion text is set only on success. On a ServiceException the catch
					// block sets the error text instead.
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncCompleted.text"));
					}
				} catch (ServiceException e) {
					log.error(e.getMessage(), e);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncData.text"));
					result.setNotificationDetails(e.getMessage());
				}
				// As in initData, the metadata change log runs only after a successful sync.
				PlatformHelper.run(() -> {
					if (result.isSuccessful()) {
						runLiquibaseChanges();
					}
				});
			}
			
			@Override
			protected void handleSuccess() {
				// The inherited success handling runs first, then the main scene is refreshed and
				// the window closed on the platform path.
				super.handleSuccess();
				PlatformHelper.run(() -> {		
					applicationService.getMainSceneController().refreshAfterSynchronizeData();
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}
		};
		task.startTask();
	}

	/**
	 * request the server for dashboard data and updates.
	 * @see #syncImportLocalCountryTemplate()
	 */
	public void checkUpdates() {
		
		// remove update notifications
		NotificationHelper.setUpdateNotificationsInactive();
		
		// A required upgrade blocks the check entirely, as in initData.
		if (UserSession.getInstance().isRequireUpgrade()) {
			confirmUpgrade();
		} else {
			// check, if the ASQ version has to be updated
			// do the check for update only for non super user access.
			if (!UserSession.getInstance().isSuperUserAccess() && checkReleaseInfoAndInterrupt()) {
				return;
			}
			task = new SyncTask(getStage(), resourceBundle, "check updates", 
					resourceBundle.getString("SyncController.error.checkUpdates"), 
					resourceBundle.getString("SyncController.error.checkUpdates.text")) {
				@Override
				protected void proceedTask() {
					SyncService syncService = ApplicationContext.getBean(SyncService.class);
					TeamSyncService teamSyncService = ApplicationContext.getBean(TeamSyncService.class);
					try {
						// Five steps, one for each nextStep call below. The bar reads 0.2 after
						// the start, 0.4 after checkUpdates, 0.6 after the background updates, 0.8
						// after the team updates and 1.0 after the local data work.
						setNumSteps(CHECK_UPDATE_STEPS);
						nextStep();
						result.setResult(syncService.checkUpdates());
						nextStep();
						// The same result object goes to the background and team update calls, and
						// handleSuccess later reads it for success and for the team notification.
						syncService.processBackgroundUpdates(result);
						nextStep();
						// Synchronize data for team leader
						teamSyncService.syncTeamUpdates(result);
						nextStep();
						
						if (result.isSuccessful()) {
							// Session preferences are saved only when result is still successful.
							// The cleanup, customer loading and sequence adjustment below run in
							// either case, unless a ServiceException was thrown.
							applicationService.saveSessionPreferences();
						}
						// clean up local data storage 
						userDataService.cleanupLocalData();
						// load updated customers and localData
						userDataService.loadCustomers(result);
						// adjust sequence values
						userDataService.adjustSequences();
						nextStep();
					} catch (ServiceException exc) {
						log.error(exc.getMessage(), exc);
						result.setSuccessful(false);
						result.setNotification(resourceBundle.getString("SyncController.error.checkUpdates.text"));
						result.setNotificationDetails(exc.getMessage());
					}
				}
				
				@Override
				protected void handleSuccess() {
					// All follow-up work is skipped on an unsuccessful result: no notifications,
					// no template import and no close event from this handler.
					PlatformHelper.run(() -> {
						if (result.isSuccessful()) {
							createUpdateNotifications(false);
							// A non-empty notification in the result adds a team notification.
							// createTeamNotification reads both of the result's texts as bundle
							// keys.
							if (!StringUtils.isEmpty(result.getNotification())) {
								createTeamNotification(result);
							}
							// sync local country template
							syncImportLocalCountryTemplate();
							// close SyncController after creating notifications
							Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
						}
					});
					// This line runs directly in handleSuccess, outside the PlatformHelper.run
					// block above.
					statusPaneBackgroundSync.hideGlobalProgressBar();
				}

				@Override
				protected void handleError() {
					// check, if the error is network lost exception.
					networkLost();
					// hide and reset progress bar
					statusPaneBackgroundSync.hideGlobalProgressBar();
				}
				
				/**
				 * Procedure for network lost error.
				 * Asks until the connection is restored and restarts the check for updates.
				 * 
				 * @return always {@code false}
				 */
				@Override
				protected boolean networkLost() {
					// Unlike the loop in initData, this one runs directly in networkLost. It
					// returns false once the progress window for operation 3 has been handed to
					// PlatformHelper.run. Picking close calls performExit and the loop asks again.
					boolean neverGottenOnline = true;
					while (neverGottenOnline) {
						if (!applicationService.showConfirmDialogWithCustomButtons(
								resourceBundle.getString("SyncController.message.networkLost"), 
								resourceBundle.getString("SyncController.message.networkLost.retry"), 
								resourceBundle.getString("SyncController.message.networkLost.close"))) {
							applicationService.performExit();
						} else if (applicationService.isOnline()) {
							cancelTask();
							applicationService.getMainSceneController().hideReconnectPane();
							// Sync needs to be delayed and run on main event thread
							PlatformHelper.run(() -> AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 3)
													.withTitle(resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
													.show());
							neverGottenOnline = false;
						}
					}
					return false;
				}
			};
			task.startTask();
		}
	}

    /**
     * import the local country template and request dashboard data afterwards.
     */
	private void syncImportLocalCountryTemplate() {
		// Second task of the check-for-updates chain, started from checkUpdates' success handler.
		// It replaces the task field, so cancelAction targets this import from then on.
		task = new SyncTask(getStage(), resourceBundle, "import local country template synchronization", 
				resourceBundle.getString("SyncController.error.syncImportLocalCountryTemplate"), 
				resourceBundle.getString("SyncController.error.syncImportLocalCountryTemplate.text")) {
			@Override
			protected void proceedTask() {
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				try {					
					// On a ServiceException the result is marked failed through
					// syncCheckUpdateErrorHandler and both background flags on the main scene are
					// cleared. The running listener below also sets them when the task stops
					// running.
					localDataSyncService.importLocalCountryTemplateData(result);
				} catch (ServiceException exception) {
					log.error(exception.getMessage(), exception);
					syncCheckUpdateErrorHandler(
							exception.getMessage(),
							resourceBundle.getString("SyncController.error.syncImportLocalCountryTemplate.text"), result);
					setBackgroundPropertyForImportLocalCountryTemplate(Boolean.FALSE);
				}
			}

			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					// Only a successful import moves on to the dashboard request; a failed import
					// ends the chain here.
					if (result.isSuccessful()) {
						statusPaneBackgroundSync.hideGlobalProgressBar();
						// sync dashboard update
						syncCheckDashboardUpdate();
						// close SyncController 
						Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
					}
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};

		// bind progress property with the background progress bar
		task.runningProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) ->
				setBackgroundPropertyForImportLocalCountryTemplate(newValue)
		);		

		// The running listener is attached before startTask, and each change writes the new
		// running state into the main scene's template import and dashboard flags. The background
		// bar is shown after the task is started.
		task.startTask();
		// show progress bar for background synchronization
		initStatusPaneBackgroundSync("SynchronizeBackgroundProgressWindow.syncLocalCountryTemplate.title");
	}

    /**
     * request dashboard data.
     */
	private void syncCheckDashboardUpdate() {
		// Last task of the chain. It requests dashboard data and, on success, posts background
		// update notifications and starts the background synchronization service.
		task = new SyncTask(getStage(), resourceBundle, "check dashboard update synchronization",
				resourceBundle.getString("SyncController.error.syncCheckDashboardUpdate"), 
				resourceBundle.getString("SyncController.error.syncCheckDashboardUpdate.text")) {
			@Override
			protected void proceedTask() {
				DashboardSyncService dashboardSyncService = ApplicationContext.getBean(DashboardSyncService.class);
				try {
					result.setResult(dashboardSyncService.getDashboardData(result));
				} catch (ServiceException exception) {
					log.error(exception.getMessage(), exception);
					syncCheckUpdateErrorHandler(
							exception.getMessage(), 
							resourceBundle.getString("SyncController.error.syncCheckDashboardUpdate.text"), result);
					// Only the dashboard flag is cleared here; the template import flag belongs to
					// the previous task's listener.
					setBackgroundPropertyForCheckDashboardUpdate(Boolean.FALSE);
				}
			}

			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					// The background service starts only after a successful dashboard request. The
					// bar is hidden and the main scene refreshed in both cases.
					if (result.isSuccessful()) {
						// create App notifications for update content in the background
						createUpdateNotifications(true);
						// start background synchronization
						// and close SyncController 
						BackgroundService backgroundService = ApplicationContext.getBean(BackgroundService.class);
						backgroundService.startBackgroundSynchronization();
						Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
					}
					statusPaneBackgroundSync.hideGlobalProgressBar();
					getMainSceneController().refreshAfterSynchronizeData();
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};

		// bind progress property with the background progress bar
		task.runningProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> 
				setBackgroundPropertyForCheckDashboardUpdate(newValue)
		);
		// Here the listener copies the running state into the dashboard flag only.
		task.startTask();
		// show progress bar for background synchronization
		initStatusPaneBackgroundSync("SynchronizeBackgroundProgressWindow.syncDashboardUpdate.title");
	}
	
	/**
	 * create a notification from the result of the check updates process
	 * @param result
	 */
	private void createTeamNotification(ExecutionResult result) {
		// The result's notification and details are used as resource bundle keys, not as display
		// text, so whatever filled them must store keys that exist in this controller's bundle.
		// Details are added only when non-empty.
		NotificationGroup notificationGroup = applicationService.createTeamNotificationGroup();
		if (StringUtils.isEmpty(result.getNotificationDetails())) {
			NotificationBuilder.createNotification()
				.withNotificationGroup(notificationGroup)
				.withNotificationLevel(1)
				.withNotificationText(resourceBundle.getString(result.getNotification()));
		} else {
			NotificationBuilder.createNotification()
				.withNotificationGroup(notificationGroup)
				.withNotificationLevel(1)
				.withNotificationText(resourceBundle.getString(result.getNotification()))
				.withNotificationDetails(resourceBundle.getString(result.getNotificationDetails()));
		}
		NotificationHelper.insertTeamNotificationGroupToOverviewPane(notificationGroup);
	}

	/**
	 * create notifications from the result of the check updates process.
	 * @param backgroundSyncProcessRun {@code true} if Check dashboard background process run, {@code false} otherwise
	 */
	private void createUpdateNotifications(boolean backgroundSyncProcessRun) {
		// The publish updates are read by a database task, and the notifications are built in its
		// success handler. They therefore appear only after DatabaseExecutor has run that task
		// successfully.
		LoadPublishUpdatesTask loadPublishUpdatesTask = new LoadPublishUpdatesTask();
		
		// create new NotificationGroup parent to the NotificationPair instances
		NotificationGroup notificationGroup = applicationService.createNotificationGroup();
		
		// Success event handler function which will be invoked when the Task has
		// succeeded.
		EventHandler<WorkerStateEvent> successEventHandler = event -> {
			// In foreground mode, one notification is created for each Publish whose update flag
			// is set. In background mode only the dealer price list check applies. For example, a
			// background run for a dealer whose list is current adds nothing here and falls
			// through to the not-found text.
			if (!backgroundSyncProcessRun) {
				// creates update notification for timeline news
				loadPublishUpdatesTask.getValue().stream()
					.filter(Publish::getUpdateAvailable)
					.forEach(publish -> createUpdateNotification(publish, notificationGroup));
			}
			if (backgroundSyncProcessRun && checkPriceListUpdates()) {
				// create pricelist update notification
				NotificationBuilder.createNotification()
					.withNotificationGroup(notificationGroup)
					.withNotificationLevel(2)
					.withNotificationText(resourceBundle.getString("OverviewController.update.pricelist.text"));
			}
			// show information if no updates are found
			if (notificationGroup.getNotifications().isEmpty()) {
				// A group still empty at this point gets one level 1 text, so every group inserted
				// by this handler holds at least one notification. The text differs between
				// background and foreground runs.
				String notFoundUpdatesText = getNotFoundUpdatesText(backgroundSyncProcessRun);
				NotificationBuilder.createNotification()
					.withNotificationGroup(notificationGroup)
					.withNotificationLevel(1)
					.withNotificationText(notFoundUpdatesText);
			}
			NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
		};
		// executes the loadPublishUpdatesTask and
		// invokes the successEventHandler after success execution
		DatabaseExecutor.getInstance().submitDbTask(loadPublishUpdatesTask, successEventHandler);
		
		// start execution of the submitted database tasks
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * create a new update notification
	 * @param publish - read update information from this param
	 * @param notificationGroup - parent group {@link NotificationGroup}
	 */
	private void createUpdateNotification(Publish publish, NotificationGroup notificationGroup) {
		// create new Notification child NotificationPair
		NotificationBuilder.createUpdateNotification(publish, resourceBundle)
			.withNotificationGroup(notificationGroup)
			.withNotificationLevel(2);
	}

	/**
	 * Runs the Liquibase change log for the loaded metadata and resets the application cache.
	 * Errors are only logged.
	 */
	private void runLiquibaseChanges() {
		// Errors from the change log or the cache reset are caught and logged here, so they never
		// reach the task that called this method; by then that task has already recorded success.
		try {
			LiquibaseInitializer liquibaseInitializer = ApplicationContext.getBean(LiquibaseInitializer.class);
			// The application cache is reset only after the change log ran without an exception.
			liquibaseInitializer.runChangeLog("database/asq-local-db-load-metadata.xml");
			ApplicationCache.getInstance().resetCache();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Synchronize user interface data.
	 */
	public void syncUserInterface() {
		// remove user interface update notifications
		NotificationHelper.setUpdateNotificationsInactive("USER_INTERFACE");
		// Only USER_INTERFACE update notifications were deactivated above. The success handler
		// refreshes the main scene but fires no close event.
		task = new SyncTask(getStage(), resourceBundle, "user inteface synchronization", 
				resourceBundle.getString("SyncController.error.syncUserInterface"), 
				resourceBundle.getString("SyncController.error.syncUserInterface.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					animateProgress(result);
					// call REST-API for user interface synchronization
					result.setResult(syncService.syncUserInterface());
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncUserInterfaceCompleted.text"));
					}
				} catch (ServiceException e) {
					log.error(e.getMessage(), e);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncUserInterface.text"));
					result.setNotificationDetails(e.getMessage());
				}
			}
			
			@Override
			protected void handleSuccess() {
				super.handleSuccess();
				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterSynchronizeData());
			}
		};
		task.startTask();
	}
	
	/**
	 * Synchronize business data from the server.
	 */
	public void syncBusinessData() {
		if (UserSession.getInstance().isRequireUpgrade()) {
			confirmUpgrade();
		} else {
			progressMessage.setText(StringUtils.formatString(resourceBundle.getString("SyncController.message.text.1"), BuildInfo.getInstance().getMajorVersion()));
			// remove business data update notifications
			NotificationHelper.setUpdateNotificationsInactive("BUSINESS_DATA");
			task = new SyncTask(getStage(), resourceBundle, "metadata synchronization", 
					resourceBundle.getString("SyncController.error.syncBusinessData"), 
					resourceBundle.getString("SyncController.error.syncBusinessData.text")) {
				@Override
				protected void proceedTask() {
					SyncService syncService = ApplicationContext.getBean(SyncService.class);
					try {
						animateProgress(result);
						// call REST-API for business data synchronization
						result.setResult(syncService.syncBusinessData());
						if (result.isSuccessful()) {
							result.setNotification(resourceBundle.getString("SyncController.syncBusinessDataCompleted.text"));
						}
					} catch (ServiceException exc) {
						log.error(exc.getMessage(), exc);
						result.setSuccessful(false);
						result.setNotification(resourceBundle.getString("SyncController.error.syncBusinessData.text"));
						result.setNotificationDetails(exc.getMessage());
					}
				}
				
				@Override
				protected void handleSuccess() {
					super.handleSuccess();
					PlatformHelper.run(() -> {
						applicationService.getMainSceneController().refreshAfterSynchronizeData();
						// Non-blank notification details from the business data sync are shown in
						// a scrolling info dialog before the window closes.
						if (result.getNotificationDetails() != null && !result.getNotificationDetails().trim().isEmpty()) {
							applicationService.showInfoDialogWithScroll(result.getNotificationDetails());
						}
						Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
					});
				}
			};
			task.startTask();
		}
	}

	/**
	 * Synchronize price list.
	 */
	public void syncPriceList() {
		// remove price list update notifications
		NotificationHelper.setUpdateNotificationsInactive("PRICE_LIST");
		task = new SyncTask(getStage(), resourceBundle, "price list synchronization", 
				resourceBundle.getString("SyncController.error.syncPriceList"), 
				resourceBundle.getString("SyncController.error.syncPriceList.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					animateProgress(result);
					// call REST-API for price list synchronization
					result.setResult(syncService.syncPriceList());
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncPriceListCompleted.text"));
					}
				} catch (ServiceException e) {
					log.error(e.getMessage(), e);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncPriceList.text"));
					result.setNotificationDetails(e.getMessage());
				}
			}
			
			@Override
			protected void handleSuccess() {
				super.handleSuccess();
				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterSynchronizeData());
				// Here the close event is fired outside the PlatformHelper.run block, right after
				// the refresh has been handed over.
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}
		};
		task.startTask();
	}
	
	/**
	 * Synchronize dealer price list.
	 */
	public void syncDealerPriceList() {
		// remove dealer price list update notifications
		NotificationHelper.setUpdateNotificationsInactive("DEALER_PRICE_LIST");
		// Same flow as syncPriceList, for the DEALER_PRICE_LIST category and the dealer price list
		// call.
		task = new SyncTask(getStage(), resourceBundle, "dealer price list synchronization", 
				resourceBundle.getString("SyncController.error.syncDealerPriceList"), 
				resourceBundle.getString("SyncController.error.syncDealerPriceList.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					animateProgress(result);
					// call REST-API for dealer price list synchronization
					result.setResult(syncService.syncDealerPriceList());
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncDealerPriceListCompleted.text"));
					}
				} catch (ServiceException exception) {
					log.error(exception.getMessage(), exception);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncDealerPriceList.text"));
					result.setNotificationDetails(exception.getMessage());
				}
			}
			
			@Override
			protected void handleSuccess() {
				super.handleSuccess();
				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterSynchronizeData());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}
		};
		task.startTask();
	}

	/**
	 * Synchronize binary data.
	 */
	public void syncBinaryData() {
		// remove binary data update notifications
		NotificationHelper.setUpdateNotificationsInactive("BINARY_DATA");
		// Same flow as syncUserInterface, for BINARY_DATA: the success handler refreshes the main
		// scene and fires no close event.
		task = new SyncTask(getStage(), resourceBundle, "binary data synchronization", 
				resourceBundle.getString("SyncController.error.syncBinaryData"), 
				resourceBundle.getString("SyncController.error.syncBinaryData.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					animateProgress(result);
					// call REST-API for binary data synchronization
					result.setResult(syncService.syncBinaryData());
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncBinaryDataCompleted.text"));
					}
				} catch (ServiceException e) {
					log.error(e.getMessage(), e);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncBinaryData.text"));
					result.setNotificationDetails(e.getMessage());
				}
			}
			
			@Override
			protected void handleSuccess() {
				super.handleSuccess();
				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterSynchronizeData());
			}
		};
		task.startTask();
	}

	/**
	 * Synchronize custom notification list.
	 */
	public void syncCustomNotificationList() {
		// remove custom notification update notifications
		NotificationHelper.setUpdateNotificationsInactive("CUSTOM_NOTIFICATIONS");
		// Same flow for CUSTOM_NOTIFICATIONS. After the refresh, the main scene also reloads its
		// custom notification group.
		task = new SyncTask(getStage(), resourceBundle, "custom notification list synchronization", 
				resourceBundle.getString("SyncController.error.syncCustomNotificationList"), 
				resourceBundle.getString("SyncController.error.syncCustomNotificationList.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					animateProgress(result);
					// call REST-API for custom notification list synchronization
					result.setResult(syncService.syncCustomNotificationList());
					if (result.isSuccessful()) {
						result.setNotification(resourceBundle.getString("SyncController.syncCustomNotificationListCompleted.text"));
					}
				} catch (ServiceException exception) {
					log.error(exception.getMessage(), exception);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.syncCustomNotificationList.text"));
					result.setNotificationDetails(exception.getMessage());
				}
			}

			@Override
			protected void handleSuccess() {
				super.handleSuccess();
				PlatformHelper.run(() -> {
					MainSceneController mainSceneController = applicationService.getMainSceneController();
					mainSceneController.refreshAfterSynchronizeData();
					mainSceneController.loadCustomNotificationGroup();
				});
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}
		};
		task.startTask();
	}
	
	/**
	 * Animate progress bar until the result is successful.
	 */
	private void animateProgress(ExecutionResult result) {
		// The bar is reset to zero first. The animation then runs on a new plain thread, so its
		// sleeps do not hold up the task's own worker.
		PlatformHelper.run(() -> progressBar.setProgress(0.0));
		new Thread(() -> {
			// At most 98 steps. Success is checked before each step; once it is seen, the bar
			// jumps to 1, holds for half a second and the thread ends. Without success, the bar
			// stops at 0.97 after the last step.
			for (int i = 0; i < 98; i++) {
				if (result.isSuccessful()) {
					PlatformHelper.run(() -> progressBar.setProgress(1));
					try {
						Thread.sleep(500);
					} catch (InterruptedException exc) {
						log.error(exc.getMessage(), exc);
					}
					return;
				}
				// Progress is the loop count as a fraction, so i = 35 shows 0.35.
				final double progress = i / 100.0;
				PlatformHelper.run(() -> progressBar.setProgress(progress));
				try {
					long sleepTime;
					// Sleep per step: i 0-19 and 51-79 wait 1 s, i 21-49 waits 2 s, i 81-89 waits
					// 6 s, and the rest (20, 50, 80 and 90-97) wait 7 s. A full run without
					// success takes 20 + 58 + 29 + 54 + 21 + 56 = 238 s.
					if (i < PERCENT_20 || (i > PERCENT_50 && i < PERCENT_80)) {
						sleepTime = 1000;
					} else if (i > PERCENT_20 && i < PERCENT_50) {
						sleepTime = 2000;
					} else if (i > PERCENT_80 && i < PERCENT_90) {
						sleepTime = 6000;
					} else {
						sleepTime = 7000;
					}
					Thread.sleep(sleepTime);
				} catch (InterruptedException exc) {
					// An interrupt is only logged, and the loop goes on with the next step.
					log.error(exc.getMessage(), exc);
				}
			}
		}).start();
	}
	
    /**
     * Method checks, if the current user is external dealer and has the rights to see prices.
     * If it is true checks the price list update.
     * Price list is out-dated if the version on the server differs from the version on the client. 
     * 
     * @return <br><code>true</code> if it is external dealer and price list is out-dated.</br>
     * <br><code>false</code> otherwise.</br>
     */
    private boolean checkPriceListUpdates() {
        // The three conditions are checked in order and short-circuit, so the REST version lookup
        // runs only for external dealers who are allowed to see prices.
        User activeUser = UserSession.getInstance().getActiveUser();
        return userService.isUserExternalDealer(activeUser) 
        		&& userService.isDealerPricesAllowed(activeUser)
        		&& isDealerPricelistOutDated();
    }
    
    /**
     * Checks if the price list on the client is out-dated.
     * The actual price list version on the client will be got from database. 
     * Also, the version on the server will be got from REST resource.
     * 
     * @return <code>true</code> <br>Price list version on the client differs from the version on the server.</br>
     *         <code>false</code> <br>Price list on the client is up-to-date or an error occurred in communication.</br>
     */
    private boolean isDealerPricelistOutDated() {
        Integer currentPricelistVersion = null;
        Integer pricelistVersionOnServer = null;
        try {
            // Reads the local price list version through getPriceListVersionOrCreate, then asks
            // the server for its version using the session token.
            currentPricelistVersion = externalDealershipPriceVersionService.getPriceListVersionOrCreate();
            pricelistVersionOnServer = externalDealershipService.getExternalDealershipPriceVersion(UserSession.getInstance().getSessionToken()).getVersion();
        } catch (ServiceException e) {
            // A ServiceException leaves one or both versions null. The method then reports the
            // list as up to date rather than failing.
            log.error(e.getMessage(), e);
        }
        // The list counts as out of date only when both versions are known and differ. Local 4
        // with server 5 gives true; local 5 with server 5, or a missing server version, gives
        // false.
        return currentPricelistVersion != null && pricelistVersionOnServer != null && ! pricelistVersionOnServer.equals(currentPricelistVersion);
    }
    
    /**
     * Retrieve release information from REST resource and compare the latest release version with the
     * current application version.
     * If a new version of this application is available a confirmation is required before a download is started.
     * If the new version is mandatory and the user declines the download, the application is terminated.
     * @return {@code true} if the check for updates has to be interrupted, {@code false} otherwise
     */
	private boolean checkReleaseInfoAndInterrupt() {
		// Starts false and becomes true only for a newer mandatory release or a chosen download.
		boolean interrupt = false;
		ReleaseService releaseService;
		ReleaseEntity release;
		String currentVersion;

		try {
			// retrieve information about available release versions from REST resource
			releaseSyncService.checkReleaseInfo();

			// retrieve information about the last available release
			releaseService = ApplicationContext.getBean(ReleaseService.class);
			// The latest release is read through ReleaseService after checkReleaseInfo has run. A
			// null release skips all dialogs and leaves interrupt false.
			release = releaseService.getLatestRelease();
			if (release != null) {
				log.debug("Latest release version: {}", release.getReleaseVersion());
				currentVersion = UserSession.getInstance().getAsqReleaseVersion();
				// A negative result means the session's version sorts before the latest release.
				// Equal or newer versions skip the dialogs.
				int compareResult = new ReleaseVersionComparator().compare(currentVersion, release.getReleaseVersion());

				if (compareResult < 0) { 
					log.info("ASQ Local Application update found. New release version: {}", release.getReleaseVersion());
					boolean doDownload = false;
					StringBuilder notificationText = new StringBuilder();
					notificationText.append(release.getReleaseVersion()).append(" (").append(release.getReleaseDescription()).append(')');
					// check, if the new version has to be downloaded and installed by the user
					if (release.isMandatory()) {
						// A mandatory release interrupts the check whatever the answer. YES starts
						// the download; any other button, or a dialog closed without a choice,
						// exits the application.
						interrupt = true;
						Optional<ButtonType> dialogResult = 
								applicationService.showDownloadQuitDialog(
										resourceBundle.getString("common.dialog.confirm.title"), 
										resourceBundle.getString("common.dialog.confirm"),
										StringUtils.formatString(resourceBundle.getString("ReleaseInfo.release.mandatory"), notificationText.toString()));
						if (dialogResult.isPresent() && (dialogResult.get().getButtonData() == ButtonBar.ButtonData.YES)) {
							doDownload = true;
						} else {
							applicationService.performExit();
						}
					} else {
						Optional<ButtonType> dialogResult = 
								applicationService.showDownloadCancelDialog(
										resourceBundle.getString("common.dialog.confirm.title"), 
										resourceBundle.getString("common.dialog.confirm"),
										StringUtils.formatString(resourceBundle.getString("ReleaseInfo.release"), notificationText.toString()));
						// An optional release interrupts only when YES is chosen. Otherwise the
						// check for updates continues with the current version.
						if (dialogResult.isPresent() && (dialogResult.get().getButtonData() == ButtonBar.ButtonData.YES)) {
							doDownload = true;
						}
					}

					if (doDownload) {
						// the user has decided to load the new release version
						interrupt = true;
						downloadNewVersion(release);
					}
				}
			}
		} catch (Exception exc) {
			// Any exception is logged and the current interrupt value is returned. A failing
			// release lookup therefore lets the check continue, unless a mandatory release had
			// already set interrupt.
			log.error(exc.getMessage(), exc);
		}
		return interrupt;
	}
	
	/**
	 * Method asks the user, if the application must be updated.
	 * In case of positive result the installer will be run and the application will 
	 * be terminated.
	 */
	private void confirmUpgrade() {
		try {
			// user must always upgrade the current version:
			// download the new installation file and quit the current session with
			// performExit
			Optional<ButtonType> result = 
					applicationService.showDownloadQuitDialog(
							resourceBundle.getString("common.dialog.confirm.title"),
							resourceBundle.getString("common.dialog.confirm"), 
							StringUtils.formatString(
									resourceBundle.getString("ReleaseInfo.release.mandatory"), 
									UserSession.getInstance().getRemoteVersion()));
			// The dialog shows the session's remote version, because no release entity exists on
			// this path; downloadNewVersion gets null and reads the same session value. Any answer
			// but YES, or an exception, exits the application.
			if (result.isPresent() && (result.get().getButtonData() == ButtonBar.ButtonData.YES)) {
				downloadNewVersion(null);
			} else {
				applicationService.performExit();
			}
		} catch (Exception exception) {
			log.error(exception.getMessage(), exception);
			applicationService.performExit();
		}
	}

	/**
	 * Method handles downloading of the .msi file.
	 * @param release
	 */
	private void downloadNewVersion(ReleaseEntity release) {
		// The message switches to the downloading text before the task starts. downloadMsiFile is
		// then given progressBar to report the download.
		progressMessage.setText(resourceBundle.getString("SyncController.message.text.downloading"));
		task = new SyncTask(getStage(), resourceBundle, "download new version", 
				resourceBundle.getString("SyncController.error.downloading"), 
				resourceBundle.getString("SyncController.error.downloading.text")) {
			@Override
			protected void proceedTask() {
				try {
					ReleaseHelper.getInstance().downloadMsiFile(configuration.getReleaseMsiUrl(), progressBar);
					// A null release, as passed by confirmUpgrade, falls back to the session's
					// remote version for the completion text.
					String remoteVersion = release != null ? release.getReleaseVersion():UserSession.getInstance().getRemoteVersion();
					// This message is built with String.format, while others here use
					// StringUtils.formatString or MessageFormat, so this bundle text must carry a
					// specifier that String.format understands.
					String downloadCompletedMessage = String.format(resourceBundle.getString("SyncController.downloadCompleted.text"), remoteVersion);
					result.setNotification(downloadCompletedMessage);
					result.setNotificationDetails(downloadCompletedMessage);
					result.setSuccessful(true);
					PlatformHelper.run(() -> progressMessage.setText(resourceBundle.getString("SyncController.message.text.downloadFinished")));
					progressBar.setProgress(1);
					// The one-second pause keeps the download-finished message visible before the
					// installer starts.
					Thread.sleep(1000);
					ReleaseHelper.getInstance().startInstallation();
				} catch (Exception exc) {
					log.error(exc.getMessage(), exc);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("SyncController.error.downloading.text"));
					String exceptionMessage;
					// When the exception wraps another, the inner exception's message becomes the
					// notification details.
					if (exc.getCause() != null) {
						exceptionMessage = exc.getCause().getMessage();
					} else {
						exceptionMessage = exc.getMessage();
					}
					result.setNotificationDetails(exceptionMessage);
				}
			}
			
			@Override
			protected void handleSuccess() {
				NotificationGroup notificationGroup = applicationService.createNotificationGroup();
				NotificationBuilder.createNotification()
					.withNotificationGroup(notificationGroup)
					.withNotificationLevel(1)
					.withNotificationText(result.getNotificationDetails());
				// After a successful download and installer start, the success handler builds the
				// notification and then exits the application.
				applicationService.performExit();
			}
		};
		task.startTask();
	}
	
	/**
	 * Cancels the running synchronization task.
	 */
	@FXML
	protected void cancelAction() {
		// Only the most recently created task is cancelled, since every operation overwrites the
		// field. With no task yet, nothing happens.
		if (task != null) {
			task.cancelTask(resourceBundle.getString("Synchronization.text.taskCancelledByUser"),
					resourceBundle.getString("Synchronization.text.taskCancelledByUser.details"),
					2,
					false);
		}
	}
	
	/**
	 * Set number of steps
	 * @param numSteps
	 */
	private void setNumSteps(int numSteps) {
		// Callers set the step count before their first nextStep. currentStep is reset as well, so
		// a later run in the same controller starts from zero.
		this.numSteps = numSteps;
		// Tasks call this from their worker thread; the bar is changed on the FX thread.
		PlatformHelper.run(() -> progressBar.setProgress(0));
		currentStep = 0;
	}
	
	/**
	 * Advance progress bar to the next step.
	 */
	private void nextStep() {
		currentStep++;
		// Progress is currentStep / numSteps, capped at 1 once the count is reached or passed.
		// With 3 steps the calls give 0.33, 0.67 and 1.0, and a fourth call still gives 1. With
		// zero steps the cap gives 1 at once.
		double progress = currentStep >= numSteps ? 1 : (double) currentStep / numSteps;
		PlatformHelper.run(() -> progressBar.setProgress(progress));
	}
	
	
	/**
	 * @param backgroundSyncProcessRun {@code true} if the background synchronization has run
	 * @return text shown when no updates were found
	 */
	private String getNotFoundUpdatesText(boolean backgroundSyncProcessRun) {
		if (backgroundSyncProcessRun) {
			return resourceBundle.getString("OverviewController.backgroundUpdatesFinished.text");
		}
		return resourceBundle.getString("OverviewController.noUpdatesFound.text");
	}
	
	/**
	 * Marks the result as failed and sets the notification and its details.
	 * @param exceptionMessage
	 * @param notification
	 * @param result
	 */
	private void syncCheckUpdateErrorHandler(String exceptionMessage, String notification, ExecutionResult result) {
		// The notification is stored as given, already resolved from the bundle by each caller,
		// and the exception message becomes the details.
		result.setSuccessful(false);
		result.setNotification(notification);
		result.setNotificationDetails(exceptionMessage);
	}
	
	private MainSceneController getMainSceneController() {
		return applicationService.getMainSceneController();
	}
	
	/**
	 * Sets the local country template import and dashboard update sync properties.
	 * @param syncProperty
	 */
	private void setBackgroundPropertyForImportLocalCountryTemplate(boolean syncProperty) {
		// The import task drives both flags because the dashboard request follows it in the same
		// chain.
		MainSceneController mainSceneController = getMainSceneController();
		mainSceneController.setSyncCheckLocalCountryTemplateImportProperty(syncProperty);
		mainSceneController.setSyncCheckDashboardUpdateProperty(syncProperty);
	}
	
	/**
	 * Sets the dashboard update sync property.
	 * @param syncProperty
	 */
	private void setBackgroundPropertyForCheckDashboardUpdate(boolean syncProperty) {
		MainSceneController mainSceneController = getMainSceneController();
		mainSceneController.setSyncCheckDashboardUpdateProperty(syncProperty);
	}
	
	/**
	 * configure the {@link MainStatusPane} on the bottom of the Main Scene 
	 * when the synchronization task is started.
	 * @param taskKey - the key of the task which is shown as hint tex in the {@link MainStatusPane}
	 */
	private void initStatusPaneBackgroundSync(String taskKey) {
		// Shows the main scene's bar with the given bundle key as its hint, then pins the pane to
		// LARGE_WIDTH.
		statusPaneBackgroundSync.showGlobalProgressBar(taskKey);
		statusPaneBackgroundSync.setPrefWidth(LARGE_WIDTH);
		statusPaneBackgroundSync.setMinWidth(LARGE_WIDTH);
		statusPaneBackgroundSync.setMaxWidth(LARGE_WIDTH);
	}
	
	/**
	 * Verify that the customer data of the user have been migrated correctly.
	 * Migration errors are shown in a dialog.
	 */
	private void verifyMigration() {
		progressMessage.setText(resourceBundle.getString("SynchronizeProgressWindow.title.dataMigration"));
		// proceedTask fills the builder and handleSuccess reads it. It stays empty when no errors
		// were reported or the migration failed, and in that case no error dialog is shown.
		StringBuilder builder = new StringBuilder(256);
		
		task = new SyncTask(getStage(), resourceBundle, "data migration", 
				resourceBundle.getString("SyncController.error.migration"), 
				resourceBundle.getString("SyncController.error.migration.text")) {
			@Override
			protected void proceedTask() {
				try {
					// Two steps: 0.5 after the reset, 1.0 once the migration models have been
					// verified.
					setNumSteps(DEFAULT_NUM_STEPS);
					nextStep();
					// call REST-API for customer data for migration
					CustomerMigrationService migrationService = ApplicationContext.getBean(CustomerMigrationService.class);
					List<CustomerMigrationRestModel> customers = migrationService.getMigrationModels();
					// verify that the user data have been successfully migrated
					List<CustomerMigrationRestModel> errors = userDataService.verifyDataMigration(result, customers);
					nextStep();
					
					// The first-run flag is cleared and saved whenever verification succeeded,
					// even if some customers are listed as errors.
					if (result.isSuccessful()) {
						// when the migration run successfully:
						// reset the online first run flag and save it to database
						UserSession.getInstance().setOnlineFirstRun(false);
						PreferenceService preferenceService = ApplicationContext.getBean(PreferenceService.class);
						preferenceService.saveOnlineFirstRunPreference();
						
						if (!errors.isEmpty()) {
							// if any errors exist, create the content builder for the confirmation dialog.
							builder.append(resourceBundle.getString("verifyMigrationProcess.error.text")).append("\n");
							for (CustomerMigrationRestModel model : errors) {
								// Each error entry adds one line: either a customer that was not
								// migrated, or one migrated under a different owner name. Migrated
								// entries without a new user name add nothing, so the builder may
								// hold only the heading.
								if (!model.isMigrated()) {
									builder.append("- ")
										.append(MessageFormat.format(
												resourceBundle.getString("verifyMigrationProcess.error.migration"),
												model.getCustomerName()))
										.append("\n");
								} else if (!StringUtils.isEmpty(model.getNewUserName())) {
									builder.append("- ")
										.append(MessageFormat.format(
												resourceBundle.getString("verifyMigrationProcess.error.owner"),
												model.getCustomerName(),
												model.getNewUserName()))
										.append("\n");
								}
							}
						}
					}
				} catch (Exception exc) {
					log.error(exc.getMessage(), exc);
					String exceptionMessage;
					if (exc.getCause() != null) {
						exceptionMessage = exc.getCause().getMessage();
					} else {
						exceptionMessage = exc.getMessage();
					}
					result.setNotification(resourceBundle.getString("SyncController.error.migration.text"));
					result.setNotificationDetails(exceptionMessage);
					result.setSuccessful(false);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					// On success the error dialog comes first if there is one, then the large
					// welcome dialog, then the window closes. On failure this handler does
					// nothing.
					if (result.isSuccessful()) {
						// check, if error details are not empty
						if (!builder.isEmpty()) {
							// show migration error dialog
							DataMigrationDialog dialog = new DataMigrationDialog(builder);
							applicationService.showCustomDialog(dialog);
						}
						// show welcome dialog and close view
						applicationService.showInfoDialogLarge(resourceBundle.getString(("verifyMigrationProcess.welcome")));
						Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
					}
				});
			}
		};
		task.startTask();
	}
	
	/**
	 * Sends the local customer with id entityId to the server through LocalDataSyncService. The
	 * save and remove operations below share this shape: look up the entity, warn and skip when it
	 * is gone, otherwise step to 0.5, call the service with the shared result and step to 1.0. A
	 * ServiceException marks the result failed with the generic user data update text.
	 */
	private void saveCustomer() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Customer customer;
				try {
					customer = customerService.getCustomer(entityId);
					// A missing entity is not treated as an error: only the warning is logged, and
					// result is left as SyncTask created it.
					if (customer == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Customer", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing customer update
						localDataSyncService.processCustomer(result, customer);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				// The success handler hides the background bar through PlatformHelper.run and
				// fires the close event directly. The error handler hides the bar directly after
				// the inherited handling.
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same flow as saveCustomer, for a farm read through FarmService.getFarm.
	 */
	private void saveFarm() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				FarmService farmService = ApplicationContext.getBean(FarmService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Farm farm;
				try {
					farm = farmService.getFarm(entityId);
					if (farm == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Farm", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing farm update
						localDataSyncService.processFarm(result, farm);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same flow as saveCustomer, for a barn read through BarnService.getBarn.
	 */
	private void saveBarn() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				BarnService barnService = ApplicationContext.getBean(BarnService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Barn barn;
				try {
					barn = barnService.getBarn(entityId);
					if (barn == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Barn", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing barn update
						localDataSyncService.processBarn(result, barn);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same flow, for a quotation read through getStoredQuotation and processed by
	 * processQuotation.
	 */
	private void saveQuotation() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Quotation quotation;
				try {
					quotation = quotationService.getStoredQuotation(entityId);				
					if (quotation == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Quotaton", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing quotation update
						localDataSyncService.processQuotation(result, quotation);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same flow, for a quotation system group read through QuotationSystemGroupService.
	 */
	private void saveQuotationSystemGroup() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				QuotationSystemGroupService quotationSystemGroupService = ApplicationContext.getBean(QuotationSystemGroupService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				QuotationSystemGroup quotationSystemGroup;
				try {
					quotationSystemGroup = quotationSystemGroupService.getQuotationSystemGroup(entityId);
					if (quotationSystemGroup == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "QuotatonSystemGroup", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing quotation system group update
						localDataSyncService.processQuotationSystemGroup(result, quotationSystemGroup);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same as saveQuotation, but customId, narrowed to int, is passed as a third argument to
	 * processQuotation.
	 */
	private void saveQuotationRenewal() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Quotation quotation;
				try {
					quotation = quotationService.getStoredQuotation(entityId);
					if (quotation == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Quotaton", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing quotation update
						localDataSyncService.processQuotation(result, quotation, Integer.valueOf(customId.intValue()));
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same flow, for a snapshot read through getSnapshotDataById.
	 */
	private void saveSnapshot() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				SnapshotService snapshotService = ApplicationContext.getBean(SnapshotService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Snapshot snapshot;
				try {
					snapshot = snapshotService.getSnapshotDataById(entityId);
					if (snapshot == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Snapshot", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for processing snapshot update
						localDataSyncService.processSnapshot(result, snapshot);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Removal needs the local customer, because the entity itself is passed to removeCustomer. A
	 * customer already gone locally is only logged.
	 */
	private void removeCustomer() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Customer customer;
				try {
					customer = customerService.getCustomer(entityId);
					if (customer == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Customer", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for removing customer
						localDataSyncService.removeCustomer(result, customer);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same removal flow, for a farm read through FarmService.getFarm.
	 */
	private void removeFarm() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				FarmService farmService = ApplicationContext.getBean(FarmService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Farm farm;
				try {
					farm = farmService.getFarm(entityId);
					if (farm == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Farm", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for removing farm
						localDataSyncService.removeFarm(result, farm);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Same removal flow, for a barn read through BarnService.getBarn.
	 */
	private void removeBarn() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				BarnService barnService = ApplicationContext.getBean(BarnService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Barn barn;
				try {
					barn = barnService.getBarn(entityId);
					if (barn == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Barn", entityId);
					} else {
						setNumSteps(DEFAULT_NUM_STEPS);
						nextStep();
						// call REST-API for removing barn
						localDataSyncService.removeBarn(result, barn);
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Unlike the other removals, there is no local lookup: entityId, narrowed to int, goes
	 * straight to the service. entityId must not be null.
	 */
	private void removeQuotationSystemGroup() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				try {
					setNumSteps(DEFAULT_NUM_STEPS);
					nextStep();
					// call REST-API for removing quotation system group
					localDataSyncService.removeQuotationSystemGroup(result, entityId.intValue());
					nextStep();
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Sends the customers list copied from the window in beforeShow. Unlike moveCustomers, there
	 * is no null or empty check before the call.
	 */
	private void importCustomers() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				try {
					setNumSteps(DEFAULT_NUM_STEPS);
					nextStep();
					// call REST-API for importing customers
					localDataSyncService.importCustomers(result, customers);
					nextStep();
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Three steps: 1/3 after the reset, 2/3 after the team sync, and 1.0 at the end whether or not
	 * the team customers were loaded.
	 */
	private void loadTeamCustomers() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				TeamSyncService teamSyncService = ApplicationContext.getBean(TeamSyncService.class);
				try {
					setNumSteps(3);
					nextStep();
					// Synchronize data for team leader
					teamSyncService.syncTeamUpdates(result);
					nextStep();
					// Team customers are loaded only when the team sync left result successful.
					if (result.isSuccessful()) {
						//load team customers into local datastore 
						userDataService.loadTeamCustomers(result);
					}
					nextStep();
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				// refresh team controller
				AsqController controller = applicationService.getCurrentTabController();
				if (controller instanceof TeamController) {
					((TeamController) controller).refresh();
				}
				PlatformHelper.run(() -> statusPaneBackgroundSync.hideGlobalProgressBar());
				Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Moves the local customer entityId to the user customId on the server. When the session's
	 * team user is that target user, the customer is loaded again afterwards, which adds a third
	 * step.
	 */
	private void moveCustomer() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				Customer customer;
				try {
					customer = customerService.getCustomer(entityId);
					if (customer == null) {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Customer", entityId);
					} else {
						TeamUser teamUser = UserSession.getInstance().getTeamUser();
						// With team user id 7 and customId 7, reloadCustomer is true and numSteps
						// is 3. The bar then goes 1/3, 2/3 after a successful move, and 1.0. A
						// failed move skips the reload and stops at 2/3, and no team user means
						// two steps.
						boolean reloadCustomer = teamUser != null && teamUser.getUserId().equals(customId);
						setNumSteps(DEFAULT_NUM_STEPS + (reloadCustomer ? 1:0));
						nextStep();
						// call REST-API for moving the customer
						localDataSyncService.moveCustomer(result, customer, customId.intValue());
						if (reloadCustomer && result.isSuccessful()) {
							nextStep();
							// The reload passes entityId converted by NumericUtils.getInt and
							// writes into the same result.
							userDataService.loadCustomer(result, NumericUtils.getInt(entityId));
						}
						nextStep();
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					statusPaneBackgroundSync.hideGlobalProgressBar();
					// refresh customer list controller
					AsqController controller = applicationService.getCurrentTabController();
					// Whichever of the customer list or the team view is on the current tab is
					// refreshed. The success dialog is then shown before the window closes.
					if (controller instanceof CustomerListController) {
						((CustomerListController) controller).refresh();
					} else if (controller instanceof TeamController)  {
						((TeamController) controller).refresh();
					}
					// show info dialog
					applicationService.showInfoDialog(resourceBundle.getString("ManageAccessController.success"));
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Bulk form of moveCustomer for the customers list. The step counts and the reload rule are
	 * the same, and all moved ids are reloaded in one call.
	 */
	private void moveCustomers() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
				try {
					// A null or empty list skips the call and logs the missing-item warning, with
					// a fixed text in place of an id.
					if (customers != null && !customers.isEmpty()) {
						TeamUser teamUser = UserSession.getInstance().getTeamUser();
						boolean reloadCustomer = teamUser != null && teamUser.getUserId().equals(customId);
						setNumSteps(DEFAULT_NUM_STEPS + (reloadCustomer ? 1:0));
						nextStep();					
						// call REST-API for moving the customers
						localDataSyncService.moveCustomers(result, customers, customId.intValue());
						if (reloadCustomer && result.isSuccessful()) {
							nextStep();
							// Customer ids are converted with NumericUtils.getInt, in list order,
							// for the bulk reload.
							List<Integer> customerIds = customers.stream().map(customer -> NumericUtils.getInt(customer.getId()))
									.collect(Collectors.toList());
							userDataService.loadCustomers(result, customerIds);
						}
						nextStep();
					} else {
						log.warn(MISSING_SYNC_QUEUE_ITEM_MESSAGE, "Customers", "Empty entity list");
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					statusPaneBackgroundSync.hideGlobalProgressBar();
					// refresh customer list controller
					AsqController controller = applicationService.getCurrentTabController();
					if (controller instanceof CustomerListController) {
						((CustomerListController) controller).refresh();
					} else if (controller instanceof TeamController)  {
						((TeamController) controller).refresh();
					}
					// show info dialog
					applicationService.showInfoDialog(resourceBundle.getString("ManageAccessController.success"));
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Switches the session to the team user entityId through SyncService.access. That call's own
	 * ExecutionResult is separate from the task's result: only its success is copied, and a failed
	 * access leaves result as it was.
	 */
	private void accessUser() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					setNumSteps(DEFAULT_NUM_STEPS);
					nextStep();
					// Get data for given team user id
					ExecutionResult executionResult = syncService.access(entityId.intValue());
					if (executionResult.isSuccessful()) {
						// if access was successful ...
						result.setSuccessful(true);
					}
					nextStep();
				} catch (Exception exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					statusPaneBackgroundSync.hideGlobalProgressBar();
					// clear team sync timestamp for next team user
					UserSession.getInstance().setTeamSyncTimestamp(null);
					// change caption for all panes
					applicationService.getMainSceneController().clearAllWorkspacePaneCaptions();
					// Workspace pane captions are cleared and the application title set again
					// after the session switch.
					applicationService.setApplicationTitle();
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Ends super user access: the flag is cleared first, then the stored super user authenticates
	 * again with its own username and password. As in accessUser, only the success of that call is
	 * copied into result.
	 */
	private void releaseUser() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				try {
					setNumSteps(DEFAULT_NUM_STEPS);
					nextStep();
					// Release given team user id
					UserSession.getInstance().setSuperUserAccess(false);
					User superUser = UserSession.getInstance().getSuperUser();
					ExecutionResult executionResult = syncService.authenticate(superUser.getUsername(), 
							    								   				   superUser.getPassword(), 
							    								   				   true, 
							    								   				   false);
					if (executionResult.isSuccessful()) {
						// if access was successful then ...
						result.setSuccessful(true);
					}
					nextStep();
				} catch (Exception exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					// The super user object is cleared only in the success handler, after
					// proceedTask has used its credentials.
					statusPaneBackgroundSync.hideGlobalProgressBar();
					// reset super user
					UserSession.getInstance().setSuperUser(null);
					// clear team sync timestamp for next super user
					UserSession.getInstance().setTeamSyncTimestamp(null);
					// change caption for all panes
					applicationService.getMainSceneController().clearAllWorkspacePaneCaptions();
					applicationService.setApplicationTitle();
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}
	
	/**
	 * Copies the quotation with transfer id entityId for customId on the server, then refreshes
	 * the owning customer locally. Three steps: 1/3 after the reset, 2/3 after the copy call, 1.0
	 * at the end.
	 */
	private void copyQuotation() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
				CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
				// The quotation and its customer are looked up before any server call. Both must
				// exist locally, because their ids are read without a null check.
				Quotation quotation = quotationService.getByTransferId(entityId);
				try {
					setNumSteps(3);
					nextStep();
					Customer customer = customerService.getCustomer(quotation.getCustomerId());
					// A customer made in this session goes by its server ids first, as the copies come.
					userDataService.loadCustomer(result, customer.getTransferId().intValue());
					// call REST-API for copying the quotation
					userDataService.copyQuotation(result, entityId.intValue(), customId.intValue()); 
					nextStep();
					// The customer is deleted locally and loaded again by its transfer id, in one
					// transaction that is committed only when the reload succeeds.
					if (result.isSuccessful()) {
						PlatformTransactionManager transactionManager = ApplicationContext.getBean(PlatformTransactionManager.class);
						// A transaction with default settings is opened through Spring's
						// PlatformTransactionManager. The finally block rolls it back whenever
						// commit was not reached, whether because the reload failed or because an
						// exception was thrown.
						TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
						try {
							// reload customer after copy quotation to the new customer
							userDataService.deleteCustomer(customer.getTransferId(), true);
							userDataService.loadCustomer(result, customer.getTransferId().intValue());
							if (result.isSuccessful()) {
								transactionManager.commit(transaction);
							}
						} finally {
							if (!transaction.isCompleted()) {
								transactionManager.rollback(transaction);
							}
						}
					}
					nextStep();
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					statusPaneBackgroundSync.hideGlobalProgressBar();
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

	/**
	 * Changes the team of user entityId and, on success, resynchronizes the whole team. Three
	 * steps: a failed change skips the middle step and the team sync, leaving the bar at 2/3.
	 */
	private void changeTeam() {
		task = new SyncTask(getStage(), resourceBundle, "user data synchronization", 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate"), 
				resourceBundle.getString("SyncController.error.syncUserDataUpdate.text")) {
			@Override
			protected void proceedTask() {
				TeamSyncService teamSyncService = ApplicationContext.getBean(TeamSyncService.class);
				try {
					setNumSteps(3);
					nextStep();
					// Change team for user id
					teamSyncService.changeTeam(result, entityId.intValue());
					if (result.isSuccessful()) {
						nextStep();
						// clear team sync timestamp
						UserSession.getInstance().setTeamSyncTimestamp(null);
						// and sync complete team
						teamSyncService.syncTeamUpdates(result);
					}
					nextStep();
				} catch (Exception exc) {
					log.error(exc.getMessage(), exc);
					syncCheckUpdateErrorHandler(
							exc.getMessage(), 
							resourceBundle.getString("SyncController.error.syncUserDataUpdate.text"), result);
				}
			}
			
			@Override
			protected void handleSuccess() {
				PlatformHelper.run(() -> {
					statusPaneBackgroundSync.hideGlobalProgressBar();
					// set team leader
					UserSession.getInstance().setTeamLeader(true);
					applicationService.getMainSceneController().clearAllWorkspacePaneCaptions();
					// refresh team controller
					applicationService.getTeamController().refresh();
					Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
				});
			}

			@Override
			protected void handleError() {
				super.handleError();
				// hide and reset progress bar
				statusPaneBackgroundSync.hideGlobalProgressBar();
			}
		};
		task.startTask();
	}

}
