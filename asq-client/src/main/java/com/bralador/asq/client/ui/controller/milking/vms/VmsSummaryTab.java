/*
 * Drives the summary tab that edits a milking quotation's VMS instances one at a time. A
 * single-selection model indexes the quotation's current instance list, and each selection change
 * loads the chosen instance into the embedded edit pane and updates the navigation buttons and the
 * group caption. Saving goes through saveAndRun: it validates the input and asks the user to
 * confirm contract signing, maintenance-plan changes and the HN500 settings. It then writes the
 * pane data into the instance and starts a background quotation save, whose success handler
 * refreshes the sibling panes and runs the queued action. Adding, copying and navigating instances
 * go through runAction or saveAndRun, so unsaved edits are saved or discarded first. The
 * dataChanged and createdOriginalContract flags are shared between these paths;
 * createdOriginalContract makes a successful save start a snapshot task that keeps the controls
 * locked until that task finishes.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.CommonGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.ui.controller.SubsystemsTabControl;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.task.CalculateQuotationTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsSummaryTab extends AbstractGroupEditTab implements SubsystemsTabControl {

  /**
   * Header pane of the group editor; this tab writes the group caption and total into it and hides
   * its warning icon.
   */
  private final CommonGroupEditPane groupControl;
  /**
   * Created empty and returned by getMultiAssetSections; this class adds no entries to it itself.
   */
  private final Map<Long, MultiAssetSection> multiAssetSections;

  /**
   * Tracks which VMS instance is shown; its indices refer to the list that getVmsInstances builds
   * at the moment of each call, so they follow additions and removals in the quotation.
   */
  private final SelectionModel<VmsInstanceModel> selectionModel;

  private final ApplicationService applicationService =
      ApplicationContext.getBean(ApplicationService.class);

  /**
   * Set when an instance is added or removed, and cleared by fillDetails and after a successful
   * save; while it is true, isPersisted reports unsaved work.
   */
  private boolean dataChanged;
  /**
   * True from the save that first signs a contract until the original-contract snapshot task
   * finishes; it tells the save task's finalizeTask to leave the controls locked for that
   * snapshot.
   */
  private boolean createdOriginalContract;

  @FXML private VmsInstanceEditPane instanceEditPane;
  @FXML private Text txtUpdated;
  @FXML private Button btnNext;
  @FXML private Button btnPrevious;
  @FXML private HBox hButtons;
  @FXML private SplitMenuButton saveMenuButton;

  public VmsSummaryTab(GroupsControl parentControl, CommonGroupEditPane groupControl) {
    super(parentControl, "fxml/milking/vms/vmsSummaryTab.fxml");
    this.groupControl = groupControl;
    multiAssetSections = new HashMap<>();

    selectionModel =
        new SingleSelectionModel<VmsInstanceModel>() {
          @Override
          protected VmsInstanceModel getModelItem(int index) {
            ObservableList<VmsInstanceModel> items = getVmsInstances();
            // Out-of-range indices, including -1 for no selection, yield null instead of throwing.
            if (index >= 0 && index < items.size()) {
              return items.get(index);
            }
            return null;
          }

          protected int getItemCount() {
            return getVmsInstances().size();
          }
        };

    // Comes after the selection model is assigned, since initialize attaches a listener to it.
    loadFxml();
  }

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);

    // The header shows the summary label and an empty total until fillDetails computes one.
    groupControl.getTxtSubsystems().setText(resourceBundle.getString("groupEditPane.label.summary"));
    groupControl.getTxtTotal().setText("");
    groupControl.getImgGroupWarn().setVisible(false);

    // Every selection change, including the one made by fillDetails, pushes the new instance into
    // the edit pane and then re-evaluates the navigation buttons and the caption.
    weak.addChangeListener(
        selectionModel.selectedItemProperty(),
        (ov, oldValue, newValue) -> {
          log.debug("in changeListener selectedIndex={}", selectionModel.getSelectedIndex());
          instanceEditPane.setVmsInstance(newValue);
          checkButtons();
          updateGroupCaption();
        });

    createdOriginalContract = false;
  }

  @Override
  public double getWorkspaceHeight() {
    return 876;
  }

  @Override
  public final void setGroup(GroupModel group) {
    // Requires the FXML fields to be injected, because fillDetails writes to them; the quotation
    // must be a MilkingQuotation that has a default VMS instance.
    this.group = group;
    fillDetails();
  }

  @Override
  public Map<Long, MultiAssetSection> getMultiAssetSections() {
    return multiAssetSections;
  }

  /**
   * Builds a new observable list from the quotation's instances on each call, so changes to the
   * returned list do not reach the quotation, and callers must call it again after an add or
   * remove.
   */
  public final ObservableList<VmsInstanceModel> getVmsInstances() {
    QuotationModel quotation = group.getQuotation();
    return FXCollections.observableArrayList(quotation.getVmsInstances());
  }

  /**
   * Resets the caption, the updated stamp, the total and dataChanged, gives the pane the
   * components of the default instance's VMS asset, then selects that instance, which fires the
   * selection listener.
   */
  private void fillDetails() {
    MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

    groupControl.getTxtGroupName().setText(group.getName());

    dataChanged = false;

    if (group.getUpdated() != null) {
      txtUpdated.setText(
          resourceBundle.getString("groupEditPane.label.updated")
              + " "
              + ExtendedStringUtils.convertDateTime(group.getUpdated()));
    } else {
      txtUpdated.setText("");
    }

    // The total is this group's sum plus the sum of the first group keyed as the VMS options
    // grouping; for example, 1000 and 250 show as a formatted 1250. Because of the break, any
    // later matching groups are ignored.
    if (group.getTotalSum(true) != null) {
      log.debug("Quotation group sum {}", group.getTotalSum(true));
      BigDecimal totalSum = group.getTotalSum(true);
      for (GroupModel other : group.getQuotation().getGroups()) {
        if (Utils.isInstanceKeyFound("Grouping VMS Options", other.getId())) {
          totalSum = totalSum.add(other.getTotalSum(false));
          break;
        }
      }
      groupControl.getTxtTotal().setText(ExtendedStringUtils.formatActiveCurrencySum(totalSum));
    } else {
      groupControl.getTxtTotal().setText("");
    }

    VmsInstanceModel defaultInstance = quotation.getDefaultVmsInstance();

    ComponentDao componentDao = ApplicationContext.getBean(ComponentDao.class);
    List<Component> componentsList =
        componentDao.getComponentsForSubsystem(defaultInstance.getVmsAsset());

    // Binding keeps the pane's read-only state in step with the tab's.
    instanceEditPane.readOnlyProperty().bind(readOnly);
    instanceEditPane.setComponentsList(componentsList);
    instanceEditPane.setParentControl(this);

    // Selecting last means the listener fires with the pane already bound and already given its
    // components and parent.
    selectionModel.select(defaultInstance);

    refreshSaveButton(quotation.getVmsInstances().size());
  }

  @FXML
  protected void handleBtnPreviousAction(ActionEvent event) {
    // Offers to save or discard unsaved edits first; the move happens only when the data is
    // persisted or after the save succeeds.
    runAction(selectionModel::selectPrevious);
  }

  @FXML
  protected void handleBtnNextAction(ActionEvent event) {
    runAction(selectionModel::selectNext);
  }

  @FXML
  private void handleBtnSaveApplyToOtherVmsAction(ActionEvent event) {
    ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

    // The inherited save runs only when online. The apply-to-other-VMS dialog then opens whenever
    // the pane is valid, and it receives the selected instance and the full instance list.
    if (applicationService.checkOnline()) {
      save();
    }

    if (isInputValid()) {
      MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

      AsqDialogBuilder.createApplyOtherVmsDialog(
              applicationService.getMainSceneController().getStage(),
              this,
              selectionModel.getSelectedItem(),
              quotation.getVmsInstances())
          .show();
    }
  }

  @Override
  public boolean isInputValid() {
    // Stores the pane's validity in the inherited formValid property before returning it.
    formValid.set(instanceEditPane.isInputValid());
    return formValid.get();
  }

  @Override
  public boolean saveAndRun(Runnable action) {
    // Defaults doChecks to true, so the Herd Navigator / online cell counter warning can appear.
    return saveAndRun(action, true);
  }

  /**
   * Returns true once the background save has been started, or skipped when offline, not when it
   * has succeeded; the action runs only from the save task's success handler. Returns false when
   * the input is invalid, the maintenance-plan prompt is declined or the HN500 check fails.
   * doChecks controls only the Herd Navigator / cell counter warning.
   */
  public boolean saveAndRun(Runnable action, boolean doChecks) {
    boolean result = false;
    boolean firstContractSigning = false;

    if (isInputValid()) {
      // add warn about signed contract state change
      if (instanceEditPane.getCbContractSigned().isSelected()
          && !instanceEditPane.getVmsInstance().isContractSigned()) {
        // Declining unticks the checkbox and the save continues unsigned; confirming counts as a
        // first signing when the quotation has no amendment date yet.
        if (!applicationService.showConfirmDialogWithCustomOK(
            resourceBundle.getString("systemEditPane.warning.contractSigned"),
            resourceBundle.getString("systemEditPane.warning.contractSigned.verify.Button"))) {
          instanceEditPane.getCbContractSigned().setSelected(Boolean.FALSE);
          instanceEditPane.setCbContractSigned(instanceEditPane.getCbContractSigned());
        } else {
          // if contract is being signed and originalContract does not yet exist.
          QuotationModel realQuotation = group.getQuotation();
          if (realQuotation.getLatestAmendmentDate() == null) {
            firstContractSigning = true;
          }
        }
      }

      // Declining the maintenance-plan prompt aborts before anything is written; accepting marks
      // the plan as not calculated.
      if (!instanceEditPane.checkMaintenanceParams()) {
        log.debug("Maintenance plan calculation parameters changed!!!");

        if (!applicationService.showConfirmDialog(
            resourceBundle.getString("MilkingSystemEditPane.confirm.maintenancePlan.changes"))) {
          return false;
        }

        instanceEditPane.getVmsInstance().getMaintenancePlan().setCalculated(false);
      }

      // Starts from the edited pane's HN500 state. In the VMS grouping, it then adds in each other
      // instance whose installed Herd Navigator option is the HN500 component. For example, a pane
      // without HN500 plus another instance with HN500 that is not separate gives selected=true
      // and separate=false, so the warning blocks the save.
      boolean hasHN500Selected = instanceEditPane.isHn500Selected();
      boolean hasHN500Separate = instanceEditPane.isHn500Separate();

      if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

        Long hn500Id = Utils.getInstanceId("Component HN500");
        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
          // Instances are matched by ordnum, so the one being edited is skipped and only its pane
          // values count.
          if (!vmsInstance.getOrdnum().equals(instanceEditPane.getVmsInstance().getOrdnum())) {
            if (vmsInstance.isHerdNavigator()
                && hn500Id != null
                && hn500Id.equals(
                    vmsInstance
                        .getInstalledOption("Subsystem Herd Navigator")
                        .getId())) {
              hasHN500Selected = true;
              if (vmsInstance.isHn500Separate()) hasHN500Separate = true;
            }
          }
        }
      }

      if (hasHN500Selected && !hasHN500Separate) {
        applicationService.showWarningDialog(
            resourceBundle.getString("VmsInstanceEditPane.warn.HN500.separate"));
        return false;
      }

      // These flags are read before updateInstanceWithData writes the pane values into the
      // instance.
      boolean hnOrAccChanged = instanceEditPane.isHnOrOccChanged();
      boolean contractDateChanged = instanceEditPane.isContractStartDateChanged();
      boolean transferIncompleteTasksChanged = instanceEditPane.isTransferIncompleteTasksChanged();

      instanceEditPane.updateInstanceWithData();
      // Only a warning; the save still proceeds.
      if (doChecks && hnOrAccChanged) {
        if (instanceEditPane.getVmsInstance().isHerdNavigator()
            || instanceEditPane.getVmsInstance().isOnlineCellCounter()) {
          applicationService.showWarningDialog(
              resourceBundle.getString("VmsInstanceEditPane.warn.herdOrOcc"));
        }
      }

      // The indeterminate indicator (-1) stays visible until the offline path of updateGroup or a
      // task's finalizeTask hides it.
      progressIndicator.setProgress(-1);
      progressIndicator.setVisible(true);

      if (contractDateChanged) {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        quotation.updateConsumablesDeliveryDate();
      }

      // Copies the instance's flag onto every visit of its maintenance plan.
      if (transferIncompleteTasksChanged) {
        for (VisitModel visit :
            instanceEditPane.getVmsInstance().getMaintenancePlan().getVisits()) {
          visit.setTransferIncompleteTasks(instanceEditPane.getVmsInstance().isTransferIncompleteTasks());
        }
      }

      // Opens the original contract with amendment count 0 and today's date; the flag makes a
      // successful save start the snapshot task.
      if (firstContractSigning) {
        QuotationModel realQuotation = group.getQuotation();
        realQuotation.setAmendmentCount(0);
        realQuotation.setLatestAmendmentDate(LocalDate.now());
        createdOriginalContract = true;
      }

      // Locks the controls before the asynchronous save; the offline path of updateGroup or a
      // finalizeTask unlocks them.
      disableButtons();

      updateGroup(action);

      result = true;
    }

    return result;
  }

  private void updateGroup(Runnable successAction) {
    // When offline, nothing is saved and the controls are released at once; the instance has
    // already been updated in memory, and successAction never runs.
    if (!applicationService.checkOnline()) {
      progressIndicator.setVisible(false);
      enableButtons();
      return;
    }

    MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

    // Stamps the group's update time before the save task starts; refresh later shows it.
    group.setUpdated(new Timestamp(System.currentTimeMillis()));

    // Auto scroll stays disabled until the save task or the snapshot task releases it.
    parentControl.getSystemControl().setAutoScrollDisable(true);
    showSavingMessage();

    SaveQuotationTask task =
        new SaveQuotationTask("saving quotation", resourceBundle) {
          // Set in handleSuccess when the snapshot task is started; the deferred check in
          // finalizeTask reads it to decide whether to release the controls.
          private boolean snapshotStarted;
          @Override
          protected void handleSuccess() {
            // The warning needs three things: no price-change flag, a signed contract on the first
            // VMS instance or on the quotation, and the quotation's integration flag.
            if (!quotation.isQuotationPriceChangeFlag()
                && ((!quotation.getVmsInstances().isEmpty()
                        && quotation.getVmsInstances().get(0).isContractSigned())
                    || quotation.isContractSigned())
                && quotation.isSapIntegrated()) {
              ApplicationService applicationService =
                  ApplicationContext.getBean(ApplicationService.class);
              applicationService.showWarningDialog(
                  resourceBundle.getString("Quotation.warning.text"));
            }
            // Added and removed instances are now saved, so isPersisted can report true again.
            dataChanged = false;

            refresh();
            updateGroupCaption();

            // Refresh summary page and others to match changed content.
            parentControl.getSystemControl().refreshPane();
            parentControl.getSystemEditControl().refreshPane();
            parentControl.getActiveGroupEditControl().refreshTabs();

            parentControl.getMaintenancePaneControl().setQuotation(quotationModelCriteria);
            parentControl.getMaintenancePaneControl().refresh();
            parentControl.getSystemControl().refreshPane();

            Event.fireEvent(VmsSummaryTab.this, new Event(ON_SAVED_ACTION));

            showSavedMessage();
            instanceEditPane.recalculateParams();

            // The queued action, such as navigation or copying instances, runs only here, after a
            // successful save.
            if (successAction != null) {
              successAction.run();
            }

            // Setting snapshotStarted first makes the deferred release in finalizeTask leave the
            // controls locked for the snapshot task.
            if (createdOriginalContract) {
              snapshotStarted = true;
              saveOriginalContract(quotation);
            }
          }

          @Override
          protected void finalizeTask() {
            // While an original contract snapshot is pending, the buttons, progress indicator and
            // auto scroll stay locked; saveOriginalContract's finalizeTask releases them and
            // clears the flag. finalizeTask runs before handleSuccess, so a failed save, which
            // starts no snapshot, is seen only once this callback is over; then they are released
            // here and the flag stays for the next save.
            Runnable release = () -> {
              parentControl.getSystemControl().setAutoScrollDisable(false);

              progressIndicator.setVisible(false);
              enableButtons();

              if (savedAndClosedAction) {
                closeActiveGroupEditControl();
              }
            };
            if (!createdOriginalContract) {
              release.run();
            } else {
              PlatformHelper.run(() -> {
                if (!snapshotStarted) {
                  release.run();
                }
              }, true);
            }
          }
        };

    task.setQuotationModelCriteria(quotation);

    new Thread(task).start();
  }

  @Override
  public void cancel() {
    // runAction calls this when the user answers No, so discarding edits also closes the editor
    // and the pending action is not run.
    parentControl.cancel();
    parentControl.getActiveGroupEditControl().close();
    Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
  }

  @Override
  public boolean isPersisted() {
    // Read-only tabs never prompt to save; otherwise the pane's own edits and this tab's
    // add/remove flag must both be clean.
    if (readOnly.getValue()) return true;

    return instanceEditPane.isPersisted() && !dataChanged;
  }

  @Override
  public void refresh() {
    // Repeats the header and total logic of fillDetails without touching the selection, the pane
    // or dataChanged; the save button layout follows the current instance count.
    if (group.getUpdated() != null) {
      txtUpdated.setText(
          resourceBundle.getString("groupEditPane.label.updated")
              + " "
              + ExtendedStringUtils.convertDateTime(group.getUpdated()));
    } else {
      txtUpdated.setText("");
    }

    if (group.getTotalSum(true) != null) {
      log.debug("Quotation group sum {}", group.getTotalSum(true));
      BigDecimal totalSum = group.getTotalSum(true);
      for (GroupModel other : group.getQuotation().getGroups()) {
        if (Utils.isInstanceKeyFound("Grouping VMS Options", other.getId())) {
          totalSum = totalSum.add(other.getTotalSum(false));
          break;
        }
      }
      groupControl.getTxtTotal().setText(ExtendedStringUtils.formatActiveCurrencySum(totalSum));
    } else {
      groupControl.getTxtTotal().setText("");
    }

    refreshSaveButton(group.getQuotation().getVmsInstances().size());
  }

  @Override
  protected void disableButtons() {
    // Disables both save variants, because only one of them is in the button bar at a time.
    btnSave.setDisable(true);
    saveMenuButton.setDisable(true);

    btnSaveAndClose.setDisable(true);
    btnCancel.setDisable(true);

    btnNext.setDisable(true);
    btnPrevious.setDisable(true);
    instanceEditPane.disableButtons();
  }

  @Override
  protected void enableButtons() {
    btnSave.setDisable(false);
    saveMenuButton.setDisable(false);

    btnCancel.setDisable(false);
    btnSaveAndClose.setDisable(false);

    btnNext.setDisable(false);
    btnPrevious.setDisable(false);
    instanceEditPane.enableButtons();

    // Re-applies the first/last and single-instance limits that the blanket enabling above lifted.
    checkButtons();
  }

  // inherited but not used
  @Override
  public void refreshNotes() {
    // does nothing
  }

  // if unsaved changes exist, user should be asked for saving them if needed
  public void runAction(Runnable action) {
    if (!isPersisted()) {
      Optional<ButtonType> result =
          applicationService.showYesNoConfirmDialog(
              resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
              resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
              resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));

      // YES saves and runs the action after success; NO discards and closes the editor; closing
      // the dialog any other way does nothing.
      if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
        saveAndRun(action);
      } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
        cancel();
      }
    } else {
      action.run();
    }
  }

  private void checkButtons() {
    // For example, with 3 instances and index 2 selected, Next is disabled and Previous enabled;
    // with a single instance the pane's remove button is disabled.
    int size = getVmsInstances().size();
    int selIndex = selectionModel.getSelectedIndex();
    btnPrevious.disableProperty().set(selIndex == 0);
    btnNext.disableProperty().set(selIndex == size - 1);
    instanceEditPane.getRemoveButton().disableProperty().set(size <= 1);
  }

  private void updateGroupCaption() {
    // Show number of VMS in this group:
    StringBuilder sb = new StringBuilder();
    sb.append(group.getName());
    int size = getVmsInstances().size();
    int selIndex = selectionModel.getSelectedIndex();
    // For example, the name Barn with 3 instances and index 1 selected gives "Barn (2 of 3)",
    // where "of" is the localized common.text.of word; with no instances only the name shows.
    if (size > 0) {
      sb.append(" (").append(selIndex + 1).append(' ')
              .append(resourceBundle.getString("common.text.of"))
              .append(' ').append(size).append(')');
    }

    groupControl.getTxtGroupName().setText(sb.toString());
  }

  public void addVmsInstance() {
    runAction(
        () -> {
          // Marked as changed first, so the new instance counts as unsaved until the next
          // successful save.
          dataChanged = true;

          MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

          int cleaningCycleCount = quotation.getCleaningCycleCount();

          VmsInstanceModel newVmsInstance = quotation.addVmsInstance(cleaningCycleCount);
          BigDecimal applyCleaningRoutine =
                  quotation.getParameterValue("Param Apply cleaning routine to all VMS");
          // When the apply-to-all cleaning routine parameter is set, it overrides the new
          // instance's routine.
          if (applyCleaningRoutine != null) {
            newVmsInstance.setCleaningRoutineOrdnum(NumericUtils.getInt(applyCleaningRoutine));
          }

          // The new instance is last; selecting it shows it through the listener before it is
          // registered with the maintenance pane.
          selectionModel.selectLast();

          VmsMaintenancePane maintenancePane =
              (VmsMaintenancePane) parentControl.getMaintenancePaneControl();

          maintenancePane.addInstance(selectionModel.getSelectedItem());
        });
  }

  public void copyVmsInstance(Integer copies) {
    // The copies are made only after the current edits save successfully, and then a second save
    // without the warning checks stores them. For example, copies=3 adds copies numbered 1, 2 and
    // 3 of the selected instance.
    saveAndRun(
        () -> {
          MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
          // Read inside the action, so this is the instance still selected when the first save
          // completes.
          VmsInstanceModel vmsInstance = selectionModel.getSelectedItem();
          VmsMaintenancePane maintenancePane =
                  (VmsMaintenancePane) parentControl.getMaintenancePaneControl();

          int cleaningCycleCount = quotation.getCleaningCycleCount();
          BigDecimal applyCleaningRoutine =
                  quotation.getParameterValue("Param Apply cleaning routine to all VMS");

          for (int copy = 1; copy <= copies; copy++) {
            VmsInstanceModel vmsInstanceCopy =
                    quotation.addVmsInstance(vmsInstance, copy, cleaningCycleCount);
            if (applyCleaningRoutine != null) {
              vmsInstanceCopy.setCleaningRoutineOrdnum(NumericUtils.getInt(applyCleaningRoutine));
            }

            maintenancePane.addInstance(vmsInstanceCopy);
          }

          // Save the quotation once all copies have been added
          saveAndRun(null, false);
        });
  }

  public void removeVmsInstance() {
    // Runs without a save prompt; the removal is only marked through dataChanged.
    dataChanged = true;

    int selIndex = selectionModel.getSelectedIndex();
    log.debug("selIndex = {}", selIndex);

    VmsMaintenancePane maintenancePane =
        (VmsMaintenancePane) parentControl.getMaintenancePaneControl();
    // Both removals use the current selection, so they must happen before the selection moves.
    maintenancePane.removeInstance(selectionModel.getSelectedItem());

    QuotationModel quotation = group.getQuotation();
    quotation.removeVmsInstance(selectionModel.getSelectedItem());

    // Selects the previous neighbour, or the new first instance when the first was removed; for
    // example, removing index 2 selects index 1.
    if (selIndex > 0) {
      selectionModel.select(selIndex - 1);
    } else {
      selectionModel.selectFirst();
    }

    refreshSaveButton(quotation.getVmsInstances().size());
  }

  public void openServiceProtocol() {
    // Only the plan's next visit is used; when there is none, an info dialog is shown and nothing
    // else runs.
    VisitModel visitModel = instanceEditPane.getVmsInstance().getMaintenancePlan().getNextVisit();
    if (visitModel != null) {
      runAction(() -> openProtocolForVisit(visitModel));
    } else {
      applicationService.showInfoDialog(
          resourceBundle.getString("system.warning.noVisits"));
    }
  }

  /**
   * Recalculates the quotation in the background, refreshes the dependent panes and only then
   * opens the protocol dialog, which is read-only when the tab is.
   */
  private void openProtocolForVisit(VisitModel visitModel) {
    disableButtons();
    MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
    parentControl.getSystemControl().setAutoScrollDisable(true);

    CalculateQuotationTask task =
        new CalculateQuotationTask("calculating quotation", resourceBundle) {
          @Override
          protected void handleSuccess() {
            refresh();
            parentControl.getSystemControl().refreshPane();
            parentControl.getSystemEditControl().refreshPane();
            parentControl.getActiveGroupEditControl().refreshTabs();
            parentControl.getMaintenancePaneControl().setQuotation(quotationModelCriteria);
            parentControl.getMaintenancePaneControl().refresh();
            AsqDialogBuilder.createVmsServiceProtocolDialog(
                    applicationService.getMainSceneController().getStage(),
                    visitModel,
                    readOnly.getValue())
                .withTitle(resourceBundle.getString("VmsServiceProtocolController.title"))
                .show();
          }

          @Override
          protected void finalizeTask() {
            // This path shows no progress indicator, so only the auto scroll and the buttons are
            // released.
            parentControl.getSystemControl().setAutoScrollDisable(false);
            enableButtons();

            if (savedAndClosedAction) {
              closeActiveGroupEditControl();
            }
          }
        };

    task.setQuotationModelCriteria(quotation);

    new Thread(task).start();
  }

  private void refreshSaveButton(int vmsInstancesSize) {
    // With more than one instance the split menu button replaces the plain save button; with one
    // or none, the plain button is shown.
    if (vmsInstancesSize > 1) {
      initSaveButton(btnSave, saveMenuButton);
    } else {
      initSaveButton(saveMenuButton, btnSave);
    }
  }

  /**
   * Inserts at child index 2, so hButtons needs at least two other children; calling it again with
   * the same pair changes nothing.
   */
  private void initSaveButton(Node removableButton, Node addedButton) {
    List<Node> hButtonPanes = hButtons.getChildren();
    hButtonPanes.remove(removableButton);
    if (!hButtonPanes.contains(addedButton)) {
      hButtonPanes.add(2, addedButton);
    }
  }

  /**
   * Runs after a successful first-signing save. Its finalizeTask unlocks the controls, clears
   * createdOriginalContract and refreshes the summary button with the quotation's amendment count.
   */
  private void saveOriginalContract(final MilkingQuotation quotation) {
    SaveSnapshotTask task =
        new SaveSnapshotTask("Saving snapshot from quotation", resourceBundle) {

          @Override
          protected void finalizeTask() {
            parentControl.getSystemControl().setAutoScrollDisable(false);
            initializeSummaryButton(quotation.getAmendmentCount());

            progressIndicator.setVisible(false);
            enableButtons();

            createdOriginalContract = false;
          }
        };

    task.setQuotationCriteria(quotation);

    new Thread(task).start();
  }

  private void initializeSummaryButton(Integer amendmentCount) {
    // Assumes the system control is a MilkingSystemPane; otherwise the cast fails.
    MilkingSystemPane milkingSystemPane = (MilkingSystemPane) this.parentControl.getSystemControl();
    milkingSystemPane.initializeSummaryButton(amendmentCount);
  }
}
