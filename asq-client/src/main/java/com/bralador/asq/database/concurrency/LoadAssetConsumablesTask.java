/*
 * Loads the consumables that can be chosen for an asset, or for a quotation and consumable type,
 * by dispatching on the consumable type's entity type name to the matching ConsumableService
 * query. The quotation and type come either from the asset or from the two standalone criteria.
 * The linked flag switches to the asset-linked lookups, and linerGuide only affects unlinked
 * liners. Each typed list is converted to a List<Consumable> via CollectionUtils.castCollection,
 * and unresolvable criteria or an unknown type name yield an empty list.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadAssetConsumablesTask extends AbstractDbTask<List<Consumable>> {

  // criteria
  private AssetModel assetCriteria;
  private QuotationModel quotationCriteria;
  private ConsumableType consumableTypeCriteria;
  /**
   * When true, liners, tubes, filters and cartridges are looked up as linked to the asset; every
   * other type except oil gives an empty list.
   */
  private boolean linkedConsumable;
  /**
   * Passed only to the unlinked liner query.
   */
  private boolean linerGuide;

  public void setAssetCriteria(AssetModel assetCriteria) {
    this.assetCriteria = assetCriteria;
  }

  public void setQuotationCriteria(QuotationModel quotationCriteria) {
    this.quotationCriteria = quotationCriteria;
  }

  public void setConsumableTypeCriteria(ConsumableType consumableTypeCriteria) {
    this.consumableTypeCriteria = consumableTypeCriteria;
  }

  public void setLinkedConsumable(boolean linkedConsumable) {
    this.linkedConsumable = linkedConsumable;
  }

  public void setLinerGuide(boolean linerGuide) {
    this.linerGuide = linerGuide;
  }

  @Override
  protected List<Consumable> call() throws Exception {
    updateProgress(0, 1);
    List<Consumable> consumables = getConsumables();
    updateProgress(1, 1);
    return consumables;
  }

  private List<Consumable> getConsumables() throws SQLException {
    log.debug("Fetching consumables from database");
    ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
    List<Consumable> consumables;

    QuotationModel quotation;
    ConsumableType consumableType;
    // An asset takes precedence: its own quotation and consumable type are used and the standalone
    // criteria are ignored.
    if (assetCriteria != null) {
      quotation = assetCriteria.getQuotation();
      consumableType = assetCriteria.getConsumableType();
    } else if (quotationCriteria != null && consumableTypeCriteria != null) {
      quotation = quotationCriteria;
      consumableType = consumableTypeCriteria;
    } else {
      quotation = null;
      consumableType = null;
    }

    // Also covers an asset whose quotation or consumable type is null.
    if (quotation == null || consumableType == null) {
      consumables = new ArrayList<>();
    } else {
      if (linkedConsumable) {
        // The linked queries receive assetCriteria itself, which is null when the quotation and
        // type came from the standalone criteria.
        switch (consumableType.getEntityTypeName()) {
          case "oil":
            // Oils are not narrowed by type, quotation or asset; both branches return the full oil
            // list.
            consumables = consumableService.getOils();
            break;
          case "liner":
            consumables = CollectionUtils.castCollection(consumableService
                .getLinkedLinersByConsumableType(consumableType, assetCriteria), Consumable.class);
            break;
          case "tube":
            consumables = CollectionUtils.castCollection(consumableService
                .getLinkedTubesByConsumableType(consumableType, assetCriteria), Consumable.class);
            break;
          case "filter":
            consumables = CollectionUtils.castCollection(consumableService
                .getLinkedFiltersByConsumableType(consumableType, assetCriteria), Consumable.class);
            break;
          case "cartridge":
        	  consumables = CollectionUtils.castCollection(consumableService
              .getLinkedCartridgesByConsumableType(consumableType, assetCriteria), Consumable.class);
            break;
          default:
            // Teatdip, detergent and towel have no linked variant, so in linked mode they end up
            // here.
            consumables = new ArrayList<>();
            break;
        }
      } else {
        switch (consumableType.getEntityTypeName()) {
          case "oil":
            consumables = consumableService.getOils();
            break;
          case "liner":
            consumables = CollectionUtils.castCollection(consumableService
                .getLinersByConsumableType(consumableType, quotation, linerGuide), Consumable.class);
            break;
          case "tube":
            consumables = CollectionUtils.castCollection(consumableService
                .getTubesByConsumableType(consumableType, quotation), Consumable.class);
            break;
          case "filter":
            consumables = CollectionUtils.castCollection(consumableService
                .getFiltersByConsumableType(consumableType, quotation), Consumable.class);
            break;
          // Both names share the detergent query, which is narrowed by the consumable type passed
          // in.
          case "teatdip":
          case "detergent":
            consumables = CollectionUtils.castCollection(consumableService
                .getDetergents(consumableType), Consumable.class);
            break;
          case "towel":
            consumables = CollectionUtils.castCollection(consumableService
                .getTowels(), Consumable.class);
            break;
          case "cartridge":
            // With an asset set, cartridges are kept only when their replacement-kit flag equals the
            // asset's flag, so this branch reads assetCriteria directly. Without one, all are kept.
            List<Cartridge> cartriges = consumableService.getCartridges()
            .stream()
            .filter(cartridge -> assetCriteria == null
                || cartridge.isReplacementKit() == assetCriteria.getReplacementKit())
            .collect(Collectors.toList());
            consumables = CollectionUtils.castCollection(cartriges, Consumable.class);
            break;
          default:
            consumables = new ArrayList<>();
            break;
        }
      }
    }

    return consumables;
  }
}
