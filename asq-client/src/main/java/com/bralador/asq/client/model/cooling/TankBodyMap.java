/*
 * Keeps the quotation's tank bodies in a map keyed by subsystem instance name plus asset ordnum,
 * built from the group trees together with each body's dosage cycles and sums. The map rebuilds
 * lazily: setObsolete marks the map and every body, and the next count or map getter runs
 * fillDetails. fillDetails rescans the groups, reusing bodies it finds again. It then removes
 * bodies still marked obsolete, taking their dosages out of the quotation, and reloads the dosage
 * data. The rebuild also counts the installed cooling tank bodies and buffer-system bodies.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.InvocableMethod;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Dosage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains Dosage info around the tank.
 */
public class TankBodyMap implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TankBodyMap.class);

    private static final long serialVersionUID = 2511158754644078637L;
    private final Map<String, TankBodyModel> tankBodies = new HashMap<>();
    /**
     * The no-argument constructor leaves this null, so setQuotation must be called before any
     * getter triggers fillDetails.
     */
    private CoolingQuotation quotation;
    private int coolingTanksAmount;
    private int bufferSystemsAmount;
    /**
     * Read only when a new body is created, so bodies that already exist keep the cycle count they
     * were created with.
     */
    private int quotationCycleCount;
    private boolean obsolete;
  
    public TankBodyMap() {
        obsolete = true;
    }
    public TankBodyMap(CoolingQuotation quotation) {
        this.quotation = quotation;
        obsolete = true;
    }
    
    public final void setQuotation(CoolingQuotation quotation) {
        this.quotation = quotation;
    }

    /**
     * The cycle count is set before the scan because new bodies are sized with it; intValue
     * truncates, so 12.7 gives 12. Removal runs before dosages are loaded, so dosages of dropped
     * bodies are already gone from the quotation.
     */
    private void fillDetails() {
        LOGGER.debug("calling fillDetails...");
        BigDecimal value = quotation.getParameterValue(CoolingQuotation.CLEANING_CYCLE_COUNT);

        if (value != null) {
            quotationCycleCount = value.intValue();
        } else {
            quotationCycleCount = CoolingQuotation.DEFAULT_CLEANING_CYCLE_COUNT;
        }

        coolingTanksAmount = 0;
        bufferSystemsAmount = 0;
        
        // Each section is tried under both names; only the name matching the root's subsystem id
        // adds anything.
        for (GroupModel groupModel: quotation.getGroups()) {
            for (SubsystemTreeSection section : groupModel.getSubsystemTreeSections()) {
                coolingTanksAmount += fillMapForSubsystem(tankBodies, section, "Subsystem Tank Body");
                bufferSystemsAmount += fillMapForSubsystem(tankBodies, section, "Subsystem Tank Body for Buffer System");
            }
        }
        
        checkTankBodies();
        
        removeObsoleteTankBodies();
        
        loadDosages();
    }

    /**
     * Works only on a section whose root subsystem matches the name. Each installed asset gets a
     * body under its key, reusing an existing one and refreshing its asset. Installed tank-volume
     * assets in direct children are attached to the body with the same ordnum, and volumes with no
     * matching body are ignored. The return value counts the installed root assets.
     */
    private int fillMapForSubsystem(Map<String, TankBodyModel> tankBodies, SubsystemTreeSection section, String subsystemName) {
        SubsystemModel subsystem = section.getRoot().getSubsystem();
        int result = 0;
        if (Utils.isInstanceKeyFound(subsystemName, subsystem.getId())) { // fetch existing Tank Bodies from Subsystem
            for (AssetModel asset : subsystem.getAssets()) {
                String key = generateMapKey(subsystemName, asset.getAssetOrdnum());
                if (asset.isComponentInstalled()) {
                    LOGGER.debug("new tankBody found = {}", asset);
                    TankBodyModel tankBody = tankBodies.get(key);
                    if (tankBody == null) {
                        tankBody = new TankBodyModel(asset, key, quotationCycleCount);
                        tankBodies.put(tankBody.getKey(), tankBody);
                    }
                    tankBody.setTankBody(asset);
                    result++;
                }
            }
            for (SubsystemTreeNode treeNode : section.getRoot().getChildren()) {
                SubsystemModel childSubsystem = treeNode.getSubsystem();
                if (Utils.isInstanceKeyFound("Subsystem Tank Volume", childSubsystem.getId())) {
                    for (AssetModel asset : childSubsystem.getAssets()) {
                        if (asset.isComponentInstalled()) {
                            LOGGER.debug("new tankVolume found = {}", asset);
                            TankBodyModel tankBody = tankBodies.get(generateMapKey(subsystemName, asset.getAssetOrdnum()));
                            if (tankBody != null) {
                                tankBody.setTankVolume(asset);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Plain concatenation, so "Subsystem Tank Body" with ordnum 3 gives "Subsystem Tank Body3",
     * and a null ordnum gives "...null".
     */
    private String generateMapKey(String subsystem, Integer ordnum) {
        return subsystem.concat(String.valueOf(ordnum));
    }

    /**
     * Each of the three getters rebuilds first when the map is obsolete.
     */
    public final Map<String, TankBodyModel> getTankBodies() {
        if (obsolete) {
            fillDetails();
            obsolete = false;
        }
        return tankBodies;
    }

    public final int getCoolingTanksAmount() {
        if (obsolete) {
            fillDetails();
            obsolete = false;
        }
        return coolingTanksAmount;
    }
    
    public final int getBufferSystemsAmount() {
        if (obsolete) {
            fillDetails();
            obsolete = false;
        }
        return bufferSystemsAmount;
    }
    
    /**
     * Chooses the key prefix from the subsystem id and throws IllegalStateException for any other
     * subsystem. Neither lookup triggers a rebuild.
     */
    public final TankBodyModel getTankBody(Long subsystemId, Integer assetOrdnum) {
        if (Utils.isInstanceKeyFound("Subsystem Tank Body", subsystemId)) {
            return getTankBody("Subsystem Tank Body", assetOrdnum);
        } else if (Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", subsystemId)) {
            return getTankBody("Subsystem Tank Body for Buffer System", assetOrdnum);
        } else {
            throw new IllegalStateException("Invalid subsystem!");
        }
    }
    
    public final TankBodyModel getTankBody(String subsystemInstanceName, Integer assetOrdnum) {
        return tankBodies.get(generateMapKey(subsystemInstanceName, assetOrdnum));
    }

    /**
     * Marks every current body as well, so any body that a rescan does not pick up again is
     * removed by removeObsoleteTankBodies.
     */
    public void setObsolete() {
        obsolete = true;
        for (TankBodyModel tankBody : tankBodies.values()) {
            tankBody.setObsolete(true);
        }
    }

    /**
     * Dosages are removed from the quotation before the body leaves the map, using the iterator's
     * remove.
     */
    private void removeObsoleteTankBodies() {
        for (Iterator<TankBodyModel> it = tankBodies.values().iterator(); it.hasNext();) {
            TankBodyModel tankBody = it.next();
            if (tankBody.isObsolete()) {
                quotation.removeTankBodyDosages(tankBody);
                it.remove();
            }
        }
    }
    
    private void checkTankBodies() {
        for (TankBodyModel tankBody : tankBodies.values()) {
            tankBody.checkDefaultVolumes();
        }
    }
    
    /**
     * For each detergent kind, the sums are reset and then built up again from checked dosages
     * that have both a cleaning number and an amount. A dosage whose subsystem matches neither
     * tank-body name makes getTankBody throw IllegalStateException. Cycle flags are only set here,
     * never cleared.
     */
    private void loadDosages() {
        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            // Bodies kept from the last scan still hold the sums loaded then; they start from zero
            // again so that loading does not count their dosages twice.
            for (TankBodyModel tankBody : tankBodies.values()) {
                tankBody.subtractDosageSum(detergentType, tankBody.getDosageSum(detergentType));
            }
            List<Dosage> dosages = quotation.getDosages();
            for (Dosage dosage : dosages) {
                // isChecked returns a Boolean, and this null test precedes its unboxing on the
                // next line.
                if (dosage.isChecked(detergentType) != null) { // only checked stuff needed
                    if (dosage.getCleaningNumber() != null && dosage.getDosage(detergentType) != null && dosage.isChecked(detergentType)) {
                        TankBodyModel tankBody = getTankBody(dosage.getSubsystemId(), dosage.getAssetOrdnum());
                        if (tankBody != null) {
                            tankBody.checkCycle(detergentType, dosage.getCleaningNumber());
                            tankBody.addDosageSum(detergentType, dosage.getDosage(detergentType));
                        }
                    }
                }
            }
        }
    }

    /**
     * Visits only bodies whose subsystem is the cooling tank body. HashMap iteration leaves the
     * order unspecified, and the same holds for runForBufferSystems.
     */
    public void runForCoolingTanks(InvocableMethod<TankBodyModel> action) {
        for (TankBodyModel tankBody : tankBodies.values()) {
            if (Utils.isInstanceKeyFound("Subsystem Tank Body", tankBody.getSubsystemId())) {
                action.invoke(tankBody);
            }
        }
    }

    public void runForBufferSystems(InvocableMethod<TankBodyModel> action) {
        for (TankBodyModel tankBody : tankBodies.values()) {
            if (Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", tankBody.getSubsystemId())) {
                action.invoke(tankBody);
            }
        }
    }
}
