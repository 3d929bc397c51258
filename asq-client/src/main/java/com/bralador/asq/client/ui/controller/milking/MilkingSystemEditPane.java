/*
 * Edits a milking quotation through switchable tabs and saves it in the background. fillDetails
 * loads the quotation into the tabs and keeps a cloned copy as the baseline. update() copies the
 * form into a throwaway quotation and compares it with that baseline to detect system, maintenance
 * and whichever-comes-first changes; after the user confirms, it applies the effects to the live
 * quotation and calls persist(). persist() writes the form into the live quotation and runs a save
 * task on a new thread; on success the pane, sibling panes and baseline are refreshed, and a first
 * contract signing starts a second snapshot task. Two flags carry state from update() into those
 * task callbacks.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.MilkingMaintenanceComparator;
import com.bralador.asq.client.comparator.SystemParameterComparator;
import com.bralador.asq.client.comparator.WhicheverComesFirstComparator;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.milking.vms.VmsSupportSummaryTab;
import com.bralador.asq.client.ui.controller.milking.vms.VmsSystemSummaryTab;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.ContractValidation;
import com.bralador.asq.client.validation.FormValidator;
import com.bralador.asq.client.validation.ValidationRequirement;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.User;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingSystemEditPane extends AbstractContainerEditPane<MilkingQuotation> implements SystemEditControl {

	/**
	 * Identifiers stored in activeTab; the tab click handlers compare against them so that
	 * clicking the tab already shown does not rebuild the content pane.
	 */
	private static final int SYSTEM_TAB = 0;
	private static final int SUPPORT_SUMMARY_TAB = 1;
	private static final int QUOTATION_TAB = 2;

	/**
	 * Baseline set by updateBaseEntity after loading and after each save; every change check in
	 * update() compares the form against it, so it must reflect the last loaded or saved state.
	 */
	private MilkingQuotation originalQuotation;

	@FXML
    private HBox buttonTabPane;
	
	@FXML
	private MilkingSystemSummaryTab systemSummaryTab;

	@FXML
	private VmsSystemSummaryTab vmsSystemSummaryTab;

	@FXML
	private MilkingQuotationSummaryTab quotationSummaryTab;

	@FXML
	private VmsSupportSummaryTab vmsSupportSummaryTab;

	@FXML
	private StackPane btnSystemSummary;

	@FXML
	private StackPane btnSupportSummary;

	@FXML
	private StackPane btnQuotationSummary;

	/**
	 * One of the tab identifiers above; also read by update() to decide whether the
	 * zero-support-fee warning applies.
	 */
	private int activeTab;

	@FXML
	private Text txtSystemSummary;

	@FXML
	private Text txtSupportSummary;	
	
	@FXML
	private Text txtQuotationSummary;

	@FXML
	private StackPane contentsPane;
	
	/**
	 * Set in update() once the user agrees to recalculate a renewal contract; the save task's
	 * finalizeTask reads it, triggers the recalculation on the system pane and resets it.
	 */
	private boolean recalculatedRenewalContract;

	/**
	 * True from a confirmed first contract signing until the snapshot task finishes; while set,
	 * the buttons stay disabled across both background tasks.
	 */
	private boolean createdOriginalContract;

	@Override
	public void initialize(final URL url, final ResourceBundle resources) {
		super.initialize(url, resources);
		
		User activeUser = UserSession.getInstance().getActiveUser();
		// Service-technician-only users see neither the quotation summary content nor its tab
		// button.
		if (activeUser.isServiceTechnicianOnly()) {
			quotationSummaryTab.setVisible(false);
			btnQuotationSummary.setVisible(false);
		}
		
		systemSummaryTab.setParent(this);
		vmsSystemSummaryTab.setParent(this);
		quotationSummaryTab.setParent(this);
		
		systemSummaryTab.readOnlyProperty().bind(readOnly);
		vmsSystemSummaryTab.readOnlyProperty().bind(readOnly);
		quotationSummaryTab.readOnlyProperty().bind(readOnly);
		
		// show first tab
		contentsPane.getChildren().clear();
		// Both system tabs share the stack pane; refreshParameterValues shows one and hides the
		// other according to the quotation's voluntary flag.
		contentsPane.getChildren().add(systemSummaryTab);
		contentsPane.getChildren().add(vmsSystemSummaryTab);
		this.activeTab = SYSTEM_TAB;
      	// The support summary button stays out of the tab bar until switchToVmsMode inserts it.
      	this.buttonTabPane.getChildren().remove(btnSupportSummary);
		
		// initValidations
		systemSummaryTab.initValidations();
		quotationSummaryTab.initValidations();
		recalculatedRenewalContract = false;
		createdOriginalContract = false;
	}
	
	@Override
	public String getSceneFile() {
		return "fxml/milking/milkingEditPane.fxml";
	}

	public ReadOnlyObjectProperty<QuotationType> getMilkingTypeSelectedItemProperty() {
		return systemSummaryTab.getMilkingTypeSelectedItemProperty();
	}	

	@Override
	protected void fillDetails(final MilkingQuotation quotation) {
		systemSummaryTab.fillDetails(quotation);
		vmsSystemSummaryTab.fillDetails(quotation);
		quotationSummaryTab.fillDetails(quotation);

		// The baseline is cloned only after the tabs are filled, so later comparisons start from
		// the loaded state; a null quotation just blanks the labels.
		if (quotation != null) {
			txtUpdated.setText(resourceBundle.getString("milkingEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(quotation.getUpdated()));
			txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
			if (quotation.isVoluntary()) {
				vmsSupportSummaryTab.setQuotation(quotation);
				vmsSupportSummaryTab.setVmsInstances(quotation.getVmsInstances());
			}

			refreshParameterValues();
			systemSummaryTab.refreshMaintenanceParams(quotation);
			updateBaseEntity();
		} else {
			txtUpdated.setText("");
			txtUpdatedBy.setText("");
		}

		clearValidations();
	}

	/**
	 * Each check returns true when the comparator reports 0, meaning the form matches the baseline
	 * in that group of parameters.
	 */
	private boolean checkSystemParamsInQuotation(MilkingQuotation quotation) {
		return new SystemParameterComparator().compare(quotation, originalQuotation) == 0 ? true : false;
	}

	private boolean checkMaintenanceParamsInQuotation(MilkingQuotation quotation) {
		// Voluntary quotations never report a maintenance change, so update() skips the
		// maintenance-plan reset for them.
		if (quotation.isVoluntary()) {
			return true;
		}
		return new MilkingMaintenanceComparator().compare(quotation, originalQuotation) == 0 ? true : false;
	}

	private boolean checkWcfParamsInQuotation(MilkingQuotation quotation) {
		return new WhicheverComesFirstComparator().compare(quotation, originalQuotation) == 0 ? true : false;
	}

	@Override
	public void update() {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// Offline, the whole update is skipped without any message from this method.
		if (!applicationService.checkOnline()) {
			return;
		}
		MilkingQuotation realQuotation = getObject();
		// Form data goes into a fresh quotation for the same system, so the live quotation stays
		// untouched until the user has confirmed.
		Quotation quotation = new Quotation(realQuotation.getSystem());
		MilkingQuotation validatableQuotation = QuotationBuilder.create()
				.withSystemInstanceName("System Milking")
				.withQuotation(quotation)
				.buildMilking();
		// Only quotations linked to a renewal contract ask for this; cancelling aborts the whole
		// update, accepting marks the renewal for recalculation after saving.
		if (realQuotation.getRenewalContractQuotationId() != null) {
			if (!applicationService.showConfirmDialogWithCustomOK(resourceBundle.getString("systemPane.button.recalculateButton.message"),
					resourceBundle.getString("systemPane.button.recalculateButton.button"))) {
				return;
			}
			recalculatedRenewalContract = true;
		}
		fillQuotationWithFormData(validatableQuotation);

		List<String> messageList = new ArrayList<>();
		boolean firstContractSigning = false;
		boolean systemParamsChanged = !checkSystemParamsInQuotation(validatableQuotation);
		// Applies only when the form newly ticks contract signed. Declining unticks the checkbox
		// again; accepting on a quotation without a previous amendment date counts as the first
		// signing.
		if (validatableQuotation.isContractSigned() && !realQuotation.isContractSigned()) {
			if (!applicationService.showConfirmDialogWithCustomOK(resourceBundle.getString("systemEditPane.warning.contractSigned"),
					resourceBundle.getString("systemEditPane.warning.contractSigned.verify.Button"))) {
				systemSummaryTab.getContractSigned().setSelected(Boolean.FALSE);
				systemSummaryTab.setContractSigned(systemSummaryTab.getContractSigned());
			} else if (realQuotation.getLatestAmendmentDate() == null) {
				firstContractSigning = true;
			}
		}
		if (systemParamsChanged) {
			log.debug("System style || type || model changed!!!");
			messageList.add(resourceBundle.getString("MilkingSystemEditPane.confirm.changes"));
		}
		boolean maintenanceParamsChanged = !checkMaintenanceParamsInQuotation(validatableQuotation);
		if (maintenanceParamsChanged) {
			log.debug("Maintenance plan calculation parameters changed!!!");
			messageList.add(resourceBundle.getString("MilkingSystemEditPane.confirm.maintenancePlan.changes"));
		}

		// With no change the condition short-circuits and no dialog appears. With one or both
		// changes, a single dialog lists both messages, and refusing leaves the live quotation
		// unchanged and unsaved.
		if (!(systemParamsChanged || maintenanceParamsChanged) || applicationService.showConfirmDialog(messageList)) {
			if (systemParamsChanged) {
				// Decided by the baseline's voluntary flag: a former VMS quotation is switched
				// back to regular, any other has its details cleared.
				if (originalQuotation.isVoluntary()) {
					realQuotation.switchToRegular();
				} else {
					realQuotation.clearDetails();
				}
			}
			// Marks the plan for recalculation and flags the delivery plan as changed, since its
			// parameters no longer match.
			if (maintenanceParamsChanged) {
				realQuotation.getMaintenancePlan().setParamsChanged(true);
				realQuotation.getMaintenancePlan().setCalculated(false);
				realQuotation.getDeliveryPlan().setChanged();
			}
			// Checked only when the support tab is active. Declining returns without saving, but
			// the changes applied above remain on the live quotation in memory.
			if (activeTab == SUPPORT_SUMMARY_TAB && vmsSupportSummaryTab.containsZeroYearlySupportFees()) {
				if (!applicationService.showConfirmDialogWithCustomOK(resourceBundle.getString("MilkingSystemEditPane.confirm.yearlySupportFeesZero"),
						resourceBundle.getString("MilkingSystemEditPane.button.continue"))) {
					return;
				}
			}
			// A live quotation without a start date gets no delivery date update; otherwise
			// consumable deliveries follow the new start date from the form.
			if (realQuotation.getContractStartDate() != null
					&& !realQuotation.getContractStartDate().equals(validatableQuotation.getContractStartDate())) {
				realQuotation.updateConsumablesDeliveryDate(validatableQuotation.getContractStartDate());
			}
			// An unsigned, non-voluntary quotation loses its pre-WCF flag as soon as its
			// whichever-comes-first parameters differ from the baseline.
			if (!realQuotation.isVoluntary() && realQuotation.isPreWcf() && !realQuotation.isContractSigned()) {
                if (!checkWcfParamsInQuotation(validatableQuotation)) {
                    realQuotation.setPreWcf(false);
                }
            }
			// This must run before persist(), which copies the form, including this flag, into the
			// live quotation and would hide the difference.
			if (validatableQuotation.isTransferIncompleteTasks() != realQuotation.isTransferIncompleteTasks()) {  //Is transfer incomplete checkbox changed
				for (VisitModel visit : realQuotation.getMaintenancePlan().getVisits()) {
					visit.setTransferIncompleteTasks(validatableQuotation.isTransferIncompleteTasks());
				}
			}
			// Resets the amendment count to 0 and stamps today; the flag makes the save task take
			// a snapshot of this original contract.
			if (firstContractSigning) {
				realQuotation.setAmendmentCount(0);
				realQuotation.setLatestAmendmentDate(LocalDate.now());
				createdOriginalContract = true;
			}
			persist();
		}
	}

	@Override
	public boolean isBusinessDataValid() {
		MilkingQuotation realQuotation = getObject();
		errorMessages.clear();
		
		// Voluntary quotations are always valid, with the error list already cleared.
		if (realQuotation.isVoluntary()) {
			return true;
		}
		
		Quotation quotation = new Quotation(realQuotation.getSystem());
		MilkingQuotation validatableQuotation = QuotationBuilder.create()
				.withSystemInstanceName("System Milking")
				.withQuotation(quotation)
				.buildMilking();
		fillQuotationWithFormData(validatableQuotation);
		MilkingMaintenancePlan maintenancePlan = validatableQuotation.getMilkingMaintenancePlan();
		maintenancePlan.actualizeMaintenanceParameters();
		MilkingTotalsPane milkingTotalsPane = getSystemPane().getAdditionalTotalsPane();
		// Side effect: the totals pane now shows totals for the unsaved form values, not for the
		// saved quotation.
		milkingTotalsPane.setQuotation(validatableQuotation);
		
		boolean lengthOfOperationHoursDayValid = validatableQuotation.getMilkingMaintenancePlan().isLengthOfOperationHoursDayValid();
		if (!lengthOfOperationHoursDayValid) {
			// The list receives a resource key, not display text.
			errorMessages.add("MilkingSystemEditPane.error.lengthOfOperation");
		}
		return lengthOfOperationHoursDayValid;
	}

    public void checkBusinessDataValid() {
		// Publishes the business check into formValid, which the pane's save handling can observe.
		formValid.set(isBusinessDataValid());
	}

	public void fillQuotationWithFormData(final MilkingQuotation quotation) {
		// The quotation summary is always copied; the voluntary flag then decides whether the VMS
		// tabs or the regular system tab supply the rest.
		quotationSummaryTab.fillQuotationWithFormData(quotation);
		if (quotation.isVoluntary()) {
			vmsSystemSummaryTab.fillQuotationWithFormData(quotation);
			vmsSupportSummaryTab.merge();
		} else {
			systemSummaryTab.fillQuotationWithFormData(quotation);
		}
	}

	/**
	 * Buttons are disabled here and re-enabled only from the task callbacks. Form data is copied
	 * into the live quotation and maintenance parameters are recomputed before the save starts.
	 */
	protected void persist() {
		final MilkingQuotation quotation = getObject();
		
		final AsqButtonPane<?> buttonPane = containerControl.getButtonPane();
		buttonPane.disableButtons();
		buttonPane.showSavingMessage();
		
		fillQuotationWithFormData(quotation);
		MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
		maintenancePlan.actualizeMaintenanceParameters();

		SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
			// Set on the success path just before the snapshot task starts; the deferred check in
			// finalizeTask reads it to keep the buttons disabled.
			private boolean snapshotStarted;
			@Override
			protected void handleSuccess() {
				// Because && binds tighter than ||, the warning needs no price-change flag and
				// either a signed first VMS instance or a signed quotation, and shows only for
				// SAP-integrated quotations. Example: an empty VMS list with a signed quotation
				// still warns.
				if (!quotation.isQuotationPriceChangeFlag() && (!quotation.getVmsInstances().isEmpty() && quotation.getVmsInstances().get(0).isContractSigned() || quotation.isContractSigned())) {
					if (quotation.isSapIntegrated()) {
						ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
						applicationService.showWarningDialog(resourceBundle.getString("Quotation.warning.text"));
					}
				}
				// Refreshes this pane, the groups and maintenance panes when present, and the
				// baseline before firing the saved event.
				refreshPane();
				GroupsControl milkingGroupsPane = getSystemPane().getGroupsPaneControl();
				if (milkingGroupsPane != null) {
					milkingGroupsPane.refresh();
				}
				MaintenancePaneControl maintenancePane = getSystemPane().getMaintenancePaneControl();
				if (maintenancePane != null) {
					maintenancePane.refresh();
				}
				updateBaseEntity();
				Event.fireEvent(MilkingSystemEditPane.this, new Event(AbstractContainerEditPane.ON_SAVED_ACTION));
				buttonPane.showSavedMessage();
				if (createdOriginalContract) {
					snapshotStarted = true;
					saveOriginalContract();
				}
			}

			@Override
			protected void finalizeTask() {
				// The container is assumed to be an AbstractSystemPane here; the cast fails
				// otherwise.
				AbstractSystemPane<?> systemPane = (AbstractSystemPane<?>) containerControl;
				if (recalculatedRenewalContract) {
					systemPane.recalculateRenewalContracts();
					recalculatedRenewalContract = false;
				}
				// While an original-contract snapshot is pending, the buttons stay disabled.
				// saveOriginalContract() re-enables them when its own task finishes. finalizeTask
				// runs before handleSuccess, so a failed save, which starts no snapshot, is seen
				// only once this callback is over; then they are enabled and the flag stays for the
				// next save.
				if (!createdOriginalContract) {
					buttonPane.enableButtons();
				} else {
					PlatformHelper.run(() -> {
						if (!snapshotStarted) {
							buttonPane.enableButtons();
						}
					}, true);
				}
			}
		};
		task.setQuotationModelCriteria(quotation);
		// The save runs on its own thread; the callbacks above handle the results.
		new Thread(task).start();
	}	
	
	/**
	 * Saves a snapshot of the live quotation as the original contract. Its finalizeTask updates
	 * the summary button with the amendment count, which is 0 after a first signing, re-enables
	 * the buttons and clears the flag.
	 */
	private void saveOriginalContract() {
		QuotationModel quotationModel = getObject();
		SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", resourceBundle) {
			@Override
			protected void finalizeTask() {
				AbstractSystemPane<?> systemPane = (AbstractSystemPane<?>) containerControl;
				systemPane.initializeSummaryButton(quotationModel.getAmendmentCount());
				containerControl.getButtonPane().enableButtons();
				createdOriginalContract = false;
			}
		};
		task.setQuotationCriteria(quotationModel);
		new Thread(task).start();	
	}

	@Override
	public void refresh() {
		txtUpdated.setText(resourceBundle.getString("milkingEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(getObject().getUpdated()));
		txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
	}

    @Override
	public void refreshPane() {
		log.debug("Refreshing sums on system Edit pane ...");
		refresh();
		refreshParameterValues();
		MilkingQuotation milking = getObject();
    	systemSummaryTab.refreshMaintenanceParams(milking);
    	systemSummaryTab.refreshLatestAmendmentDate(milking);
    	systemSummaryTab.refreshUploadContract(milking);
    	vmsSystemSummaryTab.refreshLatestAmendmentDate(milking);
    	vmsSystemSummaryTab.refreshUploadContract(milking);
	}

    /**
     * Voluntary quotations feed the support tab, show the VMS system tab and initialise its
     * validations; others show the regular system tab. A null quotation resets the quotation
     * summary instead.
     */
    private void refreshParameterValues() {
		MilkingQuotation milking = getObject();
		if (milking != null) {
			if(milking.isVoluntary()) {
                systemSummaryTab.refreshSystemValues(milking);
				vmsSupportSummaryTab.setQuotation(milking);
				vmsSupportSummaryTab.setVmsInstances(milking.getVmsInstances());
				systemSummaryTab.setVisible(false);
				vmsSystemSummaryTab.setVisible(true);
				vmsSystemSummaryTab.initValidations();
			} else {
                vmsSystemSummaryTab.setVisible(false);
				systemSummaryTab.setVisible(true);
            }
			quotationSummaryTab.fillQuotationSummaryValues(milking);
		} else {
			quotationSummaryTab.resetQuotationSummaryValues();
		}
	}

    public MilkingSystemPane getSystemPane() {
		// Assumes the container is a MilkingSystemPane; the cast fails otherwise.
		return (MilkingSystemPane) getContainerControl();
	}

	@FXML
    protected final void handleSystemSummaryClicked(final MouseEvent event) {
		updateTabButton(btnSystemSummary, txtSystemSummary, true);
		updateTabButton(btnSupportSummary, txtSupportSummary, false);
		updateTabButton(btnQuotationSummary, txtQuotationSummary, false);
		if (activeTab != SYSTEM_TAB) {
			contentsPane.getChildren().clear();
	    	contentsPane.getChildren().add(systemSummaryTab);
	    	contentsPane.getChildren().add(vmsSystemSummaryTab);
	    	activeTab = SYSTEM_TAB;
		}
  	}

	@FXML
    protected final void handleQuotationSummaryClicked(final MouseEvent event) {
		updateTabButton(btnSystemSummary, txtSystemSummary, false);
		updateTabButton(btnSupportSummary, txtSupportSummary, false);
		updateTabButton(btnQuotationSummary, txtQuotationSummary, true);
		if (activeTab != QUOTATION_TAB) {
			contentsPane.getChildren().clear();
	    	contentsPane.getChildren().add(quotationSummaryTab);
	    	activeTab = QUOTATION_TAB;
		}
  	}	
	
	@FXML
    protected final void handleSupportSummaryClicked(final MouseEvent event) {
		updateTabButton(btnSystemSummary, txtSystemSummary, false);
		updateTabButton(btnSupportSummary, txtSupportSummary, true);
		updateTabButton(btnQuotationSummary, txtQuotationSummary, false);
		if (activeTab != SUPPORT_SUMMARY_TAB) {
			contentsPane.getChildren().clear();
	    	contentsPane.getChildren().add(vmsSupportSummaryTab);
	    	activeTab = SUPPORT_SUMMARY_TAB;
		}
  	}
	
	/**
	 * Clearing the style classes first drops any other class on these nodes, leaving exactly the
	 * selected or unselected one.
	 */
	private void updateTabButton(final StackPane buttonPane, final Text buttonText, boolean enabled) {
		buttonPane.getStyleClass().clear();
		buttonPane.getStyleClass().add(enabled ? "group-edit-button-pane-selected" : "group-edit-button-pane");
		buttonText.getStyleClass().clear();
		buttonText.getStyleClass().add(enabled ? "group-edit-button-text-selected": "group-edit-button-text");
	}

	public void switchToVmsMode(boolean vmsModeEnable) {
        // Only the first ContractValidation found is updated.
        for (ValidationRequirement requirement : validator.getValidations()) {
            if (requirement instanceof ContractValidation contractValidation) {
                contractValidation.setVoluntary(vmsModeEnable);
                break;
            }
        }
		systemSummaryTab.switchToVmsMode(vmsModeEnable);
		// The button goes in at index 1, after the system summary button, and only if it is
		// absent; passing false does not remove it.
		if (!buttonTabPane.getChildren().contains(btnSupportSummary)) {
			buttonTabPane.getChildren().add(1, btnSupportSummary);
		}
	}

	/**
	 * The order matters: validation switches to voluntary, the system tab converts the quotation,
	 * persist() starts the background save, then the container switches to VMS mode without
	 * waiting for that save.
	 */
	public void switchMilkingToVmsType() {
        for (ValidationRequirement requirement : validator.getValidations()) {
            if (requirement instanceof ContractValidation contractValidation) {
                contractValidation.setVoluntary(true);
                break;
            }
        }
		systemSummaryTab.switchMilkingToVmsType(getObject());
		persist();
		getSystemPane().switchToVmsMode(true);
	}

	public void setDisableAmendContractDateButton(boolean disable) {
		systemSummaryTab.setDisableAmendContractDateButton(disable);
	}

	public void updateBaseEntity() {
		try {
			// A failed clone falls back to the live object itself, so later comparisons see its
			// current state rather than a frozen copy.
			originalQuotation = getObject() == null ? null : (MilkingQuotation) getObject().clone();
		} catch (CloneNotSupportedException exc) {
			log.warn("Cannot clone MilkingQuotation {}", getObject());
			originalQuotation = getObject();
		}
	}

    public final FormValidator getValidator() {
        return this.validator;
    }

}
