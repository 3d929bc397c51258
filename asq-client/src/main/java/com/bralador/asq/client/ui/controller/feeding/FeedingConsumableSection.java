/*
 * Form loaded from the feeding consumable-section FXML that reports state aggregated over a map of
 * feeding asset edit panes, one per consumable type. Persistence, problem and validity checks each
 * walk every pane in the map. An `additional` flag and a consumable entity type are kept
 * alongside.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.ConsumableSection;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingConsumableSection extends AbstractForm implements ConsumableSection {

  /**
   * One pane per `ConsumableType` key. `transient` excludes the map from Java serialization.
   */
  private final transient Map<ConsumableType, FeedingAssetEditPane> controls = new HashMap<>();
  private ConsumableEntityType consumableEntityType;
  private boolean additional;


  public FeedingConsumableSection() {
    super("fxml/feeding/consumableSection.fxml");
    loadFxml();
  }

  public FeedingConsumableSection(boolean additional) {
    super("fxml/feeding/consumableSection.fxml");
    // `additional` is assigned before `loadFxml` runs.
    this.additional = additional;
    loadFxml();
  }

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    log.debug("initialize FeedingConsumableSubsection");

  }

  public ConsumableEntityType getConsumableEntityType() {
    return consumableEntityType;
  }


  public void setConsumableEntityType(ConsumableEntityType consumableEntityType) {
    this.consumableEntityType = consumableEntityType;
    fillDetails();
  }

  private void fillDetails() {
  }


  @Override
  public boolean isPersisted() {
    // True only when every pane is persisted; an empty map counts as persisted.
    for (Map.Entry<ConsumableType, FeedingAssetEditPane> entry : controls.entrySet()) {
      final FeedingAssetEditPane assetEditPane = entry.getValue();
      if (!assetEditPane.isPersisted()) {
        return false;
      }
    }
    return true;
  }

  public boolean hasProblems() {
    // Stops at the first pane with problems; an empty map gives false.
    for (Map.Entry<ConsumableType, FeedingAssetEditPane> entry : controls.entrySet()) {
      final FeedingAssetEditPane assetEditPane = entry.getValue();
      if (assetEditPane.hasProblems()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isInputValid() {
    boolean isValid = true;
    for (Map.Entry<ConsumableType, FeedingAssetEditPane> entry : controls.entrySet()) {
      final FeedingAssetEditPane assetEditPane = entry.getValue();
      // Each pane's `isInputValid` is called before being combined, so every pane runs its
      // validation even after one has failed. The result is stored in `formValid`, and an empty
      // map is valid.
      boolean isAssetValid = assetEditPane.isInputValid();
      isValid = isValid && isAssetValid;
    }

    formValid.set(isValid);
    return formValid.get();
  }


  public boolean isAdditional() {
    return additional;
  }

  public void setAdditional(boolean additional) {
    this.additional = additional;
  }

  public void refreshComponentCompatibilityLists() {
    for (Map.Entry<ConsumableType, FeedingAssetEditPane> entry : controls.entrySet()) {
      final FeedingAssetEditPane assetEditPane = entry.getValue();
      // Null map values are skipped.
      if (assetEditPane != null) {
        assetEditPane.refreshCompatibilityList();
      }
    }
  }

  @Override
  public void add(ConsumableType consumableType) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void remove(AssetEditPane assetEditPane) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
