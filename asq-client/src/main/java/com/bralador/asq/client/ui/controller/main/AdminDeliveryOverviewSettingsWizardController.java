/*
 * Admin dialog for delivery overview report defaults: on opening, it fills two option combo boxes
 * and six check boxes from UserSession. Save, after a confirmation, copies every choice back into
 * the session, writes each one through PreferenceService on a background thread and then closes
 * the dialog on the FX thread. Cancel closes after its own confirmation. The progress indicator is
 * shown only while a save runs.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportContractOption;
import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportItemOption;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminDeliveryOverviewSettingsWizardController extends AbstractFormController {
  private static final Logger LOGGER =  LoggerFactory.getLogger(AdminDeliveryOverviewSettingsWizardController.class);
  
	@FXML
  protected ProgressIndicator progressIndicator;

  
  /**
   * Looked up from ApplicationContext in initialize, so these stay null until FXML loading calls
   * it.
   */
  private ApplicationService applicationService;
  private PreferenceService preferenceService;

  @FXML
  private AsqComboBoxValueControl<DeliveryOverviewReportItemOption> cbItems;
  @FXML
  private AsqComboBoxValueControl<DeliveryOverviewReportContractOption> cbContracts;
  @FXML
  private CheckBox cbIncludeAdditionalArticles;
  @FXML
  private AsqCheckBoxControl cbTotalForAllCustomers;
  @FXML
  private AsqCheckBoxControl cbContractTotals;
  @FXML
  private AsqCheckBoxControl cbTotalForEachContract;
  @FXML
  private AsqCheckBoxControl cbMonthlyScheduleForEachCustomer;
  @FXML
  private AsqCheckBoxControl cbMonthlyScheduleForEachContract;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    // Runs before the combo setup, which builds option labels from the inherited resourceBundle.
    super.initialize(url, rb);
    this.applicationService = ApplicationContext.getBean(ApplicationService.class);
    this.preferenceService = ApplicationContext.getBean(PreferenceService.class);
    
    progressIndicator.setVisible(false);

    // Each combo gets its list before the saved session option is looked up in that list and
    // selected.
    initCbItems();
    initCbContracts();
    UserSession session = UserSession.getInstance();
    cbIncludeAdditionalArticles.setSelected(session.isDeliveryOverviewIncludeAdditionalArticlesOption());
    cbTotalForAllCustomers.setSelected(session.isDeliveryOverviewTotalForAllCustomersOption());
    cbContractTotals.setSelected(session.isDeliveryOverviewContractTotalOption());
    cbTotalForEachContract.setSelected(session.isDeliveryOverviewTotalForEachContractOption());
    cbMonthlyScheduleForEachCustomer.setSelected(session.isDeliveryOverviewMonthlyScheduleCustomerOption());
    cbMonthlyScheduleForEachContract.setSelected(session.isDeliveryOverviewMonthlyScheduleContractOption());
  }

  @FXML
  protected void handleCancelAction(ActionEvent event) {
    // Nothing is written on cancel, so the session keeps the values it had when the dialog opened.
    if (applicationService.showConfirmDialog(resourceBundle.getString("DeliveryOverviewReportWizard.warning.cancel"))) {
      getStage().close();
    }
  }

  @FXML
  protected void handleSaveAction(ActionEvent evt) {
    if (applicationService.showConfirmDialog(resourceBundle.getString("adminDeliveryOverviewSettingsWizard.confirmation.message"))) {
      // The spinner shows no measured progress; it only signals that the save task is running.
      progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
			progressIndicator.setVisible(true);

      // The first argument names the task, and the other two are bundle texts for save errors.
      AsqCommonTask<Void> task = new AsqCommonTask<Void>("saving preferences", resourceBundle.getString("adminDeliveryOverviewSettingsWizard.error.savePreferences"), resourceBundle.getString("adminDeliveryOverviewSettingsWizard.error.savePreferences.text")) {
          @Override
          protected Void call() throws Exception {
            // update UserSession
            UserSession session = UserSession.getInstance();
            session.setDeliveryOverviewIncludeAdditionalArticlesOption(cbIncludeAdditionalArticles.isSelected());
            session.setDeliveryOverviewTotalForAllCustomersOption(cbTotalForAllCustomers.isSelected());
            session.setDeliveryOverviewContractTotalOption(cbContractTotals.isSelected());
            session.setDeliveryOverviewTotalForEachContractOption(cbTotalForEachContract.isSelected());
            session.setDeliveryOverviewMonthlyScheduleCustomerOption(cbMonthlyScheduleForEachCustomer.isSelected());
            session.setDeliveryOverviewMonthlyScheduleContractOption(cbMonthlyScheduleForEachContract.isSelected());
            // Both combo boxes need a selection here; a null item would throw inside the task
            // before any preference is saved.
            session.setDeliveryOverviewItemOption(cbItems.getSelectedItem().getKey());
            session.setDeliveryOverviewContractOption(cbContracts.getSelectedItem().getKey());
            // save preferences
            preferenceService.saveDeliveryOverviewItemOptionPreference();
            preferenceService.saveDeliveryOverviewContractOptionPreference();
            preferenceService.saveDeliveryOverviewIncludeAdditionalArticlesOptionPreference();
            preferenceService.saveDeliveryOverviewTotalForAllCustomersOptionPreference();
            preferenceService.saveDeliveryOverviewContractTotalOptionPreference();
            preferenceService.saveDeliveryOverviewTotalForEachContractOptionPreference();
            preferenceService.saveDeliveryOverviewMonthlyScheduleCustomerOptionPreference();
            preferenceService.saveDeliveryOverviewMonthlyScheduleContractOptionPreference();
            
            // call runs on the worker thread started below, so hiding the indicator and closing
            // the stage are posted through PlatformHelper. Both happen only if every save returned
            // without throwing.
            PlatformHelper.run(() -> {
              progressIndicator.setVisible(false);
              AdminDeliveryOverviewSettingsWizardController.this.getStage().close();
            });
            
            return null;
          }

          @Override
          protected void finalizeTask() {
        	  progressIndicator.setVisible(false);
          }

      };

      // A plain thread runs the task off the FX thread, so the dialog stays responsive while
      // preferences are written.
      new Thread(task).start();
    }
  }

  /**
   * Fills the item combo from bundle texts and selects the option matching the key stored in the
   * session.
   */
  private void initCbItems() {
    ObservableList<DeliveryOverviewReportItemOption> itemList = Utils.initDeliveryOverviewReportItemOptions(resourceBundle);
    cbItems.setItems(itemList);

    DeliveryOverviewReportItemOption deliveryOverviewReportItemOption = Utils.getSavedDeliveryOverviewReportItemOption(itemList,UserSession.getInstance().getDeliveryOverviewItemOption());
    cbItems.select(deliveryOverviewReportItemOption);
  }
  /**
   * Works like initCbItems for contract options, but selects through setSelectedItem.
   */
  private void initCbContracts() {
    ObservableList<DeliveryOverviewReportContractOption> contractList = Utils.initDeliveryOverviewReportContractOptions(resourceBundle);
    cbContracts.setItems(contractList);

    DeliveryOverviewReportContractOption deliveryOverviewReportContractOption = Utils.getSavedDeliveryOverviewReportContractOption(contractList,UserSession.getInstance().getDeliveryOverviewContractOption());
    cbContracts.setSelectedItem(deliveryOverviewReportContractOption);
  }    

}
