/*
 * Drives the dialog that copies the settings of one VMS instance onto other VMS instances chosen
 * from a table. beforeShow loads the candidate list from the dialog stage and filters out the
 * source instance, and every selection change enables or disables Save. On Save,
 * updateVmsInstanceByCurrent copies parameters and options to each selected target and sorts
 * targets into two queues: unsigned contracts and differing maintenance parameters. Each non-empty
 * queue gets its own confirmation dialog, and whatever was not applied is collected in messages
 * and shown in one info dialog. After that the parent pane is saved and the stage closed.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.ApplyOtherVmsDialogService;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.dialog.ApplyOtherVmsDialog;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ApplyOtherVmsDialogController extends AbstractController {

	/**
	 * Passed as the footer of both confirmation dialogs; getFullMessage appends a footer only when
	 * StringUtils.isEmpty reports it non-empty.
	 */
	public static final String EMPTY_FOOTER_MESSAGE = null;
	/**
	 * Relative column weights handed to TableColumnResizer, giving the three columns a 1:4:5
	 * share.
	 */
	private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1;
	private static final double VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT = 4;
	private static final double VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT = 5;
	private static final String EMPTY_VALUE = "";
	private static final String SEPARATE_CHARACTER = " - ";
	private static final String SPACE_CHARACTER = " ";

	/**
	 * Filled once in beforeShow; the table shows it only through filteredData.
	 */
	private final ObservableList<VmsInstanceModel> observableVmsInstanceModels = FXCollections.observableArrayList();
	/**
	 * Accepts every row until beforeShow swaps in a predicate that hides the source instance.
	 */
	private final FilteredList<VmsInstanceModel> filteredData = new FilteredList<>(observableVmsInstanceModels,
			q -> true);

	/**
	 * Lines describing settings that could not be applied, gathered during a whole save and shown
	 * together in one info dialog at the end.
	 */
	private final List<String> messages = new ArrayList<>();
	/**
	 * Targets whose contract is unsigned while the source's is signed; they are signed only if the
	 * user confirms.
	 */
	private final List<VmsInstanceModel> verifySignContract = new ArrayList<>();
	/**
	 * Targets whose first visit type, first service date or contract dates differ from the source
	 * after the parameter copy.
	 */
	private final List<VmsInstanceModel> changedMaintenanceParamsContract = new ArrayList<>();

	@FXML
	private Text txtSubCaption;

	@FXML
	private CheckBox selectAllCheckBox;

	@FXML
	private TableView<VmsInstanceModel> vmsInstanceTable;

	@FXML
	private TableColumn<VmsInstanceModel, Boolean> checkboxColumn;

	@FXML
	private TableColumn<VmsInstanceModel, String> vmsModelNameColumn;

	@FXML
	private TableColumn<VmsInstanceModel, String> vmsInstanceNameColumn;

	@FXML
	private Button btnSave;

	private ApplicationService applicationService;

	private ApplyOtherVmsDialogService applyOtherVmsDialogService;

	private CompatibilityService compatibilityService;

	private VmsSummaryTab parentPane;

	/**
	 * Source instance whose settings are copied onto every selected row.
	 */
	private VmsInstanceModel currentVmsInstanceModel;

	private MilkingQuotation milkingQuotation;

	/**
	 * True while at least one row is selected; it disables Save when false and decides whether
	 * cancelling asks for confirmation.
	 */
	private BooleanProperty somethingSelected;

	private WeakAdapter weak;

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		super.initialize(url, resourceBundle);

		applicationService = ApplicationContext.getBean(ApplicationService.class);
		applyOtherVmsDialogService = ApplicationContext.getBean(ApplyOtherVmsDialogService.class);
		compatibilityService = ApplicationContext.getBean(CompatibilityService.class);

		somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
		btnSave.disableProperty().bind(somethingSelected.not());

		// Every row shows an unticked checkbox until handleSelectAllAction replaces this factory.
		checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(false));
		vmsModelNameColumn.setCellValueFactory(cellData -> {
			VmsInstanceModel vmsInstanceItem = cellData.getValue();
			String vmsModelName = vmsInstanceItem.getVmsModel().getName();
			return new ReadOnlyObjectWrapper<>(vmsModelName);
		});

		vmsInstanceNameColumn.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getComponentName()));

		TableColumnResizer.forTable(vmsInstanceTable)
				.withColumn(checkboxColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
				.withColumn(vmsModelNameColumn, VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT)
				.withColumn(vmsInstanceNameColumn, VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT)
				.withWeakAdapter(weak).resize().preventColumnReorder();

		Label placeholderLabel = new Label(resourceBundle.getString("applyOtherVmsDialog.vmsInstanceTable.noData"));
		vmsInstanceTable.setPlaceholder(new StackPane(placeholderLabel));
		// Multiple selection lets one save update several targets.
		vmsInstanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		weak = WeakAdapter.instantiate(weak);
		// The listener sees the live selected-items list, so the flag follows every selection
		// change, including selectAll and clearSelection.
		weak.addListChangeListener(vmsInstanceTable.getSelectionModel().getSelectedItems(),
				change -> somethingSelected.set(!change.getList().isEmpty()));

		vmsInstanceTable.setItems(filteredData);
		vmsInstanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
	}

	@Override
	public void beforeShow() {
		// The stage must be an ApplyOtherVmsDialog; it supplies the parent pane, the source
		// instance and the candidate list.
		ApplyOtherVmsDialog applyOtherVmsDialog = (ApplyOtherVmsDialog) getStage();
		parentPane = applyOtherVmsDialog.getParentPane();
		currentVmsInstanceModel = applyOtherVmsDialog.getCurrentVmsInstanceModel();
		// The source's quotation is assumed to be a MilkingQuotation; group and subsystem lookups
		// for sampler intakes go through it.
		milkingQuotation = (MilkingQuotation) currentVmsInstanceModel.getQuotation();

		List<VmsInstanceModel> vmsInstanceModels = applyOtherVmsDialog.getVmsInstanceModels();
		// Hides the source instance so it cannot be picked as its own target.
		filteredData.setPredicate(vmsInstance -> !currentVmsInstanceModel.equals(vmsInstance));

		// A null component name becomes an empty string so the caption never shows the text null.
		String componentName = currentVmsInstanceModel.getComponentName() != null
				? currentVmsInstanceModel.getComponentName()
				: EMPTY_VALUE;
		// The component name and VMS model name fill arguments 0 and 1 of the caption pattern.
		txtSubCaption.setText(MessageFormat.format(resourceBundle.getString("applyOtherVmsDialog.label.applyToOtherVms"),
				componentName, currentVmsInstanceModel.getVmsModel().getName()));
		observableVmsInstanceModels.addAll(vmsInstanceModels);
	}

	@FXML
	protected void handleCancelAction(ActionEvent event) {
		// Closes at once when nothing is selected; otherwise only after the user confirms
		// discarding the selection.
		if (isCloseCurrentStage()) {
			getStage().close();
		}
	}

	@FXML
	protected void handleSaveAction(ActionEvent event) {
		ObservableList<VmsInstanceModel> selectionModels = vmsInstanceTable.getSelectionModel().getSelectedItems();
		// Checked before the copy loop, because changMaintenanceParamsContract later copies the
		// contract start date and the comparison would then find no change.
		boolean contractDateChanged = isContractDateChanged(selectionModels);
		// Copies settings onto each target and fills verifySignContract,
		// changedMaintenanceParamsContract and messages for the steps below.
		selectionModels.forEach(this::updateVmsInstanceByCurrent);

		if (!verifySignContract.isEmpty()) {
			// On confirmation each queued target is signed through the service; on refusal each
			// one gets a contract-signed line in messages.
			if (applicationService.showConfirmDialogWithCustomOKWithScroll(getVerifySignContractMessage(),
					resourceBundle.getString("systemEditPane.warning.contractSigned.verify.Button"))) {
				verifySignContract.forEach(this::signContract);
			} else {
				verifySignContract.forEach(
						vmsInstanceModel -> messages.add(getMessage(vmsInstanceModel, "systemEditPane.label.contractSigned")));
			}
		}

		if (!changedMaintenanceParamsContract.isEmpty()) {
			if (applicationService.showConfirmDialogWithScroll(getChangedMaintenanceParamsContractMessage())) {
				log.debug("Maintenance plan calculation parameters changed!!!");
				// The parameters are copied first, then each target's maintenance plan is flagged
				// as not calculated so it is recalculated from the new values.
				changedMaintenanceParamsContract.forEach(this::changMaintenanceParamsContract);
				changedMaintenanceParamsContract.forEach(this::calculateMaintenancePlan);
			} else {
				// A refusal records all four maintenance fields per target as not applied.
				changedMaintenanceParamsContract.forEach(this::addNotChangedMaintenanceParamsToMessage);
			}
		}

		// The info dialog appears only when some setting was skipped, whether by option
		// incompatibility or by a refused confirmation.
		if (!messages.isEmpty()) {
			applicationService.showInfoDialogWithScroll(getSaveMessage());
		}

		if (contractDateChanged) {
			MilkingQuotation quotation = (MilkingQuotation) currentVmsInstanceModel.getQuotation();
			// Runs once for the shared quotation, even when several targets changed start date.
			quotation.updateConsumablesDeliveryDate();
		}

		// Saves through the parent pane before closing, so changes from both confirmation branches
		// are kept.
		parentPane.save();
		getStage().close();
	}

	@FXML
	protected void handleSelectAllAction(ActionEvent event) {
		TableView.TableViewSelectionModel<VmsInstanceModel> tableViewSelectionModel = vmsInstanceTable.getSelectionModel();

		if (selectAllCheckBox.isSelected()) {
			tableViewSelectionModel.selectAll();
		} else {
			tableViewSelectionModel.clearSelection();
		}
		// The checkbox column reflects only the select-all box, not individual row selection;
		// refresh forces existing cells to read the new factory.
		checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(selectAllCheckBox.isSelected()));
		vmsInstanceTable.refresh();
	}

	private boolean isCloseCurrentStage() {
		// Selected and confirmed gives true, selected and refused gives false, and nothing
		// selected gives true without showing the dialog, thanks to short-circuit evaluation.
		return somethingSelected.getValue()
				&& applicationService.showConfirmDialog(resourceBundle.getString("applyOtherVmsDialog.confirm.cancelChanges"))
				|| !somethingSelected.getValue();
	}

	/**
	 * Maintenance parameters are compared after updateVmsParameters, so only differences left by
	 * that copy queue the target.
	 */
	private void updateVmsInstanceByCurrent(VmsInstanceModel vmsInstanceModel) {
		applyOtherVmsDialogService.updateVmsParameters(currentVmsInstanceModel, vmsInstanceModel);

		if (isMaintenanceParamsChanged(vmsInstanceModel)) {
			changedMaintenanceParamsContract.add(vmsInstanceModel);
		}
		// A signed source with an unsigned target needs confirmation; in every other case the
		// service's signContract is applied straight away.
		if (currentVmsInstanceModel.isContractSigned() && !vmsInstanceModel.isContractSigned()) {
			verifySignContract.add(vmsInstanceModel);
		} else {
			applyOtherVmsDialogService.signContract(currentVmsInstanceModel, vmsInstanceModel);
		}
		applyOtherVmsDialogService.setRunningHours(currentVmsInstanceModel, vmsInstanceModel);
		updateVmsOptions(vmsInstanceModel);
	}

	private void updateVmsOptions(VmsInstanceModel vmsInstanceModel) {
		// One list per target, passed to every option update of that target.
		List<Long> componentIds = new ArrayList<>();
		applyOtherVmsDialogService.updateMilkSampler(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updatePlasticGripper(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updateVmsHwFrm2025(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updateMilkCellAnalysis(currentVmsInstanceModel, vmsInstanceModel, componentIds);

		// Three outcomes: null means nothing more is done, true means the herd navigator was
		// applied and its dependent options follow, false means it was not applied.
		Boolean updatedHerdNavigator = applyOtherVmsDialogService.updateHerdNavigator(currentVmsInstanceModel,
				vmsInstanceModel, componentIds);
		if (updatedHerdNavigator != null) {
			if (updatedHerdNavigator) {
				boolean updatedHn500Separate = applyOtherVmsDialogService.updateHn500Separate(currentVmsInstanceModel,
						vmsInstanceModel);
				if (!updatedHn500Separate) {
					messages.add(getMessage(vmsInstanceModel, "herdNavigatorControl.label.separate", getHn500ComponentName()));
				}
				if (isSamplerIntake(vmsInstanceModel)) {
					applyOtherVmsDialogService.updateSamplerIntake(currentVmsInstanceModel, vmsInstanceModel, componentIds);
				} else {
					messages.add(getMessage(vmsInstanceModel, "vmsInstanceEditPane.label.samplerIntake"));
				}
			} else {
				// On false, two lines are recorded only when the target already has a herd
				// navigator selected, since its sampler intake is then left unmatched.
				boolean herdNavigatorSelected = vmsInstanceModel.isHerdNavigator();
				if (herdNavigatorSelected) {
					messages.add(getMessage(vmsInstanceModel, "vmsInstanceEditPane.label.herdNavigator"));
					messages.add(getMessage(vmsInstanceModel, "vmsInstanceEditPane.label.samplerIntake"));
				}
			}
		}
		applyOtherVmsDialogService.updateSteamBackFlush(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updateSandBedding(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updateTeatCleaningAdditive(currentVmsInstanceModel, vmsInstanceModel, componentIds);
		applyOtherVmsDialogService.updateLiquidDispenser(currentVmsInstanceModel, vmsInstanceModel, componentIds);

		// A false result records the online cell counter as not applied.
		boolean updatedOnlineCellCounter = applyOtherVmsDialogService.updateOnlineCellCounter(currentVmsInstanceModel,
				vmsInstanceModel, componentIds);
		if (!updatedOnlineCellCounter) {
			messages.add(getMessage(vmsInstanceModel, "vmsInstanceEditPane.label.onlineCellCounter"));
		}
	}

	private String getHn500ComponentName() {
		// Name of the source's installed herd navigator option, used as the prefix of the
		// separate-option message.
		return currentVmsInstanceModel.getInstalledOption("Subsystem Herd Navigator").getName();
	}

	private boolean isPremiumContract(VmsInstanceModel vmsInstanceModel) {
		// Both flags must hold; premium targets keep their own contract dates in
		// changMaintenanceParamsContract.
		return vmsInstanceModel.isSupportContract() && vmsInstanceModel.isPremiumContract();
	}

	private boolean isSamplerIntake(VmsInstanceModel vmsInstanceModel) {
		// A null group leaves both compatibility lists empty, so the result is false.
		GroupModel group = getGroupModel();
		List<Component> samplerIntakesByModelCompatible = getSamplerIntakesByModelCompatible(group, vmsInstanceModel);
		List<Component> samplerIntakesByComponentCompatible = getSamplerIntakesByComponentCompatible(group,
				vmsInstanceModel);

		// Without candidates from both the asset model and the installed herd navigator, no
		// sampler intake fits.
		if (samplerIntakesByModelCompatible.isEmpty() || samplerIntakesByComponentCompatible.isEmpty()) {
			return false;
		}
		Component currentSamplerIntake = currentVmsInstanceModel.getInstalledOption("Subsystem Sampler Intake");
		Set<Component> samplerIntakesByModelAndComponentCompatible = compatibilityService
				.getSamplerIntakesByModelAndComponentCompatible(samplerIntakesByModelCompatible,
						samplerIntakesByComponentCompatible);
		// True only when the source's installed sampler intake is in the set the compatibility
		// service derives from both lists.
		return samplerIntakesByModelAndComponentCompatible.contains(currentSamplerIntake);
	}

	private List<Component> getSamplerIntakesByComponentCompatible(GroupModel group, VmsInstanceModel vmsInstanceModel) {
		if (group != null) {
			// Candidates come from the target's installed herd navigator; a target without one
			// yields an empty list.
			SubsystemModel subsystem = milkingQuotation.findSubsystemInGroup("Subsystem Sampler Intake", group);
			Component herdNavigator = vmsInstanceModel.getInstalledOption("Subsystem Herd Navigator");
			if (herdNavigator != null) {
				return compatibilityService.getCompatibleComponents(herdNavigator, subsystem, group);
			}
		}
		return new ArrayList<>();
	}

	private List<Component> getSamplerIntakesByModelCompatible(GroupModel group, VmsInstanceModel vmsInstanceModel) {
		if (group != null) {
			SubsystemModel subsystem = milkingQuotation.findSubsystemInGroup("Subsystem Sampler Intake", group);
			AssetModel asset = vmsInstanceModel.getVmsAsset();
			// Candidates come from the target's VMS asset and require that asset to have a
			// component.
			if (asset.getComponent() != null) {
				return compatibilityService.getCompatibleComponents(asset, subsystem, group);
			}
		}
		return new ArrayList<>();
	}

	private GroupModel getGroupModel() {
		// Picks the first quotation group whose id is registered under the VMS options grouping
		// key, or null if there is none.
		return milkingQuotation.getGroups().stream().filter(
				groupModel -> Utils.isInstanceKeyFound("Grouping VMS Options", groupModel.getId())).findFirst()
				.orElse(null);
	}

	private void calculateMaintenancePlan(VmsInstanceModel vmsInstanceModel) {
		// Only flags the plan; recalculation happens elsewhere.
		vmsInstanceModel.getMaintenancePlan().setCalculated(false);
	}

	private void changMaintenanceParamsContract(VmsInstanceModel vmsInstanceModel) {
		vmsInstanceModel.setAgreedFirstVisitType(currentVmsInstanceModel.getAgreedFirstVisitType());
		vmsInstanceModel.setAgreedFirstServiceDate(currentVmsInstanceModel.getAgreedFirstServiceDate());

		// Non-premium targets take the source's contract dates; premium ones keep theirs and the
		// two date fields are reported as not applied.
		if (!isPremiumContract(vmsInstanceModel)) {
			vmsInstanceModel.setContractStartDate(currentVmsInstanceModel.getContractStartDate());
			vmsInstanceModel.setContractEndDate(currentVmsInstanceModel.getContractEndDate());
		} else {
			addContractStartAndEndDateToMessage(vmsInstanceModel);
		}
	}

	private void signContract(VmsInstanceModel vmsInstanceModel) {
		applyOtherVmsDialogService.signContract(currentVmsInstanceModel, vmsInstanceModel);
	}

	private boolean isMaintenanceParamsChanged(VmsInstanceModel vmsInstanceModel) {
		return isAgreedFirstVisitChanged(vmsInstanceModel) || isAgreedFirstServiceDateChanged(vmsInstanceModel)
				|| isContractStartDateChanged(vmsInstanceModel) || isContractEndDateChanged(vmsInstanceModel);
	}

	private boolean isAgreedFirstVisitChanged(VmsInstanceModel vmsInstanceModel) {
		VisitType currentAgreedFirstVisitType = currentVmsInstanceModel.getAgreedFirstVisitType();
		VisitType agreedFirstVisitType = vmsInstanceModel.getAgreedFirstVisitType();
		// Both null gives false, exactly one null gives true, and otherwise equals decides; the
		// null checks run first, so equals is only reached with two non-null values.
		return !ObjectUtils.allAreNull(currentAgreedFirstVisitType, agreedFirstVisitType)
				&& (currentAgreedFirstVisitType == null
				&& agreedFirstVisitType != null
				|| agreedFirstVisitType == null
				&& currentAgreedFirstVisitType != null
				|| !currentAgreedFirstVisitType.equals(agreedFirstVisitType));
	}

	private boolean isAgreedFirstServiceDateChanged(VmsInstanceModel vmsInstanceModel) {
		LocalDate currentAgreedFirstServiceDate = currentVmsInstanceModel.getAgreedFirstServiceDate();
		LocalDate agreedFirstServiceDate = vmsInstanceModel.getAgreedFirstServiceDate();

		return isDateChanged(currentAgreedFirstServiceDate, agreedFirstServiceDate);
	}

	private boolean isContractStartDateChanged(VmsInstanceModel vmsInstanceModel) {
		LocalDate currentContractStartDate = currentVmsInstanceModel.getContractStartDate();
		LocalDate contractStartDate = vmsInstanceModel.getContractStartDate();

		return isDateChanged(currentContractStartDate, contractStartDate);
	}

	private boolean isContractEndDateChanged(VmsInstanceModel vmsInstanceModel) {
		LocalDate currentContractEndDate = currentVmsInstanceModel.getContractEndDate();
		LocalDate contractEndDate = vmsInstanceModel.getContractEndDate();

		return isDateChanged(currentContractEndDate, contractEndDate);
	}

	private boolean isContractDateChanged(ObservableList<VmsInstanceModel> selectionModels) {
		return selectionModels.stream().anyMatch(this::isContractStartDateChanged);
	}

	/**
	 * Same pattern as the visit type check, comparing with compareTo: two equal dates give 0 and
	 * therefore false, and a date against null gives true.
	 */
	private boolean isDateChanged(LocalDate currentDate, LocalDate selectedDate) {
		return !ObjectUtils.allAreNull(currentDate, selectedDate)
				&& (currentDate == null
				&& selectedDate != null
				|| selectedDate == null
				&& currentDate != null
				|| currentDate.compareTo(selectedDate) != 0);
	}

	/**
	 * Lists the first service type, first service date and both contract dates as not applied for
	 * this target.
	 */
	private void addNotChangedMaintenanceParamsToMessage(VmsInstanceModel vmsInstanceModel) {
		messages.add(getMessage(vmsInstanceModel, "feedingEditPane.label.agreedFirstServiceType"));
		messages.add(getMessage(vmsInstanceModel, "milkingEditPane.label.agreedDateOfFirstService"));
		addContractStartAndEndDateToMessage(vmsInstanceModel);
	}

	private void addContractStartAndEndDateToMessage(VmsInstanceModel vmsInstanceModel) {
		messages.add(getMessage(vmsInstanceModel, "milkingEditPane.label.contractStartDate"));
		messages.add(getMessage(vmsInstanceModel, "milkingEditPane.label.contractEndDate"));
	}

	private String getSaveMessage() {
		return getFullMessage(resourceBundle.getString("applyOtherVmsDialog.infoDialog.headerMessage"),
				resourceBundle.getString("applyOtherVmsDialog.infoDialog.footerMessage"), messages);
	}

	private String getVerifySignContractMessage() {
		return getFullMessage(resourceBundle.getString("systemEditPane.warning.contractSigned"), EMPTY_FOOTER_MESSAGE,
				getSelectedMessages(verifySignContract));
	}

	private String getChangedMaintenanceParamsContractMessage() {
		return getFullMessage(resourceBundle.getString("MilkingSystemEditPane.confirm.maintenancePlan.changes"),
				EMPTY_FOOTER_MESSAGE, getSelectedMessages(changedMaintenanceParamsContract));
	}

	private List<String> getSelectedMessages(List<VmsInstanceModel> selectedVmsInstance) {
		return selectedVmsInstance.stream().map(this::getMessage).collect(Collectors.toList());
	}

	/**
	 * With header H, messages a and b, and a footer StringUtils.isEmpty treats as empty, the
	 * result is H, a, b each followed by a newline, then one extra blank line.
	 */
	private String getFullMessage(String headerMessage, String footerMessage, List<String> selectedMessages) {
		StringBuilder stringBuilder = new StringBuilder();
		if (!StringUtils.isEmpty(headerMessage)) {
			stringBuilder.append(headerMessage).append('\n');
		}
		selectedMessages.forEach(message -> stringBuilder.append(message).append('\n'));
		stringBuilder.append('\n');
		if (!StringUtils.isEmpty(footerMessage)) {
			stringBuilder.append(footerMessage).append('\n');
		}

		return stringBuilder.toString();
	}

	/**
	 * Produces "model - component", one line per queued target in the confirmation dialogs.
	 */
	private String getMessage(VmsInstanceModel vmsInstanceModel) {
		return vmsInstanceModel.getVmsModel().getName()
				+ SEPARATE_CHARACTER
				+ vmsInstanceModel.getComponentName();
	}

	/**
	 * Produces "label - model - component", with the label read from the resource bundle under
	 * fieldName.
	 */
	private String getMessage(VmsInstanceModel vmsInstanceModel, String fieldName) {
		return resourceBundle.getString(fieldName)
				+ SEPARATE_CHARACTER
				+ vmsInstanceModel.getVmsModel().getName()
				+ SEPARATE_CHARACTER
				+ vmsInstanceModel.getComponentName();
	}

	/**
	 * Same as the two-argument form with the component name and a space in front, as in "name
	 * label - model - component".
	 */
	private String getMessage(VmsInstanceModel vmsInstanceModel, String fieldName, String componentName) {
		return componentName
				+ SPACE_CHARACTER
				+ resourceBundle.getString(fieldName)
				+ SEPARATE_CHARACTER
				+ vmsInstanceModel.getVmsModel().getName()
				+ SEPARATE_CHARACTER
				+ vmsInstanceModel.getComponentName();
	}
}
