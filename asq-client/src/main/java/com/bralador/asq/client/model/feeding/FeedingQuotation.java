/*
 * Holds the feeding-system quotation model and keeps a running total of asset quantities for seven
 * equipment kinds. The totals come from one of two sources. initSystem reads them from the stored
 * quotation's asset list. calculateAssets recomputes them from the subsystem trees of the current
 * groups and overwrites whatever was there. getFullDetails and toString combine these totals with
 * the inherited quotation fields into a text dump.
 */
package com.bralador.asq.client.model.feeding;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Quotation;

import java.math.BigDecimal;
import java.math.MathContext;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates the log field used in isContractEndDateValid and a getter for each amount field
 * below.
 */
@Slf4j
@Getter
public class FeedingQuotation extends AbstractQuotationModel {

	/** Parameter key */
	public static final String INCLUDE_OPTIONAL_PARTS_COST = "Param Include optional parts cost";

	/** Parameter key */
	public static final String LENGTH_OF_OPERATION_PER_DAY = "Param Length of operations per day";

	/** Parameter key */
	public static final String FREQUENCY_OF_VISITS_IN_MONTHS = "Param Frequency of visits in months";

	/** Parameter key */
	public static final String AGREED_FIRST_SERVICE_TYPE = "Param Agreed first service type";

	/** Serial unique id */
	private static final long serialVersionUID = -3058080546492388955L;

	/**
	 * Each total starts at zero, so the getters never return null before initSystem or
	 * calculateAssets has run.
	 */
	private BigDecimal calfFeedersAmount = BigDecimal.ZERO;
	private BigDecimal feedWagonsAmount = BigDecimal.ZERO;
	private BigDecimal dispensersAmount = BigDecimal.ZERO;
	private BigDecimal mixerWagonsAmount = BigDecimal.ZERO;
	private BigDecimal augersAmount = BigDecimal.ZERO;
	private BigDecimal conveyorsAmount = BigDecimal.ZERO;
	private BigDecimal bufferTablesAmount = BigDecimal.ZERO;

	/**
	 * The asset totals are read only after the base initialization has finished for the same
	 * quotation.
	 */
	@Override
	public final void initSystem(final Quotation quotation) {
		super.initSystem(quotation);
		initAssets();
	}

	private void initAssets() {
		calfFeedersAmount = loadAssetAmount("Subsystem Calf feeder");
		feedWagonsAmount = loadAssetAmount("Subsystem Feed wagon");
		dispensersAmount = loadAssetAmount("Subsystem Dispenser");
		// Mobile and stationary mixer wagons share one total; for example, 2 mobile plus 1
		// stationary gives 3.
		mixerWagonsAmount = loadAssetAmount("Subsystem Mobile Mixer wagon").add(loadAssetAmount("Subsystem Stationary Mixer wagon"), MathContext.DECIMAL64);
		augersAmount = loadAssetAmount("Subsystem Augers");
		conveyorsAmount = loadAssetAmount("Subsystem Conveyor");
		bufferTablesAmount = loadAssetAmount("Subsystem Buffer table");
	}

	/**
	 * This method returns the number of stored assets of the given subsystem. Only assets without a type
	 * or of the component type are counted.
	 * 
	 * @param subsystemInstanceName - instance name of the requested subsystem. Asset should have this subsystem id.
	 * @return number of assets
	 */
	private BigDecimal loadAssetAmount(final String subsystemInstanceName) {
		// The id is compared with equals, so the lookup must yield a non-null id for each
		// subsystem name used here.
		final Long subsystemId = Utils.getInstanceId(subsystemInstanceName);
		BigDecimal result = BigDecimal.ZERO;
		for (final Asset asset : storedQuotation.getAssetList()) {
			// Null assets, assets whose type is neither null nor component, assets of another
			// subsystem and assets with a null quantity are all skipped. For example, quantities 2
			// (component) and 5 (another type) give 2.
			if (asset != null && (asset.getAssetType() == null || Asset.ASSET_TYPE_COMPONENT.equals(asset.getAssetType())) && subsystemId.equals(asset.getSubsystemId())
					&& asset.getAssetQuantity() != null) {
				// DECIMAL64 limits each running sum to 16 significant digits, rounding half-even.
				result = result.add(asset.getAssetQuantity(), MathContext.DECIMAL64);
			}
		}
		return result;
	}

	/**
	 * This method calculates (from the scratch) the number of assets from the
	 * subsystem trees of all groups.
	 */
	public void calculateAssets() {
		// This uses the same subsystem names as initAssets, so every loaded total is replaced by
		// the tree-derived value.
		calfFeedersAmount = calculateAssetAmount("Subsystem Calf feeder");
		feedWagonsAmount = calculateAssetAmount("Subsystem Feed wagon");
		dispensersAmount = calculateAssetAmount("Subsystem Dispenser");
		mixerWagonsAmount = calculateAssetAmount("Subsystem Mobile Mixer wagon").add(calculateAssetAmount("Subsystem Stationary Mixer wagon"), MathContext.DECIMAL64);
		augersAmount = calculateAssetAmount("Subsystem Augers");
		conveyorsAmount = calculateAssetAmount("Subsystem Conveyor");
		bufferTablesAmount = calculateAssetAmount("Subsystem Buffer table");
	}

	private BigDecimal calculateAssetAmount(final String subsystemInstanceName) {
		final Long subsystemId = Utils.getInstanceId(subsystemInstanceName);
		BigDecimal result = BigDecimal.ZERO;
		// The result is the sum over every group and every subsystem tree section in it; with no
		// groups, every total becomes zero.
		for (final GroupModel groupModel : groups) {
			for (final SubsystemTreeSection section : groupModel.getSubsystemTreeSections()) {
				result = result.add(calculateSubsystemTreeNode(section.getRoot(), subsystemId), MathContext.DECIMAL64);
			}
		}
		return result;
	}

	/**
	 * Only the assets attached to the given node's own subsystem are read; the method does not
	 * descend into child nodes.
	 */
	private BigDecimal calculateSubsystemTreeNode(final SubsystemTreeNode subsystemTreeNode, final Long subsystemId) {
		BigDecimal result = BigDecimal.ZERO;
		for (final AssetModel assetModel : subsystemTreeNode.getSubsystem().getAssets()) {
			// Matching is done on the subsystem id of each asset model, and assets with a null
			// quantity add nothing.
			if (subsystemId.equals(assetModel.getSubsystem().getId()) && assetModel.getQuantity() != null) {
				result = result.add(assetModel.getQuantity(), MathContext.DECIMAL64);
			}
		}

		return result;
	}

	/**
	 * This is formal validation. The contract start date should not be > contract end
	 * date
	 */
	public boolean isContractEndDateValid() {
		// The check passes when either date is missing or the two dates are equal; for example, a
		// start one day after the end returns false.
		boolean result = true;

		log.debug("Contract start date = {}", contractStartDate);
		log.debug("Contract end date = {}", contractEndDate);
		// The agreed first service date is only logged and takes no part in the check.
		log.debug("Agreed first service date = {}", agreedFirstServiceDate);

		if (contractEndDate != null && contractStartDate != null) {
			final int compareTo = contractStartDate.compareTo(contractEndDate);
			if (compareTo > 0) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public String getFullDetails() {
		final StringBuilder sb = new StringBuilder(1024);
		// The text is this object's toString, then the parameter and group descriptions, then the
		// plan details if a plan exists.
		sb.append(this).append(parameterString()).append(groupString());

		if (maintenancePlan != null) {
			sb.append(maintenancePlan.getFullDetails());
		}

		// storedQuotation is dereferenced without a check, so it must be set before this is
		// called.
		sb.append("\nStored quotation details:\n").append(storedQuotation.getFullDetails());
		return sb.toString();
	}

	@Override
	public String toString() {
		return "FeedingQuotation{" + "maintenancePlan=" + maintenancePlan
			   + ", quotationId=" + id
			   + ", quotationName=" + quotationName
			   + ", quotationOrdnum=" + quotationOrdnum
			   + ", parentSite=" + getParentSite()
			   + ", system=" + system
			   + ", type=" + type
			   + ", style=" + style
			   + ", model=" + model
			   + ", contractStartDate=" + contractStartDate
			   + ", contractEndDate=" + contractEndDate
			   + ", plantInstallationDate=" + plantInstallationDate
			   + ", agreedFirstServiceDate=" + agreedFirstServiceDate
			   + ", lastKnownServiceDate=" + lastKnownServiceDate
			   + ", laborSum=" + laborSum
			   + ", partDiscount=" + partDiscount
			   + ", consumableDiscount=" + consumableDiscount
			   + ", laborDiscount=" + laborDiscount
			   + ", billingFrequency=" + billingFrequency
			   + ", paymentTerm=" + paymentTerm
			   + ", contractSigned=" + contractSigned
			   + ", contractSignDate=" + contractSignDate
			   + ", yieldPerCow=" + yieldPerCow
			   + ", quotationActive=" + quotationActive
			   + ", updated=" + updated
			   + ", partiallyLoaded=" + partiallyLoaded
			   + ", calfFeedersAmount=" + calfFeedersAmount
			   + ", feedWagonsAmount=" + feedWagonsAmount
			   + ", dispensersAmount=" + dispensersAmount
			   + ", mixerWagonsAmount=" + mixerWagonsAmount
			   + ", augersAmount=" + augersAmount
			   + ", conveyorsAmount=" + conveyorsAmount
			   + ", bufferTablesAmount=" + bufferTablesAmount
			   + ", contractSapId=" + contractSapId
			   + ", wbsElement=" + wbsElement
			   + ", sapIntegrated=" + sapIntegrated
			   + ", orderCombination=" + orderCombination
			   + ", bulkOrder=" + bulkOrder
			   + ", completeDelivery=" + completeDelivery
			   + ", systemReferenceNumber=" + systemReferenceNumber + '}';
	}

	@Override
	public String getInstanceName() {
		// The instance name is the system's name, so system must be non-null here.
		return system.getName();
	}

	@Override
	public QuotationModel getQuotation() {
		// The quotation model acts as its own maintained instance.
		return this;
	}
}
