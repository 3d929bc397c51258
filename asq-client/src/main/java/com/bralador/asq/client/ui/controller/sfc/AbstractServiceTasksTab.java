package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.controller.TableFooterRow;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

/**
 * Abstract class for group edit workspaces for service tasks.
 */
@Slf4j
public abstract class AbstractServiceTasksTab extends AbstractGroupEditTab {

	public static final int MAX_ROW_COUNT = 11;

	protected final Map<AssetModel, List<SfcEditRowControl>> controls;
	protected int rowCount = 1;
	protected TableFooterRow tableFooter;

	@FXML
	protected StackPane tablePane;
	@FXML
	protected ScrollPane scrollPane;
	@FXML
	protected VBox container;
	@FXML
	protected Button btnPerformAdjustments;

	/**
	 * public constructor
	 * 
	 * @param parentControl
	 * @param sceneFile
	 */
	public AbstractServiceTasksTab(GroupsControl parentControl, String sceneFile) {
		super(parentControl, sceneFile);
		controls = new HashMap<>();
	}

	/**
	 * fills the tab controls with data
	 */
	protected abstract void fillDetails();

	/**
	 * Creates a block section and places it in the table.
	 * 
	 * @param subsystemTreeNode
	 */
	protected abstract void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode);

	/**
	 * perform the update with <code>successAction</code> on an async Task
	 * 
	 * @param successAction
	 */
	protected void updateGroup(Runnable successAction) {
		// The group gets the update time before the save starts, so the saved data carries it.
		long updated = System.currentTimeMillis();
		group.setUpdated(new Timestamp(updated));
		// Reset so the flag reflects only this save pass.
		problems = false;

		// check each line and whether it has a problem
		for (Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
			List<SfcEditRowControl> assetControls = entry.getValue();
			AssetModel asset = entry.getKey();
			// Each asset starts at flag 1 and is raised to 2 if any of its rows reports problems.
			// Later rows only ever set 2, so one bad row keeps the asset at 2.
			asset.setRequestIntervalFlag(1);

			for (SfcEditRowControl editRow : assetControls) {
				// The row writes its values first, so hasProblems checks the updated data.
				editRow.update();

				if (editRow.hasProblems()) {
					asset.setRequestIntervalFlag(2);
					// Set if any row of any asset has problems. It is read later through
					// hasProblems.
					problems = true;
					log.debug("Group has problem asset {}", asset);

				}
			}
		}

		// update processing text
		parentControl.getSystemControl().setAutoScrollDisable(true);
		showSavingMessage();

		SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

			// update controls on success
			@Override
			protected void handleSuccess() {
				// After a successful save the tab returns to view mode: buttons are reset and
				// every row leaves edit mode.
				initButtons();
				for (Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
					List<SfcEditRowControl> assetControls = entry.getValue();

					for (SfcEditRowControl editRow : assetControls) {
						editRow.toggleEdit(false);
					}
				}

				// mark delivery plan obsolete
				group.getQuotation().setDeliveryPlanObsolete();
				parentControl.getActiveGroupEditControl().refresh();

				// refresh the system edit pane
				SystemEditControl systemEditControl = parentControl.getSystemEditControl();
				// The system edit pane may not exist. It is refreshed only when present.
				if (systemEditControl != null) {
					systemEditControl.refreshPane();
				}

				// refresh the maintenance pane
				MaintenancePaneControl maintenancePaneControl = parentControl.getMaintenancePaneControl();
				// The maintenance pane is likewise optional.
				if (maintenancePaneControl != null) {
					maintenancePaneControl.refresh();
				}
				// Listeners on this tab learn of the save before the caller's success action runs.
				Event.fireEvent(AbstractServiceTasksTab.this, new Event(ON_SAVED_ACTION));
				showSavedMessage();

				// The success action may be null.
				if (successAction != null) {
					successAction.run();
				}
			}

			@Override
			protected void finalizeTask() {
				// Undoes what was set before the save started: auto-scroll, the progress indicator
				// and disabled buttons.
				parentControl.getSystemControl().setAutoScrollDisable(false);
				progressIndicator.setVisible(false);

				// re-enable ui buttons
				enableButtons();
				// Closes the tab only if the save was started from save-and-close.
				if (savedAndClosedAction) {
					closeActiveGroupEditControl();
				}
			}
		};
		// The task saves the quotation that owns this group.
		task.setQuotationModelCriteria(group.getQuotation());

		// kickoff save task execution
		new Thread(task).start();
	}

	/**
	 * This is a basically a wrapper around the placeSubsystemBlock method. So that
	 * it can be called recursively on the child subsystem tree nodes.
	 * 
	 * @param subsystemTreeNode
	 */
	protected void placeChildrenSubsystemBlocks(SubsystemTreeNode subsystemTreeNode) {
		for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			// Unlike the parts tab, no optional flag is passed down.
			placeSubsystemBlock(childSubsystemTreeNode);
		}
	}

	/**
	 * Generate text for the details column in the footer based on the
	 * <code>partSum</code> and <code>consumableSum</code>
	 * 
	 * @param partSum
	 * @param consumableSum
	 * @return
	 */
	protected String generateDetails(BigDecimal partSum, BigDecimal consumableSum) {
		String currencyName = Utils.getActiveCurrencyName();

		// Handle potential null values to avoid NullPointerException
		BigDecimal newPartSum = partSum;
		BigDecimal newConsumableSum = consumableSum;

		if (newPartSum == null) {
			newPartSum = BigDecimal.ZERO;
		}
		if (newConsumableSum == null) {
			newConsumableSum = BigDecimal.ZERO;
		}

		// Generate the details string
		return resourceBundle.getString("serviceTasksEditPane.label.partTotal") + " " + StringUtils.convertCurrency(newPartSum) + " " + currencyName + " | " + resourceBundle.getString("serviceTasksEditPane.label.consumableTotal") + " " + StringUtils.convertCurrency(newConsumableSum) + " " + currencyName;
	}

	/**
	 * Generate text for the total column in the footer based on the
	 * <code>totalSum</code>
	 * 
	 * @param totalSum
	 * @return
	 */
	protected String generateTotals(BigDecimal totalSum) {
		String currencyName = Utils.getActiveCurrencyName();

		// Handle potential null value to avoid NullPointerException
		BigDecimal newTotalSum = totalSum;

		if (newTotalSum == null) {
			newTotalSum = BigDecimal.ZERO;
		}

		// Generate the details string
		return resourceBundle.getString("serviceTasksEditPane.label.total") + " " + StringUtils.convertCurrency(newTotalSum) + " " + currencyName;
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		// set labels for part total, consumable total & total on table footer
		tableFooter = new TableFooterRow();
		tableFooter.setDetails(resourceBundle.getString("serviceTasksEditPane.label.partTotal") + " | " + resourceBundle.getString("serviceTasksEditPane.label.consumableTotal"));
		tableFooter.setTotal(resourceBundle.getString("serviceTasksEditPane.label.total"));

		// Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so each pane's min and max height
		// follow its preferred height.
		tablePane.setMinHeight(Double.NEGATIVE_INFINITY);
		tablePane.setMaxHeight(Double.NEGATIVE_INFINITY);
		scrollPane.setMinHeight(Double.NEGATIVE_INFINITY);
		scrollPane.setMaxHeight(Double.NEGATIVE_INFINITY);

		// The footer sits over the table at its bottom edge.
		StackPane.setAlignment(tableFooter, Pos.BOTTOM_CENTER);
		StackPane.setMargin(tableFooter, new Insets(0, 13, 0, 0));
		tablePane.getChildren().add(tableFooter);

		// Hidden while read-only. Save-and-close has no such binding.
		btnPerformAdjustments.visibleProperty().bind(readOnly.not());
		btnSave.visibleProperty().bind(readOnly.not());
		btnCancel.visibleProperty().bind(readOnly.not());

		User activeUser = UserSession.getInstance().getActiveUser();
		// Service-technician-only users never see the totals footer.
		if (activeUser.isServiceTechnicianOnly()) {
			tableFooter.setVisible(false);
		}
	}

	@Override
	public void setGroup(GroupModel group) {
		this.group = group;

		// clear the backing panel of all content
		PlatformHelper.deepClearChildren(container);
		controls.clear();

		fillDetails();
	}

	@Override
	public void assignChangeListeners() {
		for (Node node : container.getChildren()) {
			if (node instanceof TableBlock) {
				TableBlock block = (TableBlock) node;
				block.assignChangeListener();
			}
		}
	}

	@Override
	public int getEditTabType() {
		// Tab type code. The parts and consumables tab returns 1.
		return 2;
	}

	@Override
	public void refresh() {
		// update last updated text
		if (group.getUpdated() != null) {
			txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
		} else {
			// Cleared when there is no update time, so an older value is not left showing.
			txtUpdated.setText("");
		}

		// update totals in footer
		String details = generateDetails(group.getPartSum(), group.getConsumableSum());
		tableFooter.setDetails(details);

		String totals = generateTotals(group.getTotalSum(false));
		tableFooter.setTotal(totals);
	}

	@Override
	public boolean hasProblems() {
		// Holds the result of the most recent updateGroup pass. It stays false until a save has
		// run.
		return problems;
	}

	@Override
	public Node getNode() {
		// The tab is itself the node that is displayed.
		return this;
	}

	@Override
	public double getWorkspaceHeight() {
		return 0;
	}

	@Override
	public boolean saveAndRun(Runnable action) {
		// A progress of -1 makes the JavaFX indicator indeterminate until finalizeTask hides it.
		progressIndicator.setProgress(-1.0);
		progressIndicator.setVisible(true);
		disableButtons();

		updateGroup(action);
		// Returns true right away. The save finishes later on its own thread.
		return true;
	}

	@Override
	public boolean isPersisted() {
		// if already read only, no changes possible
		Boolean readOnlyValue = readOnly.getValue();
		// A read-only tab has nothing unsaved, so rows are not checked.
		if (readOnlyValue) {
			return true;
		}

		// check all controls whether their data is persisted
		for (Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
			List<SfcEditRowControl> assetControls = entry.getValue();
			for (SfcEditRowControl editRow : assetControls) {
				// Stops at the first row with unsaved data.
				if (!editRow.isPersisted()) {
					return false;
				}
			}
		}
		return true;
	}

	public void initButtons() {
		// View-mode state. Only adjustments can be started, and the save actions stay off until it
		// is confirmed.
		btnPerformAdjustments.setDisable(false);
		btnSave.setDisable(true);
		btnCancel.setDisable(true);
		btnSaveAndClose.setDisable(true);
	}

	/**
	 * Update the btnPerformAdjustments button based on the disable flag.
	 * 
	 * @param disable
	 */
	public void disableBtnPerformAdjustments(boolean disable) {
		btnPerformAdjustments.setDisable(disable);
	}

	/**
	 * A click on this button enables the fields as far as the part prices are
	 * concerned. And it also allows the cancel/save button to be selected.
	 * 
	 * @param event
	 */
	@FXML
	protected void handleBtnPerformAdjustments(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// Declining the confirmation leaves buttons and rows as they were.
		if (applicationService.showConfirmDialog(resourceBundle.getString("PartsEditPane.warning.performAdjustments"))) {
			// Switches to edit mode: the save actions are enabled and every row becomes editable.
			btnPerformAdjustments.setDisable(true);
			btnSave.setDisable(false);
			btnCancel.setDisable(false);
			btnSaveAndClose.setDisable(false);
			for (Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
				List<SfcEditRowControl> assetControls = entry.getValue();
				for (SfcEditRowControl editRow : assetControls) {
					editRow.toggleEdit(true);
				}
			}
		}
	}

}
