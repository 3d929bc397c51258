/*
 * Static helpers shared by the quotation client screens, gathered in one non-instantiable class.
 * Many checks classify subsystems, models, systems and consumable types by asking
 * InstanceKeyService, fetched from ApplicationContext on each call, whether an id matches a named
 * instance key. Other helpers fold VMS instance lists into the earliest or latest date, generate
 * delivery date sequences, translate entities through a per-locale map cached at class load, and
 * build or restore the option lists of the delivery overview report. The rest derive display
 * strings, replacement intervals and service-period figures from the active UserSession.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AbstractQuotationMaintenancePlan;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportContractOption;
import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportItemOption;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.utils.Constants;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SerializationUtils;

@Slf4j
public final class Utils {
    /**
     * Resolved once, when the class is first initialized, so the ApplicationCache must be able to
     * supply this bean before any Utils method is used; translate reads its per-locale name maps.
     */
    private static final TranslationMapFactoryBean TRANSLATION_MAP_FACTORY_BEAN = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    private static final String METRIC_MEASUREMENT_UNIT = "km";
    private static final String US_MEASUREMENT_UNIT = "mi";
    private static final String EMPTY_TEXT = "";
    private static final String HYPHEN = " - ";

    /**
     * Returns true if consumableId equals to synchronized service kit consumable id
     *
     * @param consumable is service kit
     * @param assetItem  is synchronized service kit
     * @return true if service kit is synchronized
     */
    public static boolean isEqualId(Consumable consumable, AssetItem assetItem) {
        // Cases in order: both null gives true, exactly one null gives false, otherwise the ids
        // are compared. A consumable id of 5 against asset id 5 is true, and against asset id 7 is
        // false. A null consumable id with asset id 7 reaches the second id branch and compares 7
        // with null, giving false. Both ids null gives true.
        boolean result;
        if (ObjectUtils.allAreNull(consumable, assetItem)) {
            result = true;
        } else if (consumable == null || assetItem == null) {
            result = false;
        } else if (consumable.getConsumableId() != null) {
            result = consumable.getConsumableId().equals(assetItem.getId());
        } else if (assetItem.getId() != null) {
            result = assetItem.getId().equals(consumable.getConsumableId());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Every classification helper below funnels through here, looking the service bean up by name
     * on each call.
     */
    public static boolean isInstanceKeyFound(String instanceKey, Long id) {
        InstanceKeyService instanceKeyService = ApplicationContext.getBean("instanceKeyService", InstanceKeyService.class);
        return instanceKeyService.isInstanceKeyFound(instanceKey, id);
    }

    public static Long getInstanceId(String instanceKey) {
        InstanceKeyService instanceKeyService = ApplicationContext.getBean("instanceKeyService", InstanceKeyService.class);
        return instanceKeyService.getInstanceId(instanceKey);
    }

    public static String getSystemInstanceName(Long systemId) {
        InstanceKeyService instanceKeyService = ApplicationContext.getBean("instanceKeyService", InstanceKeyService.class);
        return instanceKeyService.getSystemInstanceName(systemId);
    }

    /**
     * Generates a list of exchange dates from the start delivery date up to and
     * including the end date, stepping by the exchange interval in days and
     * limited to the given quantity.
     *
     * @return exchange interval sequence.
     */
    public static List<LocalDateTime> generateExchangeIntervals(LocalDateTime startDate, LocalDateTime endDate,
                                                                Integer exchangeInterval, Integer quantity) {
        // An interval that is null, zero or negative skips the block and leaves this list empty,
        // not even holding the start date.
        List<LocalDateTime> dates = new ArrayList<>();
        log.debug("Exchange interval is equal {} ", exchangeInterval);
        if (exchangeInterval != null && exchangeInterval > 0) {
            log.debug("start delivery date = {} ", startDate);
            // The start date is always added first, even if it lies after the end date or quantity
            // is zero, so a non-empty result holds at least one date.
            dates.add(startDate);

            LocalDateTime curDate = startDate.plusDays(exchangeInterval);
            // Both the end date bound (inclusive) and the quantity cap stop the loop. Start at day
            // 0, interval 30, end at day 90 and quantity 10 gives days 0, 30, 60 and 90; with
            // quantity 2 it gives days 0 and 30.
            while ((curDate.isBefore(endDate) || curDate.isEqual(endDate)) && dates.size() < quantity) {
                log.debug("next delivery date = {} ", curDate);
                dates.add(curDate);
                curDate = curDate.plusDays(exchangeInterval);
            }
        }
        return dates;
    }

    /**
     * Generates a list of exchange dates from the start delivery date up to and
     * including the end date, stepping by the exchange interval in hours and
     * limited to the given quantity.
     *
     * @return exchange interval sequence.
     */
    public static List<LocalDateTime> generateExchangeIntervalsInHours(LocalDateTime startDate, LocalDateTime endDate, Integer exchangeInterval, Integer quantity) {
        // Same rules as the day-based variant, but each step adds whole hours; a start at hour 0,
        // interval 12, end at hour 30 and quantity 5 gives hours 0, 12 and 24.
        List<LocalDateTime> dates = new ArrayList<>();

        log.debug("Exchange interval is equal {} ", exchangeInterval);
        if (exchangeInterval != null && exchangeInterval > 0) {
            log.debug("start delivery date = {}", startDate);
            dates.add(startDate);

            LocalDateTime curDate = startDate.plusHours(exchangeInterval);
            while ((curDate.isBefore(endDate) || curDate.isEqual(endDate)) && dates.size() < quantity) {
                log.debug("next delivery date = {}", curDate);
                dates.add(curDate);
                curDate = curDate.plusHours(exchangeInterval);
            }
        }
        return dates;
    }

    public static LocalDate getVmsPlantStartDate(List<VmsInstanceModel> vmsInstances) {
        // Returns the earliest non-null plant start date, or null for an empty list or when no
        // instance has one. A null date on the first instance leaves the running value null, so
        // the next instance's date takes its place.
        LocalDate plantStartDate = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (plantStartDate == null) {
                plantStartDate = vmsInstance.getPlantStartDate();
            }
            if (vmsInstance.getPlantStartDate() != null && plantStartDate.isAfter(vmsInstance.getPlantStartDate())) {
                plantStartDate = vmsInstance.getPlantStartDate();
            }
        }
        return plantStartDate;
    }

    public static LocalDate getVmsContractStartDate(List<VmsInstanceModel> vmsInstances) {
        // Earliest contract start across the instances, following the same null-skipping pattern;
        // used by geContractStartDate for VMS quotations.
        LocalDate contractStartDate = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (contractStartDate == null) {
                contractStartDate = vmsInstance.getContractStartDate();
            }
            if (vmsInstance.getContractStartDate() != null && contractStartDate.isAfter(vmsInstance.getContractStartDate())) {
                contractStartDate = vmsInstance.getContractStartDate();
            }
        }
        return contractStartDate;
    }

    public static Date getStoredVmsContractStartDate(List<VmsInstance> vmsInstances) {
        // Stored-entity counterpart working on java.util.Date: after() picks out the earliest
        // start date, and an empty list yields null.
        Date contractStartDate = null;
        for (VmsInstance vmsInstance : vmsInstances) {
            if (contractStartDate == null) {
                contractStartDate = vmsInstance.getContractStartDate();
            }
            if (vmsInstance.getContractStartDate() != null && contractStartDate.after(vmsInstance.getContractStartDate())) {
                contractStartDate = vmsInstance.getContractStartDate();
            }
        }
        return contractStartDate;
    }

    public static LocalDate getVmsContractEndDate(List<VmsInstanceModel> vmsInstances) {
        // Latest contract end date across the instances; isBefore replaces the running value
        // whenever a later non-null end date turns up.
        LocalDate contractEndDate = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (contractEndDate == null) {
                contractEndDate = vmsInstance.getContractEndDate();
            }
            if (vmsInstance.getContractEndDate() != null && contractEndDate.isBefore(vmsInstance.getContractEndDate())) {
                contractEndDate = vmsInstance.getContractEndDate();
            }
        }
        return contractEndDate;
    }

    public static Date getStoredVmsContractEndDate(List<VmsInstance> vmsInstances) {
        // Stored-entity counterpart using Date.before to keep the latest end date; null when the
        // list is empty or no instance has an end date.
        Date contractEndDate = null;
        for (VmsInstance vmsInstance : vmsInstances) {
            if (contractEndDate == null) {
                contractEndDate = vmsInstance.getContractEndDate();
            }
            if (vmsInstance.getContractEndDate() != null && contractEndDate.before(vmsInstance.getContractEndDate())) {
                contractEndDate = vmsInstance.getContractEndDate();
            }
        }
        return contractEndDate;
    }

    public static String getActiveCurrencyName() {
        // The currency symbol is preferred, and the ISO alpha code is shown only when the active
        // currency has no symbol.
        return UserSession.getInstance().getActiveCurrency().getCurrencySymbol() != null
                ? UserSession.getInstance().getActiveCurrency().getCurrencySymbol()
                : UserSession.getInstance().getActiveCurrency().getIsoCodeAlpha();
    }

    public static String getTranslation(TranslatableEntity e) {
        // Returns null both for a null entity and for an entity without a name, so callers cannot
        // tell those cases apart.
        if (e != null && e.getName() != null) {
            return e.getName();
        } else {
            return null;
        }
    }

    public static String translate(Long translationKeyId) {
        // Uses the session's active locale; the two-argument overload allows an explicit one.
        AsqLocale locale = UserSession.getInstance().getActiveLocale();
        return translate(translationKeyId, locale);
    }

    public static String translate(Long translationKeyId, AsqLocale locale) {
        Map<Long, String> translationMap = TRANSLATION_MAP_FACTORY_BEAN.getNameMap(locale);
        // A null key short-circuits to null; a key missing from the locale's map also yields null,
        // from Map.get.
        return translationKeyId != null ? translationMap.get(translationKeyId) : null;
    }

    public static boolean isTranslationEmpty(TranslatableEntity e) {
        // True for a null entity or a null name; an empty name still counts as present.
        if (e != null) {
            return e.getName() == null;
        } else {
            return true;
        }
    }

    /**
     * Decides whether a consumable is displayed for the selected claw or shell.
     * Outside conventional milking every consumable is displayed.
     * When the claw or shell uses cartridges, liners are hidden and a Short Milk Tube is displayed only if installed.
     * Otherwise cartridges are hidden.
     *
     * @param isConventionalMilking
     * @param clawOrShellUsesCartridges
     * @param asset
     * @return boolean
     */
    public static boolean isShowConsumableBasedOnSelectedClawOrShell(boolean isConventionalMilking, boolean clawOrShellUsesCartridges, AssetModel asset) {
        // Only the conventional milking case filters anything; every other case shows the
        // consumable.
        if (!isConventionalMilking) {
            return true;
        }
        Long consumableTypeId = asset.getConsumableType().getConsumableTypeId();
        if (clawOrShellUsesCartridges) {
            // The Short Milk Tube check runs before the liner check, so such a tube is governed
            // only by its installed flag.
            if (isInstanceKeyFound("Consumable Type Short Milk Tube", consumableTypeId)) {
                return asset.isConsumableInstalled();
            }
            return !isInstanceKeyFound("Consumable Type Liner", consumableTypeId);
        }
        return !isInstanceKeyFound("Consumable Type Cartridge", consumableTypeId);
    }

    public static Optional<Component> getSelectedClawOrShellComponent(List<SubsystemTreeSection> subsystemTreeSections, SubsystemModel subsystem) {
        // Only claw or shell subsystems get a result; for any other subsystem the tree is not
        // searched and an empty Optional comes back.
        final Long subsystemId = subsystem.getId();
        if (isInstanceKeyFound("Subsystem Shell", subsystemId) || isInstanceKeyFound("Subsystem Claw", subsystemId)) {
            Optional<Component> selectedClawComponentOptional = getComponentBySubsystemInstanceKey(subsystemTreeSections, subsystem, 0, "Subsystem Claw");
            Optional<Component> selectedShellComponentOptional = getComponentBySubsystemInstanceKey(subsystemTreeSections, subsystem, 0, "Subsystem Shell");
            // When both a shell and a claw component are installed, the shell component wins.
            return selectedShellComponentOptional.isPresent() ? selectedShellComponentOptional : selectedClawComponentOptional;
        }
        return Optional.empty();
    }

    private static Optional<Component> getComponentBySubsystemInstanceKey(List<SubsystemTreeSection> subsystemTreeSections, SubsystemModel subsystem,
                                                                          Integer assetOrdnum, String subsystemInstanceKey) {
        final Long subsystemId = subsystem.getId();
        // If the given subsystem itself matches the key, its asset at the given ordnum is used
        // directly; otherwise the first tree section whose root subsystem matches supplies that
        // asset. No match yields an empty Optional.
        Optional<AssetModel> assetModelOptional = isInstanceKeyFound(subsystemInstanceKey, subsystemId)
                ? Optional.of(subsystem.getAsset(assetOrdnum))
                : subsystemTreeSections.stream()
                .filter(section -> isInstanceKeyFound(subsystemInstanceKey, section.getRoot().getSubsystem().getId()))
                .findFirst()
                .map(SubsystemTreeSection::getRoot)
                .map(SubsystemTreeNode::getSubsystem)
                .map(subsystemModel -> subsystemModel.getAsset(assetOrdnum));

        // A component is returned only when the asset reports it as installed.
        return assetModelOptional
                .filter(AssetModel::isComponentInstalled)
                .map(AssetModel::getComponent);
    }

    /**
     * Consider we give 1000 milking hours to receive a new unit of the consumable (in theory). How many months does this correspond to?
     *
     * @param frequencyInHours is milking hours
     * @return number months replacement
     */
    public static int convertFrequencyHoursToMonths(int frequencyInHours) {
        // Integer division drops partial thousands before multiplying: 2500 hours gives 2 times 6,
        // so 12 months, and 999 hours gives 0.
        return (frequencyInHours / 1000) * 6;
    }

    public static int convertFrequencyMonthsToHours(int frequencyInMonths) {
        // Multiplies before dividing: 12 months gives 12000 / 6, so 2000 hours. This is not the
        // exact inverse of the hours conversion above, since 2500 hours maps to 12 months and back
        // to 2000.
        return (frequencyInMonths * 1000) / 6;
    }

    /**
     * @return String representation active user username
     */
    public static String getActiveUserUsername() {
        User activeUser = UserSession.getInstance().getActiveUser();
        // A session without an active user yields an empty string rather than null.
        return activeUser == null ? EMPTY_TEXT : activeUser.getUsername();
    }

    public static LocalDate getVmsRecommendedDateOfNextService(List<VmsInstanceModel> vmsInstances) {
        // Earliest non-null recommended next-service date across the instances, or null for an
        // empty list.
        LocalDate recommendedDateOfNextService = null;

        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (recommendedDateOfNextService == null) {
                recommendedDateOfNextService = vmsInstance.getRecommendedDateOfNextService();
            }
            if (vmsInstance.getRecommendedDateOfNextService() != null && recommendedDateOfNextService.isAfter(vmsInstance.getRecommendedDateOfNextService())) {
                recommendedDateOfNextService = vmsInstance.getRecommendedDateOfNextService();
            }
        }
        return recommendedDateOfNextService;
    }

    /**
     * @return "km" or "mi"
     */
    public static String getMeasurementUnit() {
        // Any measurement system id other than 2 falls back to kilometres.
        int activeMeasurementSysId = UserSession.getInstance().getMeasurementSystem().getMeasurementSystemId().intValue();
        // measurement system id 2 is the US system
        return 2 == activeMeasurementSysId ? US_MEASUREMENT_UNIT : METRIC_MEASUREMENT_UNIT;
    }

    public static String getTotalInvestmentPeriodByDates(LocalDate contractStartDate, LocalDate contractEndDate) {
        StringBuilder sb = new StringBuilder();
        // A missing date becomes an empty string, so both dates null still yields the separator
        // alone, " - ".
        String startDate = contractStartDate == null ? EMPTY_TEXT : ExtendedStringUtils.convertLocalDate(contractStartDate);
        String endDate = contractEndDate == null ? EMPTY_TEXT : ExtendedStringUtils.convertLocalDate(contractEndDate);
        sb.append(startDate);
        sb.append(HYPHEN);
        sb.append(endDate);
        return sb.toString();
    }

    /**
     * @param consumable       entity to calculate replacementInterval
     * @param exchangeInterval value to calculate replacementInterval based on this
     * @return replacement interval
     */
    public static int getReplacementIntervalByExchangeInterval(Consumable consumable, int exchangeInterval) {
        ConsumableType consumableType = consumable.getConsumableType();
        String consumableMeasurementUnitName = consumable.getMeasurementUnit().getName();

        // Only a short pulse tube whose unit matches the session's pieces unit takes the
        // multiplying branch; other consumables are divided.
        boolean shortPulseTubeByPcs = consumableType.equals(ConsumableTypeEnum.SHORT_PULSE_TUBE.getConsumableType())
                && consumableMeasurementUnitName.equals(UserSession.getInstance().getPiecesUnit().getName());

        if (shortPulseTubeByPcs) {
            // Multiplies and truncates: an interval of 3 gives 91.3125, rounded down to 91.
            return BigDecimal.valueOf(exchangeInterval).multiply(BigDecimal.valueOf(30.4375), MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN).intValue();
        }
        // Divides by 24 and rounds up, so any remainder counts as a whole unit: 50 gives 2.08,
        // returned as 3, and 48 gives exactly 2.
        return BigDecimal.valueOf(exchangeInterval).divide(BigDecimal.valueOf(24L), MathContext.DECIMAL64).setScale(0, RoundingMode.UP).intValue();
    }

    /**
     * Checks that the contract end date is not in the past and lies within the next three months.
     *
     * @param contractEndDate
     * @return boolean value corresponding to validation
     */
    public static boolean validateContractEndDate(LocalDate contractEndDate) {
        LocalDate currentDate = LocalDate.now();
        // ChronoUnit counts only complete months, so an end date less than one month ahead gives 0
        // months.
        long monthsBetween = ChronoUnit.MONTHS.between(currentDate, contractEndDate);
        long daysBetween = ChronoUnit.DAYS.between(currentDate, contractEndDate);

        // With 0 whole months the day count decides, so an end date later today or in the coming
        // weeks passes while one five days ago fails. Otherwise 1 to 3 whole months passes, and 4
        // or more, or a negative month count, fails.
        return monthsBetween == 0 ? daysBetween >= 0 : monthsBetween >= 0 && monthsBetween <= 3;
    }

    public static boolean isVoluntary(Model model) {
        // A null model is never voluntary; otherwise the model id must match the VMS model
        // instance key.
        if (model != null) {
            return isInstanceKeyFound("Model VMS", model.getModelId());
        }
        return false;
    }

    /**
     * Private constructor, just to prevent instantiation.
     */
    private Utils() {
    }

    /**
     * This method deeply clone the passed in Serializable object. This means that
     * not just references to data is cloned, but also the data is cloned. You get a
     * real clone of all bytes by having this object serialized and deserialized.
     *
     * @param objectToClone
     * @return cloned object
     */
    public static Object deepCloneSerializable(Serializable objectToClone) {
        // Any exception from SerializationUtils is logged and null is returned, so callers must
        // handle a null clone.
        Object clone = null;
        try {
            clone = SerializationUtils.clone(objectToClone);
        } catch (Exception e) {
            log.error("deepCloneSerializable failed", e);
        }
        return clone;
    }

    public static boolean isMilkingUnitsCount(BigDecimal milkingUnitsCount) {
        // Null, zero and negative counts are all rejected; only a strictly positive value counts.
        return milkingUnitsCount != null && milkingUnitsCount.compareTo(BigDecimal.ZERO) > 0;
    }

    public static boolean isCartridgeServiceKit(String cartridgeArticleNumber) {
        // Matches only two fixed article numbers; a null argument throws NullPointerException when
        // equals is called on it.
        return cartridgeArticleNumber.equals("2150009542") || cartridgeArticleNumber.equals("2150023838");
    }

    public static boolean isAmendSignedContract(QuotationModel quotationModel) {
        // VMS quotations delegate to VmsUtils over their instances; others need both the signed
        // flag and a recorded sign date.
        return quotationModel.isVoluntary() ? VmsUtils.isVmsContractSigned(quotationModel.getVmsInstances())
                : quotationModel.isContractSigned() && quotationModel.getContractSignDate() != null;
    }

    public static String getAmendmentDateMessage(ResourceBundle resourceBundle, LocalDate contractSignDate) {
        // The sign date is inserted into the format pattern read from the resource bundle under
        // the confirmation key.
        return String.format(resourceBundle.getString("systemEditPane.latestAmendmentDate.confirm.message"), contractSignDate);
    }

    public static boolean isMilkingSystem(QuotationSystem quotationSystem) {
        return Utils.isInstanceKeyFound("System Milking", quotationSystem.getSystemId());
    }

    public static boolean isCmsMilkingSystem(QuotationModel quotationModel) {
        // A CMS milking system is a milking system whose model is not the VMS model, so a VMS
        // model on a milking system returns false.
        return Utils.isMilkingSystem(quotationModel.getSystem()) && !Utils.isVoluntary(quotationModel.getModel());
    }

    public static String getQuotationBillingFrequency(ResourceBundle resourceBundle, Integer frequency, boolean milkingSelected) {
        String resourceKey;
        // A null frequency fails with NullPointerException when unboxed for the switch; codes 1 to
        // 6 map to fixed bundle keys.
        switch (frequency) {
            case 1:
                resourceKey = "frequency.value.annually";
                break;
            case 2:
                resourceKey = "frequency.value.monthly";
                break;
            case 3:
                resourceKey = "frequency.value.biMonthly";
                break;
            case 4:
                resourceKey = "frequency.value.quarterly";
                break;
            case 5:
                resourceKey = "frequency.value.halfYear";
                break;
            case 6:
                resourceKey = "frequency.value.fourMonths";
                break;
            default:
                // Unknown codes fall back to monthly for milking and to an empty key otherwise,
                // which then skips the bundle lookup and returns an empty string.
                resourceKey = milkingSelected? "frequency.value.monthly" : EMPTY_TEXT;
        }
        return resourceKey.isEmpty() ? EMPTY_TEXT : resourceBundle.getString(resourceKey);
    }

    public static List<VisitModel> getMaintenancePlanVisits(AbstractQuotationMaintenancePlan maintenancePlan) {
        // Returns a new list without visits whose type is null; the plan's own visit list is not
        // changed.
        return maintenancePlan
                .getVisits()
                .stream()
                .filter(visitModel -> visitModel.getVisitType() != null)
                .collect(Collectors.toList());
    }

    public static boolean isChildAssetSectionForMultiSelection(Long subsystemModelId) {
        return isInstanceKeyFound("Subsystem Receiver Inlet", subsystemModelId)
                || isInstanceKeyFound("Subsystem Feeding Station", subsystemModelId);
    }

    public static boolean isEmptyChildAssetSectionForMultiSelection(Long subsystemModelId) {
        // Accepts everything the multi-selection check accepts, and also the feeding station hose
        // subsystem.
        return isChildAssetSectionForMultiSelection(subsystemModelId)
                || isInstanceKeyFound("Subsystem Feeding Station Hose", subsystemModelId);
    }

    public static Integer getCurrentAssetOrdnum(AssetModel assetModel) {
        Integer currentAssetOrdnum = assetModel.getAssetOrdnum();
        Integer currentParentAssetOrdnum = assetModel.getParentAssetOrdnum();
        // A child asset above the basic ordnum that has a non-negative parent ordnum reports its
        // parent's ordnum, so a parent ordnum of 1 is returned. A parent ordnum of -1 keeps the
        // asset's own ordnum. Null ordnums throw when unboxed.
        return currentAssetOrdnum > Constants.BASIC_ASSET_ORDNUM && currentParentAssetOrdnum >= 0
                ? currentParentAssetOrdnum : currentAssetOrdnum;
    }

    public static boolean isDisabledRenewalContractButton(QuotationModel quotation) {
        // A quotation already linked to a renewal quotation always disables the button.
        boolean renewalContract = quotation.getRenewalContractQuotationId() != null;
        if (quotation.isVoluntary()) {
            // A VMS quotation is disabled when none of its instances has both contract dates set;
            // an empty instance list also disables it.
            return renewalContract || quotation.getVmsInstances().stream().noneMatch(Utils::isExistVmsInstance);
        } else {
            return renewalContract || quotation.getContractStartDate() == null || quotation.getContractEndDate() == null;
        }
    }

    /**
     * An instance counts as existing only when both contract dates are set.
     */
    public static boolean isExistVmsInstance(VmsInstanceModel vmsInstance) {
        return vmsInstance.getContractStartDate() != null && vmsInstance.getContractEndDate() != null;
    }

    public static ObservableList<DeliveryOverviewReportItemOption> initDeliveryOverviewReportItemOptions(ResourceBundle resourceBundle) {
        ObservableList<DeliveryOverviewReportItemOption> itemList = FXCollections.observableArrayList();
        // Insertion order matters: the first entry, CONSUMABLES, is the fallback used by
        // getSavedDeliveryOverviewReportItemOption.
        itemList.add(new DeliveryOverviewReportItemOption(DeliveryOverviewReportItemOptionEnum.CONSUMABLES, resourceBundle.getString("DeliveryOverviewReportWizard.label.consumables")));
        itemList.add(new DeliveryOverviewReportItemOption(DeliveryOverviewReportItemOptionEnum.PARTS, resourceBundle.getString("DeliveryOverviewReportWizard.label.parts")));
        itemList.add(new DeliveryOverviewReportItemOption(DeliveryOverviewReportItemOptionEnum.ALL, resourceBundle.getString("DeliveryOverviewReportWizard.label.all")));
        return itemList;
    }

    public static DeliveryOverviewReportItemOption getSavedDeliveryOverviewReportItemOption(ObservableList<DeliveryOverviewReportItemOption> itemList, DeliveryOverviewReportItemOptionEnum deliveryOverviewItemOption) {
        // Falls back to the first item when no option matches the saved key. The orElse argument
        // is evaluated eagerly, so an empty list throws IndexOutOfBoundsException.
        return itemList.stream().filter(item -> item.getKey().equals(deliveryOverviewItemOption)).findFirst().orElse(itemList.get(0));
    }

    public static ObservableList<DeliveryOverviewReportContractOption> initDeliveryOverviewReportContractOptions(ResourceBundle resourceBundle) {
        ObservableList<DeliveryOverviewReportContractOption> contractList = FXCollections.observableArrayList();
        // SIGNED is inserted first and becomes the fallback for
        // getSavedDeliveryOverviewReportContractOption.
        contractList.add(createDeliveryOverviewReportContractOption(DeliveryOverviewReportContractOptionEnum.SIGNED, resourceBundle.getString("DeliveryOverviewReportWizard.label.signedContracts")));
        contractList.add(createDeliveryOverviewReportContractOption(DeliveryOverviewReportContractOptionEnum.NOT_SIGNED, resourceBundle.getString("DeliveryOverviewReportWizard.label.notSignedContracts")));
        contractList.add(createDeliveryOverviewReportContractOption(DeliveryOverviewReportContractOptionEnum.ALL, resourceBundle.getString("DeliveryOverviewReportWizard.label.allContracts")));
        return contractList;
    }

    public static DeliveryOverviewReportContractOption getSavedDeliveryOverviewReportContractOption(ObservableList<DeliveryOverviewReportContractOption> contractList, DeliveryOverviewReportContractOptionEnum deliveryOverviewReportContractOption) {
        // Same lookup as the item version: the first matching key wins, or else the first list
        // entry, and an empty list throws.
        return contractList.stream().filter(contract -> contract.getKey().equals(deliveryOverviewReportContractOption)).findFirst().orElse(contractList.get(0));
    }

    private static DeliveryOverviewReportContractOption createDeliveryOverviewReportContractOption(DeliveryOverviewReportContractOptionEnum contractOptionEnum, String contractOptionValue) {
        return new DeliveryOverviewReportContractOption(contractOptionEnum, contractOptionValue);
    }

    public static LocalDate geContractStartDate(QuotationModel quotationModel) {
        // VMS quotations take the earliest start across their instances; others use the
        // quotation's own contract start date.
        return quotationModel.isVoluntary() ? getVmsContractStartDate(quotationModel.getVmsInstances()) : quotationModel.getContractStartDate();
    }

    public static String getInstanceComponentName(String instanceName) {
        String COMPONENT_NOT_FOUND = " NOT FOUND";
        // This default with " NOT FOUND" appended is returned when the key has no id, no component
        // exists for it, or the service throws.
        String result = instanceName + COMPONENT_NOT_FOUND;
        Long instanceId = getInstanceId(instanceName);
        if (!NumericUtils.isEmpty(instanceId)) {
            try {
                ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
                Component component = componentService.getComponent(instanceId);
                if (component != null) {
                    // The component name in the active locale is upper-cased before it is
                    // returned.
                    result = component.getName(UserSession.getInstance().getActiveLocale()).toUpperCase();
                }
            } catch (ServiceException exception) {
                log.error(exception.getMessage(), exception);
            }
        }
        return result;
    }

    public static void prepareSuppliers(QuotationModel quotation, ObservableList<UserSupplierWrapper> suppliers,
                                        AsqComboBoxControl<UserSupplierWrapper> comboSuppliers) {
        Integer userId;
        if (quotation == null) {
            // Without a quotation the remote session user's id is used; otherwise the quotation
            // customer's user id is narrowed to an int.
            userId = UserSession.getInstance().getRemoteUser().getId();
        } else {
            userId = quotation.getCustomer().getUserId().intValue();
        }

        UserSupplierService userSupplierService = ApplicationContext.getBean(UserSupplierService.class);
        List<UserSupplierWrapper> userSuppliers = userSupplierService.getWrapperList(userId);

        // Suppliers are appended to the given list without clearing it first, so calling this
        // twice duplicates entries; the combo then shows that same list.
        suppliers.addAll(FXCollections.observableList(userSuppliers));
        comboSuppliers.setItems(suppliers);
    }

    /**
     * Checks whether boolean value has been changed.
     *
     * @param oldValue value of property before boolean value has been changed.
     * @param newValue value of property after boolean value has been changed.
     * @return {@code true} if property has changed (was {@code true} and become
     * {@code false} or vice versa), otherwise {@code false}.
     */
    public static boolean isChangedBooleanValue(Boolean oldValue, Boolean newValue) {
        // Only a TRUE to FALSE or FALSE to TRUE change counts; any change involving null, such as
        // null to TRUE, returns false.
        return Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)
                || Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue);
    }

    public static BigDecimal getConsumptionPeriod(QuotationDetergent detergentModel) {
        Detergent detergent = detergentModel.getDetergent();
        MeasurementUnit measurementUnit = detergent.getMeasurementUnit();

        // Weight-based detergents use the session's weight unit and all others the volume unit, so
        // the result is in the user's chosen unit.
        MeasurementUnit userUnit = MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())
                ? UserSession.getInstance().getWeightUnit() : UserSession.getInstance().getVolumeUnit();

        BigDecimal drumCount = BigDecimal.valueOf(detergentModel.getDrumsDeliveredPerYear());
        ConversionHelper conversionHelper = new ConversionHelper();
        // Converts the package quantity into the user's unit before the yearly total is computed.
        BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(), measurementUnit, userUnit);
        BigDecimal totalConsumptionPerYear = ConsumableCalculator.getYearConsumption(drumCount, drumVolume);
        // The yearly consumption from ConsumableCalculator is divided by 365 at DECIMAL64
        // precision to give a per-day figure.
        return totalConsumptionPerYear.divide(BigDecimal.valueOf(365L), MathContext.DECIMAL64);
    }

    public static int getDaysInServicePeriod(MilkingQuotation milking, QuotationDetergent detergentModel) {
        Date firstDeliveryDate = detergentModel.getFirstDeliveryDate();

        // VMS quotations measure the period across their instances; others use the quotation's
        // contract end date or its total day count.
        if (milking.isVoluntary()) {
            LocalDate startDate = null, endDate = null;
            int totalDaysInServicePeriod = 0;

            if (milking.isVoluntary()) {
                for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                    // Finds the earliest start and latest end across the instances in one pass,
                    // with the same null-skipping rule as getVmsContractStartDate and
                    // getVmsContractEndDate.
                    if (startDate == null) {
                        startDate = vmsInstance.getContractStartDate();
                    }
                    if (endDate == null) {
                        endDate = vmsInstance.getContractEndDate();
                    }
                    if (vmsInstance.getContractStartDate() != null && startDate.isAfter(vmsInstance.getContractStartDate())) {
                        startDate = vmsInstance.getContractStartDate();
                    }
                    if (vmsInstance.getContractEndDate() != null && endDate.isBefore(vmsInstance.getContractEndDate())) {
                        endDate = vmsInstance.getContractEndDate();
                    }
                }

                if (startDate != null && endDate != null) {
                    // Stays 0 unless both an earliest start and a latest end were found.
                    totalDaysInServicePeriod = TemporalUtils.daysBetween(startDate, endDate);
                }

                // without a first delivery date the full VMS contract period is used
                return firstDeliveryDate != null ? TemporalUtils.daysBetween(TemporalUtils.asLocalDate(firstDeliveryDate), endDate) : totalDaysInServicePeriod;
            }
        }

        // For non-VMS quotations the period runs from the first delivery date to the contract end
        // date, or otherwise falls back to the quotation's total day count.
        return firstDeliveryDate != null ? TemporalUtils.daysBetween(TemporalUtils.asLocalDate(firstDeliveryDate),
                milking.getContractEndDate()) : milking.getTotalDaysCountInQuotation().intValue();
    }
}
