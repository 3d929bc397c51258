/*
 * Shows one customer as a collapsible row: the header holds the name, formatted address, a
 * contract-end-date warning icon, a SAP-integrated icon and a strip of per-system counts with a
 * traffic-light expiration icon. setObject fills only the header, while the body (button bar plus
 * CustomerEditPane) is built lazily by setCustomer the first time the pane expands, guarded by the
 * inherited created flag. Expanding or collapsing resizes whichever parent, table view or stack
 * pane, was passed in, and collapse shrinks it only after a 500 ms delay. All button and save
 * handlers are wired in setCustomer and close over the customer passed to it, alongside the
 * inherited obj field.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.VmsInstanceService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AbstractTitledPane;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.team.TeamController;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.rest.model.user.CustomerInfoRestModel;
import com.bralador.asq.rest.model.user.SystemInfoRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class CustomerTitledPane extends AbstractTitledPane<Customer> {

  /**
   * Fixed layout values; the five count columns sit 90 px apart in the info StackPane (-15, 75,
   * 165, 255, 345), each 100 px wide with centred text, and the expiration icon follows at 475.
   */
  public static final double CUSTOMER_COLUMN_WIDTH = 550;
  public static final double SYSTEM_INFO_COLUMN_WIDTH = 100;
  public static final double DEFAULT_PADDING_TOP = 10;
  public static final double DEFAULT_PADDING_LEFT = 10;
  public static final double VMS_COLUMN_MARGIN_LEFT = -15;
  public static final double CMS_COLUMN_MARGIN_LEFT = 75;
  public static final double FEEDING_COLUMN_MARGIN_LEFT = 165;
  public static final double COOLING_COLUMN_MARGIN_LEFT = 255;
  public static final double SIGNED_COLUMN_MARGIN_LEFT = 345;
  public static final double EXPIRATION_COLUMN_MARGIN_LEFT = 475;
  /**
   * Parent table cell whose TableView is grown and shrunk on expand/collapse; null when the pane
   * is not hosted in a table.
   */
  private final TableCell parentCell;
  /**
   * Parent stack pane resized on expand/collapse; both parents may be null (no-arg constructor),
   * in which case no resizing happens.
   */
  private final StackPane parentPane;
  private final Text txtCustomerName;
  private final Text txtAddress;
  private final Text txtCountVms;
  private final Text txtCountCms;
  private final Text txtCountFeeding;
  private final Text txtCountCooling;
  private final Text txtCountSigned;
  private final ImageView imgExpiration;
  private final ImageView imgContractEndDateWarn;
  private final ImageView imgSapIntegrated;
  private final VBox vboxContent;
  /**
   * Built anew by each setCustomer call and read by every button handler, so handlers must only
   * fire after the body exists.
   */
  private CustomerEditPane customerEditPane;
  private AsqButtonPane hButtonPane;
  /**
   * Month thresholds for the traffic light, copied once from the session in the constructor, so
   * later session changes do not reach an existing pane.
   */
  private int expirationStatusUnderMonths;
  private int expirationStatusOverMonths;
  /**
   * Read when setCustomer builds the body, so changing it after the first expansion does not
   * change the buttons already shown.
   */
  @Setter
  private Boolean readOnly = false;

  /**
   * Standalone pane with no parent to resize and in edit mode.
   */
  public CustomerTitledPane() {
    this(null, null, false);
  }

  /**
   * Table-hosted variant; the read-only flag decides which buttons the body offers.
   */
  public CustomerTitledPane(TableCell parentCell, Boolean readOnly) {
    this(parentCell, null, readOnly);
  }

  /**
   * Stack-pane-hosted variant in edit mode; cancelling here also refilters the customer list.
   */
  public CustomerTitledPane(StackPane parentPane) {
    this(null, parentPane, false);
  }

  /**
   * Builds the header graphic and an empty body container; nothing customer-specific is shown
   * until setObject is called.
   */
  public CustomerTitledPane(TableCell parentCell, StackPane parentPane, Boolean readOnly) {
    super();
    this.parentPane = parentPane;
    this.parentCell = parentCell;
    this.readOnly = readOnly;

    this.expirationStatusUnderMonths = UserSession.getInstance().getExpirationStatusUnderMonths();
    this.expirationStatusOverMonths = UserSession.getInstance().getExpirationStatusOverMonths();

    VBox vbox = new VBox();
    vbox.setPrefWidth(CUSTOMER_COLUMN_WIDTH);
    vbox.getStylesheets().add("/styles/bralador-asq.css");
    vbox.getStyleClass().add("asq-titled-pane-vbox");
    vbox.setPadding(new Insets(0, 0, 0, DEFAULT_PADDING_LEFT));

    txtCustomerName = new Text();
    txtCustomerName.getStyleClass().add("asq-titled-pane-text-large");

    txtAddress = new Text();

    imgContractEndDateWarn = new ImageView();
    imgSapIntegrated = new ImageView();
    // Both icons are loaded at 16x16 with preserved ratio and smoothing; their visibility is
    // decided per customer in prepareCustomerTitle.
    imgContractEndDateWarn.setImage(new Image("/img/alert-16.png", 16, 16, true, true));
    imgSapIntegrated.setImage(new Image("/img/in-service-image.png", 16, 16, true, true));

    vbox.getChildren().addAll(txtCustomerName, txtAddress);

    txtCountVms = new Text();
    txtCountVms.getStyleClass().add("asq-titled-pane-text-count");
    txtCountVms.setWrappingWidth(SYSTEM_INFO_COLUMN_WIDTH);
    txtCountVms.setTextAlignment(TextAlignment.CENTER);
    // All count texts share one StackPane; CENTER_LEFT alignment plus a left margin places each at
    // a fixed x offset, forming columns without a grid.
    StackPane.setAlignment(txtCountVms, Pos.CENTER_LEFT);
    StackPane.setMargin(txtCountVms, new Insets(0, 0, 0, VMS_COLUMN_MARGIN_LEFT));

    txtCountCms = new Text();
    txtCountCms.getStyleClass().add("asq-titled-pane-text-count");
    txtCountCms.setWrappingWidth(SYSTEM_INFO_COLUMN_WIDTH);
    txtCountCms.setTextAlignment(TextAlignment.CENTER);
    StackPane.setAlignment(txtCountCms, Pos.CENTER_LEFT);
    StackPane.setMargin(txtCountCms, new Insets(0, 0, 0, CMS_COLUMN_MARGIN_LEFT));

    txtCountFeeding = new Text();
    txtCountFeeding.getStyleClass().add("asq-titled-pane-text-count");
    txtCountFeeding.setWrappingWidth(SYSTEM_INFO_COLUMN_WIDTH);
    txtCountFeeding.setTextAlignment(TextAlignment.CENTER);
    StackPane.setAlignment(txtCountFeeding, Pos.CENTER_LEFT);
    StackPane.setMargin(txtCountFeeding, new Insets(0, 0, 0, FEEDING_COLUMN_MARGIN_LEFT));

    txtCountCooling = new Text();
    txtCountCooling.getStyleClass().add("asq-titled-pane-text-count");
    txtCountCooling.setWrappingWidth(SYSTEM_INFO_COLUMN_WIDTH);
    txtCountCooling.setTextAlignment(TextAlignment.CENTER);
    StackPane.setAlignment(txtCountCooling, Pos.CENTER_LEFT);
    StackPane.setMargin(txtCountCooling, new Insets(0, 0, 0, COOLING_COLUMN_MARGIN_LEFT));

    txtCountSigned = new Text();
    txtCountSigned.getStyleClass().add("asq-titled-pane-text-count");
    txtCountSigned.setWrappingWidth(SYSTEM_INFO_COLUMN_WIDTH);
    txtCountSigned.setTextAlignment(TextAlignment.CENTER);
    StackPane.setAlignment(txtCountSigned, Pos.CENTER_LEFT);
    StackPane.setMargin(txtCountSigned, new Insets(0, 0, 0, SIGNED_COLUMN_MARGIN_LEFT));

    imgExpiration = new ImageView();
    imgExpiration.getStyleClass().add("asq-titled-pane-text-count");
    // Green is only the initial image; initImageExpiration replaces or hides it once customer info
    // is loaded.
    imgExpiration.setImage(new Image("/img/status-green.png", 16, 16, true, true));
    StackPane.setAlignment(imgExpiration, Pos.CENTER_LEFT);
    StackPane.setMargin(imgExpiration, new Insets(0, 0, 0, EXPIRATION_COLUMN_MARGIN_LEFT));

    StackPane infoPane = new StackPane();
    infoPane.getChildren().addAll(txtCountVms, txtCountCms, txtCountFeeding, txtCountCooling, txtCountSigned, imgExpiration);

    HBox hbox = new HBox();
    hbox.getChildren().addAll(vbox, imgContractEndDateWarn, imgSapIntegrated, infoPane);

    titledPane.setGraphic(hbox);

    vboxContent = new VBox();
    vboxContent.setFillWidth(true);
    vboxContent.setAlignment(Pos.TOP_LEFT);
    vboxContent.setPadding(new Insets(10, 0, 0, DEFAULT_PADDING_LEFT));

    // Stays hidden until the asynchronous quotation check decides a warning is due.
    imgContractEndDateWarn.setVisible(false);

    // Resizes the parent on every expand/collapse and builds the body lazily on the first
    // expansion.
    weak.addChangeListener(titledPane.expandedProperty(), new ChangeListener<Boolean>() {
      private void adjustParentHeight(Boolean expandedValue) {
        if (parentCell != null) {
          TableView tv = parentCell.getTableView();
          // Expanding adds 664 - 58 = 606 to the TableView height and collapsing subtracts 606,
          // e.g. 400 becomes 1006 and back; pref, min and max are all set so the table cannot size
          // itself otherwise.
          double newHeight = expandedValue ? (tv.getPrefHeight() + 664.0 - 58.0) : (tv.getPrefHeight() - 664.0 + 58.0);

          tv.setPrefHeight(newHeight);
          tv.setMinHeight(newHeight);
          tv.setMaxHeight(newHeight);
        }
        if (parentPane != null) {
          // The stack pane is set to 780 when expanded and 58 when collapsed. Its prefHeight is
          // unbound first because JavaFX rejects setting a bound property, then rebound to the
          // titled pane afterwards.
          double newHeight = expandedValue ? 780.0 : 58.0;
          parentPane.prefHeightProperty().unbind();
          parentPane.setPrefHeight(newHeight);
          parentPane.setMinHeight(newHeight);
          parentPane.setMaxHeight(newHeight);
          parentPane.prefHeightProperty().bind(titledPane.prefHeightProperty());
        }
      }

      @Override
      public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
        if (newValue) {
          adjustParentHeight(true);
        } else {
          // Collapse shrinks the parent 500 ms later on a daemon timer thread, so the UI change is
          // handed back to the FX thread through PlatformHelper.run.
          Timer t = new Timer(true);
          t.schedule(new TimerTask() {
            @Override
            public void run() {
              PlatformHelper.run(() -> adjustParentHeight(false));
            }
          }, 500L);
        }

        // The body is built once per pane; later expansions reuse it while created stays true.
        if (newValue && !created) {
          setCustomer(obj);
        }
      }
    });
  }

  /**
   * Refreshes only the header and counts; an already built body keeps the customer it was created
   * with.
   */
  @Override
  public final void setObject(Customer customer) {
    obj = customer;
    prepareCustomerTitle(customer);
    prepareCustomerInfo(customer);
  }


  /**
   * Implementation issue: - in editable mode the hButtonPane has to be placed at first position
   *
   * @param customer
   */
  private void setCustomer(Customer customer) {

    // Marking created first keeps later expansions from rebuilding; the previous edit pane and
    // button bar are dropped and the content container is emptied before new ones are made.
    log.debug("TitledPane content initialize");

    created = true;
    customerEditPane = null;
    hButtonPane = null;
    vboxContent.getChildren().clear();

    customerEditPane = new CustomerEditPane();
    customerEditPane.setReadOnly(readOnly);
    customerEditPane.setObject(customer);
    customerEditPane.setActiveCheckVisible(true);

    // Read-only mode offers only navigation, plus access management for team leaders, and skips
    // the save/cancel/saved wiring below.
    if (readOnly) {
      hButtonPane = UserSession.getInstance().isTeamLeader() ? new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE, BUTTON.MANAGE_ACCESS) : new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE);
      customerEditPane.setButtonPane(hButtonPane);
    } else {

      // already transferred customer
      if (customer.getTransferId() != null) {
        // Transferred customers get a button set that depends on the active tab: the customer list
        // adds Remove, the team view does not.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqController controller = applicationService.getCurrentTabController();
        if (controller instanceof CustomerListController) {
          hButtonPane = UserSession.getInstance().isTeamLeader() ? new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE, BUTTON.MANAGE_ACCESS, BUTTON.CANCEL, BUTTON.SAVE, BUTTON.REMOVE) : new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE, BUTTON.CANCEL, BUTTON.SAVE, BUTTON.REMOVE);
        } else if (controller instanceof TeamController) {
          hButtonPane = UserSession.getInstance().isTeamLeader() ? new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE, BUTTON.MANAGE_ACCESS, BUTTON.CANCEL, BUTTON.SAVE) : new AsqButtonPane(BUTTON.PROCEED_TO_WORKSPACE, BUTTON.CANCEL, BUTTON.SAVE);
        }
      } else {
        // customer without transfer id
        hButtonPane = new AsqButtonPane(BUTTON.CANCEL, BUTTON.SAVE);
      }


      customerEditPane.setButtonPane(hButtonPane);

      //------------------------------------------------------------------------------
      // Handling Events
      //------------------------------------------------------------------------------
      hButtonPane.setOnSaveAction(event -> {
        log.debug("handling OnSaveAction");

        // On valid input the message is cleared and the busy indicator toggled before
        // confirmation; the saved handler below toggles the indicator again after an update.
        if (customerEditPane.isInputValid()) {
          hButtonPane.hideValidationMessage();
          hButtonPane.toggleIndicator();
          // cancel processing if the changes were not confirmed
          if (!customerEditPane.confirmChanges()) {
            return;
          }
          customerEditPane.update();
        } else {
          ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
          hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.inputInvalid"));
        }
      });

      // Cancel reverts the edit pane, restores the header from the customer captured at build time
      // and collapses the pane.
      hButtonPane.setOnCancelAction(event -> {
        log.debug("handling OnCancelAction");

        customerEditPane.cancel();
        prepareCustomerTitle(customer);
        titledPane.setExpanded(false);
        log.debug("PARENT: {}", titledPane.getParent());

        // refresh the customer list after a cancel
        if (parentPane != null) {
          // The list refilter happens only for stack-pane-hosted panes while the customer list tab
          // is active.
          ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
          AsqController currentTabController = applicationService.getCurrentTabController();
          if (currentTabController instanceof CustomerListController) {
            ((CustomerListController) currentTabController).refilterData();
          }
        }

      });

      // After a save, the edit pane, header, counts and workspace caption are refreshed, the list
      // is refiltered and the indicator toggled back.
      customerEditPane.setOnSavedAction(event -> {
        log.debug("handling OnSavedAction");

        customerEditPane.refresh();
        prepareCustomerTitle(customer);
        prepareCustomerInfo(customer);
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getMainSceneController().refreshWorkspacePaneCaption(customer);
        AsqController currentTabController = applicationService.getCurrentTabController();
        if (currentTabController instanceof CustomerListController) {
          ((CustomerListController) currentTabController).refilterData();
        }
        hButtonPane.toggleIndicator();
      });
    }

    // following handlers will be set in order ReadOnly/Edit
    hButtonPane.setOnProceedAction(event -> {
      log.debug("handling OnProceedAction");

      ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();

      boolean isValidInput = customerEditPane.isInputValid();
      boolean isPersisted = customerEditPane.isPersisted();

      // Opening the workspace needs valid input and a persisted customer; otherwise the message
      // names the first failed condition, invalid input before unsaved.
      if (isValidInput && isPersisted) {
        hButtonPane.hideValidationMessage();
        Customer formCustomer = customerEditPane.getObject();
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        applicationService.getMainSceneController().openWorkspacePaneForCustomer(formCustomer, readOnly);

      } else if (!isValidInput) {
        hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.inputInvalid"));
      } else {
        hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.customerNotSaved"));
      }
    });

    hButtonPane.setOnManageAccessAction(event -> {
      log.debug("handling OnManageAccess");

      TeamUser teamUser = UserSession.getInstance().getTeamUser();
      Customer formCustomer = customerEditPane.getObject();

      // if action on own customer - only than validate input
      boolean isValidInput;
      boolean isPersisted;
      // Only the user's own customer is validated; another user's customer passes straight to the
      // dialog with both checks taken as true.
      if (formCustomer.getUserId().equals(teamUser.getUserId())) {
        isValidInput = customerEditPane.isInputValid();
        isPersisted = customerEditPane.isPersisted();
      } else {
        isValidInput = true;
        isPersisted = true;
      }

      if (isValidInput && isPersisted) {
        hButtonPane.hideValidationMessage();
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createManageAccessDialog(applicationService.getMainSceneController().getStage(), formCustomer).show();
      } else {
        ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        if (!isValidInput) {
          hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.inputInvalid"));
        } else {
          hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.customerNotSaved"));
        }
      }
    });

    hButtonPane.setOnRemoveAction(event -> {
      log.debug("handling OnRemoveAction");

      ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
      // Removal stops silently here when offline.
      if (!applicationService.checkOnline()) {
        return;
      }
      boolean isPersisted = customerEditPane.isPersisted();

      if (isPersisted) {
        hButtonPane.hideValidationMessage();
        // The customer is removed from the list and its workspace captions cleared only when the
        // customer list tab is active, using the pane's current object rather than the form's.
        if (confirmAction()) {
          customerEditPane.remove();

          // remove customer from the customer list
          AsqController controller = applicationService.getCurrentTabController();
          if (controller instanceof CustomerListController) {
            ((CustomerListController) controller).removeCustomer(getObject());
            applicationService.getMainSceneController().clearAllWorkspacePaneCaptions(getObject());
          }
        }
      } else {
        ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        hButtonPane.showValidationMessage(bundle.getString("AsqTitledPane.error.customerNotSaved"));
      }
    });

    // initialize layout
    vboxContent.getChildren().add(hButtonPane);
    vboxContent.getChildren().add(customerEditPane);
    titledPane.setContent(vboxContent);
  }

  /**
   * Asks for confirmation of a customer removal with a Yes/No dialog.
   */
  private boolean confirmAction() {
    ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
    ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();

    Optional<ButtonType> result = applicationService.showYesNoDialog(
        bundle.getString("common.dialog.confirm.title"),
        bundle.getString("common.dialog.confirmAction"),
        bundle.getString("customerTitlePane.confirm.message.removeCustomer"),
        Alert.AlertType.CONFIRMATION
    );
    // Closing the dialog yields an empty Optional and counts as No, as does any button other than
    // YES.
    return result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES;
  }

  /**
   * Fills the header text and starts both icon checks; the contract-end-date check finishes
   * asynchronously, the SAP check runs synchronously.
   */
  private void prepareCustomerTitle(Customer customer) {
    txtCustomerName.setText(customer.getCustomerName());

    AddressService service = ApplicationContext.getBean(AddressService.class);
    String formattedAddress = service.getFormattedAddress(customer.getAddress());
    boolean formattedAddressEmpty = service.isFormattedAddressEmpty(formattedAddress);
    txtAddress.setText(formattedAddress);
    // Classes are cleared and re-added so repeated calls do not stack them; an empty address
    // additionally gets lighter-text.
    txtAddress.getStyleClass().clear();

    if (formattedAddressEmpty) {
      txtAddress.getStyleClass().addAll("asq-titled-pane-text-normal", "lighter-text");
    } else {
      txtAddress.getStyleClass().add("asq-titled-pane-text-normal");
    }

    fillContractEndDateNotification(customer);
    fillSAPIntegratedNotification(customer, imgSapIntegrated);
  }

  /**
   * Clears all five counts first so a previous customer's numbers and tooltips never remain.
   */
  private void prepareCustomerInfo(Customer customer) {
    // cleanup all
    resetCustomerInfo(txtCountVms);
    resetCustomerInfo(txtCountCms);
    resetCustomerInfo(txtCountFeeding);
    resetCustomerInfo(txtCountCooling);
    resetCustomerInfo(txtCountSigned);

    int expirationValue = 0;
    Long customerId = customer.getTransferId();
    // Without a transfer id or session info for it, expirationValue stays 0 and the traffic light
    // shows green.
    if (customerId != null) {
      // The session info is looked up by the transfer id narrowed to int.
      CustomerInfoRestModel customerInfo = UserSession.getInstance().getCustomerInfo().get(customerId.intValue());
      if (customerInfo != null) {
        setCustomerInfo(customerInfo.getVms(), txtCountVms);
        setCustomerInfo(customerInfo.getCms(), txtCountCms);
        setCustomerInfo(customerInfo.getFeeding(), txtCountFeeding);
        setCustomerInfo(customerInfo.getCooling(), txtCountCooling);
        setCustomerInfo(customerInfo.getSigned(), txtCountSigned);

        // The expired count only drives the traffic light and is never shown as text.
        if (isValidExpiredSystemInfo(customerInfo.getExpired())) {
          expirationValue = customerInfo.getExpired().getCount();
          log.debug("expirationValue: {}", expirationValue);
        }
      }
    }

    initImageExpiration(expirationValue);
  }


  private void initImageExpiration(int expirationValue) {
    ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();

    // Zero is checked first, so it is green even though it is below the red threshold. With over =
    // 6 and under = 3: 0 or 7 gives green, 1 to 3 gives red, 4 to 6 gives yellow.
    if (expirationValue == 0 || expirationValue > expirationStatusOverMonths) {
      // GREEN
      String title = MessageFormat.format(resourceBundle.getString("customerList.contractStatus.expire.green"), expirationStatusOverMonths);
      initImageExpiration("/img/status-green.png", title);
    } else if (expirationValue <= expirationStatusUnderMonths) {
      // RED
      String title = MessageFormat.format(resourceBundle.getString("customerList.contractStatus.expire.red"), expirationStatusUnderMonths);
      initImageExpiration("/img/status-red.png", title);
    } else {
      // YELLOW
      String title = MessageFormat.format(resourceBundle.getString("customerList.contractStatus.expire.yellow"), expirationStatusOverMonths, expirationStatusUnderMonths);
      initImageExpiration("/img/status-yellow.png", title);
    }
  }

  /**
   * Applies the chosen image and tooltip unless the user's central country disables the traffic
   * light.
   */
  private void initImageExpiration(String statusImgUrl, String title) {
    // Stays true when the country lookup returns null or throws, so the light is shown by default.
    boolean showTrafficLight = true;
    try {
      CountryService countryService = new CountryService();
      Country country = countryService.getCountry(UserSession.getInstance().getActiveUser().getCentralCountry().getCountryId());
      if (country != null) {
        showTrafficLight = country.isShowTrafficLight();
      }
    } catch (Exception e) {
      // Default value will be used
      log.error("Failed to fetch fresh country from DB", e);
    }

    // Returning here leaves the previous image and tooltip untouched, only hidden.
    if (!showTrafficLight) {
      imgExpiration.setVisible(false);
      return;
    }

    imgExpiration.setVisible(true);
    imgExpiration.setImage(new Image(statusImgUrl, 16, 16, true, true));

    AsqTooltipControl contractStatus = new AsqTooltipControl(title);

    AsqTooltipControl.install(imgExpiration, contractStatus);
  }

  private boolean isValidExpiredSystemInfo(SystemInfoRestModel expired) {
    return expired != null && expired.getCount() != null;
  }

  private void resetCustomerInfo(Text txtField) {
    txtField.setText("");
    AsqTooltipControl.uninstall(txtField);
  }

  /**
   * customerInfo must be non-null, since its count is read unconditionally. An empty count leaves
   * the field blank from the earlier reset.
   */
  private void setCustomerInfo(SystemInfoRestModel customerInfo, Text txtField) {
    if (!NumericUtils.isEmpty(customerInfo.getCount())) {
      // init count information
      txtField.setText(customerInfo.getCount().toString());

      // init tooltip, if present
      if (!StringUtils.isBlank(customerInfo.getTooltip())) {
        AsqTooltipControl tooltip = new AsqTooltipControl(customerInfo.getTooltip(), true);
        AsqTooltipControl.install(txtField, tooltip);
      }
    }
  }

  /**
   * SetUp Customer Contract End Date validation has to show warning, if it's encountered,
   *
   * @param customer
   */
  private void fillContractEndDateNotification(Customer customer) {

    // Loads the customer's quotations off the UI path; the icon changes only in the success
    // handler.
    LoadQuotationsTask loadQuotationsTask = new LoadQuotationsTask();
    loadQuotationsTask.setCustomerCriteria(customer);
    // Customers quotations/vms start AsynchronousTask in order to read data from db
    // Afterwards: checks on every vms EndDate if the warning has to be shown
    EventHandler<WorkerStateEvent> successEventHandler = e -> {
      List<Quotation> quotations = loadQuotationsTask.getValue();
      boolean contractEndDateWarning = isContractEndDateWarning(quotations);
      showContractEndDateWarn(contractEndDateWarning);
    };

    DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
    // Submitting alone does not run the task; executeSubmittedTasks starts the queued work.
    DatabaseExecutor.getInstance().executeSubmittedTasks();
  }

  /**
   * A true result shows the icon with its tooltip. A false result hides the icon and removes the
   * tooltip.
   */
  private void showContractEndDateWarn(boolean contractEndDateValidation) {
    if (contractEndDateValidation) {
      ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
      AsqTooltipControl warningMessage = new AsqTooltipControl(resourceBundle.getString("customerList.contract.enddate.validation"));
      AsqTooltipControl.install(imgContractEndDateWarn, warningMessage);
      imgContractEndDateWarn.setVisible(true);
    } else {
      AsqTooltipControl.uninstall(imgContractEndDateWarn);
      imgContractEndDateWarn.setVisible(false);
    }
  }

  private boolean isContractEndDateWarning(List<Quotation> quotations) {
    // One matching quotation is enough; an empty list gives no warning.
    return quotations.stream().anyMatch(this::isContractEndDateWarning);
  }

  /**
   * Voluntary quotations need no renewal quotation and at least one signed VMS whose end date
   * Utils flags. Other models use the quotation's own signed end date.
   */
  private boolean isContractEndDateWarning(Quotation quotation) {
    // check endDate only for Quotation that has not SubQuotation (renewable)
    return Utils.isVoluntary(quotation.getModel())
        // For Voluntary checks against all VMS(s)
        ? quotation.getRenewalContractQuotationId() == null && quotation.getVmsInstanceList().stream().anyMatch(this::validateContractEndDate)
        // For all other models checks only against Quotations contract end date
        : validateContractEndDate(quotation);
  }

  /**
   * Requires no renewal quotation, a non-null end date and a signed contract before the date
   * itself is tested.
   */
  private boolean validateContractEndDate(Quotation quotation) {
    Date quotationContractEndDate = quotation.getQuotationContractEndDate();
    return quotation.getRenewalContractQuotationId() == null && quotationContractEndDate != null && quotation.isQuotationContractSigned() && validateContractEndDate(quotationContractEndDate);
  }

  /**
   * An unsigned VMS or one without an end date never triggers the warning.
   */
  private boolean validateContractEndDate(VmsInstance vmsInstance) {
    return vmsInstance.getContractEndDate() != null && vmsInstance.isContractSigned() && validateContractEndDate(vmsInstance.getContractEndDate());
  }

  /**
   * The Date is formatted to a string by ExtendedStringUtils and parsed back into a LocalDate for
   * Utils.
   */
  private boolean validateContractEndDate(Date contractEndDate) {
    LocalDate currentContractEndDate = ExtendedStringUtils.parseLocalDate(ExtendedStringUtils.convertDate(contractEndDate));
    return Utils.validateContractEndDate(currentContractEndDate);
  }

  /**
   * SetUp Customer SAP Integrated validation has to show warning, if it's encountered,
   *
   * @param customer
   */
  private void fillSAPIntegratedNotification(Customer customer, ImageView imgSapIntegrated) {
    QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
    VmsInstanceService vmsInstanceService = ApplicationContext.getBean(VmsInstanceService.class);
    try {
      // Display the SAP Integrated for in service contract on customer with no child object as well.
      List<Quotation> quotations = quotationService.getCustomerQuotations(customer);

      boolean showSAPIntegratedValidation = false;

      // A quotation with VMS instances qualifies when it is SAP integrated and any instance is
      // signed; one without instances needs its own contract signed. The break ends only the inner
      // loop, and the flag stays true.
      for (Quotation quotation : quotations) {
        List<VmsInstance> vmsInstanceList = vmsInstanceService.getVmsInstances(quotation);
        if (vmsInstanceList != null && vmsInstanceList.size() > 0) {
          for (VmsInstance vmsInstanceModel : vmsInstanceList) {
            if (quotation.isSapIntegrated() && vmsInstanceModel.isContractSigned()) {
              showSAPIntegratedValidation = true;
              break;
            }
          }
        } else {
          if (quotation.isSapIntegrated() && quotation.isQuotationContractSigned()) {
            showSAPIntegratedValidation = true;
          }
        }
      }

      if (showSAPIntegratedValidation) {
        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        AsqTooltipControl contractSAPIntegratedMsg = new AsqTooltipControl(resourceBundle.getString("customerList.SapIntegrated.validation"));
        AsqTooltipControl.install(imgSapIntegrated, contractSAPIntegratedMsg);
        imgSapIntegrated.setVisible(true);
      } else {
        imgSapIntegrated.setVisible(false);
      }
    } catch (Exception exc) {
      log.warn("Exception in fetching all Customer Quotations: {}", exc.getMessage());
      log.debug(exc.getMessage(), exc);
    }
  }
}
