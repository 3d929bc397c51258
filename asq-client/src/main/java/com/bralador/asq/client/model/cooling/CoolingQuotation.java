/*
 * Holds the quotation data for a cooling system and keeps two running totals, cooling tank bodies
 * and buffer-system tank bodies. The totals are loaded from the stored quotation's asset list when
 * the system is initialised, and calculateAssets recomputes them from the in-memory group trees.
 * Detail initialisation copies the stored detergents and dosages into this model's lists. A
 * TankBodyMap built over this object reads those dosages and groups, and calls
 * removeTankBodyDosages when a tank body is dropped. The date validators treat any missing date as
 * valid.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingQuotation extends AbstractQuotationModel {
    
    /**
     * Cycle count TankBodyMap falls back to when the CLEANING_CYCLE_COUNT parameter has no value.
     */
    public static final int DEFAULT_CLEANING_CYCLE_COUNT = 10;
    
    /**
     * Parameter names used as lookup keys; CLEANING_CYCLE_COUNT is read through getParameterValue
     * in TankBodyMap.fillDetails.
     */
    public static final String FREQUENCY_OF_VISITS = "Param Cooling frequency of visits";
    public static final String AGREED_FIRST_SERVICE_TYPE = "Param Cooling agreed first service type";
    public static final String DELIVERY_INTERVAL_IN_MONTHS = "Param Cooling Delivery Interval in months";
    public static final Integer DEFAULT_DELIVERY_INTERVAL_IN_MONTHS = 1;
    public static final String CLEANING_CYCLE_COUNT = "Param Cleaning cycle count";

    private static final long serialVersionUID = 3246769679015306983L;
    
    /**
     * The map starts marked obsolete, so it builds itself on its first read rather than here, when
     * groups and dosages are not yet loaded.
     */
    private final TankBodyMap tankBodyMap = new TankBodyMap(this);
    /**
     * Both totals stay zero until initSystem or calculateAssets assigns them.
     */
    private BigDecimal coolingTanksAmount = BigDecimal.ZERO;
    private BigDecimal bufferSystemsAmount = BigDecimal.ZERO;

    /**
     * Base initialisation runs first, then both asset totals are loaded from the stored
     * quotation's assets.
     */
    @Override
    public final void initSystem(Quotation quotation) {
        super.initSystem(quotation);
        initAssets();
    }

    private void initAssets() {
        coolingTanksAmount = loadAssetAmount("Cooling grouping Storage and Cleaning", "Subsystem Tank Body");
        bufferSystemsAmount = loadAssetAmount("Cooling grouping Buffer System", "Subsystem Tank Body for Buffer System");
    }
    
    /**
     * Sums the quantities of stored assets whose group id and subsystem id equal the ids resolved
     * from the two instance names. Null assets and null quantities are skipped, and assets of
     * component type or with no type are accepted. Matching quantities 2, 1.5 and a null-type 1
     * give 4.5. Each addition rounds to DECIMAL64, which is 16 significant digits.
     */
    private BigDecimal loadAssetAmount(String groupInstanceName, String subsystemInstanceName) {
        final Long groupId = Utils.getInstanceId(groupInstanceName);
        final Long subsystemId = Utils.getInstanceId(subsystemInstanceName);
        BigDecimal result = BigDecimal.ZERO;
        for (Asset asset : storedQuotation.getAssetList()) {
            if (asset != null && (asset.getAssetType() == null || Asset.ASSET_TYPE_COMPONENT.equals(asset.getAssetType())) && groupId.equals(asset.getGroupId()) && subsystemId.equals(asset.getSubsystemId())) { // note: must accept also old assets without asset_type === component!
                if (asset.getAssetQuantity() != null) {
                    result = result.add(asset.getAssetQuantity(), MathContext.DECIMAL64);
                }
            }
        }
        
        return result;
    }

    /**
     * Recomputes both totals from the in-memory group models instead of the stored asset list.
     */
    public void calculateAssets() {
        coolingTanksAmount = calculateAssetAmount("Cooling grouping Storage and Cleaning", "Subsystem Tank Body");
        bufferSystemsAmount = calculateAssetAmount("Cooling grouping Buffer System", "Subsystem Tank Body for Buffer System");
    }

    /**
     * Every group whose id matches contributes, not just the first. Only each section's root node
     * is examined; child nodes are not visited.
     */
    private BigDecimal calculateAssetAmount(String groupInstanceName, String subsystemInstanceName) {
        final Long groupId = Utils.getInstanceId(groupInstanceName);
        final Long subsystemId = Utils.getInstanceId(subsystemInstanceName);
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel groupModel : groups) {
            if (groupId.equals(groupModel.getId())) {
                for (SubsystemTreeSection section : groupModel.getSubsystemTreeSections()) {
                    result = result.add(calculateSubsystemTreeNode(section.getRoot(), subsystemId), MathContext.DECIMAL64);
                }
            }
        }
        
        return result;
    }

    /**
     * Adds the quantities of installed assets on this node's subsystem whose own subsystem id
     * matches. Null quantities add nothing, and zero is returned when nothing matches.
     */
    private BigDecimal calculateSubsystemTreeNode(SubsystemTreeNode subsystemTreeNode, Long subsystemId) {
        BigDecimal result = BigDecimal.ZERO;
        for (AssetModel assetModel : subsystemTreeNode.getSubsystem().getAssets()) {
            if (assetModel.isComponentInstalled() && subsystemId.equals(assetModel.getSubsystem().getId())) {
                if (assetModel.getQuantity() != null) {
                    result = result.add(assetModel.getQuantity(), MathContext.DECIMAL64);
                }
            }
        }

        return result;
    }

    /**
     * Base details load first, then the detergent and dosage lists are refilled from the stored
     * quotation.
     */
    @Override
    protected void initQuotationDetails() {
        super.initQuotationDetails();
        initDetergents();
        initDosages();
    }
    
    /**
     * Clearing first keeps repeated initialisation from duplicating entries; the list holds the
     * same entity objects as the stored quotation.
     */
    private void initDetergents() {
        getDetergents().clear();
        for (QuotationDetergent detergent : storedQuotation.getQuotationDetergentList()) {
            getDetergents().add(detergent);
        }
    }
    
    private void initDosages() {
        getDosages().clear();
        for (Dosage dosage : storedQuotation.getDosageList()) {
            getDosages().add(dosage);
        }
    }

    public BigDecimal getCoolingTanksAmount() {
        return coolingTanksAmount;
    }

    public BigDecimal getBufferSystemsAmount() {
        return bufferSystemsAmount;
    }
    
    /**
     * Returns false only when both dates are set and the start is after the end. Equal dates pass,
     * and a missing date passes.
     */
    public boolean isContractEndDateValid() {
        boolean result = true;
        log.debug("Contract start date = {}", contractStartDate);
        log.debug("Contract end date = {}", contractEndDate);
        log.debug("Agreed first service date = {}", agreedFirstServiceDate);
        if (contractEndDate != null && contractStartDate != null) {
            int compareTo = contractStartDate.compareTo(contractEndDate);

            if (compareTo > 0) { // start date is after end date
                result = false;
            }
        }

        return result;
    }

    /**
     * All three dates must be set for any check to run. The first service must fall within start
     * and end, with both bounds inclusive, so a first service equal to the start date is valid.
     */
    public boolean isAgreedFirstServiceDateContractValid() {
        boolean result = true;
        log.debug("Contract start date = {}", contractStartDate);
        log.debug("Contract end date = {}", contractEndDate);
        log.debug("Agreed first service date = {}", agreedFirstServiceDate);
        if (contractEndDate != null && contractStartDate != null && agreedFirstServiceDate != null) {
            int compareTo = agreedFirstServiceDate.compareTo(contractStartDate);

            if (compareTo < 0) { // first service is before contract start
                result = false;
            }

            compareTo = agreedFirstServiceDate.compareTo(contractEndDate);
            if (compareTo > 0) { // first service is after contract end
                result = false;
            }
        }

        return result;
    }

    /**
     * The first service must be on or after installation; the same day passes, and a missing date
     * passes.
     */
    public boolean isAgreedFirstServiceDatePlantValid() {
        boolean result = true;
        log.debug("Plant installation date = {}", plantInstallationDate);
        log.debug("Agreed first service date = {}", agreedFirstServiceDate);
        if (plantInstallationDate != null && agreedFirstServiceDate != null) {
            int compareTo = agreedFirstServiceDate.compareTo(plantInstallationDate);

            if (compareTo < 0) { // first service is before plant installation
                result = false;
            }
        }

        return result;
    }
    
    /**
     * Returns the consumable sum of the first group whose grouping type equals 5, or zero when no
     * group matches.
     */
    public BigDecimal getCoolingTankCleaningSum() {
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(5)) {
                return group.getConsumableSum();
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Appends, in order, toString, the parameter and group text, the maintenance plan details when
     * a plan exists, and the stored quotation details. storedQuotation must be set.
     */
    @Override
    public String getFullDetails() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(this)
                .append(parameterString())
                .append(groupString());
        if (maintenancePlan != null) {
            sb.append(maintenancePlan.getFullDetails());
        }
        sb.append("\nStored quotation details:\n");
        sb.append(storedQuotation.getFullDetails());
        
        return sb.toString();
    }
    
    /**
     * Lists scalar fields only; group and parameter contents appear in getFullDetails.
     */
    @Override
    public String toString() {
        return "CoolingQuotation{" + "maintenancePlan=" + maintenancePlan + ", quotationId="
                + id + ", quotationName=" + quotationName + ", quotationOrdnum=" + quotationOrdnum
                + ", parentSite=" + getParentSite() + ", system=" + system
                + ", serialNumber=" + serialNumber + ", type=" + type + ", style=" + style
                + ", model=" + model + ", contractStartDate=" + contractStartDate
                + ", contractEndDate=" + contractEndDate + ", plantInstallationDate="
                + plantInstallationDate
                + ", agreedFirstServiceDate=" + agreedFirstServiceDate
                + ", lastKnownServiceDate=" + lastKnownServiceDate
                + ", laborSum=" + laborSum + ", partDiscount=" + partDiscount
                + ", consumableDiscount=" + consumableDiscount
                + ", laborDiscount=" + laborDiscount
                + ", billingFrequency=" + billingFrequency + ", paymentTerm=" + paymentTerm
                + ", contractSigned=" + contractSigned + ", contractSignDate=" + contractSignDate
                + ", yieldPerCow=" + yieldPerCow + ", quotationActive=" + quotationActive
                + ", updated=" + updated + ", partiallyLoaded=" + partiallyLoaded
                + ", coolingTanksAmount=" + coolingTanksAmount
                + ", bufferSystemsAmount=" + bufferSystemsAmount
                + ", firstDeliveryDate=" + firstDeliveryDate
                + ", contractSapId=" + contractSapId
                + ", wbsElement=" + wbsElement
                + ", sapIntegrated=" + sapIntegrated
                + ", orderCombination=" + orderCombination
                + ", bulkOrder=" + bulkOrder
                + ", completeDelivery=" + completeDelivery
                + ", systemReferenceNumber=" + systemReferenceNumber
                + '}';
    }

    @Override
    public String getInstanceName() {
        return system.getName();
    }

    @Override
    public QuotationModel getQuotation() {
        return this;
    }
    
    /**
     * A null plan comes back as null; a plan of another type throws ClassCastException.
     */
    public CoolingMaintenancePlan getCoolingMaintenancePlan() {
        return (CoolingMaintenancePlan) maintenancePlan;
    }
    
    @Override
    public CoolingCleaningCalculator getCleaningCalculator() {
        // Builds a new calculator on each call, so nothing computed is kept between calls.
        return new CoolingCleaningCalculator(this);
    }

    public final TankBodyMap getTankBodyMap() {
        return tankBodyMap;
    }

    /**
     * Removes every dosage whose subsystem id and asset ordnum both equal the tank body's.
     * Removing through the iterator avoids ConcurrentModificationException during the loop.
     * TankBodyMap calls this before dropping a body from its map.
     */
    public void removeTankBodyDosages(TankBodyModel tankBody) {
        for (Iterator<Dosage> it = dosages.iterator(); it.hasNext();) {
            Dosage dosage = it.next();
            if (dosage.getSubsystemId().equals(tankBody.getSubsystemId()) &&
                    dosage.getAssetOrdnum().equals(tankBody.getAssetOrdnum())) {
                it.remove();
            }
        }
    }
}
