/*
 * Checks whether an asset is incompatible and returns true if any applicable check finds a
 * problem. Components are checked against component rules, then optionally against the linked
 * consumable, then by animal type. Consumables are checked against consumable rules, then by
 * animal type. The checks are joined with short-circuit ||, so they stop at the first
 * incompatibility. Details of the problem stay in fields read through the getters after the task
 * finishes.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.database.entities.CompatibilityResultKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VerifyAssetCompatibilityTask extends AbstractDbTask<Boolean> {
    private AssetModel assetModelCriteria;
    /**
     * Read only for components: when true, the linked consumable check runs between the component
     * and animal checks.
     */
    private boolean linkedConsumable;
    /**
     * Written only when an animal-type check runs, so it keeps its previous value when an earlier
     * check already found an incompatibility.
     */
    private String incompatibleAnimalType;
    /**
     * Filled only by the component check. The getter returns this same list, which call clears at
     * the start of each run.
     */
    private List<Long> incompatibleSubsystems = new ArrayList<>();

    public void setAssetModelCriteria(AssetModel assetModelCriteria) {
        this.assetModelCriteria = assetModelCriteria;
    }

    public void setLinkedConsumable(boolean linkedConsumable) {
        this.linkedConsumable = linkedConsumable;
    }

    public String getIncompatibleAnimalType() {
        return incompatibleAnimalType;
    }

    public List<Long> getIncompatibleSubsystems() {
        return incompatibleSubsystems;
    }

    /**
     * assetModelCriteria must be set before running. An asset type other than component or
     * consumable throws IllegalStateException.
     */
    @Override
    protected Boolean call() throws Exception {
        updateProgress(0L, 1L);
        Boolean isIncompatible;
        // reset incompatible systems
        incompatibleSubsystems.clear();
        // asset type 1 is a component, 2 is a consumable
        switch (assetModelCriteria.getAssetType()) {
            case AssetModel.COMPONENT_TYPE:
                if (linkedConsumable) {
                    // Example: if the component check returns true, the linked consumable and
                    // animal checks are skipped, so the subsystem ids come only from the component
                    // check.
                    isIncompatible = isComponentIncompatible() || isLinkedConsumableIncompatible() || isTypeAnimalsComponentIncompatible();
                } else {
                    isIncompatible = isComponentIncompatible() || isTypeAnimalsComponentIncompatible();
                }
                break;
            case AssetModel.CONSUMABLE_TYPE:
                isIncompatible = isConsumableIncompatible() || isTypeAnimalsConsumableIncompatible();
                break;
            default:
                throw new IllegalStateException();
        }
        updateProgress(1L, 1L);
        return isIncompatible;
    }

    private Boolean isComponentIncompatible() throws SQLException {
        CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
        CompatibilityResultKey key = compatibilityService.isComponentIncompatible(assetModelCriteria);
        log.debug("{} {}", assetModelCriteria.getComponent(), key);
        // Subsystem ids are collected only when the key reports an incompatibility.
        if (key.isIncompatible()) {
            incompatibleSubsystems.addAll(key.getSubsystemIds());
        }
        return key.isIncompatible();
    }

    private Boolean isConsumableIncompatible() throws SQLException {
        CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
        Boolean isIncompatible = compatibilityService.isConsumableIncompatible(assetModelCriteria);
        log.debug("return isIncompatible = {}", isIncompatible);
        return isIncompatible;
    }

    private Boolean isLinkedConsumableIncompatible() throws SQLException {
        CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
        Boolean isIncompatible = compatibilityService.isLinkedConsumableIncompatible(assetModelCriteria);
        log.debug("return isIncompatible = {}", isIncompatible);
        return isIncompatible;
    }

    private Boolean isTypeAnimalsComponentIncompatible() {
        boolean isIncompatible = false;
        // Animal checks run only when the active user's country enforces animal compatibility;
        // otherwise they report compatible.
        if (UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            incompatibleAnimalType = compatibilityService.getIncompatibleComponentAnimalType(assetModelCriteria);
            // A non-null, non-empty animal type means incompatible; null or empty means
            // compatible.
            isIncompatible = incompatibleAnimalType != null && !incompatibleAnimalType.isEmpty();
            log.debug("return isIncompatible = {}", isIncompatible);
        }
        return isIncompatible;
    }

    private Boolean isTypeAnimalsConsumableIncompatible() {
        boolean isIncompatible = false;
        if (UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            incompatibleAnimalType = compatibilityService.getIncompatibleConsumableAnimalType(assetModelCriteria);
            isIncompatible = incompatibleAnimalType != null && !incompatibleAnimalType.isEmpty();
            log.debug("return isIncompatible = {}", isIncompatible);
        }
        return isIncompatible;
    }

    @Override
    public String getTaskInfo() {
        // With no asset set, this yields "VerifyAssetInCompatibilityTask with params: ,
        // linkedConsumable = false". With an asset set, its text follows "assetModelCriteria = "
        // before the flag.
        StringBuilder sb = new StringBuilder(100);
        sb.append("VerifyAssetInCompatibilityTask with params: ");
        if (assetModelCriteria != null) {
            sb.append("assetModelCriteria = ").append(assetModelCriteria);
        }
        sb.append(", linkedConsumable = ").append(linkedConsumable);
        if (sb.toString().isEmpty()) {
            return super.toString();
        }
        return sb.toString();
    }
}
