/*
 * Builds the parts-and-consumables tab for a VMS milking quotation group. It shows table blocks
 * for each installed VMS component, for each VMS option, and for hydraulic oil and sponges.
 * fillDetails sets the header and totals, then places the blocks once, or as a non-optional
 * section followed by an optional one when isOptional finds any optional SFC. placeSubsystemBlock
 * and its helpers add VmsPartRow rows and count them in the shared rowCount, which later sizes the
 * scroll pane. They also record editable rows in the inherited controls map, keyed by asset.
 * updateGroup walks that map to push edits and flag assets with problems, then saves the quotation
 * on a background thread. Part and total sums also include the total of the VMS options group.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.controller.sfc.AbstractPartsConsumablesTab;
import com.bralador.asq.client.ui.controller.sfc.SfcEditRowControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

/**
 * Relies on state from AbstractPartsConsumablesTab (group, container, scrollPane, tablePane,
 * controls, rowCount, problems), which the methods here read and mutate in place.
 */
@Slf4j
public class VmsPartsConsumablesTab extends AbstractPartsConsumablesTab {
	/**
	 * Looks up the hydraulic oil and sponge parts by article number while the oil-and-sponge
	 * blocks are built.
	 */
	private final transient PartService partService;
	/**
	 * Resolves the asset that stands for a VMS option across the instances that share it.
	 */
	private final transient AssetVmsService assetVmsService;

	public VmsPartsConsumablesTab(GroupsControl parentControl) {
		super(parentControl, "fxml/milking/vms/partsConsumablesTab.fxml");

		// Both services are assigned before loadFxml runs; the FXML path for this tab was already
		// handed to the superclass.
		partService = ApplicationContext.getBean(PartService.class);
		assetVmsService = ApplicationContext.getBean(AssetVmsService.class);

		loadFxml();
	}
	/**
	 * True when an installed VMS asset that has a component carries at least one optional SFC, or
	 * when any checked VMS option does. Example: one instance with no optional SFCs but an
	 * installed Milk Sampler option holding an optional SFC returns true through the second check.
	 */
	@Override
	protected boolean isOptional() {
		QuotationModel quotation = group.getQuotation();
		boolean optional = quotation.getVmsInstances().stream()
				.map(VmsInstanceModel::getVmsAsset)
				.filter(asset -> asset.isComponentInstalled() && asset.getComponent() != null)
				.map(AssetModel::getSfcModels)
				.flatMap(Collection::stream)
				.anyMatch(SfcModel::isOptional);

		return optional || isSfcOptionalByVmsOptions(quotation);
	}

	private boolean isSfcOptionalByVmsOptions(QuotationModel quotation) {
		return quotation.getVmsInstances().stream()
				.anyMatch(this::isSfcOptionalByVmsOptions);
	}

	/**
	 * Only these ten option names are checked. Each name is resolved to that instance's option
	 * asset, kept only if VmsUtils reports it installed, and its SFCs are scanned for an optional
	 * one.
	 */
	private boolean isSfcOptionalByVmsOptions(VmsInstanceModel vmsInstance) {
		return Stream.of(
				"Subsystem OCC Online Cell Counter",
				"Subsystem VMS Milk Sampler",
				"Subsystem Herd Navigator",
				"Subsystem Steam Back Flush",
				"Subsystem Sand Bedding",
				"Subsystem Teat Cleaning Additive",
				"Subsystem Plastic Gripper",
				"Subsystem VMS HW 2025 FRM",
				"Subsystem Milk Cell Analysis",
				"Subsystem Liquid Dispenser L100"
		).map(vmsInstance::getVmsOption)
				.filter(VmsUtils::isComponentInstalled)
				.map(AssetModel::getSfcModels)
				.flatMap(Collection::stream)
				.anyMatch(SfcModel::isOptional);
	}

	@Override
	protected void fillDetails() {
		log.debug("calling VmsPartsConsumablesTab.fillDetails()...");
		// Buttons are set up before any block is placed, so they are ready even if building the
		// rows fails.
		initButtons();
		if (group.getUpdated() != null) {
			txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
		} else {
			txtUpdated.setText("");
		}

		// Totals come from the overridden sums, so they already include the VMS options group
		// total.
		tableFooter.setDetails(generateDetails(getPartSum(), group.getConsumableSum()));
		tableFooter.setTotal(generateTotals(getTotalSum()));

		// rowCount starts at 1 and is raised by every block and row added during placement.
		rowCount = 1;
		var anyOptional = isOptional();
		// With optional SFCs present, the non-optional section (false) is placed before the
		// optional one (true); otherwise the inherited no-argument placement is used.
		if (anyOptional) {
			placeSubsystemBlockSection(false);
			placeSubsystemBlockSection(true);
		} else {
			placeSubsystemBlockSection();
		}
		// Caps the visible height at 11 rows, so the pane is at most 11 * 34 = 374 units high and
		// longer tables scroll.
		if (rowCount > 11) {
			rowCount = 11;
		}
		// An empty 35-unit pane is appended after all blocks as bottom spacing inside the
		// container.
		var dummy = new StackPane();
		dummy.setPrefHeight(35);
		dummy.setMinHeight(Double.NEGATIVE_INFINITY);
		dummy.setMinHeight(Double.NEGATIVE_INFINITY);
		container.getChildren().add(dummy);
		scrollPane.setPrefHeight(rowCount * 34.0);
		tablePane.setPrefHeight(rowCount * 34.0);
	}

	/**
	 * Fills the container in three passes: installed VMS components, VMS options, then hydraulic
	 * oil and sponges. In every pass a null optional means no filtering; false lists non-optional
	 * rows; true lists optional rows and skips subsystems that have no optional SFC.
	 */
	@Override
	protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode, Boolean optional) {
		QuotationModel quotation = group.getQuotation();
		// Groups instances by their installed component, so identical machines share one block;
		// instances whose asset reports no installed component are left out.
		Map<Component, List<VmsInstanceModel>> vmsModels = new HashMap<>();
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			AssetModel asset = vmsInstance.getVmsAsset();
			if (asset.isComponentInstalled()) {
				Component installedComponent = asset.getComponent();
				List<VmsInstanceModel> vmsInstances;
				if (vmsModels.containsKey(installedComponent)) {
					vmsInstances = vmsModels.get(installedComponent);
				} else {
					vmsInstances = new ArrayList<>();
				}
				vmsInstances.add(vmsInstance);
				vmsModels.put(installedComponent, vmsInstances);
			}
		}
		for (var entry : vmsModels.entrySet()) {
			var installedComponent = entry.getKey();
			List<VmsInstanceModel> vmsInstances = entry.getValue();
			// The first instance's asset supplies the SFCs for the whole group, so all instances
			// under one component are treated alike.
			VmsInstanceModel vmsInstance = vmsInstances.getFirst();

			AssetModel asset = vmsInstance.getVmsAsset();
			int countVmsInstances = vmsInstances.size();

			String componentName;
			// Several instances sharing a component get a count suffix, e.g. 3 instances give
			// "Name (3x)".
			if (countVmsInstances > 1) {
				componentName = getComponentName(installedComponent.getName(), countVmsInstances);
			} else {
				componentName = installedComponent.getName();
			}
			// In the optional section (optional true), a component is skipped unless its asset has
			// at least one optional SFC.
			var notOptional = optional == null || Boolean.FALSE.equals(optional);
			var optionalEnableBySfc = asset.getSfcModels().stream().anyMatch(SfcModel::isOptional);
			if (!notOptional && !optionalEnableBySfc) {
				continue;
			}
			TableBlock<Node> block = new TableBlock<>();
			block.setCaption("", componentName, scrollPane, container, rowCount, false, "");
			block.setMarginTxtSubsystemPrice(700.0);

			addAssetSfc(block, vmsInstances, asset, false, optional);

			// Blocks that end up with no rows are dropped; each added block adds one to rowCount
			// on top of the per-row increments.
			if (!block.getRows().isEmpty()) {
				block.calcSubsystemPrice();
				container.getChildren().add(block);
				rowCount++;
			}
		}

		// VMS options
		Map<String, List<VmsInstanceModel>> vmsOptions = VmsUtils.populateVmsOptions(quotation.getVmsInstances());
		for (var entry : vmsOptions.entrySet()) {
			String vmsOption = entry.getKey();
			List<VmsInstanceModel> vmsInstances = entry.getValue();
			AssetModel asset = assetVmsService.getVmsOption(vmsInstances, vmsOption);
			var herdNavigator = false;
			String componentName;
			// Maps the option name to a display caption. Any name outside these eleven cases
			// throws, which aborts building the tab.
			switch (vmsOption) {
				case "Subsystem OCC Online Cell Counter":
					componentName = getOnlineCellCounter();
					break;
				case "Subsystem VMS Milk Sampler":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.milkSampler");
					break;
				case "Subsystem Herd Navigator":
					componentName = getHerdNavigator();
					// herdNavigator is true only for the Herd Navigator option and is passed on to
					// its rows.
					herdNavigator = true;
					break;
				case "Subsystem Sampler Intake":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.samplerIntake");
					break;
				case "Subsystem Steam Back Flush":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.steamBackFlush");
					break;
				case "Subsystem Sand Bedding":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.sandBedding");
					break;
				case "Subsystem Teat Cleaning Additive":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.teatCleaningAdditive");
					break;
				case "Subsystem Plastic Gripper":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.plasticGripper");
					break;
				case "Subsystem VMS HW 2025 FRM":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.vmsHwFrm2025");
					break;
				case "Subsystem Milk Cell Analysis":
					componentName = resourceBundle.getString("vmsPremiumSupportReport.table.item.milkCellAnalysis");
					break;
				case "Subsystem Liquid Dispenser L100":
					componentName = Utils.getInstanceComponentName("Component Liquid Dispenser L100");
					break;
				default:
					throw new UnsupportedOperationException("Something is wrong. We should not get in here.");
			}

			int countVmsInstances = vmsInstances.size();
			String subsystemName;
			// With several instances the subsystem caption is left blank and the count goes into
			// the component name; a single instance shows its own name.
			if (countVmsInstances > 1) {
				subsystemName = "";
				componentName = getComponentName(componentName, countVmsInstances);
			} else {
				subsystemName = vmsInstances.getFirst().getName();
			}
			var notOptional = optional == null || Boolean.FALSE.equals(optional);
			var optionalEnableBySfc = asset.getSfcModels().stream().anyMatch(SfcModel::isOptional);
			if (!notOptional && !optionalEnableBySfc) {
				continue;
			}
			TableBlock<Node> block = new TableBlock<>();
			block.setCaption(subsystemName, componentName, scrollPane, container, rowCount, false, "");
			block.setMarginTxtSubsystemPrice(700.0);

			// OCC and Herd Navigator take their SFCs from VmsUtils rather than from the option
			// asset. Herd Navigator also appends rows for each sampler intake asset, flagged as
			// herd navigator rows.
			if ("Subsystem OCC Online Cell Counter".equals(vmsOption)) {
				addOccAssetSfc(block, vmsInstances, herdNavigator, optional);
			} else if ("Subsystem Herd Navigator".equals(vmsOption)) {
				addHerdNavigatorAssetSfc(block, vmsInstances, asset, herdNavigator, optional);

				Map<AssetModel, List<VmsInstanceModel>> samplerIntakeAssets = VmsUtils.getSamplerIntakeAssets(vmsInstances);
				if (!samplerIntakeAssets.isEmpty()) {
					samplerIntakeAssets.forEach((key, value) -> addAssetSfc(block, value, key, true, optional));
				}
			} else {
				addAssetSfc(block, vmsInstances, asset, herdNavigator, optional);
			}

			if (!block.getRows().isEmpty()) {
				block.calcSubsystemPrice();
				container.getChildren().add(block);
				rowCount++;
			}
		}

		// hydraulic oil and sponges, keyed by part article number
		Map<String, List<VmsInstanceModel>> oilAndSponges = new HashMap<>();
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			if (vmsInstance.isUseHydraulicOil()) {
				List<VmsInstanceModel> vmsInstances;
				if (oilAndSponges.containsKey("95662030")) {
					vmsInstances = oilAndSponges.get("95662030");
				} else {
					vmsInstances = new ArrayList<>();
				}
				vmsInstances.add(vmsInstance);
				oilAndSponges.put("95662030", vmsInstances);
			}
			if (vmsInstance.isUseSponges()) {
				List<VmsInstanceModel> vmsInstances;
				if (oilAndSponges.containsKey("91309280")) {
					vmsInstances = oilAndSponges.get("91309280");
				} else {
					vmsInstances = new ArrayList<>();
				}
				vmsInstances.add(vmsInstance);
				oilAndSponges.put("91309280", vmsInstances);
			}
		}

		List<SfcEditRowControl> assetControls = new ArrayList<>();
		// Declared outside the loop, so after it this holds the VMS asset of the first instance of
		// the last entry iterated. All oil and sponge rows gathered in assetControls are
		// registered under that one asset.
		AssetModel asset = null;

		for (var entry : oilAndSponges.entrySet()) {
			String oilOrSponge = entry.getKey();
			List<VmsInstanceModel> vmsInstances = entry.getValue();
			asset = vmsInstances.getFirst().getVmsAsset();

			String componentName;
			if ("91309280".equals(oilOrSponge)) {
				componentName = resourceBundle.getString("groupEditPane.label.sponges");
			} else if ("95662030".equals(oilOrSponge)) {
				componentName = resourceBundle.getString("groupEditPane.label.hydraulicOil");
			} else {
				throw new UnsupportedOperationException("Something is wrong. We should not get in here.");
			}
			// A failed part lookup is only logged; with no part the entry is skipped and no block
			// is shown.
			Part part = null;
			try {
				part = partService.getPart(oilOrSponge);
			} catch (ServiceException ex) {
				log.error(ex.getMessage(), ex);
			}
			if (part == null) {
				continue;
			}
			String subsystemName;
			if (vmsInstances.size() > 1) {
				subsystemName = "";
				componentName = getComponentName(componentName, vmsInstances.size());
			} else {
				subsystemName = vmsInstances.getFirst().getName();
			}
			VmsSfc sfc = new VmsSfc();
			sfc.setAsset(asset);
			sfc.setPart(part);
			// Sponges use a fixed frequency of 30 and the sponge service task, which may be null
			// if its lookup failed. Requested values from a matching modified SFC are then
			// applied; this needs the asset set above, because the quotation is read through it.
			if (oilOrSponge.equals("91309280")) {
				sfc.setFrequency(30);
				sfc.setComponent(asset.getComponent());
				sfc.setServiceTask(getSpongeServiceTask());
				initSfcByModifiedSfc(sfc);
			} else if (oilOrSponge.equals("95662030")) {
				// Hydraulic oil copies its schedule and quantity from the asset's own SFC with the
				// same article number. If several match, the last one wins; if none does, the new
				// SFC keeps its defaults.
				for (SfcModel sfcModel : asset.getSfcModels()) {
					if (sfcModel.getPart() != null && sfcModel.getPart().getPartArticleNumber() != null && sfcModel.getPart().getPartArticleNumber().equals("95662030")) {
						sfc.setFrequency(sfcModel.getFrequency());
						sfc.setQuantityProduct(sfcModel.getQuantityProduct());
						sfc.setFixedSchedule(true);
						sfc.setVisitSchedule(sfcModel.getSfc().getVisitSchedule());
						sfc.setComponent(sfcModel.getComponent());
						sfc.setServiceTask(sfcModel.getServiceTask());
						sfc.setRequestedFixedSchedule(sfcModel.getRequestedFixedSchedule());
						sfc.setQuantityFormula(sfcModel.getQuantityFormula());
						sfc.setRequestedOptional(sfcModel.isRequestedOptional());
					}
				}
			}
			// Here the optional filter uses the constructed SFC itself, since it is not one of the
			// asset's listed SFCs.
			var notOptional = optional == null || Boolean.FALSE.equals(optional);
			var optionalEnableBySfc = sfc.isOptional();
			if (!notOptional && !optionalEnableBySfc) {
				continue;
			}

			TableBlock<Node> block = new TableBlock<>();
			block.setCaption(subsystemName, componentName, scrollPane, container, rowCount, false, "");
			block.setMarginTxtSubsystemPrice(700.0);

			// Each oil or sponge row is editable, so it is collected for registration in controls.
			VmsPartRow row = new VmsPartRow(this);
			row.setDetails(vmsInstances, sfc,false);
			assetControls.add(row);
			block.addRow(row);

			// rowCount rises twice, once for the row and once for the block, matching the per-row
			// and per-block increments of the other passes.
			rowCount++;
			container.getChildren().add(block);
			block.calcSubsystemPrice();
			rowCount++;
		}
		if (asset != null) {
			controls.computeIfAbsent(asset, s -> new ArrayList<>()).addAll(assetControls);
		}
	}


	/**
	 * Sets the update time, then calls update on every editable row. Each asset's request-interval
	 * flag is reset to 1 and raised to 2 as soon as one of its rows reports problems, which also
	 * sets the shared problems flag.
	 */
	@Override
	protected void updateGroup(Runnable successAction) {
		long updated = System.currentTimeMillis();
		group.setUpdated(new Timestamp(updated));

		problems = false;
		for (var entry : controls.entrySet()) {
			List<SfcEditRowControl> assetControls = entry.getValue();
			AssetModel asset = entry.getKey();
			asset.setRequestIntervalFlag(1);
			for (SfcEditRowControl editRow : assetControls) {
				editRow.update();
				if (editRow.hasProblems()) {
					asset.setRequestIntervalFlag(2);
					problems = true;
					log.debug("Group has problem asset {}", asset);
				}
			}
		}
		MilkingQuotation milking = (MilkingQuotation) group.getQuotation();

		List<VmsInstanceModel> vmsInstanceModels = milking.getVmsInstances();

		vmsInstanceModels.forEach(vmsInstanceModel -> vmsInstanceModel.setVmsModel(vmsInstanceModel.getVmsModel()));

		// Auto-scroll, the container and the buttons stay disabled until finalizeTask runs after
		// the save task.
		parentControl.getSystemControl().setAutoScrollDisable(true);
		container.setDisable(true);
		showSavingMessage();
		var task = new SaveQuotationTask("saving quotation", resourceBundle) {
			@Override
			protected void handleSuccess() {
				// Warns only when the price-change flag is not set, the quotation is
				// SAP-integrated, and either the first VMS instance or the quotation has a signed
				// contract.
				boolean warningDialog = !milking.isQuotationPriceChangeFlag()
						&& ((!milking.getVmsInstances().isEmpty() && milking.getVmsInstances().getFirst().isContractSigned())
						|| milking.isContractSigned())
						&& milking.isSapIntegrated();
				if (warningDialog) {
					ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
					applicationService.showWarningDialog(resourceBundle.getString("Quotation.warning.text"));
				}

				initButtons();
				// Rows leave edit mode after a save, and the delivery plan is marked obsolete
				// because the part schedules may have changed.
				controls.entrySet().forEach(entry -> setToggleEdit(entry));

				group.getQuotation().setDeliveryPlanObsolete();

				parentControl.getActiveGroupEditControl().refresh();

				SystemEditControl milkingSystemEditPane = parentControl.getSystemEditControl();
				if (milkingSystemEditPane != null) {
					milkingSystemEditPane.refreshPane();
				}

				MaintenancePaneControl milkingMaintenancePane = parentControl.getMaintenancePaneControl();
				if (milkingMaintenancePane != null) {
					milkingMaintenancePane.refresh();
				}

				// Listeners get ON_SAVED_ACTION before successAction runs.
				Event.fireEvent(VmsPartsConsumablesTab.this, new Event(ON_SAVED_ACTION));
				showSavedMessage();

				if (successAction != null) {
					successAction.run();
				}
			}

			@Override
			protected void finalizeTask() {
				parentControl.getSystemControl().setAutoScrollDisable(false);
				progressIndicator.setVisible(false);
				container.setDisable(false);
				enableButtons();

				if (savedAndClosedAction) {
					closeActiveGroupEditControl();
				}
			}
		};

		task.setQuotationModelCriteria(milking);
		// Saving runs on a new thread, so updateGroup returns before the quotation is stored.
		new Thread(task).start();
	}

	/**
	 * Adds the VMS options group total with DECIMAL64 (16 significant digits), e.g. 1200.50 +
	 * 300.00 = 1500.50.
	 */
	@Override
	protected BigDecimal getPartSum() {
		return group.getPartSum().add(getVmsOptionsSum(), MathContext.DECIMAL64);
	}

	/**
	 * If the group has no total, the VMS options sum alone is returned, which is zero when there
	 * is no options group.
	 */
	@Override
	protected BigDecimal getTotalSum() {
		BigDecimal groupSum = group.getTotalSum(false);
        BigDecimal vmsOptionsSum = getVmsOptionsSum();

        return groupSum != null ? groupSum.add(vmsOptionsSum, MathContext.DECIMAL64) : vmsOptionsSum;
	}
	@Override
	public void refreshNotes() {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	/**
	 * For a single instance whose asset is the online cell counter component, each SFC with a part
	 * must also pass VmsUtils.isOccIsaiSafe. Otherwise every SFC with a part that matches the
	 * optional filter becomes a row. Rows are registered under the asset only if at least one is
	 * editable.
	 */
	private void addAssetSfc(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances, AssetModel asset, boolean herdNavigator, Boolean optional) {
		List<SfcEditRowControl> assetControls = new ArrayList<>();
		if (vmsInstances.size() == 1 && asset.getComponent() != null && Utils.getInstanceId("Component OnlineCellCounter").equals(asset.getComponent().getComponentId())) {
			VmsInstanceModel vms = vmsInstances.getFirst();
			for (SfcModel sfc : asset.getSfcModels()) {
				// The Boolean is unboxed and compared by value, so a null optional accepts every
				// SFC.
				boolean optionalEnable = optional == null || optional == sfc.isOptional();
				if (sfc.hasPart() && optionalEnable) {
					boolean occIsaiSafe = VmsUtils.isOccIsaiSafe(vms, sfc, false);
					if (occIsaiSafe) {
						addRowToBlock(block, vmsInstances, assetControls, sfc, asset.getGroup().getId(), herdNavigator);
					}
				}
			}
		} else {
			asset.getSfcModels().stream()
					.filter(sfcModel -> {
						boolean optionalEnable = optional == null || optional == sfcModel.isOptional();
						return sfcModel.hasPart() && optionalEnable;
					})
					.forEach(sfcModel -> addRowToBlock(block, vmsInstances, assetControls, sfcModel, asset.getGroup().getId(), herdNavigator));
		}
		if (!assetControls.isEmpty()) {
			controls.computeIfAbsent(asset, s -> new ArrayList<>())
					.addAll(assetControls);
		}
	}

	/**
	 * Rows come from the herd navigator SFCs collected across the instances; the option asset
	 * supplies the group id and is the key in controls.
	 */
	private void addHerdNavigatorAssetSfc(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances, AssetModel asset, boolean herdNavigator, Boolean optional) {
		List<SfcEditRowControl> assetControls = new ArrayList<>();
		VmsUtils.getHerdNavigatorSfcModels(vmsInstances).stream()
				.filter(sfcModel -> optional == null || optional == sfcModel.isOptional())
				.forEach(sfcModel -> addRowToBlock(block, vmsInstances, assetControls, sfcModel, asset.getGroup().getId(), herdNavigator));

		if (!assetControls.isEmpty()) {
			controls.computeIfAbsent(asset, s -> new ArrayList<>())
					.addAll(assetControls);
		}
	}

	/**
	 * Each inner list is judged by its first SFC's optional flag, and only that first SFC becomes
	 * a row.
	 */
	private void addOccAssetSfc(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances, boolean herdNavigator, Boolean optional) {
		List<List<SfcModel>> occSfcModels = VmsUtils.getOccSfcModels(vmsInstances, true);
		occSfcModels.stream()
				.filter(sfcModels -> optional == null || optional == sfcModels.getFirst().isOptional())
				.forEach(sfcModels -> addOccRowToBlock(block, vmsInstances, sfcModels, herdNavigator));
	}

	private void addOccRowToBlock(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances, List<SfcModel> sfcModels, boolean herdNavigator) {
		List<SfcEditRowControl> assetControls = new ArrayList<>();
		SfcModel sfcModel = sfcModels.getFirst();
		addRowToBlock(block, vmsInstances, assetControls, sfcModel, sfcModel.getGroupId(), herdNavigator);
		if (!assetControls.isEmpty()) {
			// Each OCC row is registered under the asset of its own SFC, not the option asset.
			controls.computeIfAbsent(sfcModel.getAsset(), s -> new ArrayList<>()).addAll(assetControls);
		}
	}

	/**
	 * A row is added only for service-kit parts or when the group id is the VMS Options grouping;
	 * otherwise nothing is added and rowCount is unchanged. The SFC must be a VmsSfc for the cast
	 * to succeed.
	 */
	private void addRowToBlock(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances, List<SfcEditRowControl> assetControls, SfcModel sfc, Long vmsOptionsGroupId, boolean herdNavigator) {
		Part part = sfc.getPart();
		if (part.isServiceKit() || Utils.isInstanceKeyFound("Grouping VMS Options", vmsOptionsGroupId)) {
			VmsPartRow row = new VmsPartRow(this);
			row.setDetails(vmsInstances, (VmsSfc) sfc, herdNavigator);
			block.addRow(row);

			// service kit rows are shown but not edited
			if (!part.isServiceKit()) {
				assetControls.add(row);
			}
			rowCount++;
		}
	}

	private String getHerdNavigator() {
		return resourceBundle.getString("vmsPremiumSupportReport.table.item.herdNavigator");
	}

	private String getOnlineCellCounter() {
		return resourceBundle.getString("vmsPremiumSupportReport.table.item.onlineCellCounter");
	}

	/**
	 * e.g. ("Milk Sampler", 2) gives "Milk Sampler (2x)".
	 */
	private String getComponentName(String componentName, int countVms) {
		return componentName + " (" + countVms + "x)";
	}

	/**
	 * Called after a successful save to take every registered row for the asset out of edit mode.
	 */
	private void setToggleEdit(Map.Entry<AssetModel, List<SfcEditRowControl>> entry) {
		List<SfcEditRowControl> assetControls = entry.getValue();
		assetControls.forEach(editRow -> editRow.toggleEdit(false));
	}

	/**
	 * Returns null when the lookup fails, leaving the sponge SFC without a service task.
	 */
	private ServiceTask getSpongeServiceTask() {
		ServiceTaskService serviceTaskService = ApplicationContext.getBean(ServiceTaskService.class);

		try {
			return serviceTaskService.getServiceTask(Utils.getInstanceId("ServiceTask Replace Sponge"));
		} catch (ServiceException exception) {
			log.error(exception.getMessage(), exception);
			return null;
		}
	}

	/**
	 * Finds the matching entry among the quotation's modified SFCs and copies its requested
	 * interval, fixed schedule, frequency unit, discount price and optional flag; with no match
	 * the SFC is left as it was.
	 */
	private void initSfcByModifiedSfc(SfcModel sfcModel) {
		QuotationModel quotationModel = sfcModel.getAsset().getQuotation();

		SfcModel modifiedSfcBySfc = VmsUtils.getModifiedSfcBySfc(quotationModel.getModifiedSfcs(), sfcModel);
		if (modifiedSfcBySfc != null) {
			sfcModel.setRequestedServiceInterval(modifiedSfcBySfc.getRequestedServiceInterval());
			sfcModel.setRequestedFixedSchedule(modifiedSfcBySfc.getRequestedFixedSchedule());
			sfcModel.setRequestedFrequencyUnit(modifiedSfcBySfc.getRequestedFrequencyUnit());
			sfcModel.setDiscountPrice(modifiedSfcBySfc.getDiscountPrice());
			sfcModel.setRequestedOptional(modifiedSfcBySfc.isRequestedOptional());
		}
	}

	/**
	 * Uses the first quotation group identified as the VMS options grouping; no such group, or a
	 * null total, gives zero.
	 */
	private BigDecimal getVmsOptionsSum() {
		GroupModel groupVmsOptions = group.getQuotation().getGroups().stream()
				.filter(this::isVmsOptions)
				.findFirst()
				.orElse(null);
		BigDecimal groupSum = groupVmsOptions != null ? groupVmsOptions.getTotalSum(false) : null;
		return groupSum != null ? groupSum : BigDecimal.ZERO;
	}

	private boolean isVmsOptions(GroupModel group) {
		return Utils.isInstanceKeyFound("Grouping VMS Options", group.getId());
	}
}
