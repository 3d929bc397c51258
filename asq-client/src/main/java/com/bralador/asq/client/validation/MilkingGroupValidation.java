/*
 * Collects warnings for a milking group from a subsystems tab and never fails: validate always
 * returns true and only fills the inherited warnings list. It gathers priced items lacking a price
 * from each multi-asset and consumable section and turns each into a localized message. It then
 * adds the warnings of sections whose own result is not valid. For the vacuum system grouping
 * only, it adds one warning when two pump or regulator assets share a component id and name.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.ui.controller.milking.MilkingConsumableSection;
import com.bralador.asq.client.ui.controller.milking.MilkingSubsystemsTab;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.models.PricedEntityModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A special validation to validate milking group
 *
 * This validation has only warnings and no errors
 */
public class MilkingGroupValidation extends AbstractValidationRequirement {
  private static final Logger LOGGER = LoggerFactory.getLogger(MilkingGroupValidation.class);

  private final MilkingSubsystemsTab tab;

  public MilkingGroupValidation(MilkingSubsystemsTab tab) {
    this.tab = tab;
  }

  @Override
  public boolean validate() {
    validationResult = true;
    // Cleared first so each run lists only the problems found in the tab's current state.
    warnings.clear();

    ResourceBundle resourceBundle = tab.getResourceBundle();
    GroupModel group = tab.getGroup();

    LOGGER.debug("group = {}", group);

    Map<Long, MultiAssetSection> multiAssetSections = tab.getMultiAssetSections();
    List<MilkingConsumableSection> consumableSections = tab.getConsumableSections();

    // A set, so an item missing a price in several sections yields a single warning, as far as
    // PricedEntityModel equality treats them as the same.
    Set<PricedEntityModel> itemsWithoutPrice = new HashSet<>();

    // Identify items without a price in multiAssetSections
    for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
      MultiAssetSection value = entry.getValue();
      itemsWithoutPrice.addAll(value.getItemsWithoutPrice());
    }

    // Identify items without a price in consumableSections
    for (MilkingConsumableSection consumableSection : consumableSections) {
      itemsWithoutPrice.addAll(consumableSection.getItemsWithoutPrice());
    }

    // Generate warning messages for items without a price
    String noPriceMessageTemplate = resourceBundle.getString("GroupEditPane.dialog.warning.itemHasNoPrice");
    for (PricedEntityModel pricedEntityModel : itemsWithoutPrice) {
      String message = MessageFormat.format(noPriceMessageTemplate, pricedEntityModel.getPricedEntityArticleNumber(),pricedEntityModel.getTranslation());
      warnings.add(message);
    }

    // Add section warnings
    for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
      // Only sections whose own result is not valid contribute their warnings.
      if (!entry.getValue().hasValidResult()) {
        warnings.addAll(entry.getValue().getWarnings());
      }
    }

    // Look for duplicate Pumps/Regulators
    if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", group.getId())) {
      // One map from component id to name is shared across all sections, so a duplicate can be
      // found across two different sections.
      Map<Long, String> components = new HashMap<>();
      boolean duplicateFound = false;
      for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
        for (AssetModel asset : entry.getValue().getRootNode().getSubsystem().getAssets()) {
          Long subsystemId = asset.getSubsystem().getId();
          if (Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystemId)
              || Utils.isInstanceKeyFound("Subsystem Vacuum Regulator", subsystemId)) {
            if (asset.isComponentInstalled()) {
              Long key = asset.getComponent().getId();
              String value = asset.getComponentName();
              // A duplicate needs the same id already mapped to an equal name; the same id with a
              // different name just replaces the entry and the search continues.
              if (components.containsKey(key)) {
                if (Objects.equals(components.get(key), value)) {
                  // on duplicate found, break the nested loop
                  duplicateFound = true;
                  break;
                }
              }
              components.put(key, value);
            }
          }
        }
        // If the inner loop is broken, break the outer loop
        if (duplicateFound) {
          break;
        }
      }
      // A single warning is added however many duplicates exist, since the search stops at the
      // first one.
      if (duplicateFound) {
        warnings.add(resourceBundle.getString("GroupEditPane.dialog.warning.duplicatePumpOrRegulator"));
      }
    }

    // Always true here; problems are reported only through warnings.
    return validationResult;
  }

  @Override
  public List<AsqInputControl> getInputControls() {
    return new ArrayList<>();
  }

  @Override
  public void clear() {
    Class thisClass = getClass();

    for (AsqInputControl inputControl : getInputControls()) {
      inputControl.setValid(thisClass);
    }
  }
}
