/*
 * Builds and runs the milking subsystems tab of a group edit view. setGroup turns the group's
 * subsystem tree sections into MultiAssetSection rows and its consumable assets into
 * MilkingConsumableSection or DynamicConsumableSection blocks. Validation, persistence checks,
 * compatibility refreshes, height calculation and saving all loop over those three collections.
 * Edit panes call back into the tab to refresh compatibility lists, recalculate default counts and
 * switch the cartridge replacement-kit and delivery-first panes, whose state sits in
 * useCartridgeSmtKit and useCartridgeDeliveryFirst. Saving validates, runs the pulsator/ACR and
 * pure cup flush checks, copies pane values into the model, then starts a SaveQuotationTask on a
 * new thread.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.mapping.ServiceLinkMapping;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.InstallationTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.DynamicConsumableSection;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.ui.controller.MultiAssetSectionBuilder;
import com.bralador.asq.client.ui.controller.SubsystemsTabControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ComponentToComponentCompatibilityFactoryBean;
import com.bralador.asq.database.cache.ComponentToConsumableCompatibilityFactoryBean;
import com.bralador.asq.database.cache.ConsumableToComponentCompatibilityFactoryBean;
import com.bralador.asq.database.cache.ConsumableToConsumableCompatibilityFactoryBean;
import com.bralador.asq.database.cache.ConsumableTypeFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Tab contains milking subsystems.
 * 
 * @see SubsystemsTabControl
 * @see AbstractGroupEditTab
 */
@Slf4j
public class MilkingSubsystemsTab extends AbstractGroupEditTab implements SubsystemsTabControl {

	/**
	 * Keyed by subsystem id and filled only in fillDetails, for subsystems that are shown. HashMap
	 * iteration order is not display order; the display order lives in boxContainer's children.
	 */
	private final Map<Long, MultiAssetSection> multiAssetSections;

	/**
	 * Non-dynamic consumable sections, one for each distinct combination of consumable entity
	 * type, additional flag and replacement-kit flag. Every lookup by that combination uses the
	 * first section that matches.
	 */
	private final List<MilkingConsumableSection> consumableSections;
	/**
	 * fillDetails creates a section here only while the list is empty, so every dynamically added
	 * consumable goes into its first element.
	 */
	private final List<DynamicConsumableSection> dynamicConsumableSections;

	/**
	 * Filled by initComboInstallationType with NEW first and EXISTING second, so getFirst() in
	 * showComboInstallationType selects NEW.
	 */
	private ObservableList<InstallationTypeEnumWrapper> installationTypes;
	/**
	 * Integer code of the chosen installation type. It is read from the quotation for cluster
	 * groupings, kept current by the combo listener and written back in saveAndRun only when
	 * isGroupCluster is true.
	 */
	private Integer installationType;

	private ConsumableService consumableService;

	/**
	 * Null means not decided; setUseCartridgeSmtKit resets it to null whenever the SMT kit is
	 * turned off. handleBtnSaveAction copies it to the quotation.
	 */
	private Boolean useCartridgeDeliveryFirst;

	/**
	 * Resolved lazily by getUseCartridgeSmtKit from the quotation, defaulting to true when the
	 * quotation holds null.
	 */
	private Boolean useCartridgeSmtKit;

	@FXML private VBox consumableContainer;

	// Notes fields
	@FXML private TextArea txtNotes;
	@FXML private ToggleGroup tgNotes;
	@FXML private ToggleButton btnPublicNotes;
	@FXML private ToggleButton btnPersonalNotes;
	/**
	 * Swapped with the TextArea content on every toggle change. updateGroup uses the selected
	 * toggle to decide which group field receives which text.
	 */
	private String notes; // Notes of the toggle that is currently not shown

	// Subsystem sections
	@FXML private VBox boxContainer;
	@FXML private Text txtSubsystems;
	@FXML private Text vmsComponentName;
	@FXML private Text txtComponentName;
	@FXML private Text txtCount;
	@FXML private Text txtInstallationDate;
	@FXML private Text txtServiceLink;
	@FXML private Text serviceLinkCheckBox;

	@FXML private AsqComboBoxControl<InstallationTypeEnumWrapper> comboInstallationType;

	/**
	 * Initializes milkings subsystems tab.
	 * 
	 * @param controlParam control for associated groups
	 */
	public MilkingSubsystemsTab(final GroupsControl controlParam) {
		super(controlParam, "fxml/milking/milkingSubsystemsTab.fxml");
		this.consumableSections = new ArrayList<>();
		this.dynamicConsumableSections = new ArrayList<>();
		this.multiAssetSections = new HashMap<>();
		loadFxml();
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		super.initialize(location, resources);

		// The consumable lookups by type name (findAssetEditPane, the toggle methods, the
		// cartridge methods) depend on this service, so they only work after initialize has run.
		this.consumableService = ApplicationContext.getBean(ConsumableService.class);

		txtSubsystems.setVisible(true);

		// Notes
		txtNotes.setText("");
		// Public and personal notes share one TextArea. On each switch the visible text goes into
		// notes and the previously parked text is shown. Example: public "A" is visible and
		// personal "B" is parked; selecting personal parks "A" and shows "B".
		weak.addChangeListener(tgNotes.selectedToggleProperty(), (final ObservableValue<? extends Toggle> observable, final Toggle oldValue, final Toggle newValue) -> {
			// A null selection means the selected button was clicked off. The other button is
			// selected instead, which fires this listener again with a non-null value and performs
			// the swap, so clicking the active button switches to the other note.
			if (newValue == null) {
				// Changing notes
				// Disallow unselect notes button
				if (oldValue == this.btnPublicNotes) {
					tgNotes.selectToggle(this.btnPersonalNotes);
				} else if (oldValue == this.btnPersonalNotes) {
					tgNotes.selectToggle(this.btnPublicNotes);
				}
				return;
			}

			// Save oldValue
			final String oldNotes = notes;

			// Update notes
			this.notes = txtNotes.getText();

			// Set oldNotes
			txtNotes.setText(oldNotes);
		});

		// Validation
		this.validator.addMilkingGroupValidation(this);

		// Read only
		txtNotes.disableProperty().bind(this.readOnly);
		// All three note controls follow the inherited readOnly property, so a read-only tab can
		// neither edit nor switch notes.
		btnPublicNotes.disableProperty().bind(this.readOnly);
		btnPersonalNotes.disableProperty().bind(this.readOnly);

		// The combo items must exist before the listener is attached, and before fillDetails
		// selects from installationTypes through showComboInstallationType.
		initComboInstallationType();

		initComboInstallationTypeChangeListener();
	}

	@Override
	public void setGroup(final GroupModel group) {
		// fillDetails adds the MultiAssetSection nodes that applyStyles then reads from
		// boxContainer, so the order of these two calls matters.
		this.group = group;
		fillDetails();
		applyStyles();
	}

	/**
	 * Gets installation type.
	 * 
	 * @return installation type.
	 */
	public Integer getInstallationType() {
		return this.installationType;
	}

	/**
	 * Sets installation type.
	 * 
	 * @param installationTypeParam the installation type
	 */
	public void setInstallationType(final Integer installationTypeParam) {
		this.installationType = installationTypeParam;
	}

	/**
	 * Gets comboInstallationType contains which installation type used for current subsystems.
	 * 
	 * @return comboInstallationType
	 * @see InstallationTypeEnum
	 */
	public AsqComboBoxControl<InstallationTypeEnumWrapper> getComboInstallationType() {
		return this.comboInstallationType;
	}

	/**
	 * Builds every section for the current group, fills the headers and notes, groups consumables
	 * into sections, adds them to consumableContainer and finally sets the initial cartridge pane
	 * state.
	 */
	private void fillDetails() {
		log.debug("calling MilkingSubsystemsTab.fillDetails()...");
		final List<SubsystemTreeSection> treeSections = group.getSubsystemTreeSections();
		for (final SubsystemTreeSection treeSection : treeSections) {
			final SubsystemModel subsystem = treeSection.getRoot().getSubsystem();
			// A subsystem row is shown when the subsystem is compatible or when its tree section
			// already has an installed component. An installed component therefore stays visible
			// even after it has become incompatible.
			boolean showSubsystem = subsystem.isCompatible();
			if (treeSection.isComponentInstalled()) {
				showSubsystem = true;
			}
			if (showSubsystem) {
				final MultiAssetSection assetSection = MultiAssetSectionBuilder.create()
					.withGroup(this.group)
					.withRootSection(treeSection)
					.withParentTab(this)
					.build();
				// The map holds one section per subsystem id. A second tree section with the same
				// id would replace the map entry, while both nodes stay in boxContainer.
				this.multiAssetSections.put(subsystem.getId(), assetSection);
				this.boxContainer.getChildren().add(assetSection.getNode());
			}
		}
		// For the VMS vacuum grouping, an extra VMS header is shown, and the component header gets
		// the component-model label and is shifted 65 px to the right.
		if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", this.group.getId())) {
			this.vmsComponentName.setVisible(true);
			this.txtComponentName.setText(this.resourceBundle.getString("subsystemsEditPane.label.componentModel"));
			this.txtComponentName.setTranslateX(65);
		}
		final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
		// Column headers are shown only when at least one subsystem row was added above.
		if (!this.boxContainer.getChildren().isEmpty()) {
			this.txtComponentName.setVisible(true);
			this.txtCount.setVisible(true);
			this.txtInstallationDate.setVisible(true);
			// The service-link header depends on the quotation and group. Its check-box header is
			// shown only when some non-null VMS instance has both a support contract and a premium
			// contract.
			if (ServiceLinkMapping.getInstance().isServiceLinkEnabledForGroup(milkingQuotation, this.group.getId())) {
				this.txtServiceLink.setVisible(true);
				boolean isPremiumContract = false;
				final List<VmsInstanceModel> vmsInstanceList = milkingQuotation.getVmsInstances();
				for (final VmsInstanceModel vmsInstanceModel : vmsInstanceList) {
					if ( (vmsInstanceModel != null) && vmsInstanceModel.isSupportContract() && vmsInstanceModel.isPremiumContract()) {
						isPremiumContract = true;
					}
				}
				this.serviceLinkCheckBox.setVisible(isPremiumContract);
			}
		}
		// The TextArea starts with the public notes and the personal notes are parked. updateGroup
		// uses this same pairing when the public toggle is selected.
		this.txtNotes.setText(this.group.getPublicNotes());
		this.notes = this.group.getPersonalNotes();
		if (this.group.getUpdated() != null) {
			this.txtUpdated.setText(this.resourceBundle.getString("groupEditPane.label.updated")
				+ " "
				+ ExtendedStringUtils.convertDateTime(this.group.getUpdated()));
		} else {
			this.txtUpdated.setText("");
		}
		// Only cluster groupings show the installation-type combo; for other groupings
		// installationType keeps its previous value.
		showComboInstallationType(milkingQuotation);
		// Each consumable asset is routed to a section. Example: two cartridge assets, one a
		// replacement kit and one not, with additional false, end up in two separate
		// MilkingConsumableSections.
		for (final AssetModel asset : this.group.getConsumables()) {
			if (asset.getDynamicallyAdded()) {
				DynamicConsumableSection dynamicConsumableSection;
				if (CollectionUtils.isEmpty(this.dynamicConsumableSections)) {
					dynamicConsumableSection = new DynamicConsumableSection(this);
					this.dynamicConsumableSections.add(dynamicConsumableSection);
				} else {
					dynamicConsumableSection = this.dynamicConsumableSections.getFirst();
				}
				dynamicConsumableSection.addAssetEditPane(asset);
			} else {
				final ConsumableType consumableType = asset.getConsumableType();
				boolean found = false;
				MilkingConsumableSection seekConsumableSection = null;
				for (final MilkingConsumableSection consumableSection : this.consumableSections) {
					// A section matches when entity type, additional flag and replacement-kit flag
					// are all equal. The flags are compared with equals on the returned wrappers.
					if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) &&
						consumableSection.isAdditional().equals(asset.isAdditional()) &&
						consumableSection.getReplacementKit().equals(asset.getReplacementKit())) {
						seekConsumableSection = consumableSection;
						found = true;
						break;
					}
				}
				if (!found) {
					seekConsumableSection = new MilkingConsumableSection(this, asset.isAdditional(), asset.getReplacementKit());
					seekConsumableSection.setConsumableEntityType(consumableType.getConsumableEntityType());
					this.consumableSections.add(seekConsumableSection);
				}
				if (seekConsumableSection != null) {
					seekConsumableSection.addAssetEditPane(asset);
				}
			}
		}
		// Styles are applied only after every asset has been added, so each section styles its
		// complete set of panes.
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			consumableSection.applyStyles();
		}
		for (final DynamicConsumableSection consumableSection : this.dynamicConsumableSections) {
			consumableSection.applyStyles();
		}
		// Only MultiAssetSections have been added to boxContainer so far, so the last child can be
		// cast. A separator is appended only when that last row has no separator of its own and
		// non-dynamic consumable sections follow.
		if (!this.boxContainer.getChildren().isEmpty()) {
			final MultiAssetSection assetSection = (MultiAssetSection) this.boxContainer.getChildren().getLast();
			if (!assetSection.isSeparatorVisible() && !this.consumableSections.isEmpty()) {
				final Separator separator = new Separator();
				separator.setOrientation(Orientation.HORIZONTAL);
				VBox.setMargin(separator, new Insets(10, 5, 0, 10));
				this.boxContainer.getChildren().add(separator);
			}
		}
		if (!this.consumableSections.isEmpty()) {
			this.consumableContainer.getChildren().addAll(this.consumableSections);
		}
		if (!this.dynamicConsumableSections.isEmpty()) {
			this.consumableContainer.getChildren().addAll(this.dynamicConsumableSections);
		}
		// Must run after the consumable sections exist, because it looks up the cartridge panes in
		// consumableSections.
		initAssetEditPaneCartridgeDeliveryFirst();
	}

	@FXML
	@Override
	public void handleBtnSaveAction(final ActionEvent event) {
		// The cartridge flags are copied to the quotation and save() is called only while
		// checkOnline() reports true; offline, nothing happens.
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (applicationService.checkOnline()) {
			final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
			milkingQuotation.setUseCartridgeSmtKit(this.useCartridgeSmtKit);
			milkingQuotation.setUseCartridgeDeliveryFirst(this.useCartridgeDeliveryFirst);
			save();
		}
	}

	@Override
	public void cancel() {
		// The parent is cancelled first, then the active group edit control is closed, and only
		// then is ON_CANCEL_ACTION fired from this tab.
		this.parentControl.cancel();

		// Hide from system tree
		this.parentControl.getActiveGroupEditControl().close();

		// Fire action
		Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
	}

	/**
	 * Refresh compatibility for current asset depending on asset type.
	 *
	 * @param asset the asset which value changed
	 * @see #refreshComponentCompatibilityLists(AssetModel)
	 * @see #refreshConsumableCompatibilityLists(AssetModel)
	 */
	public void refreshCompatibilityLists(final AssetModel asset) {
		// Refresh affected asset edit panes
		if (1 == asset.getAssetType()) {
			// Asset type 1 is handled as a component and 2 as a consumable; any other type
			// refreshes nothing.
			refreshComponentCompatibilityLists(asset);
		}
		if (2 == asset.getAssetType()) {
			refreshConsumableCompatibilityLists(asset);
		}
	}

	/**
	 * Refresh compatibility for affected assets using the compatibilities of
	 * <ul>
	 * <li>{@link ComponentToComponentCompatibilityFactoryBean}</li>
	 * <li>{@link ComponentToConsumableCompatibilityFactoryBean}</li>
	 * </ul>
	 *
	 * @param asset the component asset which value changed
	 */
	public void refreshComponentCompatibilityLists(final AssetModel asset) {
		// Refreshes the panes that depend on a changed component. It first refreshes compatible
		// subsystems in this group, then compatible consumable types across all consumable
		// sections.
		final SubsystemModel subsystem = asset.getSubsystem();
		log.debug("refreshCompatibilityLists({}). By component.", asset);

		final ComponentToComponentCompatibilityFactoryBean compatibilityWithComponentsFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ComponentToComponentCompatibilityFactoryBean.class);
		final ComponentToConsumableCompatibilityFactoryBean compatibilityWithConsumablesFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ComponentToConsumableCompatibilityFactoryBean.class);
		final ConsumableTypeFactoryBean consumableTypeFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ConsumableTypeFactoryBean.class);

		final Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> availableGroupToSubsystemCompatibilities = compatibilityWithComponentsFactoryBean
			.getAvailableGroupToSubSystemCompatibilities();
		// The key is (group id, subsystem id) of the changed asset. Only listed compatibilities
		// with the same group id are refreshed, and only panes at the asset's current ordinal from
		// Utils.getCurrentAssetOrdnum.
		GroupAndSubsystemKey groupToSubsystemCompatibility = new GroupAndSubsystemKey(this.group.getId(), subsystem.getId());
		if (availableGroupToSubsystemCompatibilities.containsKey(groupToSubsystemCompatibility)) {
			for (final GroupAndSubsystemKey compatibility : availableGroupToSubsystemCompatibilities.get(groupToSubsystemCompatibility)) {
				if (compatibility.getGroupId().equals(this.group.getId())) {
					final List<MilkingAssetEditPane> milkingAssetEditPanes = findAssetEditPanes(compatibility.getSubsystemId(),
						Utils.getCurrentAssetOrdnum(asset));
					milkingAssetEditPanes.forEach((final MilkingAssetEditPane milkingAssetEditPane) -> {
						log.debug("refreshCompatibilityLists. By component. Refreshing compatibility for Subsystem ID: {}.",
							compatibility.getSubsystemId());
						milkingAssetEditPane.refreshCompatibilityList();
					});
				}
			}
		}

		// Second pass: the consumable type ids compatible with this group/subsystem are mapped to
		// ConsumableType objects and looked up in every consumable section. A section without that
		// type returns null and is skipped.
		final boolean compatibleConsumableTypes = compatibilityWithConsumablesFactoryBean.getAvailableCompatibilities().containsKey(groupToSubsystemCompatibility);
		if (compatibleConsumableTypes) {
			log.debug("refreshCompatibilityLists. By component. Refreshing consumable compatibilities.");
			for (final Long compatibleConsumableType : compatibilityWithConsumablesFactoryBean.getAvailableCompatibilities().get(groupToSubsystemCompatibility)) {
				for (final MilkingConsumableSection consumableSection : this.consumableSections) {
					final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableTypeFactoryBean.getConsumableTypeMap().get(compatibleConsumableType));
					if (assetEditPane != null) {
						assetEditPane.refreshCompatibilityList();
					}
				}
			}
		}
	}

	/**
	 * Refresh compatibility for affected assets using the compatibilities of
	 * <ul>
	 * <li>{@link ConsumableToComponentCompatibilityFactoryBean}</li>
	 * <li>{@link ConsumableToConsumableCompatibilityFactoryBean}</li>
	 * </ul>
	 *
	 * @param asset the consumable asset which value changed
	 */
	public void refreshConsumableCompatibilityLists(final AssetModel asset) {
		// Mirrors the component path, starting from the changed asset's consumable type id instead
		// of a group/subsystem key.
		final ConsumableType consumableType = asset.getConsumableType();
		log.debug("refreshCompatibilityLists({}). By consumable.", consumableType);

		final ConsumableToComponentCompatibilityFactoryBean compatibilityWithComponentsFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ConsumableToComponentCompatibilityFactoryBean.class);
		final ConsumableToConsumableCompatibilityFactoryBean compatibilityWithConsumablesFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ConsumableToConsumableCompatibilityFactoryBean.class);
		final ConsumableTypeFactoryBean consumableTypeFactoryBean = ApplicationCache
			.getInstance()
			.getCacheBean(ConsumableTypeFactoryBean.class);

		final Map<Long, Set<GroupAndSubsystemKey>> availableCompatibilitiesWithComponents = compatibilityWithComponentsFactoryBean.getAvailableCompatibilities();
		// Component compatibilities are keyed by consumable type id and hold group/subsystem keys.
		// Subsystems outside this group are ignored.
		boolean containsKey = availableCompatibilitiesWithComponents.containsKey(consumableType.getConsumableTypeId());
		if (containsKey) {
			for (final GroupAndSubsystemKey compatible : availableCompatibilitiesWithComponents.get(consumableType.getConsumableTypeId())) {
				if (compatible.getGroupId().equals(this.group.getId())) {
					// Here the ordinal comes straight from asset.getAssetOrdnum(), and only the
					// first matching pane is refreshed, unlike the list used in the component
					// path.
					final MilkingAssetEditPane assetEditPane = findAssetEditPane(compatible.getSubsystemId(), asset.getAssetOrdnum());
					if (assetEditPane != null) {
						log.debug("refreshCompatibilityLists. By consumable. Refreshing compatibility for SubSystem ID: {}.", compatible.getSubsystemId());
						assetEditPane.refreshCompatibilityList();
					}
				}
			}
		}

		final Map<Long, Set<Long>> availableCompatibilitiesWithConsumables = compatibilityWithConsumablesFactoryBean.getAvailableCompatibilities();
		// Consumable-to-consumable compatibilities map a type id to compatible type ids. Each one
		// is refreshed in every section that holds a pane for it.
		containsKey = availableCompatibilitiesWithConsumables.containsKey(consumableType.getConsumableTypeId());
		if (containsKey) {
			for (final Long compatible : availableCompatibilitiesWithConsumables.get(consumableType.getConsumableTypeId())) {
				for (final MilkingConsumableSection consumableSection : this.consumableSections) {
					final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableTypeFactoryBean.getConsumableTypeMap().get(compatible));
					if (assetEditPane != null) {
						assetEditPane.refreshCompatibilityList();
					}
				}
			}
		}
	}

	@Override
	public boolean isInputValid() {
		// Check assets
		boolean assetsFilledCorrectly = true;
		// Every MultiAssetSection is validated even after one fails, because its result is
		// computed before the &&. Each section can therefore flag its own errors.
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			final MultiAssetSection assetSection = entry.getValue();
			final boolean isAssetSectionValid = assetSection.isInputValid();
			assetsFilledCorrectly = (assetsFilledCorrectly && isAssetSectionValid);
		}

		// Check consumables
		if (assetsFilledCorrectly) {
			// The consumable loops stop at the first invalid section and are skipped entirely once
			// an earlier group has failed.
			for (final MilkingConsumableSection consumableSection : this.consumableSections) {
				assetsFilledCorrectly = consumableSection.isInputValid();
				if (!assetsFilledCorrectly) {
					break;
				}
			}
		}

		if (assetsFilledCorrectly) {
			for (final DynamicConsumableSection dynamicConsumableSection : this.dynamicConsumableSections) {
				assetsFilledCorrectly = dynamicConsumableSection.isInputValid();
				if (!assetsFilledCorrectly) {
					break;
				}
			}
		}

		// Validate with warnings
		this.formValid.set(assetsFilledCorrectly && this.validator.validate());
		// formValid combines the section results with validator.validate(); the && skips
		// validate() when a section already failed. The stored value is also the return value.
		return this.formValid.get();
	}

	@Override
	public boolean saveAndRun(final Runnable action) {
		// True only when validation and both checks passed and the background save was started,
		// not when it has finished.
		boolean result = false;

		// Validate input
		if (isInputValid()) {
			// Show warnings
			final List<String> warnings = this.validator.getWarnings();
			// Warnings are shown but do not stop the save; only isInputValid and the two checks
			// can stop it.
			if (!warnings.isEmpty()) {
				final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
				applicationService.showWarningDialog(warnings);
			}

			// checkMilkingPoint runs first and may remove pulsator or ACR components. When it
			// returns false, the && skips checkPureCupFlush.
			if (this.checkMilkingPoint() && this.checkPureCupFlush()) {
				// Show progress indicator
				this.progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
				this.progressIndicator.setVisible(true);

				// Disable buttons
				disableButtons();

				// Update asset edit panes assets
				for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
					// Pane values are copied into the base asset models before updateGroup hands
					// the quotation to the save task.
					entry.getValue().updateBaseAssets();
				}
				for (final MilkingConsumableSection consumableSection : this.consumableSections) {
					consumableSection.updateBaseAssets();
				}
				for (final DynamicConsumableSection dynamicConsumableSection : this.dynamicConsumableSections) {
					dynamicConsumableSection.updateBaseAssets();
				}
				// Only cluster groupings write the installation type; for other groupings the
				// quotation keeps its stored value.
				if (isGroupCluster()) {
					final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
					milkingQuotation.setInstallationType(this.installationType);
				}

				// Update persistent object. The save starts on its own thread, so it comes after
				// the removed consumables and the installation type are written to the model.
				updateGroup(action);

				// The success action passed in runs later, from handleSuccess, once the background
				// save succeeds.
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stamps the group, writes the notes, then saves the whole quotation on a new thread. The UI
	 * hooks in the anonymous task react to the result.
	 */
	private void updateGroup(final Runnable successAction) {
		// Update group
		final long updated = System.currentTimeMillis();
		// The update timestamp is set before saving, so it is part of the saved quotation and
		// fillDetails can later show it.
		this.group.setUpdated(new Timestamp(updated));

		// Notes
		if (this.tgNotes.getSelectedToggle().equals(this.btnPublicNotes)) {
			// Whichever toggle is selected, its text is in the TextArea and the other note is in
			// notes. This block maps each to the matching group field.
			this.group.setPublicNotes(this.txtNotes.getText());
			this.group.setPersonalNotes(this.notes);
		} else if (this.tgNotes.getSelectedToggle().equals(this.btnPersonalNotes)) {
			this.group.setPublicNotes(this.notes);
			this.group.setPersonalNotes(this.txtNotes.getText());
		}

		// Save quotation model
		this.parentControl.getSystemControl().setAutoScrollDisable(true);
		showSavingMessage();
		final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
		final SaveQuotationTask task = new SaveQuotationTask("saving quotation", this.resourceBundle) {

			@Override
			protected void handleSuccess() {
				// The warning is shown when the price-change flag is not set, the quotation is SAP
				// integrated, and either the first VMS instance or the quotation itself has a
				// signed contract. Later VMS instances are not checked.
				if ( ! milkingQuotation.isQuotationPriceChangeFlag()
						&& ( (milkingQuotation.getVmsInstances() != null && milkingQuotation.getVmsInstances().size() > 0
								&& milkingQuotation.getVmsInstances().get(0).isContractSigned()) || milkingQuotation.isContractSigned()) &&
						milkingQuotation.isSapIntegrated()) {

					final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
					applicationService.showWarningDialog(MilkingSubsystemsTab.this.resourceBundle.getString("Quotation.warning.text"));
				}

				// The delivery plan is marked obsolete whenever non-dynamic consumable sections
				// exist, whether or not their values changed.
				if (!MilkingSubsystemsTab.this.consumableSections.isEmpty()) {
					MilkingSubsystemsTab.this.group.getQuotation().setDeliveryPlanObsolete();
				}

				// Refresh system edit pane
				MilkingSubsystemsTab.this.parentControl.getSystemEditControl().refreshPane();

				// Refresh active group edit pane panes
				MilkingSubsystemsTab.this.parentControl.getActiveGroupEditControl().refreshTabs();

				// Refresh maintenance panes
				MilkingSubsystemsTab.this.parentControl.getMaintenancePaneControl().refresh();

				// Refresh consumable asset edit panes if needed
				if (!CollectionUtils.isEmpty(MilkingSubsystemsTab.this.dynamicConsumableSections)) {
					// Dynamic consumable panes are refreshed one by one after a successful save.
					for (final DynamicConsumableSection dynamicConsumableSection : MilkingSubsystemsTab.this.dynamicConsumableSections) {
						for (final AssetEditPane assetEditPane : dynamicConsumableSection.getAllAssetEditPanes()) {
							assetEditPane.refresh();
						}
					}
				}

				// Fire action
				Event.fireEvent(MilkingSubsystemsTab.this, new Event(ON_SAVED_ACTION));

				// Show saved message
				MilkingSubsystemsTab.this.showSavedMessage();

				// Continue cycle on success
				if (successAction != null) {
					// Runs last on the success path, after the saved event and message, so the
					// next step sees the saved state.
					successAction.run();
				}
			}

			@Override
			protected void finalizeTask() {
				// Restores the UI state changed in saveAndRun and updateGroup and closes the
				// active group edit control when savedAndClosedAction is set.
				MilkingSubsystemsTab.this.parentControl.getSystemControl().setAutoScrollDisable(false);
				MilkingSubsystemsTab.this.progressIndicator.setVisible(false);
				enableButtons();
				if (MilkingSubsystemsTab.this.savedAndClosedAction) {
					closeActiveGroupEditControl();
				}
			}

		};
		task.setQuotationModelCriteria(milkingQuotation);
		// The save runs off the calling thread; saveAndRun has already returned true by the time
		// it finishes.
		new Thread(task).start();
	}

	@Override
	public boolean isPersisted() {
		// A read-only tab always counts as persisted. Otherwise the first section that is not
		// persisted makes the result false.
		if (this.readOnly.getValue()) {
			return true;
		}
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			if (!entry.getValue().isPersisted()) {
				return false;
			}
		}
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (!consumableSection.isPersisted()) {
				return false;
			}
		}
		for (final DynamicConsumableSection consumableSection : this.dynamicConsumableSections) {
			if (!consumableSection.isPersisted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the group's map from subsystem id to dependent subsystem ids. Each dependent pane at
	 * the same ordinal recalculates its default counts. An asset without a subsystem is ignored.
	 */
	public void refreshDefaultCountsForDependencyChildren(final AssetModel asset) {
		final SubsystemModel subsystem = asset.getSubsystem();
		if (subsystem != null) {
			log.debug("refreshDefaultCountsForDependencyChildren({} - {})", subsystem.getId(), subsystem.getName());
			if (this.group.getSubsystemDefaultCountDependencies().containsKey(subsystem.getId())) {
				final Set<Long> dependentSubsystems = this.group.getSubsystemDefaultCountDependencies().get(subsystem.getId());
				for (final Long dependentSubsystem : dependentSubsystems) {
					final MilkingAssetEditPane assetEditPane = findAssetEditPane(dependentSubsystem, asset.getAssetOrdnum());
					if (assetEditPane != null) {
						log.debug("Will issue recalculate command to subsystem: {}", dependentSubsystem);
						assetEditPane.recalculateDefaultCounts();
					}
				}
			}
		}
	}

	/**
	 * Gets map which contained sections for building {@link MultiAssetSection} component.
	 * 
	 * @return the multiAssetSections
	 */
	@Override
	public Map<Long, MultiAssetSection> getMultiAssetSections() {
		// Returns the field itself, so callers read and change the tab's own map.
		return this.multiAssetSections;
	}

	/**
	 * Returns MilkingConsumableSection
	 *
	 * @return the consumableSections
	 */
	public List<MilkingConsumableSection> getConsumableSections() {
		// Returns the live list used by every consumable lookup in this tab.
		return this.consumableSections;
	}

	/**
	 *
	 * @return AssetEditPane
	 */
	public MilkingAssetEditPane findRootAssetEditPane(final String subsystemName) {
		// Ordinal 0 is the first asset section of the subsystem.
		return findRootAssetEditPane(subsystemName, 0);
	}

	/**
	 *
	 * @return AssetEditPane
	 */
	public MilkingAssetEditPane findRootAssetEditPane(final String subsystemName, final Integer assetOrdnum) {
		// The subsystem name is turned into an id with Utils.getInstanceId before the lookup.
		final Long subsystemId = Utils.getInstanceId(subsystemName);
		return findRootAssetEditPane(subsystemId, assetOrdnum);
	}

	/**
	 * Returns the root pane of the section at the given ordinal, or null when the subsystem has no
	 * section here or has no section at that ordinal. The check loops rely on this null to know
	 * where to stop.
	 */
	private MilkingAssetEditPane findRootAssetEditPane(final Long subsystemId, final Integer assetOrdnum) {
		final MultiAssetSection multiAssetSection = this.multiAssetSections.get(subsystemId);
		if (multiAssetSection != null) {
			final AssetSection assetSection = multiAssetSection.getAssetSection(assetOrdnum);
			if (assetSection != null) {
				return (MilkingAssetEditPane) assetSection.getRootAssetEditPane();
			}
		}
		return null;
	}

	/**
	 *
	 * @return AssetEditPane
	 */
	public MilkingAssetEditPane findAssetEditPane(final Long subsystemId, final Integer assetOrdnum) {
		// Searches the section at the given ordinal in every MultiAssetSection and matches on each
		// pane's own subsystem id. The first match in HashMap order is returned, or null.
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			final MultiAssetSection multiAssetSection = entry.getValue();
			final AssetSection assetSection = multiAssetSection.getAssetSection(assetOrdnum);
			if (assetSection != null) {
				for (final Node node : assetSection.getSectionChildren()) {
					if ( (node instanceof MilkingAssetEditPane) && ((MilkingAssetEditPane) node).getAssetModel().getSubsystem().getId().equals(subsystemId)) {
						return (MilkingAssetEditPane) node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects every matching pane inside the first section that has any match, then stops. Later
	 * sections are not searched.
	 */
	public List<MilkingAssetEditPane> findAssetEditPanes(final Long subsystemId, final Integer assetOrdnum) {
		List<MilkingAssetEditPane> assetEditPanes = new ArrayList<>();
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			final MultiAssetSection multiAssetSection = entry.getValue();
			final AssetSection assetSection = multiAssetSection.getAssetSection(assetOrdnum);
			if (assetSection != null) {
				boolean foundAssetEditPane = false;
				for (final Node node : assetSection.getSectionChildren()) {
					if ( (node instanceof MilkingAssetEditPane) && ((MilkingAssetEditPane) node).getAssetModel().getSubsystem().getId().equals(subsystemId)) {
						assetEditPanes.add((MilkingAssetEditPane) node);
						foundAssetEditPane = true;
					}
				}
				if (foundAssetEditPane) {
					break;
				}
			}
		}
		return assetEditPanes;
	}

	/**
	 * Return the first MilkingAssetEditPane that matches the consumable by its instance name.
	 *
	 * @param consumableTypeName consumable instance name
	 * @return MilkingAssetEditPane
	 */
	public MilkingAssetEditPane findAssetEditPane(final String consumableTypeName) {
		// Uses false for both the additional and the replacement-kit flag.
		return findAssetEditPane(consumableTypeName, false, false);
	}

	/**
	 * Return the first MilkingAssetEditPane that matches all the following:
	 * <ul>
	 * <li>consumable instance name</li>
	 * <li>additional flag</li>
	 * <li>replacement kit flag</li>
	 * </ul>
	 * 
	 * @param consumableTypeName consumable instance name
	 * @param additional         additional flag
	 * @param replacementKit     replacement kit flag
	 * @return MilkingAssetEditPane
	 */
	public MilkingAssetEditPane findAssetEditPane(final String consumableTypeName, final boolean additional, final boolean replacementKit) {
		// The type name is resolved through the consumable service. The first section that matches
		// on entity type, additional and replacement-kit flag answers, and its pane for that type
		// may be null.
		final ConsumableType consumableType = this.consumableService.getConsumableType(consumableTypeName);
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) &&
				consumableSection.isAdditional().equals(additional) &&
				consumableSection.getReplacementKit().equals(replacementKit)) {
				return consumableSection.getAssetEditPane(consumableType);
			}
		}
		return null;
	}

	/**
	 * Hides or shows one consumable pane and its caption, and hides the whole section once every
	 * pane in it is hidden.
	 */
	public void toggleAssetEditPaneHidden(final String consumableTypeName, final boolean additional, final boolean replacementKit, final boolean hidden) {
		final ConsumableType consumableType = this.consumableService.getConsumableType(consumableTypeName);
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) &&
				consumableSection.isAdditional().equals(additional) &&
				consumableSection.getReplacementKit().equals(replacementKit)) {
				final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableType);
				if (assetEditPane != null) {
					// Toggle AssetEditPane visibility
					assetEditPane.setHidden(hidden);

					// Toggle ConsumableType caption visibility
					consumableSection.toggleConsumablTypeCaption(consumableType, hidden);

					// If all edit panes are hidden => hide the whole MilkingConsumableSection
					final Collection<AssetEditPane> values = consumableSection.getAssetEditPanes().values();
					// Example: a section with a cartridge pane and a liner pane stays visible when
					// only the cartridge is hidden, and is hidden once both are.
					boolean allEditPanesAreHidden = true;
					for (final AssetEditPane editPane : values) {
						if (!editPane.isHidden()) {
							allEditPanesAreHidden = false;
							break;
						}
					}
					consumableSection.setHidden(allEditPanesAreHidden);

					// Apply new styles to the section
					consumableSection.applyStyles();

					// Resize section and container
					consumableSection.autosize();
					// Both the section and the container are resized so the layout follows the
					// changed visibility.
					this.consumableContainer.autosize();

					// Only the first matching section with a pane for the type is changed.
					break;
				}
			}
		}
	}

	public void toggleAssetEditPaneConsumableCartridgeAndTubeHidden(final boolean hidden) {
		// Targets the cartridge replacement-kit pane (additional false, replacementKit true). If
		// there is no such pane, nothing changes.
		final MilkingAssetEditPane consumableEditPane = findAssetEditPane("Consumable Type Cartridge", false, true);
		if (consumableEditPane != null) {
			// Remove asset if hidden
			if (hidden) {
				// The asset is removed before hiding, so a hidden kit pane holds no asset. The
				// delivery-first checkbox on the non-kit cartridge is then shown only while the
				// kit pane is visible.
				consumableEditPane.removeAsset();
			}
			toggleAssetEditPaneHidden("Consumable Type Cartridge", false, true, hidden);
			visibleAssetEditPaneCartridgeDeliveryFirst(!hidden);

			// Adjust workspace height only if grouping is opened
			if (getParentGroupEditControl() != null) {
				adjustWorkspaceHeight();
			}
		}
	}

	/**
	 * Applies only to CMS milking systems. With the SMT kit, delivery-first defaults to true; the
	 * non-kit cartridge gets that value and the kit cartridge the opposite, without touching first
	 * delivery dates. Without the kit, the kit pane is hidden and emptied.
	 */
	private void initAssetEditPaneCartridgeDeliveryFirst() {
		if (isCmsMilkingSystem()) {
			if (getUseCartridgeSmtKit()) {
				final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
				this.useCartridgeDeliveryFirst = milkingQuotation.getUseCartridgeDeliveryFirst() != null ? milkingQuotation.getUseCartridgeDeliveryFirst().booleanValue()
					: true;

				toggleAssetEditPaneCartridgeDeliveryFirst(this.useCartridgeDeliveryFirst, false, false);
				toggleAssetEditPaneCartridgeDeliveryFirst(!this.useCartridgeDeliveryFirst, true, false);
			} else {
				toggleAssetEditPaneConsumableCartridgeAndTubeHidden(true);
			}
		}
	}

	public void toggleBothAssetEditPaneCartridgeDeliveryFirst(final boolean deliveryFirst, final boolean replacementKit) {
		// The flag always means "the non-kit cartridge is delivered first". Example: checking the
		// kit pane (deliveryFirst true, replacementKit true) gives false; checking the non-kit
		// pane (true, false) gives true. The other pane always gets the opposite.
		setUseCartridgeDeliveryFirst(replacementKit != deliveryFirst);
		toggleAssetEditPaneCartridgeDeliveryFirst(this.useCartridgeDeliveryFirst, false, true);
		toggleAssetEditPaneCartridgeDeliveryFirst(!this.useCartridgeDeliveryFirst, true, true);
	}

	/**
	 * The section is matched on entity type and replacement-kit flag only, ignoring the additional
	 * flag. Only the first section with a cartridge pane is changed.
	 */
	public void toggleAssetEditPaneCartridgeDeliveryFirst(final boolean deliveryFirst, final boolean replacementKit, final boolean updateFirstDeliveryDate) {
		final ConsumableType consumableType = this.consumableService.getConsumableType("Consumable Type Cartridge");
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) && consumableSection.getReplacementKit().equals(replacementKit)) {
				final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableType);
				if (assetEditPane != null) {
					assetEditPane.toggleCheckboxDeliveryFirst(deliveryFirst, updateFirstDeliveryDate);
					break;
				}
			}
		}
	}

	/**
	 * Unlike the other cartridge helpers, this updates every non-kit cartridge pane, without
	 * stopping at the first.
	 */
	public void updateAssetEditPaneCartridgeFirstDeliveryDate() {
		final ConsumableType consumableType = this.consumableService.getConsumableType("Consumable Type Cartridge");
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) && !consumableSection.getReplacementKit()) {
				final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableType);
				if (assetEditPane != null) {
					assetEditPane.updateFirstDeliveryDate();
				}
			}
		}
	}

	/**
	 * The value is cached on first call, so later changes to the quotation are not seen until
	 * setUseCartridgeSmtKit replaces it.
	 */
	public Boolean getUseCartridgeSmtKit() {
		if (this.useCartridgeSmtKit == null) {
			final MilkingQuotation milkingQuotation = (MilkingQuotation) this.group.getQuotation();
			this.useCartridgeSmtKit = milkingQuotation.getUseCartridgeSmtKit() != null ? milkingQuotation.getUseCartridgeSmtKit().booleanValue() : true;
		}
		return this.useCartridgeSmtKit;
	}

	public Boolean getUseCartridgeDeliveryFirst() {
		return this.useCartridgeDeliveryFirst;
	}

	/**
	 * Turning the kit off, or setting null, clears delivery-first too, so handleBtnSaveAction then
	 * writes null for it.
	 */
	public void setUseCartridgeSmtKit(final Boolean useCartridgeSmtKitParam) {
		this.useCartridgeSmtKit = useCartridgeSmtKitParam;
		if ( (this.useCartridgeSmtKit == null) || !this.useCartridgeSmtKit) {
			setUseCartridgeDeliveryFirst(null);
		}
	}

	public void setUseCartridgeDeliveryFirst(final Boolean useCartridgeDeliveryFirstParam) {
		this.useCartridgeDeliveryFirst = useCartridgeDeliveryFirstParam;
	}

	/**
	 * Only the non-kit cartridge pane has its delivery-first checkbox shown or hidden.
	 */
	public void visibleAssetEditPaneCartridgeDeliveryFirst(final boolean visible) {
		final ConsumableType consumableType = this.consumableService.getConsumableType("Consumable Type Cartridge");
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (consumableType.getConsumableEntityType().equals(consumableSection.getConsumableEntityType()) && consumableSection.getReplacementKit().equals(false)) {
				final MilkingAssetEditPane assetEditPane = consumableSection.getAssetEditPane(consumableType);
				if (assetEditPane != null) {
					assetEditPane.visibleCheckboxDeliveryFirst(visible);
					break;
				}
			}
		}
	}

	/**
	 * Returns the shell component selected at the given ordinal only when it is compatible with
	 * cartridge or liner consumables; otherwise empty.
	 */
	public Optional<Component> getShellComponentWithConsumableCompatibility(final SubsystemModel subsystem, final Integer assetOrdnum) {
		final Optional<Component> selectedShellComponent = this.getMilkingComponentInGroupClusterBySubsystem(assetOrdnum, "Subsystem Shell");
		if (selectedShellComponent.isPresent()) {
			final boolean isCompatibleCartridgeConsumables = this.isShellConsumableCompatibilityByInstanceNameConsumableType(subsystem, "Consumable Type Cartridge",
				assetOrdnum);
			final boolean isCompatibleLinerConsumables = this.isShellConsumableCompatibilityByInstanceNameConsumableType(subsystem, "Consumable Type Liner", assetOrdnum);
			if ( !isCompatibleCartridgeConsumables && !isCompatibleLinerConsumables) {
				return Optional.empty();
			}
			return selectedShellComponent;
		}
		return Optional.empty();
	}

	public boolean isShellConsumableCompatibilityByInstanceNameConsumableType(final SubsystemModel subsystem, final String consumableTypeInstanceName,
		final Integer assetOrdnum) {
		// Only "Grouping Cluster" groups and the claw or shell subsystems are checked. Everything
		// else returns false without consulting the service.
		if (Utils.isInstanceKeyFound("Grouping Cluster", this.group.getId())
			&& (Utils.isInstanceKeyFound("Subsystem Claw", subsystem.getId()) || Utils.isInstanceKeyFound("Subsystem Shell", subsystem.getId()))) {
			final Optional<Component> selectedShellComponent = this.getMilkingComponentInGroupClusterBySubsystem(assetOrdnum, "Subsystem Shell");
			if (selectedShellComponent.isPresent()) {
				final ConsumableType consumableType = this.consumableService.getConsumableType(consumableTypeInstanceName);
				return this.consumableService.anyMatchComponentCompatibleConsumables(selectedShellComponent.get(), this.group, consumableType);
			}
		}
		return false;
	}

	public Optional<Component> getMilkingComponentInGroupClusterBySubsystem(final Integer assetOrdnum, final String subsystemInstanceKey) {
		// The pane is found by the id of the instance key. Its selected item, if any, is cast to
		// Component, giving empty when there is no pane or no selection.
		final MilkingAssetEditPane assetEditPane = this.findAssetEditPane(Utils.getInstanceId(subsystemInstanceKey), assetOrdnum);
		if (assetEditPane != null) {
			return Optional.ofNullable(assetEditPane.getSelectedAssetItem()).map(Component.class::cast);
		}
		return Optional.empty();
	}

	/**
	 * Apply :
	 * <ul>
	 * <li>top class for first asset section</li>
	 * <li>even/odd classes between them</li>
	 * <li>bottom class for last asset section</li>
	 * </ul>
	 */
	private void applyStyles() {
		// Get list of asset sections from box container
		final List<MultiAssetSection> assetSections = this.boxContainer.getChildren().stream()
			.filter((final Node node) -> node instanceof MultiAssetSection)
			.map((final Node node) -> (MultiAssetSection) node)
			.toList();

		// Apply styles to each asset section
		final Iterator<MultiAssetSection> iterator = assetSections.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			final MultiAssetSection assetSection = iterator.next();
			final Node rootPane = assetSection.getRootPane();
			if (rootPane instanceof DualAssetEditPane) {
				// No styles are applied to DualAssetEditPane
			} else if (assetSection.isSeparatorVisible() || assetSection.isButtonsVisible()) {
				index = 0;
				assetSection.applyCssStyle();
			} else {
				if (index == 0) {
					index++;
					// Apply top class
					if (iterator.hasNext()) {
						// A plain section that is also the last one keeps its existing classes,
						// because top styling is applied only when another section follows.
						assetSection.getRootPane().getStyleClass().clear();
						assetSection.getRootPane().getStyleClass().add("asq-asset-edit-pane-even");
						assetSection.getRootPane().getStyleClass().add("asq-asset-edit-pane-top");
					}
				} else {
					assetSection.getRootPane().getStyleClass().clear();
					// Apply even/odd class
					if (NumericUtils.isEven(index)) {
						assetSection.getRootPane().getStyleClass().add("asq-asset-edit-pane-even");
					} else {
						assetSection.getRootPane().getStyleClass().add("asq-asset-edit-pane-odd");
					}
					// Apply bottom class
					if (!iterator.hasNext()) {
						assetSection.getRootPane().getStyleClass().add("asq-asset-edit-pane-bottom");
					}
					index++;
				}
			}
		}
	}

	@Override
	public double getWorkspaceHeight() {
		// Example: rows of 200, one visible consumable section of 100 gives 200 + 112 + 192 = 504,
		// plus 72 = 576, which is raised to the 582 minimum.
		final double workspaceHeight = 72.0 + this.calculateGridRowConstraints();
		if (workspaceHeight < 582.0) {
			return 582.0;
		}
		return workspaceHeight;
	}

	@Override
	public void refreshNotes() {
		// Selecting the public toggle may fire the swap listener first; the two assignments after
		// it then overwrite both texts with the stored group notes.
		this.tgNotes.selectToggle(this.btnPublicNotes);
		this.txtNotes.setText(this.group.getPublicNotes());
		this.notes = this.group.getPersonalNotes();
	}

	/**
	 * Besides returning a height, this sets the preferred heights of grid rows 1 and 2. Hidden
	 * consumable sections are left out, and each visible one adds 12 for spacing.
	 */
	private double calculateGridRowConstraints() {
		// Calculate grid pane row heights
		double height = 0;
		double consumableHeight = 0;
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			height += entry.getValue().getSectionHeight();
		}
		this.gridPane.getRowConstraints().get(1).setPrefHeight(height);
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			if (!consumableSection.isHidden()) {
				consumableHeight += consumableSection.getSectionHeight() + 12;
			}
		}
		for (final DynamicConsumableSection consumableSection : this.dynamicConsumableSections) {
			if (!consumableSection.isHidden()) {
				consumableHeight += consumableSection.getSectionHeight() + 12;
			}
		}
		this.gridPane.getRowConstraints().get(2).setPrefHeight(consumableHeight);
		return height + consumableHeight + 192.0;
	}

	/**
	 * Checks that every installed pure cup flush has a VMS instance selected; otherwise an error dialog is shown.
	 *
	 * @return false if an installed pure cup flush has no VMS instance selected, otherwise true
	 */
	private boolean checkPureCupFlush() {
		// Only the first Pure Cup Flush subsystem in map order is examined. Its root panes are
		// walked from ordinal 0 until none is found, failing on the first installed one with no
		// VMS instance selected.
		boolean result = true;
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			Long subsystemId = entry.getKey();
			if (Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystemId)) {
				int index = 0;
				while (findRootAssetEditPane(subsystemId, index) != null) {
					MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
					if (assetEditPane.getAssetModel().isComponentInstalled() && assetEditPane.getSelectedVmsInstances().isEmpty()) {
						result = false;
						break;
					}
					index++;
				}
				break;
			}
		}
		if (!result) {
			final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			applicationService.showErrorDialog(this.resourceBundle.getString("MilkingSystemsTab.warning.pcf"));
		}
		return result;
	}

	@Override
	public void refreshAssetSelection() {
		// Select assets
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			final MultiAssetSection multiAssetSection = entry.getValue();
			// Only the first asset section (ordinal 0) of each subsystem has its component
			// re-selected; consumable panes are re-selected in every non-dynamic section.
			final AssetSection assetSection = multiAssetSection.getAssetSection(0);
			if (assetSection != null) {
				for (final Node node : assetSection.getSectionChildren()) {
					if (node instanceof final MilkingAssetEditPane editPane) {
						final AssetModel assetModel = editPane.getAssetModel();
						editPane.selectAssetItem(assetModel.getComponent());
					}
				}
			}
		}

		// Select consumables
		for (final MilkingConsumableSection consumableSection : this.consumableSections) {
			for (final AssetEditPane editPane : consumableSection.getAllAssetEditPanes()) {
				final AssetModel assetModel = editPane.getAssetModel();
				editPane.selectAssetItem(assetModel.getConsumable());
			}
		}
	}

	public boolean isCmsMilkingSystem() {
		return Utils.isCmsMilkingSystem(this.group.getQuotation());
	}

	/**
	 * Checks whether an installed milking unit or milking point component includes a pulsator or an ACR while a
	 * pulsator or ACR component is installed as well. In that case a confirmation dialog is shown; if it is not
	 * confirmed, the installed pulsator and/or ACR components are removed.
	 *
	 * @return the result of the confirmation dialog, or true if no warning was needed
	 */
	private boolean checkMilkingPoint() {
		// Runs in three phases: find installed milking unit or milking point components that
		// include a pulsator or ACR, confirm that a pulsator or ACR subsystem component is
		// installed as well, then ask the user.
		Component pulsatorComponent = null;
		Component acrComponent = null;
		boolean showPulsatorWarning = false;
		boolean showAcrWarning = false;
		xit:
		for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
			final Long subsystemId = entry.getKey();
			if (Utils.isInstanceKeyFound("Subsystem Milking Unit", subsystemId) || Utils.isInstanceKeyFound("Subsystem Milking Point", subsystemId)) {
				int index = 0;
				while (findRootAssetEditPane(subsystemId, index) != null) {
					final MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
					if (assetEditPane.getAssetModel().isComponentInstalled()) {
						// When several installed components include a pulsator or ACR, the last
						// one found names the warning.
						Component component = assetEditPane.getAssetModel().getComponent();
						// Try to find uncompatible pulsator
						if (component.isPulsatorIncluded()) {
							showPulsatorWarning = true;
							pulsatorComponent = component;
						}
						// Try to find ACR component
						if (component.isAcrIncluded()) {
							showAcrWarning = true;
							acrComponent = component;
						}
					}
					index++;
				}
				// Only the first milking unit or milking point subsystem in map order is scanned.
				break xit;
			}
		}
		if (showPulsatorWarning) {
			showPulsatorWarning = false;
			// The pulsator warning stays only if an installed component is found in the first
			// Pulsator subsystem in map order.
			pulsatorCheck: for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
				final Long subsystemId = entry.getKey();
				if (Utils.isInstanceKeyFound("Subsystem Pulsator", subsystemId)) {
					int index = 0;
					while (findRootAssetEditPane(subsystemId, index) != null) {
						final MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
						if (assetEditPane != null && assetEditPane.getAssetModel() != null
							&& assetEditPane.getAssetModel().isComponentInstalled()) {
							showPulsatorWarning = true;
							break pulsatorCheck;
						}
						index++;
					}
					break pulsatorCheck;
				}
			}
		}
		if (showAcrWarning) {
			showAcrWarning = false;
			// Same confirmation for the ACR subsystem, checked independently of the pulsator
			// result.
			acrCheck: for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
				final Long subsystemId = entry.getKey();
				if (Utils.isInstanceKeyFound("Subsystem ACR component", subsystemId)) {
					int index = 0;
					while (findRootAssetEditPane(subsystemId, index) != null) {
						final MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
						if (assetEditPane != null && assetEditPane.getAssetModel() != null
							&& assetEditPane.getAssetModel().isComponentInstalled()) {
							showAcrWarning = true;
							break acrCheck;
						}
						index++;
					}
					break acrCheck;
				}
			}
		}

		boolean result = true;
		if (showPulsatorWarning || showAcrWarning) {
			final AsqLocale locale = UserSession.getInstance().getActiveLocale();
			final StringBuilder warning = new StringBuilder();
			if (showPulsatorWarning) {
				// The component name is taken in the session's active locale and inserted into the
				// localized message; the two messages are joined by a newline.
				warning.append(
					MessageFormat.format(this.resourceBundle.getString("MilkingSystemsTab.warning.pulsator"), pulsatorComponent.getName(locale)));
			}
			if (showAcrWarning) {
				if (warning.length() > 0) {
					warning.append("\n");
				}
				warning.append(MessageFormat.format(this.resourceBundle.getString("MilkingSystemsTab.warning.acr"), acrComponent.getName(locale)));
			}

			final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			result = applicationService.showConfirmDialog(warning.toString());
			// Declining removes the installed pulsator and/or ACR components in every matching
			// subsystem and returns false, so saveAndRun stops and a later save is needed.
			if (!result) {
				// Remove uncompatible pulsator
				if (showPulsatorWarning) {
					for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
						final Long subsystemId = entry.getKey();
						if (Utils.isInstanceKeyFound("Subsystem Pulsator", subsystemId)) {
							int index = 0;
							while (findRootAssetEditPane(subsystemId, index) != null) {
								final MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
								if (assetEditPane.getAssetModel().isComponentInstalled()) {
									assetEditPane.removeAsset();
								}
								index++;
							}
						}
					}
				}

				// Remove ACR component
				if (showAcrWarning) {
					for (final Map.Entry<Long, MultiAssetSection> entry : this.multiAssetSections.entrySet()) {
						final Long subsystemId = entry.getKey();
						if (Utils.isInstanceKeyFound("Subsystem ACR component", subsystemId)) {
							int index = 0;
							while (findRootAssetEditPane(subsystemId, index) != null) {
								final MilkingAssetEditPane assetEditPane = findRootAssetEditPane(subsystemId, index);
								if (assetEditPane.getAssetModel().isComponentInstalled()) {
									assetEditPane.removeAsset();
								}
								index++;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean isGroupCluster() {
		// Both the plain cluster and the VMS cluster grouping count as clusters here.
		return Utils.isInstanceKeyFound("Grouping Cluster", this.group.getId()) || Utils.isInstanceKeyFound("Grouping VMS Cluster", this.group.getId());
	}

	private void initComboInstallationType() {
		this.installationTypes = FXCollections.observableList(new ArrayList<>());
		this.installationTypes.add(new InstallationTypeEnumWrapper(InstallationTypeEnum.NEW));
		this.installationTypes.add(new InstallationTypeEnumWrapper(InstallationTypeEnum.EXISTING));
		this.comboInstallationType.setItems(this.installationTypes);
	}

	private void showComboInstallationType(final MilkingQuotation milkingQuotation) {
		if (isGroupCluster()) {
			this.installationType = milkingQuotation.getInstallationType();
			this.comboInstallationType.setVisible(true);
			// NEW is selected first as the default. The stream then selects the wrapper whose type
			// code equals the stored value, if any.
			this.comboInstallationType.select(this.installationTypes.getFirst());
			if (this.installationType != null) {
				this.installationTypes.stream().filter((final InstallationTypeEnumWrapper installationTypeEnum) -> this.installationType.compareTo(installationTypeEnum
					.getType()) == 0).forEach((final InstallationTypeEnumWrapper installationTypeEnum) -> this.comboInstallationType.select(installationTypeEnum));
			}
		}
	}

	private void initComboInstallationTypeChangeListener() {
		this.weak.addChangeListener(this.comboInstallationType.selectedItemProperty(), (final ObservableValue<? extends InstallationTypeEnumWrapper> obs,
			final InstallationTypeEnumWrapper oldType, final InstallationTypeEnumWrapper newType) -> {
			// A change from a null selection, as on the first select in showComboInstallationType,
			// leaves the field alone. Example: a quotation with no type keeps null although NEW is
			// shown, until the user picks a value.
			if (oldType != null) {
				this.installationType = newType.getType();
			}
		});
	}

}
