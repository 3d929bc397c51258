/*
 * Static helpers that classify VMS instances by support contract type, group service-function
 * entries (SfcModel) by their Sfc key, parse comma-separated visit schedules, and find which
 * subsystem options each instance has installed. Reference ids are resolved through
 * Utils.getInstanceId with a fixed label and compared with ids on the models, and option assets
 * are fetched by subsystem label through getVmsOption. The grouping methods build on each other:
 * getOccAsset supplies the asset whose entries pass through isOccIsaiSafe, and populateVmsOptions
 * delegates its installed checks to isVmsOptionComponentInstalled and isComponentMsu. The class
 * keeps no mutable state, and getServiceFeeByArticle creates a fresh PriceService on every call.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.ui.controller.sfc.ScheduleReplacementInterval;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmsUtils {

    public static final BigDecimal EMERGENCY_FEE_YEARS = BigDecimal.valueOf(3);
    public static final BigDecimal EMERGENCY_FEE_RENEWAL_YEARS = BigDecimal.valueOf(4);
    private static final Logger LOGGER = LoggerFactory.getLogger(VmsUtils.class);
    /**
     * Separator for the schedule strings parsed by getReplacementVisitSchedule and
     * getVisitOrdnumSchedule; String.split reads it as a regex, and a comma matches itself
     * literally.
     */
    private static final String DELIMITER = ",";

    /**
     * No instances; every member is static.
     */
    private VmsUtils() {
    }

    /**
     * A contract counts only when a type object is set and it carries an id, so a type object with
     * a null id reads as no contract.
     */
    public static boolean isSupportContract(final VmsInstanceModel vmsInstanceModel) {
        return vmsInstanceModel.getSupportContractType() != null && vmsInstanceModel.getSupportContractType().getId() != null;
    }

    /**
     * The reference id is looked up by label on each call; a missing type object returns false
     * before any comparison is made.
     */
    public static boolean isVmsInstanceStandard(final VmsInstanceModel vmsInstanceModel) {
        final Long premiumId = Utils.getInstanceId("VMS Support Contract Type Standard");
        return vmsInstanceModel.getSupportContractType() != null && premiumId.equals(vmsInstanceModel.getSupportContractType().getId());
    }

    public static boolean isVmsInstancePlus(final VmsInstanceModel vmsInstanceModel) {
        final Long premiumId = Utils.getInstanceId("VMS Support Contract Type Plus");
        return vmsInstanceModel.getSupportContractType() != null && premiumId.equals(vmsInstanceModel.getSupportContractType().getId());
    }

    public static boolean isVmsInstancePremium(final VmsInstanceModel vmsInstanceModel) {
        final Long premiumId = Utils.getInstanceId("VMS Support Contract Type Premium");
        return vmsInstanceModel.getSupportContractType() != null && premiumId.equals(vmsInstanceModel.getSupportContractType().getId());
    }

    /**
     * Entity overload: it reads the type id straight from the entity instead of from a nested type
     * object.
     */
    public static boolean isVmsInstancePremium(final VmsInstance vmsInstance) {
        final Long premiumId = Utils.getInstanceId("VMS Support Contract Type Premium");
        return vmsInstance.getSupportContractTypeId() != null && premiumId.equals(vmsInstance.getSupportContractTypeId());
    }

    /**
     * The price date comes from the quotation's sign state and sign date, so the same article can
     * price differently before and after signing; a ServiceException is logged and turned into
     * BigDecimal.ZERO instead of being passed to the caller.
     */
    public static BigDecimal getServiceFeeByArticle(final QuotationModel quotation, final String feeArticleNumber) {
        BigDecimal serviceFee;
        final PriceService priceService = new PriceService();
        try {
            final Date priceDate = quotation.calculateQuotationSignDate(quotation.isContractSigned(), TemporalUtils.asDate(quotation.getContractSignDate()));
            // fetch price for required service fee on current quotation's date
            serviceFee = priceService.getPriceByArticleNumber(feeArticleNumber, priceDate);
        } catch (final ServiceException ex) {
            LOGGER.warn("Failed to fetch price for article number: " + feeArticleNumber, ex);
            // fall back to a zero fee
            serviceFee = BigDecimal.ZERO;
        }
        return serviceFee;
    }

    /**
     * Stops at the first instance with a contract, e.g. [none, contract, none] returns true after
     * two checks; an empty list leaves the result false.
     */
    public static boolean hasAtLeastOneSupportContract(final List<VmsInstanceModel> vmsInstances) {
        boolean hasSupportContract = false;
        if (!CollectionUtils.isEmpty(vmsInstances)) {
            for (final VmsInstanceModel vmsInstance : vmsInstances) {
                hasSupportContract = isSupportContract(vmsInstance);
                if (hasSupportContract) {
                    break;
                }
            }
        }
        return hasSupportContract;
    }

    /**
     * Same early-exit scan as hasAtLeastOneSupportContract, using the premium check on the model;
     * an empty list gives false.
     */
    public static boolean hasAtLeastOnePremiumSupportContract(final List<VmsInstanceModel> vmsInstances) {
        boolean hasPremium = false;
        if (!CollectionUtils.isEmpty(vmsInstances)) {
            for (final VmsInstanceModel vmsInstance : vmsInstances) {
                hasPremium = isVmsInstancePremium(vmsInstance);
                if (hasPremium) {
                    break;
                }
            }
        }
        return hasPremium;
    }

    /**
     * An instance counts only when it is flagged signed and also has a sign date; an empty list
     * gives false.
     */
    public static boolean isVmsContractSigned(final List<VmsInstanceModel> vmsInstanceModels) {
        return vmsInstanceModels.stream().anyMatch(vmsInstanceModel ->
                vmsInstanceModel.isContractSigned() && vmsInstanceModel.getContractSignDate() != null);
    }

    /**
     * Groups the OCC asset's entries across all instances by Sfc key, and the LinkedHashMap keeps
     * keys in first-seen order. Every instance must have the OCC option, because
     * asset.getSfcModels() is called without a null check.
     */
    public static Map<Sfc, List<SfcModel>> getOccSfcModels(final List<VmsInstanceModel> vmsInstances) {
        final Map<Sfc, List<SfcModel>> map = new LinkedHashMap<>();
        for (final VmsInstanceModel vms : vmsInstances) {
            final AssetModel asset = getOccAsset(vms);

            for (final SfcModel sfc : asset.getSfcModels()) {
                if (sfc.hasPart()) {
                    // The part is already known to exist here, so the part check inside
                    // isOccIsaiSafe is turned off.
                    final boolean occIsaiSafe = isOccIsaiSafe(vms, sfc, false);
                    if (occIsaiSafe) {
                        final List<SfcModel> list;
                        if (map.containsKey(sfc.getSfc())) {
                            list = map.get(sfc.getSfc());
                        } else {
                            list = new ArrayList<>();
                            map.put(sfc.getSfc(), list);
                        }
                        list.add(sfc);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Same grouping as the map variant but returns only the groups, in first-seen order. With
     * onlyPart false, entries without a part are kept too, and isOccIsaiSafe is called with its
     * part check on, so those entries always pass.
     */
    public static List<List<SfcModel>> getOccSfcModels(final List<VmsInstanceModel> vmsInstances,
                                                       final boolean onlyPart) {
        final Map<Sfc, List<SfcModel>> map = new LinkedHashMap<>();
        for (final VmsInstanceModel vms : vmsInstances) {
            final AssetModel asset = getOccAsset(vms);

            for (final SfcModel sfc : asset.getSfcModels()) {
                // Skips an entry only when it has no part and the caller asked for part entries
                // only.
                if (!sfc.hasPart() && onlyPart) {
                    continue;
                }
                final boolean occIsaiSafe = isOccIsaiSafe(vms, sfc, true);
                if (occIsaiSafe) {
                    final List<SfcModel> list;
                    if (map.containsKey(sfc.getSfc())) {
                        list = map.get(sfc.getSfc());
                    } else {
                        list = new ArrayList<>();
                        map.put(sfc.getSfc(), list);
                    }
                    list.add(sfc);
                }
            }
        }

        final List<List<SfcModel>> list = new ArrayList<>();

        for (final Map.Entry<Sfc, List<SfcModel>> entry : map.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    public static AssetModel getOccAsset(final VmsInstanceModel vmsInstance) {
        return vmsInstance.getVmsOption("Subsystem OCC Online Cell Counter");
    }

    /**
     * Builds twelve intervals, numbered 1 through 12, each made by the int constructor.
     */
    public static List<ScheduleReplacementInterval> getVisitSchedule() {
        return Stream.iterate(1, x -> x + 1)
                .limit(12)
                .map(ScheduleReplacementInterval::new)
                .collect(Collectors.toList());
    }

    /**
     * "1,4,7" gives [1, 4, 7], and "" gives an empty list. split drops trailing empty tokens, so
     * "1,4," gives [1, 4], but ",1" or any token with spaces throws NumberFormatException.
     */
    public static List<Integer> getReplacementVisitSchedule(final String requestedFixedSchedule) {
        return requestedFixedSchedule.isEmpty()
                ? new ArrayList<>()
                : Arrays.stream(requestedFixedSchedule.split(DELIMITER))
                .map(Integer::valueOf)
                .collect(Collectors.toList());
    }

    /**
     * Returns the first modified entry that matches every key in isEqualsSfc, or null when none
     * does.
     */
    public static SfcModel getModifiedSfcBySfc(final List<SfcModel> modifiedSfcs,
                                               final SfcModel sfcModel) {
        return modifiedSfcs.stream()
                .filter(modifiedSfc -> isEqualsSfc(modifiedSfc, sfcModel))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the first sponge-replacement entry that has a requested interval; entries without
     * one are skipped, and null comes back when none qualifies.
     */
    public static Integer getSpongeRequestedServiceInterval(final List<SfcModel> modifiedSfcs) {
        return modifiedSfcs.stream()
                .filter(sfc -> isSpongeSfc(sfc) && sfc.getRequestedServiceInterval() != null)
                .map(SfcModel::getRequestedServiceInterval)
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches group, subsystem and component against the asset of sfcModel, and service task and
     * asset ordnum as well. Part ids are compared only when both entries have a part, two entries
     * without a part also match, and one with and one without never matches. The compareTo calls
     * throw if a key on modifiedSfc is null.
     */
    private static boolean isEqualsSfc(final SfcModel modifiedSfc, final SfcModel sfcModel) {
        final AssetModel assetModel = sfcModel.getAsset();
        return modifiedSfc.getGroupId().compareTo(assetModel.getGroup().getId()) == 0
                && modifiedSfc.getSubsystemId().compareTo(assetModel.getSubsystem().getId()) == 0
                && modifiedSfc.getComponent().getComponentId().compareTo(assetModel.getComponent().getComponentId()) == 0
                && ((modifiedSfc.hasPart() && sfcModel.hasPart() && modifiedSfc.getPart().getPartId().compareTo(sfcModel.getPart().getPartId()) == 0) || (!modifiedSfc.hasPart() && !sfcModel.hasPart()))
                && modifiedSfc.getServiceTaskId().compareTo(sfcModel.getServiceTask().getId().intValue()) == 0
                && modifiedSfc.getAssetOrdnum().compareTo(assetModel.getAssetOrdnum()) == 0;
    }

    /**
     * Compares the two ids as int values, so boxed instances with equal values still match.
     */
    private static boolean isSpongeSfc(final SfcModel modifiedSfc) {
        return Utils.getInstanceId("ServiceTask Replace Sponge").intValue() == modifiedSfc.getServiceTaskId().intValue();
    }

    /**
     * Falls back to the plant start date when no installation date is recorded.
     */
    public static LocalDate getHerdNavigatorInstallationDate(final VmsInstanceModel vmsInstance) {
        final LocalDate herdNavigatorInstallationDate = vmsInstance.getHerdNavigatorInstallationDate();
        return herdNavigatorInstallationDate != null ? herdNavigatorInstallationDate : vmsInstance.getPlantStartDate();
    }

    /**
     * Returns false only for an entry whose part article matches a listed kit for the instance's
     * contract state: the first two numbers when no support contract is available, the third when
     * one is. For example, with a contract available and the third number as the part,
     * occKitNotIsaiPlus is true and the result is false. With withCheckHasPart false, getPart() is
     * called without a check, so the caller must make sure a part exists.
     */
    public static boolean isOccIsaiSafe(final VmsInstanceModel vms, final SfcModel sfc, final boolean withCheckHasPart) {
        final boolean hasPart = !withCheckHasPart || sfc.hasPart();
        final String partArticleNumber = hasPart ? sfc.getPart().getPartArticleNumber() : null;
        final boolean occKitIsaiPlus = !vms.isSupportContractAvailable() && ("2150030427".equals(partArticleNumber)
                || "2150025327".equals(partArticleNumber));
        final boolean occKitNotIsaiPlus = vms.isSupportContractAvailable() && "2150030428".equals(partArticleNumber);
        final boolean notOccIsaiSafe = hasPart && (occKitIsaiPlus || occKitNotIsaiPlus);

        return !notOccIsaiSafe;
    }

    /**
     * True only when all of these hold: a contract start date is set, the component allows support
     * contracts, the contract is not premium, the start date is less than one whole year from
     * today in either direction, and the agreed first service date is today or earlier. For
     * example, a start two months ago with first service yesterday gives 0 years and 1 day, which
     * returns true.
     */
    public static boolean isVmsIsaiPlusUpgradeEnable(final VmsInstanceModel vmsInstance) {
        final Boolean supportContractAvailable = vmsInstance.getComponent().getSupportContractAvailable();
        final boolean premiumContract = vmsInstance.isPremiumContract();
        final LocalDate contractStartDate = vmsInstance.getContractStartDate();
        if (contractStartDate != null) {
            final LocalDate localDate = LocalDate.now();
            final long yearsBetween = Math.abs(ChronoUnit.YEARS.between(contractStartDate, localDate));
            final long daysBetween = ChronoUnit.DAYS.between(vmsInstance.getAgreedFirstServiceDate(), localDate);
            return supportContractAvailable && !premiumContract && yearsBetween == 0 && daysBetween >= 0;
        }
        return false;
    }

    public static LocalDate getUpgradeIsaiPlusContractEndDate(final LocalDate contractStartDate) {
        final LocalDate currentLocalDate = LocalDate.now();
        // Any start date other than today, earlier or later, ends the contract yesterday; a start
        // date of today ends it today.
        if (Math.abs(ChronoUnit.DAYS.between(contractStartDate, currentLocalDate)) > 0) {
            return currentLocalDate.minusDays(1);
        }
        return currentLocalDate;
    }

    /**
     * Uses the requested fixed schedule when present, otherwise the regular visit schedule, then
     * parses it into visit numbers.
     */
    public static List<Integer> getVisitOrdnumSchedule(final VmsSfc vmsSfc) {
        return getVisitOrdnumSchedule(getVisitSchedule(vmsSfc));
    }

    public static List<Integer> getVisitOrdnumSchedule(final String visitSchedule) {
        // An empty schedule, as StringUtils.isEmpty judges it, gives an empty list instead of a
        // parse error.
        if (StringUtils.isEmpty(visitSchedule)) {
            return new ArrayList<>();
        }

        final String[] visitSchedules = visitSchedule.split(DELIMITER);
        return Arrays.stream(visitSchedules)
                .map(Integer::valueOf)
                .collect(Collectors.toList());
    }

    public static String getVisitSchedule(final VmsSfc sfc) {
        // A non-null requested schedule wins even when it is empty, which then parses to an empty
        // list rather than falling back to the visit schedule.
        return sfc.getRequestedFixedSchedule() != null ? sfc.getRequestedFixedSchedule() : sfc.getVisitSchedule();
    }

    public static boolean isComponentInstalled(final AssetModel asset) {
        return asset != null && asset.isComponentInstalled();
    }

    /**
     * For each instance, checks eleven subsystem labels and adds the instance to a label's list
     * when that option's asset exists and passes isVmsOptionComponentInstalled. Lists keep the
     * input order of instances, labels with no qualifying instance get no key, and HashMap leaves
     * the key order unspecified.
     */
    public static Map<String, List<VmsInstanceModel>> populateVmsOptions(final List<VmsInstanceModel> vmsInstances) {
        final Map<String, List<VmsInstanceModel>> vmsOptions = new HashMap<>();
        vmsInstances.forEach(vmsInstance ->
                Stream.of(
                                "Subsystem OCC Online Cell Counter",
                                "Subsystem VMS Milk Sampler",
                                "Subsystem Herd Navigator",
                                "Subsystem Sampler Intake",
                                "Subsystem Steam Back Flush",
                                "Subsystem Sand Bedding",
                                "Subsystem Teat Cleaning Additive",
                                "Subsystem Plastic Gripper",
                                "Subsystem VMS HW 2025 FRM",
                                "Subsystem Milk Cell Analysis",
                                "Subsystem Liquid Dispenser L100"
                        )
                        .map(optionName -> Optional.ofNullable(vmsInstance.getVmsOption(optionName))
                                .filter(asset -> isVmsOptionComponentInstalled(optionName, asset))
                                .map(asset -> optionName))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .forEach(optionName ->
                                populateVmsOptions(vmsOptions, vmsInstance, optionName)
                        )
        );
        return vmsOptions;
    }

    /**
     * A null or uninstalled asset fails. For the sampler intake label, matched case-insensitively,
     * the installed component must also be the MSU component.
     */
    public static boolean isVmsOptionComponentInstalled(final String optionName, final AssetModel asset) {
        if (!isComponentInstalled(asset)) {
            return false;
        }
        if ("Subsystem Sampler Intake".equalsIgnoreCase(optionName)) {
            return isComponentMsu(asset);
        }
        return true;
    }

    /**
     * Compares the installed component's id with the id looked up for the MSU label; a null asset
     * gives false before getComponent is reached.
     */
    public static boolean isComponentMsu(final AssetModel asset) {
        return isComponentInstalled(asset) && asset.getComponent().getComponentId().equals(Utils.getInstanceId("Component MSU"));
    }

    /**
     * Adds the instance under the label; the put stores a new list for a first-seen label and
     * stores the same list again for a known one.
     */
    private static void populateVmsOptions(final Map<String, List<VmsInstanceModel>> vmsOptions,
                                           final VmsInstanceModel vmsInstance,
                                           final String vmsOptionsName) {
        final List<VmsInstanceModel> vmsInstances;
        if (vmsOptions.containsKey(vmsOptionsName)) {
            vmsInstances = vmsOptions.get(vmsOptionsName);
        } else {
            vmsInstances = new ArrayList<>();
        }
        vmsInstances.add(vmsInstance);
        vmsOptions.put(vmsOptionsName, vmsInstances);
    }

    /**
     * Picks one of two fixed article numbers depending on whether the instance with this ordnum
     * has the MSU sampler intake.
     */
    public static String getExcludedHn100PartArticleNumber(final List<VmsInstanceModel> vmsInstances,
                                                           final Integer assetOrdnum) {
        return isComponentMsuInstalledByVmsInstance(vmsInstances, assetOrdnum)
                ? "2150021481"
                : "2150053102";
    }

    /**
     * Only the first instance with a matching ordnum is checked; no match or a missing sampler
     * intake option gives false.
     */
    private static boolean isComponentMsuInstalledByVmsInstance(final List<VmsInstanceModel> vmsInstances,
                                                                final Integer assetOrdnum) {
        return vmsInstances.stream()
                .filter(vmsInstance -> vmsInstance.getOrdnum().equals(assetOrdnum))
                .findFirst()
                .map(vmsInstance -> vmsInstance.getVmsOption("Subsystem Sampler Intake"))
                .map(VmsUtils::isComponentMsu)
                .orElse(false);
    }

    /**
     * Takes the first entry of each Herd Navigator Sfc group and keeps it only when it has a part.
     * groupingBy never creates an empty group, and the groups come out in HashMap order.
     */
    public static List<SfcModel> getHerdNavigatorSfcModels(final List<VmsInstanceModel> vmsInstances) {
        return getHerdNavigatorSfcModelMap(vmsInstances).values().stream()
                .map(List::getFirst)
                .filter(SfcModel::hasPart)
                .toList();
    }

    /**
     * Instances without a Herd Navigator option are skipped; entries from all remaining instances
     * are pooled by Sfc key.
     */
    public static Map<Sfc, List<SfcModel>> getHerdNavigatorSfcModelMap(final List<VmsInstanceModel> vmsInstances) {
        return vmsInstances.stream()
                .map(vms -> vms.getVmsOption("Subsystem Herd Navigator"))
                .filter(Objects::nonNull)
                .flatMap(asset -> asset.getSfcModels().stream())
                .collect(Collectors.groupingBy(SfcModel::getSfc));
    }

    /**
     * Keeps instances whose sampler intake has a component that is not MSU, sorts them by ordnum,
     * and groups them by the component's article number. Each group is keyed by the asset of its
     * lowest-ordnum instance; for example, instances with ordnums 3 and 1 and the same article
     * form [1, 3], keyed by instance 1's asset. When two groups map to equal keys, the first group
     * is kept.
     */
    public static Map<AssetModel, List<VmsInstanceModel>> getSamplerIntakeAssets(final List<VmsInstanceModel> vmsInstances) {
        return vmsInstances.stream()
                .filter(vmsInstance -> {
                    final AssetModel assetModel = vmsInstance.getVmsOption("Subsystem Sampler Intake");
                    return assetModel != null && assetModel.getComponent() != null && !isComponentMsu(assetModel);
                })
                .sorted(Comparator.comparingInt(VmsInstanceModel::getOrdnum))
                .collect(Collectors.groupingBy(vmsInstance -> Objects.requireNonNull(vmsInstance.getVmsOption("Subsystem Sampler Intake")).getComponent().getArticleNumber()))
                .values().stream()
                .collect(Collectors.toMap(vmsInstanceList -> vmsInstanceList.getFirst().getVmsOption("Subsystem Sampler Intake"),
                        Function.identity(), (existingKey, newKey) -> existingKey)
                );
    }
}
