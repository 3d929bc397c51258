/*
 * Controller for one cooling quotation in the workspace. It shows the system name, install date,
 * two count parameters and two totals panes, and when expanded it hosts the edit, groups and
 * maintenance panes. initialize builds the parameter grid and defers filling it from getObject()
 * to a later FX pulse. initContainerEditControl loads the quotation details and hands the same
 * CoolingQuotation to every child pane, and refresh and refreshRelatedPanes later repopulate them.
 * Both consumables reports recalculate the quotation on a background thread before the preview
 * opens, with the report buttons disabled until the task ends.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.CoolingConsumablesDeliveryReport;
import com.bralador.asq.client.report.CoolingConsumablesReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.ParamPane;
import com.bralador.asq.client.ui.controller.SystemControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;
import com.bralador.asq.client.ui.task.CalculateQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Quotation;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingSystemPane extends AbstractSystemPane<CoolingQuotation> implements SystemControl {
	@FXML
	private GridPane titledPaneGrid;
	@FXML
	private CoolingSystemEditPane coolingSystemEditPane;
	@FXML
	private CoolingGroupsPane coolingGroupsPane;
	@FXML
	private CoolingMaintenancePane coolingMaintenancePane;
	@FXML
	private CoolingTotalsPane coolingTotalsPane;
	@FXML
	private CoolingTotalsPane coolingTotalsPane2;
	@FXML
	private Text txtInstallDate;
	@FXML
	private Label lblSystemName;
	@FXML
	private Button btnConsumablesDelivery;
	@FXML
	private AnchorPane titledContent;
	@FXML
	private Label lblRenewalContract;

	/**
	 * Parameter panes keyed by grid column: 0 holds the cooling tanks amount and 1 the buffer
	 * systems amount. onEditPaneExpand and fillParameterValues look up exactly these two keys, so
	 * both must be added before either of them runs.
	 */
	private transient Map<Integer, ParamPane> paneControls;

	public CoolingSystemPane(WorkspaceController workspaceController, WorkspaceControl parentControl, Stage stage) {
		super(workspaceController, stage, parentControl, false);
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		buttonPane.initializeButtons(AsqButtonPane.BUTTON.CANCEL, AsqButtonPane.BUTTON.SAVE_AS,
				AsqButtonPane.BUTTON.REMOVE, AsqButtonPane.BUTTON.RENEWAL_CONTRACT);

		paneControls = new HashMap<>();
		txtInstallDate.setText("");
		lblSystemName.setText("");
		lblRenewalContract.setVisible(false);

		// The three child panes follow this pane's readOnly flag through bindings, so their own
		// readOnly must not be set directly afterwards, because JavaFX throws when a bound
		// property is set.
		coolingSystemEditPane.readOnlyProperty().bind(readOnly);
		coolingGroupsPane.readOnlyProperty().bind(readOnly);
		coolingMaintenancePane.readOnlyProperty().bind(readOnly);

		initializeConsumableButtonMenu();

		// Reacts only to later changes, not to the value at registration. When readOnly turns
		// true, the editing buttons are removed. Users who are not service technicians also lose
		// Save As and get a Save As Template button instead, anchored 10 px from the left and 45
		// px from the bottom of titledContent, and the amend-contract-date button is disabled.
		// Nothing here undoes this when readOnly turns false.
		weak.addChangeListener(readOnly, (observable, oldValue, newValue) -> {
			if (newValue) {

				buttonPane.removeButtons(AsqButtonPane.BUTTON.CANCEL, AsqButtonPane.BUTTON.REMOVE,
						AsqButtonPane.BUTTON.RENEWAL_CONTRACT);
				if (!UserSession.getInstance().getActiveUser().isServiceTechnician()) {
					buttonPane.removeButtons(AsqButtonPane.BUTTON.SAVE_AS);
					Button saveAsTemplateButton = new Button();
					saveAsTemplateButton.setOnAction(event -> saveAsTemplate());
					saveAsTemplateButton.getStyleClass().add("button-active");
					saveAsTemplateButton.setPrefHeight(28);
					saveAsTemplateButton.setMinWidth(100);
					saveAsTemplateButton.setText(resourceBundle.getString("hButtonPane.button.saveAsTemplate"));
					AnchorPane.setLeftAnchor(saveAsTemplateButton, 10.0);
					AnchorPane.setBottomAnchor(saveAsTemplateButton, 45.0);
					titledContent.getChildren().add(saveAsTemplateButton);

					coolingSystemEditPane.setDisableAmendContractDateButton(true);
				}
			}
		});

		// Load parameter pane
		loadAndProcessCoolingQuotationParams();
	}

	/**
	 * Builds both parameter panes at once with no values, then fills them inside
	 * Platform.runLater. That block runs on a later FX pulse after initialize returns, so the
	 * child pane wiring and getObject() happen then, not during FXML loading.
	 */
	private void loadAndProcessCoolingQuotationParams() {
		ParamPane<Integer> paneControl = new ParamPane<>(0, 0);
		paneControl.setParamName(resourceBundle.getString("coolingPane.label.coolingTanksAmount"));
		paneControl.setParamValue(null);
		titledPaneGrid.add(paneControl, 0, 0);
		paneControls.put(0, paneControl);

		paneControl = new ParamPane<>(0, 0);
		paneControl.setParamName(resourceBundle.getString("coolingPane.label.bufferSystemsAmount"));
		paneControl.setParamValue(null);
		titledPaneGrid.add(paneControl, 1, 0);
		paneControls.put(1, paneControl);

		Platform.runLater(() -> {
			// Links the groups pane to the workspace and stage, and the maintenance pane to the
			// groups and edit panes, before any of the fills below.
			coolingGroupsPane.setWorkspaceController(workspaceController);
			coolingGroupsPane.setStage(stage);
			coolingMaintenancePane.setGroupsControl(coolingGroupsPane);
			coolingMaintenancePane.setSystemEditControl(coolingSystemEditPane);

			CoolingQuotation cooling = getObject();
			fillInstallationDate(cooling);
			fillContractEndDateNotification(cooling);
			lblSystemName.setText(cooling.getName());
			fillParameterValues(cooling);
			coolingTotalsPane.setQuotation(cooling);
			coolingTotalsPane2.setQuotation(cooling);

			// The renewal label is shown only when getOriginalContractQuotationId is non-null.
			lblRenewalContract.setVisible(cooling.getOriginalContractQuotationId() != null);
			buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(cooling));

			initializeSummaryButton();
		});
	}

	@Override
	protected String getSceneFile() {
		return "fxml/cooling/coolingPane.fxml";
	}

	@Override
	protected ContainerEditControl getContainerEditControl() {
		return coolingSystemEditPane;
	}

	/**
	 * When the edit pane is styled active, the active text style class is added to every child
	 * node of both parameter panes; otherwise it is removed from them.
	 */
	@Override
	protected void onEditPaneExpand(boolean activeStyle) {
		if (activeStyle) {
			for (Integer i = 0; i < 2; i++) {
				ParamPane pane = paneControls.get(i);
				List<Node> texts = pane.getChildren();
				for (Node text : texts) {
					text.getStyleClass().add("bralador-titled-pane-text-active");
				}
			}
		} else {
			for (Integer i = 0; i < 2; i++) {
				ParamPane pane = paneControls.get(i);
				List<Node> texts = pane.getChildren();
				for (Node text : texts) {
					text.getStyleClass().remove("bralador-titled-pane-text-active");
				}
			}
		}
	}

	@Override
	public void loadChildren() {
	}

	@FXML
	@Override
	protected void btnSummaryClick(ActionEvent event) {
		log.debug("Cooling summary report starts...");
		super.btnSummaryClick(event);
	}

	@Override
	protected void handleOriginalContractAction(ActionEvent event) {
		log.debug("Cooling Original Contract summary report starts...");
		super.handleOriginalContractAction(event);

	}

	@Override
	protected void handleAppendicesContractAction(ActionEvent event) {
		log.debug("Cooling Appendices Contract summary report starts...");
		super.handleAppendicesContractAction(event);

	}

	@Override
	protected void disableReportsBtn(boolean disable) {
		disableSummaryBtn(disable);
		disableConsumablesBtn(disable);
	}

	@FXML
	protected void btnConsumablesClick(ActionEvent event) {
		log.debug("Consumables report starts...");
		// All three report buttons stay disabled while the calculation runs, and finalizeTask
		// turns them back on.
		disableSummaryBtn(true);
		btnConsumables.setDisable(true);
		btnConsumablesDelivery.setDisable(true);

		// Makes sure initContainerEditControl has loaded the quotation details and passed them to
		// the child panes before the calculation reads the quotation.
		if (!isContainerEditControlLoaded()) {
			initContainerEditControl();
		}

		// getObject() is passed in as quotationModelCriteria and calculated on the new thread. On
		// success the related panes are refreshed and that same object is previewed as a
		// CoolingConsumablesReport.
		CalculateQuotationTask task = new CalculateQuotationTask("calculating quotation", resourceBundle) {
			@Override
			protected void handleSuccess() {
				refreshRelatedPanes();
				CoolingConsumablesReport report = new CoolingConsumablesReport();
				report.setQuotation(quotationModelCriteria);
				AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), report)
						.withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")).show();
			}

			@Override
			protected void finalizeTask() {
				disableSummaryBtn(false);
				btnConsumables.setDisable(false);
				btnConsumablesDelivery.setDisable(false);
			}
		};
		task.setQuotationModelCriteria(getObject());
		new Thread(task).start();
	}

	/**
	 * Same flow as btnConsumablesClick, but the preview shows a CoolingConsumablesDeliveryReport.
	 */
	@FXML
	protected void btnConsumablesDeliveryClick(ActionEvent event) {
		log.debug("Consumables delivery report starts...");
		disableSummaryBtn(true);
		btnConsumables.setDisable(true);
		btnConsumablesDelivery.setDisable(true);

		if (!isContainerEditControlLoaded()) {
			initContainerEditControl();
		}

		CalculateQuotationTask task = new CalculateQuotationTask("calculating quotation", resourceBundle) {
			@Override
			protected void handleSuccess() {
				refreshRelatedPanes();
				CoolingConsumablesDeliveryReport report = new CoolingConsumablesDeliveryReport();
				report.setQuotation(quotationModelCriteria);
				AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), report)
						.withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")).show();
			}

			@Override
			protected void finalizeTask() {
				disableSummaryBtn(false);
				btnConsumables.setDisable(false);
				btnConsumablesDelivery.setDisable(false);
			}
		};
		task.setQuotationModelCriteria(getObject());
		new Thread(task).start();
	}

	/**
	 * Loads the full quotation and shares that one CoolingQuotation with the edit, second totals,
	 * groups and maintenance panes. A maintenance plan is calculated only when the plan has no
	 * visits yet, so an existing plan is kept. The maintenance pane receives the quotation after
	 * that step so it sees the plan. getMaintenancePlan() must not return null here.
	 */
	@Override
	protected void initContainerEditControl() {
		super.initContainerEditControl();
		CoolingQuotation cooling = getObject();
		cooling.loadDetails();

		getContainerEditControl().setObject(cooling);
		coolingTotalsPane2.setQuotation(cooling);

		coolingGroupsPane.setQuotation(cooling);

		MaintenancePlan maintenancePlan = cooling.getMaintenancePlan();
		if (maintenancePlan.getVisits().isEmpty()) {
			cooling.calculateMaintenancePlan();
		}
		coolingMaintenancePane.setQuotation(cooling);

		coolingGroupsPane.setSystemControl(this);
	}

	/**
	 * Repopulates every display from getObject(), then asks the workspace to lay out again,
	 * because the maintenance and groups content feed getWorkspaceHeight.
	 */
	@Override
	public void refresh() {
		CoolingQuotation cooling = getObject();

		fillInstallationDate(cooling);
		fillContractEndDateNotification(cooling);
		lblSystemName.setText(cooling.getName());
		fillParameterValues(cooling);

		coolingTotalsPane.setQuotation(cooling);
		coolingTotalsPane2.setQuotation(cooling);

		coolingMaintenancePane.setQuotation(cooling);
		coolingMaintenancePane.refresh();
		refreshQuotationSystemGroupMaintenancePane();
		coolingGroupsPane.setQuotation(cooling);

		lblRenewalContract.setVisible(cooling.getOriginalContractQuotationId() != null);
		buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(cooling));

		workspaceController.layoutControls();
	}

	@Override
	public int getControlType() {
		return 5;
	}

	/**
	 * Collapsed height is a fixed 120; expanded height adds the maintenance and groups pane
	 * heights plus 3. Example: maintenance 200 and groups 150 give 120 + 200 + 3 + 150 = 473.
	 */
	@Override
	public double getWorkspaceHeight() {
		if (isExpanded()) {
			return 120.0 + coolingMaintenancePane.getWorkspaceHeight() + 3
					+ coolingGroupsPane.getWorkspaceHeight();
		}
		return 120.0;
	}

	/**
	 * Lighter than refresh: only the two parameter values are rewritten.
	 */
	@Override
	public void refreshPane() {
		CoolingQuotation cooling = getObject();
		fillParameterValues(cooling);
	}

	/**
	 * Builds a cooling model from a stored Quotation, using the same instance name string that
	 * getSystemInstanceName returns.
	 */
	@Override
	protected AbstractQuotationModel buildQuotationModel(Quotation quotation) {
		return QuotationBuilder.create().withSystemInstanceName("System Cooling").withQuotation(quotation)
				.buildCooling();
	}

	@Override
	protected String getSystemInstanceName() {
		return "System Cooling";
	}

	@Override
	protected String getParentQuotationName() {
		return getObject().getName();
	}

	@Override
	protected int getParentPosition() {
		return parentControl.getChildControls().indexOf(this);
	}

	/**
	 * Does nothing when the date is null. A date that fails to convert is logged, with the message
	 * at warn and the stack trace at debug, and the text is blanked.
	 */
	private void fillInstallationDate(CoolingQuotation quotation) {
		if (quotation.getPlantInstallationDate() != null) {
			try {
				this.txtInstallDate.setText(
						ExtendedStringUtils.convertLocalDate(quotation.getPlantInstallationDate()));
			} catch (Exception ex) {
				log.warn("Wrong date in quotation install date: {}", ex.getMessage());
				log.debug(ex.getMessage(), ex);
				this.txtInstallDate.setText("");
			}
		}
	}

	/**
	 * Extends the inherited toggle to the delivery report button, so disableReportsBtn covers both
	 * consumables buttons.
	 */
	@Override
	protected void disableConsumablesBtn(boolean disable) {
		super.disableConsumablesBtn(disable);
		btnConsumablesDelivery.setDisable(disable);
	}

	/**
	 * Key 0 receives the cooling tanks amount and key 1 the buffer systems amount, in the order
	 * the panes were created in loadAndProcessCoolingQuotationParams.
	 */
	private void fillParameterValues(CoolingQuotation quotation) {
		ParamPane paneControl = paneControls.get(0);
		paneControl.setParamValue(quotation.getCoolingTanksAmount());

		paneControl = paneControls.get(1);
		paneControl.setParamValue(quotation.getBufferSystemsAmount());
	}

	@FXML
	protected final void handleOnSaveAsTemplateEditAction(ActionEvent event) {
		saveAsTemplate();
	}

	/**
	 * Opens the template dialog only when the edit control reports both input and business data as
	 * valid; otherwise it returns with no action here. The dialog's handler refreshes the related
	 * panes when it fires.
	 */
	private void saveAsTemplate() {
		log.debug("handling Save As Template button pressed on edit pane");
		if (getContainerEditControl().isInputValid() && getContainerEditControl().isBusinessDataValid()) {
			EventHandler<Event> handler = new EventHandler<Event>() {
				@Override
				public void handle(Event t) {
					refreshRelatedPanes();
				}
			};
			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			AsqDialogBuilder.createEditTemplateDialog(applicationService.getMainSceneController().getStage(),
					getObject(), false, resourceBundle, handler).show();
		}
	}

	/**
	 * The groups and maintenance panes are null-checked before refreshing; the edit pane is not.
	 */
	@Override
	protected void refreshRelatedPanes() {
		coolingSystemEditPane.refreshPane();
		if (coolingGroupsPane != null) {
			coolingGroupsPane.refresh();
		}
		if (coolingMaintenancePane != null) {
			coolingMaintenancePane.refresh();
		}
		refreshQuotationSystemGroupMaintenancePane();
	}

	@Override
	public SystemEditControl getSystemEditControl() {
		return coolingSystemEditPane;
	}

	@Override
	public MaintenancePaneControl getMaintenancePaneControl() {
		return coolingMaintenancePane;
	}

	/**
	 * Cooling has no advisory services calendar; any call throws UnsupportedOperationException.
	 */
	@Override
	public AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public GroupsControl getGroupsPaneControl() {
		return coolingGroupsPane;
	}

	public CoolingTotalsPane getTotalsPane() {
		return coolingTotalsPane;
	}

	public CoolingTotalsPane getAdditionalTotalsPane() {
		return coolingTotalsPane2;
	}

	/**
	 * Includes getWorkspaceHeight, which reads the child pane heights when the pane is expanded.
	 */
	@Override
	public String toString() {
		return "CoolingSystemPane{" + "quotation=" + getObject() + ", expanded=" + isExpanded()
				+ ", selected=" + isSelected() + ", containerEditControlLoaded="
				+ isContainerEditControlLoaded() + ", childrenLoaded=" + isChildrenLoaded() + ", readOnly="
				+ isReadOnly() + ", workspaceHeight=" + getWorkspaceHeight() + ", alignment="
				+ StackPane.getAlignment(this) + ", margin=" + StackPane.getMargin(this)
				+ ", quotationLastPosition=" + getQuotationLastPosition() + '}';
	}
}
