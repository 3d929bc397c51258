/*
 * Builds the rows of the premium support table for a milking quotation. fillDetails walks the
 * quotation's VMS instances and sorts each option's instances into an included list (premium
 * contract) or an excluded list (any other instance). It then turns each option row into one or
 * two output rows through prepareRows, and processSubSystems does the same for the quotation's
 * subsystem assets. Options and subsystems that are not covered are collected as resource keys in
 * notIncludedRowsList and appended as rows marked not included. setQuotation must run before
 * fillDetails, because both the instance list and the asset map come from the quotation.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.comparator.VmsPremiumSupportRowComparator;
import com.bralador.asq.client.mapping.ServiceLinkMapping;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * The premium support table report element of vms premium support report.
 *
 */
@Slf4j
public class VmsPremiumSupportTable extends ReportElement {

    private static final String PREMIUM_SUPPORT_TABLE_PARAMETER_NAME = "premiumSupportTable";
    /**
     * Resource keys that seed the not-included list on every fillDetails run; they become rows
     * only when at least one instance has a premium contract.
     */
    private static final String[] NOT_INCLUDED_ROWS = {"vmsPremiumSupportReport.table.item.airCompressor",
            "vmsPremiumSupportReport.table.item.personalComputer", "vmsPremiumSupportReport.table.item.coolingTank",
            "vmsPremiumSupportReport.table.item.storageTankeLikeBvv",
            "vmsPremiumSupportReport.table.item.plateCooler",
            "vmsPremiumSupportReport.table.item.otherPrecoolersLikeBcc"};


    /**
     * Static, so one list is shared by every object of this class; fillDetails replaces it with a
     * fresh copy of NOT_INCLUDED_ROWS, and each deduplication replaces it again with a new list.
     */
    private static List<String> notIncludedRowsList;
    /**
     * Null until fillDetails has run, and rebuilt from scratch on each run.
     */
    private List<VmsPremiumSupportTableRow> premiumSupportTableRows;
    private MilkingQuotation quotation;
    private List<VmsInstanceModel> vmsInstances;

    /**
     * Sets the quotation and takes its vms instances.
     */
    public final void setQuotation(MilkingQuotation quotation) {
        this.quotation = quotation;
        // The instance list is captured here; fillDetails iterates this reference, and a null
        // quotation fails at this line with a NullPointerException.
        vmsInstances = quotation.getVmsInstances();
    }

    @Override
    public final String getParameterName() {
        return PREMIUM_SUPPORT_TABLE_PARAMETER_NAME;
    }

    public final List<VmsPremiumSupportTableRow> getPremiumSupportTableRows() {
        return premiumSupportTableRows;
    }

    @Override
    public void fillDetails() {
        super.fillDetails();

        // Both lists are recreated, so calling fillDetails again rebuilds the table instead of
        // appending to the rows of an earlier run.
        premiumSupportTableRows = new ArrayList<>();
        notIncludedRowsList = new ArrayList<>(NOT_INCLUDED_ROWS.length);
        notIncludedRowsList.addAll(Arrays.asList(NOT_INCLUDED_ROWS));
        // sortIndex becomes each row's ordnum; the ten option rows below take 0 to 9, leaving it
        // at 10.
        int sortIndex = 0;

        // prepare row item for every vms option (station, onlineCellCounter...)
        final VmsPremiumSupportTableRow vmsStationRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.vmsStation"), sortIndex++);

        final VmsPremiumSupportTableRow onlineCellCounterRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.onlineCellCounter"), sortIndex++);

        final VmsPremiumSupportTableRow milkSamplerRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.milkSampler"), sortIndex++);

        final VmsPremiumSupportTableRow steamBackFlushRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.steamBackFlush"), sortIndex++);

        final VmsPremiumSupportTableRow herdNaviagatorRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.herdNavigator"), sortIndex++);

        final VmsPremiumSupportTableRow milkCellAnalysisRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.milkCellAnalysis"), sortIndex++);

        final VmsPremiumSupportTableRow sandBeddingRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.sandBedding"), sortIndex++);

        final VmsPremiumSupportTableRow teatCleaningAdditiveRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.teatCleaningAdditive"), sortIndex++);
        final VmsPremiumSupportTableRow largeHerdMilkTransportRow = new VmsPremiumSupportTableRow(
                resourceBundle.getString("vmsPremiumSupportReport.table.item.largeHerdMilkTransport"), sortIndex++);

        final VmsPremiumSupportTableRow excludeEmergencyServiceRow = new VmsPremiumSupportTableRow(
                "VMS OPTION", sortIndex++);

        // premiumCount gates the whole table, and hn100Count counts premium instances whose herd
        // navigator is an HN100.
        int premiumCount = 0;
        int hn100Count = 0;

        for (final VmsInstanceModel vmsInstance : vmsInstances) {
            // Premium instances feed includedInstances. When an option is excluded from emergency
            // service or overridden, the instance is not listed; instead, the option's key is
            // pushed to the front of the not-included list.
            if (vmsInstance.isPremiumContract()) {
                premiumCount++;
                // add vms option station to column with only instances with premium contract
                vmsStationRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));

                if (vmsInstance.isOnlineCellCounter()) {
                    // handle component OnlineCellCounter excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component OnlineCellCounter") || isVmsInstanceOverridden(vmsInstance, "Subsystem OCC Online Cell Counter")) {
                        // addFirst inserts at index 0; every matching instance adds the key again,
                        // and removeDuplicatesFromNotIncludedRows collapses the copies.
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.onlineCellCounter");
                    } else {
                        onlineCellCounterRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                if (vmsInstance.isMilkSampler()) {
                    // handle subsystem MilkSampler excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component VMSMilkSampler") || isVmsInstanceOverridden(vmsInstance, "Subsystem VMS Milk Sampler")) {
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.milkSampler");
                    } else {
                        milkSamplerRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                if (vmsInstance.isSteamBackFlush()) {
                    // handle subsystem SteamBackFlush excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component SteamBackFlush") || isVmsInstanceOverridden(vmsInstance, "Subsystem Steam Back Flush")) {
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.steamBackFlush");
                    } else {
                        steamBackFlushRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                // The herd navigator counts only when its installed component is HN100; any other
                // herd navigator component gives neither an included nor an excluded entry.
                if (vmsInstance.isHerdNavigator() && isHN100Selected(vmsInstance)) {
                    hn100Count++;
                    // handle component HN100 excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component HN100") || isVmsInstanceOverridden(vmsInstance, "Subsystem Herd Navigator")) {
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.herdNavigator");
                    } else {
                        herdNaviagatorRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                if (vmsInstance.isMilkCellAnalysis()) {
                    // handle subsystem MilkCellAnalysis excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component Milk Cell Analysis") || isVmsInstanceOverridden(vmsInstance,
                            "Subsystem Milk Cell Analysis")) {
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.milkCellAnalysis");
                    } else {
                        milkCellAnalysisRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                if (vmsInstance.isSandBedding()) {
                    // handle subsystem SandBedding excluded from emergency service or overridden
                    if (isExcludedEmergencyServiceCountry("Component SandBedding") || isVmsInstanceOverridden(vmsInstance,
                            "Subsystem Sand Bedding")) {
                        notIncludedRowsList.addFirst("vmsPremiumSupportReport.table.item.sandBedding");
                    } else {
                        sandBeddingRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                    }
                }

                // The teat cleaning additive has no emergency-service or override check, so each
                // premium instance with it is listed as included.
                if (vmsInstance.isTeatCleaningAdditive()) {
                    teatCleaningAdditiveRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }
                //large herd milk transport
                if (isSubsystemLHMTIncludePremium(vmsInstance)) {
                    largeHerdMilkTransportRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }
            } else {
                // add vms option station to column with only instances with contract but not premium
                vmsStationRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));

                if (vmsInstance.isOnlineCellCounter()) {
                    onlineCellCounterRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isMilkSampler()) {
                    milkSamplerRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isSteamBackFlush()) {
                    steamBackFlushRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isHerdNavigator() && isHN100Selected(vmsInstance)) {
                    herdNaviagatorRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isMilkCellAnalysis()) {
                    milkCellAnalysisRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isSandBedding()) {
                    sandBeddingRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }

                if (vmsInstance.isTeatCleaningAdditive()) {
                    teatCleaningAdditiveRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(vmsInstance));
                }
            }
        }
        // First deduplication. distinct keeps the first occurrence, so keys pushed to the front
        // keep that place ahead of their seeded copies further back.
        removeDuplicatesFromNotIncludedRows();
        // add row item not empty to report only if there is at least one vms premium contract
        if (premiumCount > 0) {
            // Rows are emitted in this argument order before sorting; rows with no included
            // instances are dropped.
            premiumSupportTableRows.addAll(prepareRows(vmsStationRow, onlineCellCounterRow, milkSamplerRow,
                    steamBackFlushRow, herdNaviagatorRow, milkCellAnalysisRow, sandBeddingRow, teatCleaningAdditiveRow, excludeEmergencyServiceRow, largeHerdMilkTransportRow));

            // add herd navigator row item to not included rows list
            if (hn100Count == 0) {
                // Appended at the end. With hn100Count at zero, no herd navigator key was pushed
                // earlier, so this is its only copy.
                notIncludedRowsList.add("vmsPremiumSupportReport.table.item.herdNavigator");
            }

            // sortIndex is passed by value, so the subsystem rows are numbered from 10 inside
            // processSubSystems and the not-included rows below also start at 10.
            // processSubSystems can push more keys, hence the second deduplication.
            processSubSystems(sortIndex);
            removeDuplicatesFromNotIncludedRows();

            // add subsystems that are in not included list to report as not included
            for (final String rowName : notIncludedRowsList) {
                // Each remaining key becomes a row with an empty instance list and a caption
                // looked up in resourceBundle.
                final VmsPremiumSupportTableRow notIncludedRow = new VmsPremiumSupportTableRow(
                        resourceBundle.getString(rowName), sortIndex++);
                notIncludedRow.setIncluded(false);
                premiumSupportTableRows.add(notIncludedRow);
            }
        }
        // Final order comes from VmsPremiumSupportRowComparator, not from the order rows were
        // added.
        premiumSupportTableRows.sort(new VmsPremiumSupportRowComparator());
    }


    /*
     * Removes the duplicates in the notIncludedRowsList. Sometimes the same item is added twice or more to the list.
     *
     */
    private void removeDuplicatesFromNotIncludedRows() {
        // Builds a new list rather than editing in place, keeping first occurrences in order.
        // Example: [milkSampler, airCompressor, coolingTank, airCompressor] becomes [milkSampler,
        // airCompressor, coolingTank].
        notIncludedRowsList = notIncludedRowsList.stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Scans every subsystem key of the asset map on each call and matches the exact name "Large
     * Herd Milk Transport" with no locale. Returns true when at least one such subsystem has an
     * asset linked to the given instance.
     */
    private boolean isSubsystemLHMTIncludePremium(final VmsInstanceModel vmsInstanceModel) {
        List<SubsystemModel> subsystemModels = quotation.getAssets()
                .keySet()
                .stream()
                .filter(subsystemModel -> subsystemModel.getName()
                        .equals("Large Herd Milk Transport"))
                .filter(subsystemModel -> isVmsInstanceInclude(subsystemModel, vmsInstanceModel))
                .toList();

        return !subsystemModels.isEmpty();
    }

    private boolean isVmsInstanceInclude(final SubsystemModel subsystemModel, final VmsInstanceModel vmsInstanceModel) {
        // The match goes through contains on the asset's instance list, so equals of
        // VmsInstanceModel decides it.
        List<AssetModel> assetModels = subsystemModel.getAssets()
                .stream()
                .filter(assetModel -> assetModel.getVmsInstances()
                        .contains(vmsInstanceModel))
                .toList();

        return !assetModels.isEmpty();
    }

    /**
     * Retrieves list with fields included or excluded from contract. Method is used for vms options and subsystems.
     *
     * @param rows rows to include to report
     * @return list of prepared rows
     */
    private List<VmsPremiumSupportTableRow> prepareRows(final VmsPremiumSupportTableRow... rows) {
        final List<VmsPremiumSupportTableRow> result = new ArrayList<>();
        for (final VmsPremiumSupportTableRow row : rows) {
            // splits onto included and excluded ones
            if (!CollectionUtils.isEmpty(row.getIncludedInstances())) {
                final VmsPremiumSupportTableRow includedRow = row.prepareIncludedRow();
                result.add(includedRow);

                // add line to excluded subsystems/options only if there are any
                if (!CollectionUtils.isEmpty(row.getExcludedInstances())) {
                    final VmsPremiumSupportTableRow excludedRow = row.prepareExcludedRow();
                    includedRow.setShowList(Boolean.TRUE);
                    excludedRow.setShowList(Boolean.TRUE);
                    result.add(excludedRow);
                }
            }
        }
        return result;
    }

    /**
     * @return emergency service co payment fee value
     */
    public String getEmergencyServiceCoPaymentFee() {
        // The fee for article ESCPF is rounded to whole units half up, so 49.5 becomes 50 and 49.4
        // becomes 49.
        final BigDecimal serviceFeeByArticle = VmsUtils.getServiceFeeByArticle(quotation, "ESCPF");
        final BigDecimal value = serviceFeeByArticle.setScale(0, RoundingMode.HALF_UP);
        return ReportUtils.formatCaption(resourceBundle.getString("vmsPremiumSupportReport.body.emergencyCoPaymentFeeValue"),
                false, false,
                formatResult(StringUtils.convertCurrencyToReport(value), "0.00"));
    }

    /**
     * @return emergency service co payment fee legal text
     */
    public String getEmergencyServiceLegalText() {
        // 2048 is only the builder's initial capacity.
        final StringBuilder text = new StringBuilder(2048);
        try {
            final LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
            // Fetches the annotation for the report locale's language code.
            final String legalText = licenseService.retrieveAnnotationFor("EMERGENCY_SERVICE", locale.getLanguageCode());
            text.append(legalText);
        } catch (final Exception ex) {
            // Any exception from the bean lookup or the fetch is logged and replaced by the
            // bundled fallback text.
            log.error(ex.getMessage(), ex);
            text.append(resourceBundle.getString("vmsSummaryReport.emergencyServiceCoPaymentFee"));
        }

        return text.toString();
    }

    private String formatResult(final String result, final String emptyResult) {
        StringBuilder sb = new StringBuilder();
        // An empty result is replaced by emptyResult, and a space plus the active currency name is
        // appended in either case.
        return sb.append(StringUtils.isEmpty(result) ? emptyResult : result).append(' ').append(Utils.getActiveCurrencyName()).toString();
    }

    /**
     * True only when the instance has a herd navigator option whose component is installed and
     * whose id equals the id registered for "Component HN100"; otherwise false.
     */
    private Boolean isHN100Selected(final VmsInstanceModel vmsInstance) {
        final Long hn100Id = Utils.getInstanceId("Component HN100");
        final AssetModel herdNavigatorAsset = vmsInstance.getVmsOption("Subsystem Herd Navigator");

        if (herdNavigatorAsset != null && herdNavigatorAsset.isComponentInstalled()) {
            return herdNavigatorAsset.getComponent().getId().equals(hn100Id);
        }
        return Boolean.FALSE;
    }

    /**
     * Resolves the component id for the given key and asks ComponentService whether the component
     * is excluded from emergency service. A ServiceException is logged and read as not excluded;
     * other exceptions reach fillDetails.
     */
    private Boolean isExcludedEmergencyServiceCountry(final String instance) {
        final Long instanceId = Utils.getInstanceId(instance);
        final ComponentService componentService = ApplicationContext.getBean(ComponentService.class);

        // Emergency Service not included for some countries
        try {
            if (componentService.getComponent(instanceId).getExcludeEmergencyServiceCountry()) {
                return Boolean.TRUE;
            }
        } catch (ServiceException se) {
            log.error("component not found");
        }
        return Boolean.FALSE;
    }

    /**
     * Builds one row per premium-enabled subsystem from its assets' linked instances. Along the
     * way it can push subsystem keys onto notIncludedRowsList, which fillDetails deduplicates
     * afterwards.
     */
    private void processSubSystems(final int sortIndex) {
        final List<VmsPremiumSupportTableRow> subsystemRows = new ArrayList<>();
        final Map<SubsystemModel, List<AssetModel>> assets = quotation.getAssets();
        int index = sortIndex;
        for (Map.Entry<SubsystemModel, List<AssetModel>> entry : assets.entrySet()) {
            final SubsystemModel subsystem = entry.getKey();
            GroupModel group = subsystem.getGroup();
            // Only subsystems enabled for the premium service link, checked by group id and
            // subsystem id, become rows.
            if (ServiceLinkMapping.getInstance().isPremiumServiceLinkEnabledForSubsystem(group.getId(), subsystem.getId())) {
                VmsPremiumSupportTableRow subsystemRow = new VmsPremiumSupportTableRow(subsystem.getName(locale), index++);
                final List<AssetModel> assetModels = entry.getValue();
                for (final AssetModel asset : assetModels) {
                    List<VmsInstanceModel> linkedVmsInstances = asset.getVmsInstances();
                    // Assets with no linked instance are ignored. Assets linked to several
                    // instances count only for pure cup flush, where the first linked instance
                    // decides.
                    if (!CollectionUtils.isEmpty(linkedVmsInstances)
                            && (linkedVmsInstances.size() == 1 || isVmsPureCupFlushSubsystem(subsystem))) {
                        final VmsInstanceModel linkedVmsInstance = linkedVmsInstances.get(0);
                        // Without a support contract the asset is not listed, but the row's
                        // showList becomes true, and prepareIncludedRow passes that on.
                        if (linkedVmsInstance.isSupportContract()) {
                            if (linkedVmsInstance.isPremiumContract()) {
                                // A premium asset is listed as included only when its
                                // exclude-subsystem checkbox is true. When the checkbox is null or
                                // false, the subsystem's key goes to the front of the not-included
                                // list. If no other asset of the subsystem is included,
                                // prepareRows drops the row.
                                if (asset.getExcludeSubSystemCheckBox() != null && asset.getExcludeSubSystemCheckBox()) {
                                    // add subsystem to table row includedInstances if subsystem was included manually
                                    subsystemRow.getIncludedInstances().add(new VmsPremiumSupportInstanceField(asset));
                                } else {
                                    // Each check compares the subsystem id with the id registered
                                    // under an instance key; a subsystem matching none of them
                                    // adds nothing.
                                    if (Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.vacuum.pump");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Vacuum Regulator", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.vacuum.regulator");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Flow Regulator", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.flow.regulator");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Sort Gate", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.sort.gate");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Air Compressor", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.airCompressor");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.pure.cup.flush");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Pipe Unions", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.pipe.unions");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.plateCooler");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem Filter", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.filtration.unit");
                                    }
                                    if (Utils.isInstanceKeyFound("Subsystem System Processor", subsystem.getId())) {
                                        notIncludedRowsList.add(0, "vmsPremiumSupportReport.table.item.system.processor");
                                    }
                                }
                            } else {
                                // add subsystem to table row excludedInstances
                                subsystemRow.getExcludedInstances().add(new VmsPremiumSupportInstanceField(asset));
                            }
                        } else {
                            subsystemRow.setShowList(Boolean.TRUE);
                        }
                    }
                }
                // Each enabled subsystem row is collected, even an empty one; prepareRows below
                // keeps only those with included instances.
                subsystemRows.add(subsystemRow);
            }
        }
        premiumSupportTableRows.addAll(prepareRows(subsystemRows.toArray(new VmsPremiumSupportTableRow[0])));
    }

    private boolean isVmsPureCupFlushSubsystem(SubsystemModel subsystem) {
        return Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystem.getId());
    }

    /**
     * True when the option asset exists and at least one of its SFC models has a requested fixed
     * schedule; a missing option gives false.
     */
    private boolean isVmsInstanceOverridden(VmsInstanceModel vmsInstance, String vmsOptionKey) {
        final AssetModel assetModel = vmsInstance.getVmsOption(vmsOptionKey);
        return assetModel != null && assetModel.getSfcModels().stream().anyMatch(sfc -> sfc.getRequestedFixedSchedule() != null);
    }
}
