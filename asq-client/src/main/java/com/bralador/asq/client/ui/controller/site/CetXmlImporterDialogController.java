/*
 * Imports a CET project XML into the application, either downloaded from a configured CET web
 * service by project id or picked as a local file. beforeShow captures an optional customer and
 * refresh callback from the dialog stage. With a customer, the file goes straight to the VMS
 * importer. Without one, a customer import runs first; the customer is saved, synchronized through
 * a progress window when it has no transfer id, and then passed to the VMS import when the file
 * carries a property list. Download and importer work run on background threads, and control
 * updates are posted back to the JavaFX thread with PlatformHelper.run or Platform.runLater.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.cet.CetExport;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.transfer.CetCustomerImporter;
import com.bralador.asq.client.transfer.CetVmsImporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.dialog.CetVmsImportDialog;
import com.bralador.asq.client.ui.dialog.CetXmlImporterDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestClient;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * beforeShow must run before any import starts, because importCetCommonTask and
 * saveMilkingQuotation read customerOptional and runnableOptionalRefreshCustomerWorkspace, which
 * stay null until then.
 */
public class CetXmlImporterDialogController extends AbstractController {

  private static final Logger LOGGER = LoggerFactory.getLogger(CetXmlImporterDialogController.class);

  /**
   * Joins host, port and path, so host h, port 8080 and path p give "h:8080/p"; any scheme must
   * already be part of the configured host.
   */
  private static final String BASE_URL_FORMAT = "%s:%s/%s";
  /**
   * Together these produce the query "Req=GetProjectFile&User=<active user email>&Id=<project id>"
   * on the base URL.
   */
  private static final String REQ_PARAM = "Req";
  private static final String REQ_PARAM_VALUE = "GetProjectFile";
  private static final String USER_PARAM = "User";
  private static final String ID_PARAM = "Id";

  @FXML private StackPane rootPane;
  @FXML private StackPane workAreaPane;
  @FXML protected ProgressIndicator progressIndicator;
  @FXML private Button btnSubmit;
  @FXML private Button btnUpload;
  @FXML private Button btnCancel;
  @FXML private AsqTextFieldControl projectId;

  private SiteService siteService;
  private ApplicationService applicationService;
  private CustomerService customerService;
  private LocalDataSyncService localDataSyncService;
  private AsqConfiguration configuration;

  /**
   * Empty when the stage has no customer, which selects the customer-then-VMS import path; present
   * selects the VMS-only path.
   */
  private Optional<Customer> customerOptional;
  /**
   * Runs after a quotation save only when a customer is also present, so it matters only on the
   * VMS-only path.
   */
  private Optional<Runnable> runnableOptionalRefreshCustomerWorkspace;

  private WeakAdapter weak;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);

    siteService = ApplicationContext.getBean(SiteService.class);
    applicationService = ApplicationContext.getBean(ApplicationService.class);
    customerService = ApplicationContext.getBean(CustomerService.class);
    localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
    configuration = ApplicationContext.getBean(AsqConfiguration.class);

    // The current field value, null on first initialization, is handed to instantiate, and the
    // text listener is registered through the adapter rather than directly on the property.
    weak = WeakAdapter.instantiate(weak);
    weak.addChangeListener(
        projectId.textProperty(),
        (ChangeListener<String>)
            (observable, oldValue, newValue) -> {
              // Submit stays disabled while the project id is empty, so a download is only offered
              // once some text is entered.
              boolean emptyValue = StringUtils.isEmpty(newValue);
              btnSubmit.setDisable(emptyValue);
              if (!emptyValue) {
                projectId.setText(newValue);
              }
            });
  }

  @Override
  public void beforeShow() {
    // The cast requires this controller to be shown in a CetXmlImporterDialog; any other stage
    // type throws ClassCastException here.
    final CetXmlImporterDialog currentStage = (CetXmlImporterDialog) getStage();
    customerOptional = Optional.ofNullable(currentStage.getCustomer());
    runnableOptionalRefreshCustomerWorkspace = Optional.ofNullable(currentStage.getRunnable());
  }

  @FXML
  protected void handleCancelAction(ActionEvent event) {
    // Closing only happens on confirmation; nothing already imported is rolled back.
    if (applicationService.showConfirmDialog(
        resourceBundle.getString("cetXmlImporterDialogController.confirm.cancelChanges"))) {
      getStage().close();
    }
  }

  @FXML
  protected void handleSubmitAction(ActionEvent event) {
    String projectIdValue = projectId.getText();
    // An empty id shows an info dialog and starts neither a download nor an import.
    if (StringUtils.isEmpty(projectIdValue)) {
      applicationService.showInfoDialog(
          resourceBundle.getString("cetXmlImporterDialogController.error.empty.message"));
    } else {
      try {
        // Progress display and wait cursor are set before the temp file exists, so a failure to
        // create it is reset by showDownloadFailure in the catch below.
        applicationService.showGlobalProgressBar("customerListController.progress.importing");
        progressIndicator.setVisible(true);
        changeCursor(Cursor.WAIT);
        // createTempFile creates an empty file in the default temp directory, which is why
        // writeToFile must replace an existing file.
        var file = File.createTempFile("cet_project_temp", ".xml");
        // The download runs off the JavaFX thread so the UI stays responsive; both outcomes are
        // posted back because importCetCommonTask and the error path touch controls.
        new Thread(
                () -> {
                  try {
                    // throws ServiceException on failure
                    downloadFileStreamed(file, projectIdValue);
                    PlatformHelper.run(() -> importCetCommonTask(file));
                  } catch (ServiceException exception) {
                    // By this point downloadFileStreamed has already deleted the temp file and
                    // hidden the global progress bar; this call additionally hides the local
                    // indicator and shows the error.
                    PlatformHelper.run(() -> showDownloadFailure(exception));
                  }
                })
            .start();
      } catch (IOException exception) {
        showDownloadFailure(exception);
      }
    }
  }

  /** A failed project download: the error is shown and the progress display reset. */
  private void showDownloadFailure(Exception exception) {
    LOGGER.error(exception.getMessage(), exception);
    applicationService.showErrorDialog(
        resourceBundle.getString("cetXmlImporterDialogController.error.importCetCustomer"));
    applicationService.hideGlobalProgressBar();
    progressIndicator.setVisible(false);
    changeCursor(Cursor.DEFAULT);
  }

  @FXML
  protected void handleUploadAction(ActionEvent event) {
    FileChooser fileChooser = new FileChooser();
    FileChooser.ExtensionFilter extFilter =
        new FileChooser.ExtensionFilter(
            resourceBundle.getString("customerListController.fileChooser.fileTypeXml"), "*.xml");
    // The chooser opens in the application's remembered folder, which is moved to the chosen
    // file's parent before importing.
    fileChooser.setInitialDirectory(new File(applicationService.getDefaultFolder()));
    fileChooser.getExtensionFilters().add(extFilter);
    File file = fileChooser.showOpenDialog(getStage());
    // Only a chosen file starts an import; showOpenDialog returns null when the user cancels.
    if (FileHelper.fileChosen(file)) {
      applicationService.updateDefaultFolder(file.getParent());
      importCetCommonTask(file);
    }
  }

  /**
   * Must run on the JavaFX thread because it changes the cursor and disables the project id field;
   * the field is re-enabled only in the customer import task's finalizeTask.
   */
  private void importCetCommonTask(File file) {
    changeCursor(Cursor.WAIT);
    projectId.setDisable(true);
    if (customerOptional.isPresent()) {
      applicationService.showGlobalProgressBar("customerMainPane.progress.vms.importing");
      // A null property list makes the VMS importer use its single-argument constructor, and a
      // null runnable makes a failed VMS import show the VMS error dialog.
      importCetVmsCommonTask(file, null, customerOptional.get(), null);
    } else {
      applicationService.showGlobalProgressBar("customerListController.progress.importing");
      importCetCustomerCommonTask(file);
    }
  }

  /**
   * Streama direttamente su file temporaneo (no OutOfMemory).
   *
   * @param tempFile il file XML temporaneo da popolare
   * @param projectId l'ID del progetto CET
   * @throws ServiceException se il download fallisce; il file temporaneo viene cancellato
   */
  private void downloadFileStreamed(File tempFile, String projectId) throws ServiceException {
    // Any exception, from building the client, sending the request, validating the response or
    // writing the file, reaches the single catch below.
    try {
      RestClient restClient = RestUtils.getRestClientXmlContentType(configuration);
      restClient
          .get()
          .uri(buildCetImportUri(projectId))
          .exchange(
              (req, clientHttpResponse) -> {
                // 1) Valida lo status
                validateResponse(clientHttpResponse);
                // 2) Stream dal corpo al file temporaneo
                writeToFile(clientHttpResponse.getBody(), tempFile);
                // The exchange result is not used; the body has already been written to the file.
                return null;
              });
      return;
    } catch (Exception ex) {
      // This method runs on the download thread, so the progress bar and cursor reset is posted to
      // the JavaFX thread.
      PlatformHelper.run(
          () -> {
            applicationService.hideGlobalProgressBar();
            changeCursor(Cursor.DEFAULT);
          });
      deleteFileQuietly(tempFile);
      LOGGER.error(ex.getMessage(), ex);
      // Wrapping every failure in ServiceException lets the caller handle one exception type and
      // route it to showDownloadFailure.
      throw new ServiceException("Error while streaming file: ", ex);
    }
  }

  /**
   * Se lo status non è 2xx o il body è vuoto, lancia IOException.
   */
  private void validateResponse(ClientHttpResponse resp) throws IOException {
    if (!resp.getStatusCode().is2xxSuccessful()) {
      throw new IOException("Server returned non-success status: " + resp.getStatusCode());
    }
    // HttpHeaders.getContentLength returns -1 when the header is absent, so a response without
    // Content-Length passes; only an explicit length of zero is rejected.
    if (resp.getBody() == null || resp.getHeaders().getContentLength() == 0) {
      throw new IOException("Server returned an empty body");
    }
  }

  /**
   * Scrive l'InputStream su 'targetFile' in modo streamato (no OutOfMemory).
   */
  private void writeToFile(InputStream bodyStream, File targetFile) throws IOException {
    // Try-with-resources closes the response body once the copy ends; REPLACE_EXISTING is required
    // because the temp file already exists and Files.copy would otherwise throw
    // FileAlreadyExistsException.
    try (InputStream in = bodyStream) {
      Files.copy(bodyStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Cancella il file, registrando l'errore senza rilanciarlo.
   */
  private void deleteFileQuietly(File file) {
    try {
      // deleteIfExists does not fail when the file is already gone.
      Files.deleteIfExists(file.toPath());
    } catch (IOException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * For project id 42 this yields the configured base followed by
   * "?Req=GetProjectFile&User=<email>&Id=42"; it needs an active user in UserSession.
   */
  public URI buildCetImportUri(String projectId) {
    final String baseStr =
        String.format(
            BASE_URL_FORMAT,
            configuration.getRestCetExternalHost(),
            configuration.getRestCetExternalPort(),
            configuration.getRestCetExternalUri());

    return UriComponentsBuilder.fromUriString(baseStr)
        .queryParam(REQ_PARAM, REQ_PARAM_VALUE)
        .queryParam(
            USER_PARAM,
            UserSession.getInstance().getActiveUser().getEmail())
        .queryParam(ID_PARAM, projectId)
        .build()
        .toUri();
  }

  private void changeCursor(Cursor cursor) {
    // Skipped when no stage is attached, so cursor changes before the dialog is shown are ignored.
    if (getStage() != null) {
      getStage().getScene().setCursor(cursor);
    }
  }

  /**
   * The importer parses the file on a background thread, and the result is handled on the JavaFX
   * thread through PlatformHelper.run.
   */
  private void importCetCustomerCommonTask(File temporaryFile) {
    var task =
        new AsqCommonTask<Void>(
            "import CET customer",
            resourceBundle.getString("customerListController.error.importCetCustomer"),
            resourceBundle.getString("customerListController.error.importCetCustomer")) {
          @Override
          protected Void call() throws Exception {
            CetCustomerImporter cetCustomerImporter = new CetCustomerImporter(temporaryFile);
            ExecutionResult executionResult = cetCustomerImporter.importFile();
            PlatformHelper.run(
                () -> {
                  // On success the flow continues only when the importer produced customer
                  // criteria; when it did not, nothing is saved and no message is shown here.
                  if (executionResult.isSuccessful()) {
                    Optional<Customer> customerCriteria = cetCustomerImporter.getCustomerCriteria();
                    customerCriteria.ifPresent(
                        customer ->
                            saveCustomer(
                                executionResult,
                                customer,
                                temporaryFile,
                                cetCustomerImporter.getPropertyListCriteria()));
                  } else {
                    // On a failed import the dialog closes before the error dialog is shown.
                    applicationService.hideGlobalProgressBar();
                    progressIndicator.setVisible(false);
                    changeCursor(Cursor.DEFAULT);
                    getStage().close();
                    applicationService.showErrorDialog(
                        CetXmlImporterDialogController.this.resourceBundle.getString(
                            "customerListController.error.importCetCustomer"));
                  }
                });
            return null;
          }

          @Override
          protected void finalizeTask() {
            applicationService.hideGlobalProgressBar();
            changeCursor(Cursor.DEFAULT);
            // Re-enables the project id field that importCetCommonTask disabled, then closes the
            // dialog.
            projectId.setDisable(false);
            getStage().close();
          }
        };
    new Thread(task).start();
  }

  /**
   * Called on the JavaFX thread from the customer import task.
   */
  private void saveCustomer(
      ExecutionResult executionResult,
      Customer customer,
      File temporaryFile,
      Optional<CetExport.PropertyList> propertyListCriteria) {
    try {
      // After saving, the customer is reloaded by id so its transfer id can be inspected.
      siteService.insertOrUpdateCustomer(customer);

      Customer importedCustomer = customerService.getCustomer(customer.getId());
      // A null transfer id opens the synchronize progress window and defers the rest of the flow
      // until it closes; otherwise localDataSyncService handles the customer at once, and no VMS
      // import follows.
      if (importedCustomer.getTransferId() == null) {
        getStage().close();
        PlatformHelper.run(
            () ->
                AsqDialogBuilder.createSynchronizeProgressWindow(
                        applicationService.getCurrentStage(),
                        11,
                        importedCustomer.getId())
                    .withTitle(
                        applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                    .withOnCloseAction(
                        handler -> {
                          // Refresh customer grid
                          AsqController controller = applicationService.getCurrentTabController();
                          // The customer grid is refreshed only when the current tab is the
                          // customer list.
                          if (controller instanceof CustomerListController) {
                            ((CustomerListController) controller).refresh();
                          }

                          // This summary message is passed into the VMS import and runs there only
                          // if that import yields no milking quotation; when a quotation is saved,
                          // the workspace pane opens instead.
                          Runnable runnableCustomerExecutionResultMessage =
                              () ->
                                  applicationService.showInfoDialog(
                                      getExecutionResultCetCustomerMessage(executionResult));
                          // The VMS import re-reads the same temp file, this time using the
                          // property list found by the customer importer.
                          if (propertyListCriteria.isPresent()) {
                            importCetVmsCommonTask(
                                temporaryFile,
                                propertyListCriteria.get(),
                                importedCustomer,
                                runnableCustomerExecutionResultMessage);
                          } else {
                            applicationService.hideGlobalProgressBar();
                            progressIndicator.setVisible(false);
                            changeCursor(Cursor.DEFAULT);
                            // Posted with runLater so the info dialog opens after the close
                            // handler returns.
                            Platform.runLater(runnableCustomerExecutionResultMessage);
                          }
                        })
                    .show());
      } else {
        applicationService.hideGlobalProgressBar();
        progressIndicator.setVisible(false);
        changeCursor(Cursor.DEFAULT);
        getStage().close();
        localDataSyncService.processCustomer(executionResult, importedCustomer);
      }
    } catch (ServiceException exc) {
      LOGGER.error(exc.getMessage(), exc);
      // A failure while saving or reloading the customer shows the update error.
      applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.updateCustomer"));
    }
  }

  private void importCetVmsCommonTask(
      File file,
      CetExport.PropertyList propertyList,
      Customer customer,
      Runnable runnableCustomerExecutionResultMessage) {
    var task =
        new AsqCommonTask<Void>(
            "import CET VMS",
            resourceBundle.getString("customerMainPane.error.importCetVms"),
            resourceBundle.getString("customerMainPane.error.importCetVms")) {
          @Override
          protected Void call() throws Exception {
            // Without a property list, the file-only constructor is used.
            var cetVmsImporter =
                (propertyList != null)
                    ? new CetVmsImporter(file, propertyList)
                    : new CetVmsImporter(file);
            ExecutionResult executionResult = cetVmsImporter.importFile();
            PlatformHelper.run(
                () -> {
                  // A milking quotation exists only when the import and the filling both
                  // succeeded. Without one, nothing is saved and the failure path below runs.
                  if (executionResult.isSuccessful()) {
                    cetVmsImporter.fillCetVmsQuotationCriteria(customer);
                  }
                  Optional<MilkingQuotation> milking = cetVmsImporter.getMilkingQuotationCriteria();
                  if (milking.isPresent()) {
                    saveMilkingQuotation(customer.getId(), milking.get(), executionResult);
                  } else {
                    applicationService.hideGlobalProgressBar();
                    progressIndicator.setVisible(false);
                    changeCursor(Cursor.DEFAULT);
                    getStage().close();
                    // A runnable is present only when the import was reached from the customer
                    // path, so that path shows the customer summary instead of the VMS error.
                    if (runnableCustomerExecutionResultMessage != null) {
                      Platform.runLater(runnableCustomerExecutionResultMessage);
                    } else {
                      applicationService.showErrorDialog(
                          CetXmlImporterDialogController.this.resourceBundle.getString(
                              "customerMainPane.error.importCetVms"));
                    }
                  }
                });
            return null;
          }
        };
    new Thread(task).start();
  }

  /**
   * Saves the quotation on a background SaveQuotationTask; handleSuccess decides what the user
   * sees next.
   */
  private void saveMilkingQuotation(
      Long customerId, MilkingQuotation quotationModel, ExecutionResult executionResult) {
    var task =
        new SaveQuotationTask("saving quotation", resourceBundle) {
          @Override
          protected void handleSuccess() {
            applicationService.hideGlobalProgressBar();
            progressIndicator.setVisible(false);
            changeCursor(Cursor.DEFAULT);
            // Both values being present means the dialog was opened for an existing customer with
            // a refresh callback: the dialog closes, the workspace refreshes, and then the VMS
            // result is shown. Otherwise the customer's workspace pane opens and shows the import
            // notification.
            if (customerOptional.isPresent() && runnableOptionalRefreshCustomerWorkspace.isPresent()) {
              getStage().close();
              runnableOptionalRefreshCustomerWorkspace.get().run();
              Platform.runLater(() -> showVmsMessageDialog(executionResult));
            } else {
              openWorkspacePaneForCustomer(customerId, executionResult);
            }
          }
        };
    task.setQuotationModelCriteria(quotationModel);
    new Thread(task).start();
  }

  private void openWorkspacePaneForCustomer(Long customerId, ExecutionResult executionResult) {
    try {
      // The full customer is loaded for the workspace pane; a ServiceException is only logged, and
      // no pane opens.
      Customer customer = customerService.getFullCustomer(customerId);
      applicationService
          .getMainSceneController()
          .openWorkspacePaneForCustomer(
              customer, Boolean.FALSE, executionResult.getNotification());
    } catch (ServiceException exc) {
      LOGGER.error(exc.getMessage(), exc);
    }
  }

  private void showVmsMessageDialog(ExecutionResult executionResult) {
    // With no messages, the notification is shown in a CetVmsImportDialog; with messages, a text
    // summary is shown in an info dialog.
    if (CollectionUtils.isEmpty(executionResult.getMessages())) {
      applicationService.showCustomDialog(new CetVmsImportDialog(executionResult.getNotification()));
    } else {
      applicationService.showInfoDialog(getExecutionResultCetVmsMessage(executionResult));
    }
  }

  /**
   * With no messages, the notification fills the format of the "finished" resource. With messages
   * ["a", "b"], the result is the formatted "finished with warnings" line followed by "a\n" and
   * "b\n".
   */
  private String getExecutionResultCetCustomerMessage(ExecutionResult executionResult) {
    if (CollectionUtils.isEmpty(executionResult.getMessages())) {
      var format = resourceBundle.getString("customerListController.message.importCetCustomerFinished");
      return String.format(format, executionResult.getNotification());
    } else {
      var sb = new StringBuilder();
      var format =
          resourceBundle.getString("customerListController.message.importCetCustomerFinishedWithWarnings");
      sb.append(String.format(format, executionResult.getNotification())).append('\n');
      executionResult.getMessages().forEach(message -> sb.append(message).append('\n'));
      return sb.toString();
    }
  }

  /**
   * Always starts with the warnings title and the notification on separate lines, then one line
   * per message; for example, messages ["x"] give "title\nnotification\nx\n".
   */
  private String getExecutionResultCetVmsMessage(ExecutionResult executionResult) {
    var sb = new StringBuilder();
    var messageTitle = resourceBundle.getString("customerMainPane.importCetVms.message.warnings");
    sb.append(messageTitle).append('\n').append(executionResult.getNotification()).append('\n');
    executionResult.getMessages().forEach(message -> sb.append(message).append('\n'));
    return sb.toString();
  }
}
