package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.controller.TableFooterRow;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Abstract class for group edit workspaces for parts and consumables.
 */
public abstract class AbstractPartsConsumablesTab extends AbstractGroupEditTab {

	/**
	 * Both this tab and the service tasks tab declare the same value, 11.
	 */
	public static final int MAX_ROW_COUNT = 11;

	/**
	 * Edit rows grouped by asset. Every loop over this map visits all rows, so the HashMap's
	 * undefined iteration order does not matter.
	 */
	protected final Map<AssetModel, List<SfcEditRowControl>> controls;
	protected TableFooterRow tableFooter;
	/**
	 * Index passed to each main caption block. It starts at 1 and grows by one per caption added.
	 */
	protected int rowCount = 1;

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
	public AbstractPartsConsumablesTab(GroupsControl parentControl, String sceneFile) {
		super(parentControl, sceneFile);
		controls = new HashMap<>();
	}

	protected abstract void updateGroup(Runnable successAction);

	/**
	 * Loop over subsystem tree sections and its nodes and assign each root on a
	 * block section.
	 * 
	 * @param optional
	 */
	protected void placeSubsystemBlockSection(Boolean optional) {
		// The caption is added to the container before the section blocks so that it appears above
		// them.
		initTableBlockMainCaption(optional);
		group.getSubsystemTreeSections().forEach(treeSection -> {
			placeSubsystemBlock(treeSection.getRoot(), optional);
		});
	}

	/**
	 * Loop over subsystem tree sections and its nodes and assign each root on a
	 * block section.
	 */
	protected void placeSubsystemBlockSection() {
		// Places the sections with no main caption and passes null as the optional flag to the
		// subclass.
		group.getSubsystemTreeSections().forEach(treeSection -> {
			placeSubsystemBlock(treeSection.getRoot(), null);
		});
	}

	/**
	 * Creates a block section and places it in the table.
	 * 
	 * @param subsystemTreeNode
	 * @param optional
	 */
	protected abstract void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode, Boolean optional);

	/**
	 * Puts a main caption block in the table (optional or standard).
	 * 
	 * @param optional
	 */
	protected void initTableBlockMainCaption(boolean optional) {
		// Adds one caption block and advances rowCount, so two captions placed in sequence get
		// consecutive indexes, e.g. 1 then 2.
		TableBlock<Node> block = new TableBlock<>();
		String caption = (optional) ? resourceBundle.getString("partsEditPane.main.caption.part.optional") : resourceBundle.getString("partsEditPane.main.caption.part.standard");
		block.setMainCaption(caption, scrollPane, container, rowCount);
		container.getChildren().add(block);
		rowCount++;
	}

	/**
	 * Are there optional parts in the current group where the part has an SFC that
	 * is optional.
	 * 
	 * @return
	 */
	protected boolean isOptional() {

		// Only assets attached to each section's root subsystem are examined; assets of child
		// nodes are not. Assets that are not installed or have no component are skipped. Returns
		// false when there are no sections or no matching SFC.
		return group.getSubsystemTreeSections().stream().map(subsystemTreeNode -> subsystemTreeNode.getRoot().getSubsystem().getAssets()).flatMap(Collection::stream).filter(assetModel -> assetModel.isComponentInstalled() && assetModel.getComponent() != null).map(AssetModel::getSfcModels).flatMap(Collection::stream).filter(SfcModel::hasPart).anyMatch(SfcModel::isOptional);

	}

	/**
	 * Fills the group details on the tab.
	 */
	protected abstract void fillDetails();

	/**
	 * A click on this button enables the fields as far as the part prices are
	 * concerned. And it also allows the cancel/save button to be selected.
	 * 
	 * @param event
	 */
	@FXML
	protected void handleBtnPerformAdjustments(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// Declining the confirmation leaves buttons and rows unchanged.
		if (applicationService.showConfirmDialog(resourceBundle.getString("PartsEditPane.warning.performAdjustments"))) {
			// Flips the button state set by initButtons: adjustments is turned off and the save
			// actions are turned on. Every row then enters edit mode.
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

		// A missing sum is shown as zero so the footer can still be built.
		if (newPartSum == null) {
			newPartSum = BigDecimal.ZERO;
		}
		if (newConsumableSum == null) {
			newConsumableSum = BigDecimal.ZERO;
		}

		// Generate the details string
		return resourceBundle.getString("partsEditPane.label.partTotal") + " " + StringUtils.convertCurrency(newPartSum) + " " + currencyName + " | " + resourceBundle.getString("partsEditPane.label.consumableTotal") + " " + StringUtils.convertCurrency(newConsumableSum) + " " + currencyName;
	}

	/**
	 * This is a basically a wrapper around the placeSubsystemBlock method. So that
	 * it can be called recursively on the child subsystem tree nodes.
	 * 
	 * @param subsystemTreeNode
	 */
	protected void placeChildrenSubsystemBlocks(SubsystemTreeNode subsystemTreeNode) {
		// Children are always placed as non-optional, whatever the parent's flag.
		for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			placeSubsystemBlock(childSubsystemTreeNode, false);
		}
	}

	/**
	 * This is a basically a wrapper around the placeSubsystemBlock method. So that
	 * it can be called recursively on the child subsystem tree nodes.
	 * 
	 * @param subsystemTreeNode
	 * @param optional
	 */
	protected void placeChildrenSubsystemBlocks(SubsystemTreeNode subsystemTreeNode, Boolean optional) {
		// Children inherit the flag given for the parent.
		for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			placeSubsystemBlock(childSubsystemTreeNode, optional);
		}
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

		// Handle potential null values to avoid NullPointerException
		BigDecimal newTotalSum = totalSum;

		if (newTotalSum == null) {
			newTotalSum = BigDecimal.ZERO;
		}

		// Generate the details string
		return resourceBundle.getString("partsEditPane.label.total") + " " + StringUtils.convertCurrency(newTotalSum) + " " + currencyName;
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		initButtons();

		// set labels for part total, consumable total & total on table footer
		tableFooter = new TableFooterRow();
		tableFooter.setDetails(resourceBundle.getString("partsEditPane.label.partTotal") + " | " + resourceBundle.getString("partsEditPane.label.consumableTotal"));
		tableFooter.setTotal(resourceBundle.getString("partsEditPane.label.total"));

		// Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so both panes take their preferred
		// height as min and max.
		tablePane.setMinHeight(Double.NEGATIVE_INFINITY);
		tablePane.setMaxHeight(Double.NEGATIVE_INFINITY);
		scrollPane.setMinHeight(Double.NEGATIVE_INFINITY);
		scrollPane.setMaxHeight(Double.NEGATIVE_INFINITY);

		// The footer is stacked over the table pane, pinned to the bottom.
		StackPane.setAlignment(tableFooter, Pos.BOTTOM_CENTER);
		StackPane.setMargin(tableFooter, new Insets(0, 13, 0, 0));
		tablePane.getChildren().add(tableFooter);

		// These buttons show only while the tab is editable. Save-and-close is not bound here.
		btnPerformAdjustments.visibleProperty().bind(readOnly.not());
		btnSave.visibleProperty().bind(readOnly.not());
		btnCancel.visibleProperty().bind(readOnly.not());

		User activeUser = UserSession.getInstance().getActiveUser();
		// Service-technician-only users never see the price totals footer.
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

		// Resets buttons to view mode before the new group's rows are built.
		initButtons();
		fillDetails();
	}

	public void initButtons() {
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
	 * Return if btnPerformAdjustments button is disabled or not.
	 * 
	 * @return
	 */
	public boolean isDisableBtnPerformAdjustments() {
		return btnPerformAdjustments.isDisabled();
	}

	@Override
	public boolean isPersisted() {
		// if already read only, no changes possible
		Boolean readOnlyValue = readOnly.getValue();
		// A read-only tab cannot hold unsaved edits, so it counts as persisted without checking
		// rows.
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

	@Override
	public void assignChangeListeners() {
		// Only TableBlock children get listeners. Other container nodes are skipped.
		for (Node node : container.getChildren()) {
			if (node instanceof TableBlock) {
				TableBlock block = (TableBlock) node;
				block.assignChangeListener();
			}
		}
	}

	@Override
	public boolean saveAndRun(Runnable action) {
		// A progress of -1 makes the JavaFX indicator indeterminate.
		progressIndicator.setProgress(-1.0);
		progressIndicator.setVisible(true);
		disableButtons();

		// Returns true once the save is handed to the subclass, without waiting for its result.
		updateGroup(action);
		return true;
	}

	@Override
	public void refresh() {
		// update last updated text
		if (group.getUpdated() != null) {
			txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
		} else {
			// With no update time the label is cleared rather than left showing a previous group's
			// time.
			txtUpdated.setText("");
		}

		// update totals in footer
		tableFooter.setDetails(generateDetails(getPartSum(), group.getConsumableSum()));
		tableFooter.setTotal(generateTotals(getTotalSum()));

		// refresh all the controls within the sfcs
		for (Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
			List<SfcEditRowControl> assetControls = entry.getValue();

			for (SfcEditRowControl editRow : assetControls) {
				editRow.refresh();
			}
		}
	}

	@Override
	public int getEditTabType() {
		// Tab type code. The service tasks tab returns 2.
		return 1;
	}

	protected BigDecimal getPartSum() {
		return group.getPartSum();
	}

	protected BigDecimal getTotalSum() {
		return group.getTotalSum(false);
	}

}
