/*
 * Builds the service-task tab for a VMS group: a footer with part, consumable and total sums, and
 * a scrolling stack of table blocks, one per set of VMS instances that share something.
 * fillDetails writes the sums, then calls placeSubsystemBlock once per subsystem tree section.
 * Each call adds blocks for instances grouped by installed component, by VMS option, and by the
 * hydraulic-oil and sponge flags. Every row goes through addRowToBlock or is built directly, and
 * each row and each added block raises the shared rowCount. fillDetails then uses rowCount to size
 * the scroll and table panes.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.controller.sfc.AbstractServiceTasksTab;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsServiceTasksTab extends AbstractServiceTasksTab {

  /**
   * Both services are looked up from the application context when the tab is constructed and are
   * kept out of serialization.
   */
  private final transient PartService partService = ApplicationContext.getBean(PartService.class);

  private final transient AssetVmsService assetVmsService = ApplicationContext.getBean(AssetVmsService.class);

  /**
   * Creates the tab and loads its layout from a FXML file.
   */
  public VmsServiceTasksTab(GroupsControl parentControl) {
    super(parentControl, "fxml/milking/vms/serviceTasksTab.fxml");
    loadFxml();
  }

  @Override
  protected void fillDetails() {
    log.debug("calling VmsServiceTasksTab.fillDetails()...");

    // Disable buttons
    btnPerformAdjustments.setDisable(true);
    btnSave.setDisable(true);
    btnCancel.setDisable(true);
    btnSaveAndClose.setDisable(true);

    // Set updated label
    if (group.getUpdated() != null) {
      txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " "
          + ExtendedStringUtils.convertDateTime(group.getUpdated()));
    } else {
      txtUpdated.setText("");
    }

    // Holds the total of the "Grouping VMS Options" group. That total is added both to the part
    // sum shown in the details and to this group's total.
    BigDecimal vmsOptionsSum = BigDecimal.ZERO;
    // Traverse all the groups in the list and find the Grouping VMS Options
    for (GroupModel other : group.getQuotation().getGroups()) {
      if (!Utils.isInstanceKeyFound("Grouping VMS Options", other.getId())) {
        continue;
      }

      BigDecimal otherSum = other.getTotalSum(false);
      if (otherSum != null) {
        vmsOptionsSum = vmsOptionsSum.add(otherSum, MathContext.DECIMAL64);
      }
      break;
    }

    // For example, a part sum of 100 and a VMS options total of 20 give details showing 120 beside
    // the consumable sum.
    String details = generateDetails(group.getPartSum().add(vmsOptionsSum, MathContext.DECIMAL64), group.getConsumableSum());
    tableFooter.setDetails(details);
    BigDecimal groupSum = group.getTotalSum(false);
    // If this group has no total, the footer shows only the VMS options total, which is zero when
    // no options group was found.
    if (groupSum != null) {
      groupSum = groupSum.add(vmsOptionsSum, MathContext.DECIMAL64);
    } else {
      groupSum = vmsOptionsSum;
    }
    String totals = generateTotals(groupSum);
    tableFooter.setTotal(totals);

    // Add all tables
    rowCount = 1;
    List<SubsystemTreeSection> treeSections = group.getSubsystemTreeSections();
    for (SubsystemTreeSection section: treeSections) {
        placeSubsystemBlock(section.getRoot());
    }

    // Limit the table height to at most 11 rows
    if (rowCount > 11) {
      rowCount = 11;
    }
    // An empty 35-pixel pane is appended after all blocks as spacing at the bottom of the
    // container.
    StackPane dummy = new StackPane();
    dummy.setPrefHeight(35);
    dummy.setMinHeight(Region.USE_PREF_SIZE);
    dummy.setMinHeight(Region.USE_PREF_SIZE);
    container.getChildren().add(dummy);

    int height = 34;
    scrollPane.setPrefHeight(rowCount * height);
    tablePane.setPrefHeight(rowCount * height);
  }

  @Override
  protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode) {
    // Get the quotation of the group
    QuotationModel quotation = group.getQuotation();

    // Group the VMS instances by the component installed on their VMS asset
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

    // Add the shared VMS blocks
    for (Map.Entry<Component, List<VmsInstanceModel>> entry: vmsModels.entrySet()) {
      Component installedComponent = entry.getKey();
      List<VmsInstanceModel> vmsInstances = entry.getValue();

      TableBlock<Node> block = new TableBlock<>();
      block.setCaption("", installedComponent.getName(), scrollPane, container, rowCount, false, "");

      // Add all SFCs
      VmsInstanceModel vmsInstance = vmsInstances.getFirst();
      AssetModel asset = vmsInstance.getVmsAsset();
      addAssetSfc(block, asset, vmsInstances.size());

      // If block has rows -> add to container
      if (!block.getRows().isEmpty()) {
        container.getChildren().add(block);
        rowCount++;
      }
    }

    // Group the VMS instances by VMS option
    Map<String, List<VmsInstanceModel>> vmsOptions = VmsUtils.populateVmsOptions(quotation.getVmsInstances());
    for (Map.Entry<String, List<VmsInstanceModel>> entry: vmsOptions.entrySet()) {
      String vmsOption = entry.getKey();
      List<VmsInstanceModel> vmsInstances = entry.getValue();

      AssetModel asset = assetVmsService.getVmsOption(vmsInstances, vmsOption);
      String componentName = switch (vmsOption) {
        case "Subsystem OCC Online Cell Counter" -> getOnlineCellCounter();
          case "Subsystem VMS Milk Sampler" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.milkSampler");
        case "Subsystem Herd Navigator" -> getHerdNavigator();
        case "Subsystem Sampler Intake" ->
                resourceBundle.getString("vmsPremiumSupportReport.table.item.samplerIntake");
          case "Subsystem Steam Back Flush" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.steamBackFlush");
          case "Subsystem Sand Bedding" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.sandBedding");
        case "Subsystem Teat Cleaning Additive"
                -> resourceBundle.getString("vmsPremiumSupportReport.table.item.teatCleaningAdditive");
          case "Subsystem Plastic Gripper" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.plasticGripper");
          case "Subsystem VMS HW 2025 FRM" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.vmsHwFrm2025");
          case "Subsystem Milk Cell Analysis" ->
                  resourceBundle.getString("vmsPremiumSupportReport.table.item.milkCellAnalysis");
        case "Subsystem Liquid Dispenser L100"
                -> Utils.getInstanceComponentName("Component Liquid Dispenser L100");
        // Any option key not listed here throws and stops the whole tab fill. New option keys from
        // populateVmsOptions therefore need a case here.
        default -> throw new UnsupportedOperationException("Something is wrong. We should not get in here.");
      };

      // The caption names the subsystem only when a single instance has this option. With several
      // instances it is left blank.
      String subsystemName = vmsInstances.size() > 1 ? "" : vmsInstances.getFirst().getName();
      TableBlock<Node> block = new TableBlock<>();
      block.setCaption(subsystemName, componentName, scrollPane, container, rowCount, false, "");

      // Add all SFCs
      if ("Subsystem OCC Online Cell Counter".equals(vmsOption)) {
        addOccAssetSfc(block, vmsInstances);
      } else if ("Subsystem Herd Navigator".equals(vmsOption)) {
        addHerdNavigatorAssetSfc(block, vmsInstances);

        // Herd Navigator blocks also receive the SFCs of each sampler-intake asset. Each asset
        // uses the number of instances mapped to it as its count.
        Map<AssetModel, List<VmsInstanceModel>> samplerIntakeAssets = VmsUtils.getSamplerIntakeAssets(vmsInstances);
        if (!samplerIntakeAssets.isEmpty()) {
          samplerIntakeAssets.forEach((key, value) -> addAssetSfc(block, key, value.size()));
        }
      } else {
        addAssetSfc(block, asset, vmsInstances.size());
      }

      // If block has rows -> add to container
      if (!block.getRows().isEmpty()) {
        container.getChildren().add(block);
        rowCount++;
      }
    }

    // Hydraulic oil, filter VMS instances: Use Hydraulic Oil Y/N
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

      // Filter VMS instances: Use Sponges Y/N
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

    for (Map.Entry<String, List<VmsInstanceModel>> entry: oilAndSponges.entrySet()) {
      String oilOrSponge = entry.getKey();
      List<VmsInstanceModel> vmsInstances = entry.getValue();

      String componentName = null;
      if ("91309280".equals(oilOrSponge)) {
        componentName = resourceBundle.getString("groupEditPane.label.sponges");
      } else if ("95662030".equals(oilOrSponge)) {
        componentName = resourceBundle.getString("groupEditPane.label.hydraulicOil");
      } else {
        throw new UnsupportedOperationException("Something is wrong. We should not get in here.");
      }

      Part part = null;
      // If the part lookup fails, the error is logged and part stays null. No block is then built
      // for that article number.
      try {
        part = partService.getPart(oilOrSponge);
      } catch (ServiceException ex) {
        log.error(ex.getMessage(), ex);
      }
      if (part != null) {
        String subsystemName = vmsInstances.size() > 1 ? "" : vmsInstances.getFirst().getName();
        TableBlock<Node> block = new TableBlock<>();
        block.setCaption(subsystemName, componentName, scrollPane, container, rowCount, false, "");

        AssetModel asset = vmsInstances.getFirst().getVmsAsset();

        // The SFC is built here, not taken from the asset, with a fresh empty ServiceTask and the
        // first instance's asset.
        ServiceTask serviceTask = new ServiceTask();
        VmsSfc sfc = new VmsSfc();
        sfc.setAsset(asset);
        sfc.setServiceTask(serviceTask);
        sfc.setPart(part);

        if (oilOrSponge.equals("91309280")) {
          // The 91309280 block always uses a fixed frequency of 30.
          sfc.setFrequency(30);
        } else if (oilOrSponge.equals("95662030")) {
          // The 95662030 block copies frequency, quantity and visit schedule from the asset's own
          // SFC with the same article number. If several match, the last one wins. If none match,
          // those fields keep the defaults of a new VmsSfc.
          for(SfcModel sfcModel : asset.getSfcModels()) {
            if(sfcModel.getPart() != null && sfcModel.getPart().getPartArticleNumber() != null && sfcModel.getPart().getPartArticleNumber().equals("95662030")) {
              sfc.setFrequency(sfcModel.getFrequency());
              sfc.setQuantityProduct(sfcModel.getQuantityProduct());
              sfc.setVisitSchedule(sfcModel.getSfc().getVisitSchedule());
            }
          }
        }

        VmsServiceTaskRow row = new VmsServiceTaskRow();
        row.setDetails(sfc, vmsInstances.size());
        block.addRow(row);
        rowCount++;

        // Add to container
        container.getChildren().add(block);
        rowCount++;
      }
    }
  }

  @Override
  public void refreshNotes() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Adds one row per SFC of the asset. Every row gets the same vmsCount, meaning how many
   * instances share this asset's setup.
   */
  private void addAssetSfc(TableBlock<Node> block, AssetModel asset, int vmsCount) {
    List<? extends SfcModel> sfcModels = asset.getSfcModels();
    sfcModels.forEach(sfc -> addRowToBlock(block, sfc, vmsCount));
  }

  private void addOccAssetSfc(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances) {
    // Each inner list is one group of matching OCC SFCs. It becomes a single row whose count is
    // the list size.
    List<List<SfcModel>> occSfcModels = VmsUtils.getOccSfcModels(vmsInstances, false);
    occSfcModels.forEach(sfcList -> addRowToBlock(block, sfcList));
  }

  private void addHerdNavigatorAssetSfc(TableBlock<Node> block, List<VmsInstanceModel> vmsInstances) {
    // Only the map's values are used. Each list of Herd Navigator SFCs becomes one row.
    Map<?, List<SfcModel>> herdNavigatorModelMap = VmsUtils.getHerdNavigatorSfcModelMap(vmsInstances);
    Collection<List<SfcModel>> hnSfcModels = herdNavigatorModelMap.values();
    hnSfcModels.forEach(sfcList -> addRowToBlock(block, sfcList));
  }

  /**
   * The first SFC stands for the whole list and the list size becomes the count. An empty list
   * makes getFirst throw.
   */
  private void addRowToBlock(TableBlock<Node> block, List<SfcModel> sfcs) {
    SfcModel sfc = sfcs.getFirst();
    int countSfc = sfcs.size();
    addRowToBlock(block, sfc, countSfc);
  }

  /**
   * The SFC must be a VmsSfc, or the cast on the row throws ClassCastException. Service kits are
   * never shown as rows.
   */
  private void addRowToBlock(TableBlock<Node> block, SfcModel sfc, int countSfc) {
    boolean isServiceKit = false;
    boolean spongeSelected = false;

    if (sfc.hasPart()) {
      Part part = sfc.getPart();
      isServiceKit = part.isServiceKit();
      // Rows whose part article number is 95662030 are skipped here. The separate block built in
      // placeSubsystemBlock adds the row for that article number. A part with a null article
      // number would throw here.
      spongeSelected = part.getPartArticleNumber().equals("95662030");
    }

    if (!isServiceKit && !spongeSelected) {
      VmsServiceTaskRow row = new VmsServiceTaskRow();
      row.setDetails((VmsSfc) sfc, countSfc);
      block.addRow(row);
      rowCount++;
    }
  }

  /**
   * Both helpers return localized captions from the resource bundle for the Herd Navigator and
   * Online Cell Counter option blocks.
   */
  private String getHerdNavigator() {
    return resourceBundle.getString("vmsPremiumSupportReport.table.item.herdNavigator");
  }

  private String getOnlineCellCounter() {
    return resourceBundle.getString("vmsPremiumSupportReport.table.item.onlineCellCounter");
  }
}
