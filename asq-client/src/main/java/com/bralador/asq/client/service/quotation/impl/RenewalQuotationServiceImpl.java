/*
 * Copies a parent quotation into a renewal quotation model. It carries over general fields,
 * discounts and billing, the milking, cooling or feeding parameters, detergents and dosages,
 * groups, assets, additional articles, SFC and part entries, labour times and advisory parameters.
 * fillRenewalQuotationWithQuotationData runs these steps in a fixed order, because later steps
 * read maps that earlier ones fill. For voluntary (VMS) quotations the caller first supplies the
 * selected parent VMS instance ordnums; the renewed instances are renumbered, and the
 * parent-to-renewal ordnum map then decides which assets, asset links and dosages are carried over
 * and under which ordnums. This state lives in the service's instance fields, each cleared before
 * the step that fills it, and public date helpers step a date forward by whole intervals past the
 * span up to an end date.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AbstractSfcModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.CoolingSfc;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.feeding.FeedingSfc;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.MilkingSfc;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.RenewalQuotationService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Fill renewal Quotation by Parent Quotation.
 */
@Service("renewalQuotationService")
public class RenewalQuotationServiceImpl implements RenewalQuotationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RenewalQuotationServiceImpl.class);

    /**
     * Technical service belong PASS group.
     */
    private static final String ADVISORY_TECHNICAL_SERVICE_PASS = "PASS";
    /**
     * Together with PASS, these short names mark the advisory technical services that
     * isCustomAdvisoryService does not treat as custom one-time services.
     */
    private static final String ADVISORY_TECHNICAL_SERVICE_DDA = "DDA";
    private static final String ADVISORY_TECHNICAL_SERVICE_DCA = "DCA";
    private static final String ADVISORY_TECHNICAL_SERVICE_FRM = "FRM";

    /**
     * Selected Parent Quotation VmsInstance Ordnums.
     */
    private final List<Integer> renewalVmsInstanceOrdnums = new ArrayList<>();

    /**
     * Selected Parent Quotation Labor Visit Times.
     */
    private final Map<Long, BigDecimal> laborVisitTimes = new HashMap<>();

    /**
     * Link Parent Quotation VmsInstance Ordnums with Quotation VmsInstance Ordnums.
     */
    private final Map<Integer, Integer> vmsInstanceOrdnums = new HashMap<>();

    /**
     * Link Parent Quotation Asset Models with renewal Asset Ordnums.
     */
    private final Map<AssetModel, Integer> parentAssetModels = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillRenewalQuotationWithQuotationData(QuotationModel quotationModel,
            QuotationModel parentQuotationModel, int renewalContractInterval,
            VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        LOGGER.debug("calling fillRenewalQuotationWithQuotationData({}, {}, {}, {})", parentQuotationModel.getId(),
                quotationModel, renewalContractInterval, downgradeContractType);
        // Copies name, notes, labour, SAP, discount and billing fields; for a non-voluntary parent
        // it also starts the renewal contract the day after the parent's end and runs it
        // renewalContractInterval months.
        fillRenewalQuotation(quotationModel, parentQuotationModel, renewalContractInterval);
        // Replaces the renewal's selected animal types with the parent's rather than appending to
        // them.
        fillQuotationAnimalTypes(quotationModel, parentQuotationModel);
        // Running hours come from the parent's last visit and are set only for non-voluntary
        // parents that have one.
        setRunningHours(quotationModel, parentQuotationModel);
        // Rebuilds the per-visit-type labour time map from the parent's visits, so it must run
        // before setLaborTimeForVisit(QuotationModel) applies that map; it also copies travel cost
        // and distance.
        initLaborVisitTimes(quotationModel, parentQuotationModel);

        // Voluntary parents get no next visit frequency, so the system steps below receive null;
        // otherwise the value comes from the parent plan's calculateNextVisitFrequency, or is null
        // when there is no last visit or visit type.
        BigDecimal nextVisitFrequency = !parentQuotationModel.isVoluntary() ? getNextVisitFrequency(parentQuotationModel)
                : null;
        // The system is read from the parent, so both models must be of the concrete class that
        // matches it, or the casts below throw ClassCastException.
        QuotationSystem system = parentQuotationModel.getSystem();

        if (isMilkingSystem(system)) {
            MilkingQuotation milkingQuotation = (MilkingQuotation) quotationModel;

            fillRenewalMilkingQuotation(milkingQuotation, (MilkingQuotation) parentQuotationModel, nextVisitFrequency);

            // Appends a copy of each parent liner guide data row to the renewal's stored list;
            // nothing is removed first.
            fillQuotationLinerGuideData(milkingQuotation, (MilkingQuotation) parentQuotationModel);

            if (milkingQuotation.isVoluntary()) {
                // The parent-to-renewal VMS ordnum map is emptied before renewal instances are
                // numbered, so entries left by an earlier call cannot reach this call's asset and
                // dosage lookups.
                if (!vmsInstanceOrdnums.isEmpty()) {
                    vmsInstanceOrdnums.clear();
                }
                // Must run before dosages and assets are copied below, because those steps read
                // vmsInstanceOrdnums to decide what is renewed and under which ordnum. Only parent
                // instances whose ordnums were passed to initRenewalVmsInstanceOrdnums are copied.
                fillRenewalVmsInstances(milkingQuotation, (MilkingQuotation) parentQuotationModel,
                        renewalContractInterval, downgradeContractType, upgradeIsaiPlus);
            }
        } else if (isCoolingSystem(system)) {
            // Cooling and feeding take nextVisitFrequency as it is, so a null value is written
            // into their agreed-first-service parameter.
            fillRenewalCoolingQuotation((CoolingQuotation) quotationModel, (CoolingQuotation) parentQuotationModel,
                    nextVisitFrequency);
        } else if (isFeedingSystem(system)) {
            fillRenewalFeedingQuotation((FeedingQuotation) quotationModel, (FeedingQuotation) parentQuotationModel,
                    nextVisitFrequency);
        }

        // Prices are refreshed here, after the system parameters and VMS instances are set but
        // before detergents, groups, assets and articles are added.
        quotationModel.refreshQuotationPrices(quotationModel.isContractSigned(),
                TemporalUtils.asDate(quotationModel.getContractSignDate()));

        // Only milking and cooling quotations get cleaning detergents and dosages; feeding skips
        // both.
        if (isMilkingSystem(system) || isCoolingSystem(system)) {
            LOGGER.debug("fillRenewalQuotationWithQuotationData: creating Cleaning detergents");
            getQuotationDetergent(parentQuotationModel)
                    .forEach(quotationDetergent -> createCleaningDetergent(quotationModel, quotationDetergent));

            LOGGER.debug("fillRenewalQuotationWithQuotationData: creating Cleaning detergent dosages");
            // For voluntary parents only dosages owned by a cleaning-routine instance are fetched,
            // and each may be written once for every renewed instance that shares that routine.
            getRenewalDosage(parentQuotationModel)
                    .forEach(parentDosage -> createCleaningDetergentDosage(quotationModel, parentDosage));
        }

        LOGGER.debug("fillRenewalQuotationWithQuotationData: creating groups");
        // Groups without a grouping are skipped, and copied groups start with zero part,
        // consumable and digital-service sums.
        getParentQuotationGroups(parentQuotationModel)
                .forEach(parentQuotationGroup -> creatingGroup(quotationModel, parentQuotationGroup));

        // Registers each stored renewal group on the model, passing the stored asset list as it
        // stands now, before the loop further down creates any asset.
        initRenewalQuotationGroups(quotationModel);

        LOGGER.debug("fillRenewalQuotationWithQuotationData: creating assets");
        // Cleared before assets are copied, because createAssetModel records each visited parent
        // asset and its renewal ordnum here and fillAssetVmsInstances reads that record
        // afterwards.
        if (!parentAssetModels.isEmpty()) {
            parentAssetModels.clear();
        }
        Map<SubsystemModel, List<AssetModel>> parentAssetsBySubsystem = parentQuotationModel.getAssets();
        // Only parent assets with an installed component or consumable are copied; the lambda's
        // parentAssetModels parameter is the subsystem's asset list and hides the field of the
        // same name.
        parentAssetsBySubsystem.forEach((parentSubsystem, parentAssetModels) -> parentAssetModels.stream()
                .filter(assetModel -> assetModel.isComponentInstalled() || assetModel.isConsumableInstalled())
                .forEach(assetModel -> createAssetModel(quotationModel, assetModel)));

        // Installed consumables listed under the parent's groups go through the same copy path.
        getAssetConsumable(parentQuotationModel).forEach(assetModel -> createAssetModel(quotationModel, assetModel));

        if (quotationModel.isVoluntary()) {
            // Runs after all assets exist, because a link is made only when both the VMS instance
            // and the asset have a recorded renewal ordnum.
            fillAssetVmsInstances((MilkingQuotation) quotationModel, (MilkingQuotation) parentQuotationModel);
        }

        LOGGER.debug("fillRenewalQuotationWithQuotationData: creating additional articles");
        List<AdditionalArticle> parentAdditionalArticles = parentQuotationModel.getStoredQuotation()
                .getAdditionalArticleList();
        // The parent contract end date is worked out again for each article; for voluntary parents
        // it comes from the parent's VMS instances.
        parentAdditionalArticles.forEach(parentAdditionalArticle -> creatingAdditionalArticle(quotationModel,
                parentAdditionalArticle, getParentContractEndDate(parentQuotationModel)));

        LOGGER.debug("fillRenewalQuotationWithQuotationData: adding modified SFCs");
        List<QuotationSfc> parentQuotationSfcs = parentQuotationModel.getStoredQuotation().getQuotationSfcList();
        // SFC entries whose Sfc is null, or whose parent system is not milking, cooling or
        // feeding, are not copied.
        parentQuotationSfcs.forEach(parentQuotationSfc -> addingModifiedSfcBySfs(parentQuotationModel, quotationModel,
                parentQuotationSfc));

        List<QuotationPart> parentQuotationParts = parentQuotationModel.getStoredQuotation().getQuotationPartList();
        // Parts go through the same system check, and each is wrapped in a new SFC model of the
        // parent's system type.
        parentQuotationParts.forEach(parentQuotationPart -> addingModifiedSfcByPart(parentQuotationModel,
                quotationModel, parentQuotationPart));

        // Copied only when the parent has a system group id.
        setRenewalQuotationSystemGroup(quotationModel, parentQuotationModel);
        // Adds each parent visit-type labour time to the stored renewal quotation under its visit
        // type id.
        setVisitTypeLabourTimes(quotationModel, parentQuotationModel);
        // Advisory parameters are dated from the renewal's own contract, so this must run after
        // the contract or VMS instance dates above have been set.
        setQuotationAdvisoryContractParameter(quotationModel, parentQuotationModel);

        LOGGER.debug("Quotation created: {}", quotationModel.getStoredQuotation().getFullDetails());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initRenewalVmsInstanceOrdnums(List<Integer> selectedVmsInstanceOrdnums) {
        // Replaces the selected parent VMS ordnums kept on the service. Renewal copies only the
        // parent instances listed here, and initSkippedFirstHydraulicOilVisit reads the list by
        // renewal ordnum, so this must be set first.
        if (!renewalVmsInstanceOrdnums.isEmpty()) {
            renewalVmsInstanceOrdnums.clear();
        }

        // A null argument makes addAll throw NullPointerException after the list has already been
        // cleared.
        renewalVmsInstanceOrdnums.addAll(selectedVmsInstanceOrdnums);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Integer> getRenewalVmsInstanceOrdnums() {
        // Returns the service's own list rather than a copy, so changes made by the caller show up
        // in later renewals.
        return renewalVmsInstanceOrdnums;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLaborTimeForVisit(Map<Long, BigDecimal> laborVisitTimes) {
        // Replaces the per-visit-type labour times built by initLaborVisitTimes, so callers can
        // supply edited values before setLaborTimeForVisit(QuotationModel) applies them; the
        // entries are copied and the argument map is not kept.
        if (!this.laborVisitTimes.isEmpty()) {
            this.laborVisitTimes.clear();
        }

        this.laborVisitTimes.putAll(laborVisitTimes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLaborTimeForVisit(QuotationModel quotationModel) {
        // With an empty map nothing changes, and visits keep their current labour times.
        if (!laborVisitTimes.isEmpty()) {
            if (quotationModel.isVoluntary()) {
                // Voluntary quotations hold visits per VMS instance; other quotations hold them
                // directly.
                quotationModel.getVmsInstances().forEach(this::setLaborTimeForVisit);
            } else {
                quotationModel.getVisits().forEach(this::setLaborTimeForVisit);
            }
        }
    }

    /**
     * Set labor visit time from stored VisitTypes on {@link VisitModel} object.
     * For calculation total quotation price.
     *
     * @param visitModel the {@link VisitModel} object.
     */
    private void setLaborTimeForVisit(VisitModel visitModel) {
        // Visits without a type are left alone; a type id missing from the map sets the labour
        // time to null.
        if (visitModel != null && visitModel.getVisitType() != null) {
            Long visitTypeId = visitModel.getVisitType().getTypeId();

            if (visitTypeId != null) {
                visitModel.setVisitLaborTime(laborVisitTimes.get(visitTypeId));
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public LocalDate getTestDate(VisitModel parentLastVisit, LocalDate reducedTestDate) {

        // Precedence: the given test date first, then the visit's actual service date, then its
        // planned visit date.
        return reducedTestDate != null ? reducedTestDate
                : parentLastVisit.getActualServiceDate() != null ? parentLastVisit.getActualServiceDate() : parentLastVisit.getVisitDate();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Integer calcEstimate(VisitModel parentLastVisit, BigDecimal runningHoursDay, Integer lastEstimate) {
        // Without a daily running-hours figure, the last reading is carried over unchanged.
        if (runningHoursDay == null) {
            return lastEstimate;
        }

        // Example, runningHoursDay(3.5) * daysBetween(480) -> estimate(1680);
        // lastEstimate(100) + estimate(1680) -> calcEstimate(1780)
        BigDecimal estimate = runningHoursDay.multiply(BigDecimal.valueOf(getDaysBetween(parentLastVisit)),
                MathContext.DECIMAL64);

        // intValue drops the fraction, so 3.5 hours times 481 days, which is 1683.5, adds 1683.
        // lastEstimate is unboxed, so it must be non-null whenever runningHoursDay is set.
        return lastEstimate + estimate.intValue();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getDaysBetween(VisitModel parentLastVisit) {
        // Counting starts at the actual service date when the visit has one, otherwise at the
        // planned visit date.
        LocalDate actualServiceDate = parentLastVisit.getActualServiceDate();
        LocalDate startDate = actualServiceDate != null ? actualServiceDate : parentLastVisit.getVisitDate();
        // The end is the day after the contract end of the visit's VMS instance, so the visit must
        // belong to an instance that has a contract end date.
        LocalDate endDate = parentLastVisit.getVmsInstance().getContractEndDate()
                .plusDays(1);

        return TemporalUtils.daysBetween(startDate, endDate, true);
    }

    /**
     * Method each quotation liner guide data from parent quotation to copy data in quotation model.
     *
     * @param milkingQuotation       quotation model.
     * @param parentMilkingQuotation parent quotation model.
     */
    private void fillQuotationLinerGuideData(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {
        LOGGER.debug("fillQuotationLinerGuideData: creating Quotation LinerGuideData");

        // Nothing is added when the parent has no liner guide data; otherwise each row is appended
        // without checking for rows already present.
        List<QuotationLinerGuideData> parentLinerGuideDatas = getQuotationLinerGuideDataList(parentMilkingQuotation);
        if (!parentLinerGuideDatas.isEmpty()) {
            List<QuotationLinerGuideData> linerGuideDatas = getQuotationLinerGuideDataList(milkingQuotation);

            parentLinerGuideDatas.forEach(quotationLinerGuideData -> fillQuotationLinerGuideData(linerGuideDatas,
                    quotationLinerGuideData));
        }
    }

    /**
     * Method copy quotation liner guide data from parent quotation to quotation model.
     *
     * @param linerGuideDatas          list quotation models.
     * @param parentLinerGuideData parent quotation model.
     */
    private void fillQuotationLinerGuideData(List<QuotationLinerGuideData> linerGuideDatas,
            QuotationLinerGuideData parentLinerGuideData) {
        // A new row is built rather than sharing the parent object; only the parameter id and the
        // integer, boolean and timestamp values are copied, and other fields keep their defaults.
        QuotationLinerGuideData quotationLinerGuideData = new QuotationLinerGuideData();
        quotationLinerGuideData.setLinerGuideParameterId(parentLinerGuideData.getLinerGuideParameterId());
        quotationLinerGuideData.setValueInteger(parentLinerGuideData.getValueInteger());
        quotationLinerGuideData.setValueBoolean(parentLinerGuideData.getValueBoolean());
        quotationLinerGuideData.setValueTimestamp(parentLinerGuideData.getValueTimestamp());

        linerGuideDatas.add(quotationLinerGuideData);
    }

    /**
     * Get parent quotation quotation liner guide datas.
     *
     * @param milkingQuotation parent quotation object.
     * @return list of liner guide data objects.
     */
    private List<QuotationLinerGuideData> getQuotationLinerGuideDataList(MilkingQuotation milkingQuotation) {
        return milkingQuotation.getStoredQuotation().getQuotationLinerGuideDataList();
    }

    /**
     * Set labor visit time from stored VisitTypes on {@link VmsInstanceModel} object.
     * For calculation total quotation price.
     *
     * @param vmsInstanceModel the {@link VmsInstanceModel} object.
     */
    private void setLaborTimeForVisit(VmsInstanceModel vmsInstanceModel) {
        // Each visit of the instance takes its labour time from the shared map.
        vmsInstanceModel.getVisits().forEach(this::setLaborTimeForVisit);
    }

    /**
     * Set or update quotation system groupId for {@link QuotationModel}.
     *
     * @param quotationModel       the {@link QuotationModel}.
     * @param parentQuotationModel the parent {@link QuotationModel}.
     */
    private void setRenewalQuotationSystemGroup(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        Quotation parentQuotation = parentQuotationModel.getStoredQuotation();
        Long quotationSystemGroupId = parentQuotation.getQuotationSystemGroupId();
        // The renewal's system group is left untouched when the parent has none.
        if (quotationSystemGroupId != null) {
            Quotation renewalQuotation = quotationModel.getStoredQuotation();

            renewalQuotation.setQuotationSystemGroupId(quotationSystemGroupId);
            renewalQuotation.setQuotationSystemGroup(parentQuotation.getQuotationSystemGroup());
        }
    }

    /**
     * Set labor visit time for {@link QuotationModel}.
     *
     * @param quotationModel       the {@link QuotationModel}.
     * @param parentQuotationModel the parent {@link QuotationModel}.
     */
    private void setVisitTypeLabourTimes(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        // Each parent labour time is added through addMaintenanceVisitTypeLabourTime on the stored
        // renewal quotation.
        parentQuotationModel
                .getVisitTypeLabourTimes()
                .forEach(visitTypeLabourTime -> quotationModel
                        .getStoredQuotation()
                        .addMaintenanceVisitTypeLabourTime(visitTypeLabourTime.getVisitTypeId(),
                                visitTypeLabourTime.getVisitTypeLaborTime()));
    }

    /**
     * Set Advisory Contract Parameters to {@link QuotationAdvisoryContractParameter} on {@link QuotationModel}.
     *
     * @param quotationModel the {@link QuotationModel}.
     * @param parentQuotationModel the {@link QuotationModel} parent quotation.
     */
    private void setQuotationAdvisoryContractParameter(QuotationModel quotationModel,
            QuotationModel parentQuotationModel) {

        QuotationAdvisoryContractParameter parentAdvisoryContractParameter = parentQuotationModel
                .getStoredQuotation().getQuotationAdvisoryContractParameter();
        if (parentAdvisoryContractParameter != null) {
            // Starts from a copy made by the copy constructor, then replaces the quotation id and
            // the service dates.
            QuotationAdvisoryContractParameter advisoryContractParameter = new QuotationAdvisoryContractParameter(
                    parentAdvisoryContractParameter);

            advisoryContractParameter.setQuotationId(quotationModel.getId());
            // Voluntary quotations take start and end from the stored VMS instance list through
            // Utils; others use the stored quotation's contract dates.
            advisoryContractParameter.setAdvisoryServiceStartDate(getDefaultStartDate(quotationModel));
            advisoryContractParameter.setAdvisoryServiceEndDate(getDefaultEndDate(quotationModel));

            quotationModel.getStoredQuotation().setQuotationAdvisoryContractParameter(advisoryContractParameter);
        }
    }

    /**
     * Get quotation detergent list from parent quotation.
     *
     * @param parentQuotationModel the parent {@link QuotationModel}.
     * @return list of quotation detergents {@link QuotationDetergent}.
     */
    private List<QuotationDetergent> getQuotationDetergent(QuotationModel parentQuotationModel) {
        return parentQuotationModel.getStoredQuotation().getQuotationDetergentList();
    }

    /**
     * Get quotation group list from parent quotation.
     *
     * @param parentQuotationModel the parent {@link QuotationModel}.
     * @return list of quotation group {@link QuotationGroup}.
     */
    private List<QuotationGroup> getParentQuotationGroups(QuotationModel parentQuotationModel) {
        return parentQuotationModel.getStoredQuotation().getQuotationGroupList();
    }

    /**
     * Fill Quotation Animal Types.
     *
     * @param quotationModel       Quotation Model.
     * @param parentQuotationModel Parent Quotation Model.
     */
    private void fillQuotationAnimalTypes(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        List<AnimalType> selectedAnimalTypes = quotationModel.getSelectedAnimalTypes();
        // The list is cleared in place, so the renewal model keeps the same list object.
        selectedAnimalTypes.clear();
        selectedAnimalTypes.addAll(parentQuotationModel.getSelectedAnimalTypes());
    }

    /**
     * Fill Renewal Quotation.
     *
     * @param quotationModel          Quotation Model.
     * @param parentQuotationModel    Parent Quotation Model.
     * @param renewalContractInterval Renewal Support Contract Interval.
     */
    private void fillRenewalQuotation(QuotationModel quotationModel, QuotationModel parentQuotationModel,
            int renewalContractInterval) {
        quotationModel.setName(parentQuotationModel.getName());

        // Voluntary quotations get their contract dates per VMS instance in fillVmsInstance, so
        // only non-voluntary ones get quotation-level dates here.
        if (!parentQuotationModel.isVoluntary()) {

            quotationModel.setPlantInstallationDate(parentQuotationModel.getPlantInstallationDate());

            // With an interval of 12, a parent ending on a month's last day gives a start on the
            // next month's first day and an end 12 months after that start.
            LocalDate contractStartDate = parentQuotationModel.getContractEndDate().plusDays(1);
            quotationModel.setContractStartDate(contractStartDate);

            // plusMonths clamps to the last valid day of the month, so a start on the 31st plus
            // one month can end on the 30th or earlier.
            LocalDate contractEndDate = quotationModel.getContractStartDate().plusMonths(renewalContractInterval);
            quotationModel.setContractEndDate(contractEndDate);
        }

        quotationModel.setPublicNotes(parentQuotationModel.getPublicNotes());
        quotationModel.setPersonalNotes(parentQuotationModel.getPersonalNotes());
        quotationModel.setFixedLaborFee(parentQuotationModel.getFixedLaborFee());
        quotationModel.setLaborType(parentQuotationModel.getLaborType());

        quotationModel.setTransferIncompleteTasks(parentQuotationModel.isTransferIncompleteTasks());
        quotationModel.setUserSupplierId(parentQuotationModel.getUserSupplierId());
        quotationModel.setUseCartridgeSmtKit(parentQuotationModel.getUseCartridgeSmtKit());
        quotationModel.setUseCartridgeDeliveryFirst(parentQuotationModel.getUseCartridgeDeliveryFirst());

        // These three helpers copy the SAP ordering flags, the discounts and interest, and the
        // billing terms.
        initSapIntegratedBlock(quotationModel, parentQuotationModel);
        initDiscountsAndInterested(quotationModel, parentQuotationModel);
        initBillingInformationBlock(quotationModel, parentQuotationModel);
    }

    private void initSapIntegratedBlock(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        quotationModel.setSapIntegrated(parentQuotationModel.isSapIntegrated());
        quotationModel.setOrderCombination(parentQuotationModel.isOrderCombination());
        quotationModel.setBulkOrder(parentQuotationModel.getBulkOrder());
        quotationModel.setCompleteDelivery(parentQuotationModel.getCompleteDelivery());
    }

    private void initDiscountsAndInterested(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        // Each parent DiscountInterest is duplicated through its copy constructor, so the renewal
        // does not share those objects with the parent.
        List<DiscountInterest> discountInterests = quotationModel.getDiscountsAndInterests();
        discountInterests.clear();
        parentQuotationModel.getDiscountsAndInterests()
                .forEach(discountInterest -> discountInterests.add(new DiscountInterest(discountInterest)));

        quotationModel.setPartDiscount(parentQuotationModel.getPartDiscount());
        quotationModel.setShowPartDiscount(parentQuotationModel.isShowPartDiscount());
        quotationModel.setPartDealerFlag(parentQuotationModel.isPartDealerFlag());

        quotationModel.setLaborDiscount(parentQuotationModel.getLaborDiscount());
        quotationModel.setShowLaborDiscount(parentQuotationModel.isShowLaborDiscount());
        quotationModel.setLaborDealerFlag(parentQuotationModel.isLaborDealerFlag());

        quotationModel.setConsumableDiscount(parentQuotationModel.getConsumableDiscount());
        quotationModel.setShowConsumableDiscount(parentQuotationModel.isShowConsumableDiscount());
        quotationModel.setConsumableDealerFlag(parentQuotationModel.isConsumableDealerFlag());

        quotationModel.setInterestApplicationFrequency(parentQuotationModel.getInterestApplicationFrequency());
    }

    private void initBillingInformationBlock(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        quotationModel.setBillingFrequency(parentQuotationModel.getBillingFrequency());
        quotationModel.setPaymentTerm(parentQuotationModel.getPaymentTerm());
    }

    /**
     * Fill part of Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     * @param nextVisitFrequency     Next Visit Frequency.
     */
    private void fillRenewalMilkingQuotation(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation, BigDecimal nextVisitFrequency) {
        LOGGER.debug("fillRenewalQuotationWithQuotationData: creating milking system parameters");

        // Copies style, type and model; the model later decides whether SFC entries become VmsSfc
        // objects.
        fillSystemParametersPart(milkingQuotation, parentMilkingQuotation);

        // Plant parameters are always copied; the VMS running-hours and cleaning-routine
        // parameters are copied only for voluntary parents.
        fillPlantParametersPart(milkingQuotation, parentMilkingQuotation);

        // Visit frequency, agreed first service date and support contract type are set here only
        // for non-voluntary parents.
        if (!parentMilkingQuotation.isVoluntary()) {
            fillMaintenancePlanningPart(milkingQuotation, parentMilkingQuotation);
        }

        // Copies the delivery-interval parameter and steps the first delivery date past the
        // parent's contract end.
        fillConsumablesDeliveryPart(milkingQuotation, parentMilkingQuotation,
                "Param Milking Delivery Interval in months");

        fillSeasonalMilkingPart(milkingQuotation, parentMilkingQuotation);

        fillConsumableTypeDelivered(milkingQuotation, parentMilkingQuotation);

        if (nextVisitFrequency != null) {
            // Set only when a next visit frequency exists, so voluntary renewals keep their own
            // value.
            milkingQuotation.setParameterValue("Param Agreed First Service Time", nextVisitFrequency);
        }

        milkingQuotation.setUseBraladorTermsOfService(parentMilkingQuotation.isUseBraladorTermsOfService());
        milkingQuotation.setYearlySupportFee(parentMilkingQuotation.getYearlySupportFee());
    }

    /**
     * Fill selected Renewal Vms Instances.
     *
     * @param milkingQuotation        Milking Quotation.
     * @param parentMilkingQuotation  Parent Milking Quotation.
     * @param renewalContractInterval Renewal Contract Interval.
     */
    private void fillRenewalVmsInstances(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation, int renewalContractInterval,
            VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        LOGGER.debug("fillRenewalVmsInstances: creating VMS Instance");

        Quotation parentStoredQuotation = parentMilkingQuotation.getStoredQuotation();
        Quotation storedQuotation = milkingQuotation.getStoredQuotation();
        // Every parent ordnum is first mapped to null, meaning not renewed. fillVmsInstance then
        // overwrites the selected ones with their new ordnums, so a null value and a missing key
        // both mean no renewal.
        parentStoredQuotation.getVmsInstanceList()
                .forEach(parentVmsInstance -> vmsInstanceOrdnums.put(parentVmsInstance.getOrdnum(), null));

        // Instances are processed in parent list order, so renewal ordnums 0, 1, 2 and so on
        // follow that order, not the order of the selection list; the visit type ids are fetched
        // again for each instance.
        parentStoredQuotation.getVmsInstanceList()
                .stream()
                .filter(this::filteredVmsInstance)
                .forEach(parentVmsInstance
                        -> fillVmsInstance(storedQuotation, parentVmsInstance, getVisitTypeIds(),
                                getParentLastVisitType(parentMilkingQuotation, parentVmsInstance),
                                renewalContractInterval, downgradeContractType, upgradeIsaiPlus));

        // Runs after all selected instances exist, because a cleaning routine owner can come later
        // in the list than the instances that use it.
        storedQuotation.getVmsInstanceList().forEach(this::initVmsCleaningRoutineOrdnum);
    }

    private void initVmsCleaningRoutineOrdnum(VmsInstance vmsInstance) {
        // Turns the parent routine owner's ordnum into its renewal ordnum. For example, parent
        // instances 2 and 3 use owner 2 and only 3 is renewed, as 0; owner 2 maps to null, so
        // renewal instance 0 becomes its own owner.
        Integer currentCleaningRoutineOrdnum = vmsInstanceOrdnums.get(vmsInstance.getCleaningRoutineOrdnum());
        Integer cleaningRoutineOrdnum = currentCleaningRoutineOrdnum != null ? currentCleaningRoutineOrdnum : vmsInstance.getOrdnum();

        vmsInstance.setCleaningRoutineOrdnum(cleaningRoutineOrdnum);
    }

    /**
     * Selected when the parent ordnum is in the list given to initRenewalVmsInstanceOrdnums.
     */
    private boolean filteredVmsInstance(VmsInstance parentVmsInstance) {
        return renewalVmsInstanceOrdnums.contains(parentVmsInstance.getOrdnum());
    }

    /**
     * Copy Asset from Parent Quotation Assets to quotation. Only for VMS Asset.
     *
     * @param milkingQuotation Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillAssetVmsInstances(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {
        LOGGER.debug("fillRenewalVmsAssets: creating VMS Asset");
        // Walks every parent asset of every subsystem, including assets that were not renewed; the
        // lookups further down skip those.
        parentMilkingQuotation.getAssets().forEach((key, value) -> fillAssetVmsInstances(milkingQuotation, value));
    }

    private void fillAssetVmsInstances(MilkingQuotation milkingQuotation, List<AssetModel> subsystemAssets) {
        subsystemAssets.forEach(assetModel -> fillAssetVmsInstances(milkingQuotation.getStoredQuotation(), assetModel));
    }

    private void fillAssetVmsInstances(Quotation storedQuotation, AssetModel assetModel) {
        assetModel.getVmsInstances().forEach(vmsInstanceModel
                -> fillAssetVmsInstances(storedQuotation, vmsInstanceModel, assetModel));
    }

    private void fillAssetVmsInstances(Quotation storedQuotation, VmsInstanceModel vmsInstanceModel,
            AssetModel assetModel) {
        // Both lookups must give a value: the VMS instance needs a renewal ordnum, and the asset
        // must have been renewed, in which case createAssetModel recorded a non-null ordnum for
        // it.
        Integer renewalVmsOrdnum = vmsInstanceOrdnums.get(vmsInstanceModel.getOrdnum());
        Integer renewalAssetOrdnum = parentAssetModels.get(assetModel);

        if (renewalVmsOrdnum != null && renewalAssetOrdnum != null) {
            AssetVmsInstance assetVmsInstance = storedQuotation.addAssetVmsInstance();
            assetVmsInstance.setAssetOrdnum(renewalAssetOrdnum);

            // The link uses renewal ordnums but keeps the parent asset's subsystem id and exclude
            // flag.
            SubsystemModel subsystem = assetModel.getSubsystem();
            assetVmsInstance.setSubsystemId(subsystem.getId());
            assetVmsInstance.setVmsInstanceOrdnum(renewalVmsOrdnum);
            assetVmsInstance.setExcludeSubSystem(assetModel.getExcludeSubSystemCheckBox());
        }
    }

    /**
     * Fill part of Renewal Cooling Quotation.
     *
     * @param coolingQuotation       Cooling Quotation.
     * @param parentCoolingQuotation Parent Cooling Quotation.
     * @param nextVisitFrequency     Next Visit Frequency.
     */
    private void fillRenewalCoolingQuotation(CoolingQuotation coolingQuotation,
            CoolingQuotation parentCoolingQuotation, BigDecimal nextVisitFrequency) {
        coolingQuotation.setSerialNumber(parentCoolingQuotation.getSerialNumber());

        // Written even when nextVisitFrequency is null.
        coolingQuotation.setParameterValue("Param Cooling agreed first service type", nextVisitFrequency);

        setParameterValue(parentCoolingQuotation, "Param Cleaning cycle count", coolingQuotation);
        setParameterValue(parentCoolingQuotation, "Param Cooling frequency of visits", coolingQuotation);
        // The agreed first service date is the parent's last known service date plus the
        // visit-frequency parameter in months, so a frequency of 6 gives six months after the last
        // service; it is null when there is no last visit.
        LocalDate agreedFirstServiceDate = getAgreedFirstServiceDate(parentCoolingQuotation,
                "Param Cooling frequency of visits");
        coolingQuotation.setAgreedFirstServiceDate(agreedFirstServiceDate);
        fillConsumablesDeliveryPart(coolingQuotation, parentCoolingQuotation,
                "Param Cooling Delivery Interval in months");

        coolingQuotation.setUseBraladorTermsOfService(parentCoolingQuotation.isUseBraladorTermsOfService());
    }

    /**
     * Fill part of Renewal Feeding Quotation.
     *
     * @param feedingQuotation       Feeding Quotation.
     * @param parentFeedingQuotation Parent Feeding Quotation.
     * @param nextVisitFrequency     Next Visit Frequency.
     */
    private void fillRenewalFeedingQuotation(FeedingQuotation feedingQuotation,
            FeedingQuotation parentFeedingQuotation, BigDecimal nextVisitFrequency) {
        setParameterValue(parentFeedingQuotation, "Param Frequency of visits in months", feedingQuotation);

        feedingQuotation.setParameterValue("Param Agreed first service type", nextVisitFrequency);
        // Same rule as cooling, with the feeding visit-frequency parameter as the month count.
        LocalDate agreedFirstServiceDate = getAgreedFirstServiceDate(parentFeedingQuotation,
                "Param Frequency of visits in months");
        feedingQuotation.setAgreedFirstServiceDate(agreedFirstServiceDate);

        feedingQuotation.setUseBraladorTermsOfService(parentFeedingQuotation.isUseBraladorTermsOfService());
    }

    /**
     * Init Quotation Groups by Renewal Quotation Model.
     *
     * @param renewalQuotationModel Renewal Quotation Model.
     */
    private void initRenewalQuotationGroups(QuotationModel renewalQuotationModel) {
        List<QuotationGroup> quotationGroups = renewalQuotationModel.getStoredQuotation().getQuotationGroupList();
        quotationGroups.forEach(renewalQuotationGroup
                -> initRenewalQuotationGroup(renewalQuotationModel, renewalQuotationGroup));
    }

    private void initRenewalQuotationGroup(QuotationModel renewalQuotationModel,
            QuotationGroup renewalQuotationGroup) {

        // Passes the full stored asset list to addGroup together with the group.
        renewalQuotationModel.addGroup(renewalQuotationGroup,
                renewalQuotationModel.getStoredQuotation().getAssetList());
    }

    /**
     * Adding new Sfs to Renewal Quotation.
     *
     * @param parentQuotationModel Parent Quotation Model.
     * @param quotationModel       Renewal Quotation Model.
     * @param parentQuotationSfc   Parent quotation sfc.
     */
    private void addingModifiedSfcBySfs(QuotationModel parentQuotationModel, QuotationModel quotationModel,
            QuotationSfc parentQuotationSfc) {
        LOGGER.debug("found parentQuotationSfc {}", parentQuotationSfc);

        Sfc sfc = parentQuotationSfc.getSfc();
        if (sfc != null) {
            // Creates a new SFC model for each entry, typed by the parent's system; systems other
            // than milking, cooling or feeding give null, which skips the entry.
            SfcModel sfcModel = getSfcModelBySystem(parentQuotationModel);

            if (sfcModel != null) {
                QuotationSfc quotationSfc = createQuotationSfc(parentQuotationSfc);

                sfcModel.setDetails(quotationSfc);

                quotationModel.getStoredQuotation().addQuotationSfc(sfcModel);
            }
        }
    }

    /**
     * Create new QuotationSfc object.
     *
     * @param parentQuotationSfc Parent quotation sfc.
     * @return New QuotationSfc object.
     */
    private QuotationSfc createQuotationSfc(QuotationSfc parentQuotationSfc) {
        // Copies the Sfc reference and id, the group, the asset ordnum and the requested interval
        // settings; other fields keep their defaults.
        QuotationSfc quotationSfc = new QuotationSfc();

        Sfc sfc = parentQuotationSfc.getSfc();
        quotationSfc.setSfcId(sfc.getId());
        quotationSfc.setSfc(sfc);
        quotationSfc.setGroupId(parentQuotationSfc.getGroupId());
        quotationSfc.setGroup(parentQuotationSfc.getGroup());
        quotationSfc.setAssetOrdnum(parentQuotationSfc.getAssetOrdnum());
        quotationSfc.setRequestedServiceInterval(parentQuotationSfc.getRequestedServiceInterval());
        quotationSfc.setFrequencyUnitId(parentQuotationSfc.getFrequencyUnitId());
        quotationSfc.setFrequencyUnit(parentQuotationSfc.getFrequencyUnit());
        quotationSfc.setRequestedOneTime(parentQuotationSfc.isRequestedOneTime());
        quotationSfc.setRequestedMaxInterval(parentQuotationSfc.getRequestedMaxInterval());

        return quotationSfc;
    }

    /**
     * Adding new Sfs to Renewal Quotation.
     *
     * @param parentQuotationModel Parent Quotation Model.
     * @param quotationModel       Renewal Quotation Model.
     * @param parentQuotationPart  Parent quotation part object.
     */
    private void addingModifiedSfcByPart(QuotationModel parentQuotationModel, QuotationModel quotationModel,
            QuotationPart parentQuotationPart) {
        LOGGER.debug("found parentQuotationPart {}", parentQuotationPart);

        Part part = parentQuotationPart.getPart();
        if (part != null) {
            SfcModel sfcModel = getSfcModelBySystem(parentQuotationModel);
            if (sfcModel != null) {
                // The copy keeps the component, part, group, subsystem, service task, asset ordnum
                // and the requested schedule flags.
                QuotationPart quotationPart = createQuotationPart(parentQuotationPart);

                sfcModel.setDetails(quotationPart);
                quotationModel.getStoredQuotation().addQuotationPart(sfcModel);
            }
        }
    }

    /**
     * Create new QuotationPart object.
     *
     * @param parentQuotationPart Parent quotation part.
     * @return New QuotationPart object.
     */
    private QuotationPart createQuotationPart(QuotationPart parentQuotationPart) {
        QuotationPart quotationPart = new QuotationPart();

        quotationPart.setComponentId(parentQuotationPart.getComponentId());
        quotationPart.setComponent(parentQuotationPart.getComponent());
        quotationPart.setPartId(parentQuotationPart.getPartId());
        quotationPart.setPart(parentQuotationPart.getPart());
        quotationPart.setGroupId(parentQuotationPart.getGroupId());
        quotationPart.setGroup(parentQuotationPart.getGroup());
        quotationPart.setSubsystemId(parentQuotationPart.getSubsystemId());
        quotationPart.setServiceTaskId(parentQuotationPart.getServiceTaskId());
        quotationPart.setAssetOrdnum(parentQuotationPart.getAssetOrdnum());
        quotationPart.setRequestedServiceInterval(parentQuotationPart.getRequestedServiceInterval());
        quotationPart.setFrequencyUnitId(parentQuotationPart.getFrequencyUnitId());
        quotationPart.setFrequencyUnit(parentQuotationPart.getFrequencyUnit());
        quotationPart.setRequestedFixedSchedule(parentQuotationPart.getRequestedFixedSchedule());
        quotationPart.setRequestedOneTime(parentQuotationPart.isRequestedOneTime());
        quotationPart.setRequestedMaxInterval(parentQuotationPart.getRequestedMaxInterval());
        quotationPart.setRequestedOptional(parentQuotationPart.isRequestedOptional());

        return quotationPart;
    }

    /**
     * Create new SfcModel object by parent quotation system.
     *
     * @param parentQuotationModel Parent Quotation Model.
     * @return New SfcModel object.
     */
    private SfcModel getSfcModelBySystem(QuotationModel parentQuotationModel) {
        QuotationSystem system = parentQuotationModel.getSystem();

        if (isMilkingSystem(system)) {
            Model model = parentQuotationModel.getModel();
            // A milking parent whose model id matches the VMS model key gets VmsSfc; any other
            // milking model, or a null model, gets MilkingSfc.
            if (model != null && Utils.isInstanceKeyFound("Model VMS", model.getModelId())) {
                return new VmsSfc();
            }

            return new MilkingSfc();
        } else if (isCoolingSystem(system)) {
            return new CoolingSfc();
        } else if (isFeedingSystem(system)) {
            return new FeedingSfc();
        }

        // Reached for systems other than the three known ones.
        return null;
    }

    /**
     * Adding new Additional Article to Renewal Quotation.
     *
     * @param quotationModel              Renewal Quotation.
     * @param parentAdditionalArticle     Parent Additional Article Model.
     * @param parentContractEndDate       Parent Contract End Date.
     *
     */
    private void creatingAdditionalArticle(QuotationModel quotationModel,
            AdditionalArticle parentAdditionalArticle, LocalDate parentContractEndDate) {
        LOGGER.debug("found additionalArticle {}", parentAdditionalArticle);

        Long deliveryInterval = parentAdditionalArticle.getDeliveryInterval();

        // Skips only one-time articles (Parts and custom advisory technical services) that have a
        // zero delivery interval: a Part with interval 0 is dropped, while a Part with interval 3
        // or a PASS service with interval 0 is copied. The interval is unboxed here only for
        // one-time articles, so theirs must be non-null.
        if (!isParentAdditionalArticleDeliveredOneTime(parentAdditionalArticle)
                || deliveryInterval != 0) {
            EntityType entityType = parentAdditionalArticle.getEntityType();

            AdditionalArticle article = quotationModel.getStoredQuotation().addAdditionalArticle();
            article.setEntityType(entityType);

            // Only these four entity types get a new delivery date, worked out from the parent's
            // date and interval past the parent contract end; for other types it is left unset.
            if (checkEqualEntityType(entityType, "Consumable")
                    || checkEqualEntityType(entityType, "AdvisoryTechnicalService")
                    || checkEqualEntityType(entityType, "AdvisoryContractService")
                    || checkEqualEntityType(entityType, "DigitalService")) {
                article.setDeliveryDate(getDeliveryDate(parentAdditionalArticle, parentContractEndDate));
            }

            article.setEntityId(parentAdditionalArticle.getEntityId());
            article.setArticleName(parentAdditionalArticle.getArticleName());
            article.setArticleNumber(parentAdditionalArticle.getArticleNumber());
            article.setArticlePrice(parentAdditionalArticle.getArticlePrice());

            // Advisory technical services with a zero interval are copied with quantity 0; other
            // articles keep the parent quantity, and a null quantity becomes 0.
            if (checkEqualEntityType(entityType, "AdvisoryTechnicalService")
                    && deliveryInterval == 0) {
                article.setArticleQuantity(0L);
            } else {
                Long parentArticleQuantity = parentAdditionalArticle.getArticleQuantity();
                Long articleQuantity = parentArticleQuantity != null ? parentArticleQuantity : 0L;

                article.setArticleQuantity(articleQuantity);
            }

            // The remaining fields, including delivery interval and visit counts, are copied
            // unchanged.
            article.setDeliveryInterval(deliveryInterval);
            article.setDeliveryVisits(parentAdditionalArticle.getDeliveryVisits());
            article.setFrequencyUnitId(parentAdditionalArticle.getFrequencyUnitId());
            article.setShortName(parentAdditionalArticle.getShortName());
            article.setGroupId(parentAdditionalArticle.getGroupId());
            article.setOriginalEntityId(parentAdditionalArticle.getOriginalEntityId());
            article.setApplyDiscount(parentAdditionalArticle.isApplyDiscount());
            article.setApplyInterest(parentAdditionalArticle.isApplyInterest());
            article.setSystemDealerPrice(parentAdditionalArticle.isSystemDealerPrice());
            article.setCountVisits(parentAdditionalArticle.getCountVisits());
        }
    }

    /**
     * Adding new Asset to Renewal Quotation.
     *
     * @param quotationModel Renewal Quotation.
     * @param parentAsset        Parent Asset Model.
     */
    private void createAssetModel(QuotationModel quotationModel, AssetModel parentAsset) {
        LOGGER.debug("found Asset {}", parentAsset);

        // For voluntary renewals every visited parent asset is first recorded with null, so the
        // map holds both renewed and skipped parents; a renewed asset's entry is overwritten with
        // its ordnum below.
        if (quotationModel.isVoluntary()) {
            parentAssetModels.put(parentAsset, null);
        }

        if (isRenewalAsset(parentAsset)) {
            // A voluntary component in a VMS subsystem takes the renewal ordnum of the VMS
            // instance whose parent ordnum equals the asset's. Another voluntary component takes
            // the count of stored assets already in its group and subsystem (0 for the first, 1
            // for the second). All other assets keep the parent ordnum.
            Integer assetOrdnum = quotationModel.isVoluntary()
                    && Asset.ASSET_TYPE_COMPONENT.equals(parentAsset.getAssetType())
                    ? isVmsSubSystem(parentAsset.getGroup().getId(), parentAsset.getSubsystem().getId())
                            ? vmsInstanceOrdnums.get(parentAsset.getAssetOrdnum())
                            : getAssetOrdnum(quotationModel.getStoredQuotation().getAssetList(), parentAsset)
                    : parentAsset.getAssetOrdnum();
            if (quotationModel.isVoluntary()) {
                parentAssetModels.put(parentAsset, assetOrdnum);
            }

            // The asset is created from the parent's component, group id and asset type, and its
            // ordnum is set afterwards.
            Asset asset = addAsset(quotationModel, parentAsset);

            asset.setAssetOrdnum(assetOrdnum);
            asset.setParentAssetOrdnum(parentAsset.getParentAssetOrdnum());

            SubsystemModel subsystemModel = parentAsset.getSubsystem();
            if (subsystemModel != null) {
                asset.setSubsystemId(subsystemModel.getId());
            }

            asset.setReplacementKit(parentAsset.getReplacementKit());

            // Consumable fields are copied only for installed consumables, so the parent's
            // consumable and consumable type must then be non-null.
            if (parentAsset.isConsumableInstalled()) {
                asset.setAssetConsumable(parentAsset.getConsumable());
                Long consumableId = parentAsset.getConsumable().getConsumableId();
                asset.setConsumableId(consumableId);
                asset.setEntityId(consumableId);
                asset.setAssetConsumableType(parentAsset.getConsumableType());
                asset.setConsumableTypeId(parentAsset.getConsumableType().getConsumableTypeId());
                asset.setAssetConsumableQuantity(parentAsset.getConsumableQuantity());
                // Needs the consumable set first, because the exchange-interval path reads the
                // asset's consumable.
                setFirstDeliveryDate(asset, parentAsset);
            }

            asset.setAssetQuantity(parentAsset.getQuantity());
            asset.setAssetSupplementaryQuantity(parentAsset.getSupplementaryQuantity());
            asset.setAdditional(parentAsset.isAdditional());

            Integer assetCompatibleFlag = parentAsset.getCompatibleFlag();
            // A null compatible flag leaves the asset's default in place; the requested milkings
            // number below is handled the same way.
            if (assetCompatibleFlag != null) {
                asset.setAssetCompatibleFlag(assetCompatibleFlag);
            }
            asset.setAssetRequestIntervalFlag(parentAsset.getRequestIntervalFlag());

            asset.setCleaningVolume(parentAsset.getCleaningVolume());
            asset.setDisinfectionVolume(parentAsset.getDisinfectionVolume());
            // The interval choice is stored as its value, and only when it is present.
            if (parentAsset.getCleaningIntervalChoice() != null) {
                asset.setCleaningIntervalChoice(parentAsset.getCleaningIntervalChoice().getValue());
            }
            asset.setCleaningInterval(parentAsset.getCleaningInterval());

            asset.setDynamicallyAdded(parentAsset.getDynamicallyAdded());

            asset.setConsumptionMultiplier(parentAsset.getConsumptionMultiplier());
            asset.setUsageStartMonth(parentAsset.getUsageStartMonth());
            asset.setUsageEndMonth(parentAsset.getUsageEndMonth());
            asset.setFirstYearOnly(parentAsset.getFirstYearOnly());
            asset.setUsesPerTowel(parentAsset.getUsesPerTowel());

            if (parentAsset.getRequestedMilkingsNumber() != null) {
                asset.setRequestedMilkingsNumber(parentAsset.getRequestedMilkingsNumber());
            }

            asset.setRequestedMaxInterval(parentAsset.getRequestedMaxInterval());

            // Falls back to the parent quotation's default installation date when the asset has
            // none.
            LocalDate installationDate = parentAsset.getInstallationDate() != null ? parentAsset.getInstallationDate()
                    : parentAsset.getQuotation().getDefaultInstallationDate();
            asset.setAssetInstallationDate(TemporalUtils.asDate(installationDate));

            MeasurementUnit assetMeasurementUnit = parentAsset.getMeasurementUnit();
            // Without a unit, the asset gets an empty unit object instead of null, and no unit id.
            if (assetMeasurementUnit != null) {
                asset.setAssetMeasurementUnitId(assetMeasurementUnit.getMeasurementUnitId());
                asset.setAssetMeasurementUnit(assetMeasurementUnit);
            } else {
                asset.setAssetMeasurementUnit(createEmptyMeasurementUnit());
            }
        }
    }

    /**
     * Create AssetOrdnum.
     *
     * @param assets List of Asset.
     * @param parentAssetModel Parent Asset Model.
     * @return AssetOrdnum.
     */
    private int getAssetOrdnum(List<Asset> assets, AssetModel parentAssetModel) {
        // Counts renewal assets already stored with the same group and subsystem. It is called
        // before the new asset is added, so the count is the new asset's zero-based position;
        // stored assets must have non-null group and subsystem ids.
        return (int) assets.stream().filter(asset -> isEqualsAsset(asset, parentAssetModel)).count();
    }

    /**
     * Compare Assets.
     *
     * @param asset Asset.
     * @param parentAssetModel Parent Asset Model.
     * @return If equals Assets.
     */
    private boolean isEqualsAsset(Asset asset, AssetModel parentAssetModel) {
        return asset.getGroupId().equals(parentAssetModel.getGroup().getId())
                && asset.getSubsystemId().equals(parentAssetModel.getSubsystem().getId());
    }

    /**
     * Get installed Consumable Assets from Parent Quotation Groups.
     *
     * @param parentQuotationModel Parent Quotation Model.
     * @return List Asset Models.
     */
    private List<AssetModel> getAssetConsumable(QuotationModel parentQuotationModel) {
        // Groups with no consumables are dropped before the lists are flattened, and only
        // installed consumables are kept.
        return parentQuotationModel.getGroups()
                .stream()
                .map(GroupModel::getConsumables)
                .filter(consumables -> !consumables.isEmpty())
                .flatMap(Collection::stream)
                .filter(AssetModel::isConsumableInstalled)
                .collect(Collectors.toList());
    }

    /**
     * Non-voluntary parents and non-component assets are always renewed. A voluntary component in
     * a VMS subsystem is renewed when its asset ordnum, read as a parent VMS ordnum, has a renewal
     * ordnum; any other voluntary component is renewed when at least one of its VMS instances was.
     */
    private boolean isRenewalAsset(AssetModel parentAsset) {
        List<VmsInstanceModel> parentVmsInstances = parentAsset.getVmsInstances();
        Integer assetType = parentAsset.getAssetType();

        if (parentAsset.getQuotation().isVoluntary() && Asset.ASSET_TYPE_COMPONENT.equals(assetType)) {
            if (isVmsSubSystem(parentAsset.getGroup().getId(), parentAsset.getSubsystem().getId())) {
                return vmsInstanceOrdnums.get(parentAsset.getAssetOrdnum()) != null;
            }

            return parentVmsInstances.stream()
                    .anyMatch(vmsInstanceModel -> vmsInstanceOrdnums.get(vmsInstanceModel.getOrdnum()) != null);
        }

        return true;
    }

    private Asset addAsset(QuotationModel quotationModel, AssetModel parentAsset) {
        return quotationModel.getStoredQuotation().addAsset(parentAsset.getComponent(),
                parentAsset.getGroup().getId(), parentAsset.getAssetType());
    }

    /**
     * Adding new Group to Renewal Quotation.
     *
     * @param quotationModel Renewal Quotation.
     * @param parentQuotationGroup Parent Quotation Group.
     */
    private void creatingGroup(QuotationModel quotationModel, QuotationGroup parentQuotationGroup) {
        LOGGER.debug("found parentQuotationGroup {}", parentQuotationGroup);

        Grouping grouping = parentQuotationGroup.getGrouping();
        // Groups without a grouping are not copied; copied groups keep their notes and
        // force-interval flag.
        if (grouping != null) {
            QuotationGroup quotationGroup = quotationModel.getStoredQuotation().addQuotationGroup(grouping);
            quotationGroup.setQuo2groNotes(parentQuotationGroup.getQuo2groNotes());
            quotationGroup.setPersonalNotes(parentQuotationGroup.getPersonalNotes());

            quotationGroup.setQuo2groPartSum(BigDecimal.ZERO);
            quotationGroup.setQuo2groConsumableSum(BigDecimal.ZERO);
            quotationGroup.setQuo2groDigitalServicesSum(BigDecimal.ZERO);

            quotationGroup.setForceRequestedInterval(parentQuotationGroup.isForceRequestedInterval());
        }
    }

    /**
     * True only for voluntary renewals in which the dosage's asset ordnum, read as a parent VMS
     * ordnum, was renewed.
     */
    private boolean isRenewalVmsCleaningDetergentDosage(QuotationModel quotationModel, Dosage parentDosage) {
        return quotationModel.isVoluntary() && vmsInstanceOrdnums.get(parentDosage.getAssetOrdnum()) != null;
    }

    /**
     * Returns the dosage itself when its VMS instance owns its cleaning routine. Otherwise it
     * returns the first parent dosage with the same cleaning number on the owner instance, or the
     * dosage itself when none matches.
     */
    private Dosage getRoutineParentDosage(Dosage parentDosage) {
        Integer cleaningRoutineOrdnum = getCleaningRoutineOrdnum(parentDosage);

        return cleaningRoutineOrdnum.equals(parentDosage.getAssetOrdnum()) ? parentDosage
                : parentDosage.getParentQuotation().getDosageList()
                        .stream()
                        .filter(dosage -> filteredRoutineParentDosage(parentDosage, dosage, cleaningRoutineOrdnum))
                        .findFirst()
                        .orElse(parentDosage);
    }

    /**
     * Both dosages must have non-null cleaning numbers and asset ordnums, because equals is called
     * on them.
     */
    private boolean filteredRoutineParentDosage(Dosage parentDosage, Dosage dosage, Integer cleaningRoutineOrdnum) {
        return dosage.getCleaningNumber().equals(parentDosage.getCleaningNumber())
                && dosage.getAssetOrdnum().equals(cleaningRoutineOrdnum);
    }

    /**
     * The dosage's asset ordnum is used as an index into the parent's VMS instance list, so it
     * must be a valid index.
     */
    private Integer getCleaningRoutineOrdnum(Dosage parentDosage) {
        return parentDosage.getParentQuotation().getVmsInstanceList()
                .get(parentDosage.getAssetOrdnum()).getCleaningRoutineOrdnum();
    }

    /**
     * Keeps a dosage only when its VMS instance, found by using the asset ordnum as a list index,
     * is its own cleaning routine owner.
     */
    private boolean filterDosage(Dosage dosage) {
        VmsInstance vmsInstance = dosage.getParentQuotation().getVmsInstanceList()
                .get(dosage.getAssetOrdnum());

        return vmsInstance.getOrdnum().equals(vmsInstance.getCleaningRoutineOrdnum());
    }

    /**
     * Adding new detergent dosage to Renewal Quotation.
     *
     * @param quotationModel Renewal Quotation.
     * @param parentDosage Parent detergent dosage.
     */
    private void createCleaningDetergentDosage(QuotationModel quotationModel, Dosage parentDosage) {
        LOGGER.debug("found dosage {}", parentDosage);

        // Non-voluntary: one copy under the parent ordnum. Voluntary with the dosage's own
        // instance renewed: one copy from the routine owner's dosage under the renewal ordnum.
        // Voluntary otherwise: one copy for each renewed parent instance that shares the routine.
        if (!quotationModel.isVoluntary()) {
            createCleaningDetergentDosage(quotationModel, parentDosage, null);
        } else if (isRenewalVmsCleaningDetergentDosage(quotationModel, parentDosage)) {
            Integer parentDosageOrdnum = vmsInstanceOrdnums.get(parentDosage.getAssetOrdnum());
            createCleaningDetergentDosage(quotationModel, getRoutineParentDosage(parentDosage), parentDosageOrdnum);
        } else {
            // Parent instances 0, 1 and 2 all use routine 0, and only 1 and 2 are renewed, as 0
            // and 1. The dosage on instance 0 is not renewed itself, so it is copied twice, under
            // ordnums 0 and 1.
            getRenewalDosageOrdnums(parentDosage)
                    .forEach(parentDosageOrdnum -> createCleaningDetergentDosage(quotationModel,
                            parentDosage, parentDosageOrdnum));
        }
    }

    /**
     * Collects the renewal ordnums of parent instances whose cleaning routine is this dosage's
     * instance, dropping those that were not renewed; the result is empty when none were.
     */
    private List<Integer> getRenewalDosageOrdnums(Dosage parentDosage) {
        return parentDosage.getParentQuotation().getVmsInstanceList()
                .stream()
                .filter(vmsInstance -> vmsInstance.getCleaningRoutineOrdnum().equals(parentDosage.getAssetOrdnum()))
                .map(vmsInstance -> vmsInstanceOrdnums.get(vmsInstance.getOrdnum()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Non-voluntary parents use the stored dosage list; voluntary parents use the model's dosages,
     * filtered to routine owners.
     */
    private List<Dosage> getRenewalDosage(QuotationModel parentQuotationModel) {
        if (!parentQuotationModel.isVoluntary()) {
            return parentQuotationModel.getStoredQuotation().getDosageList();
        }

        return parentQuotationModel.getDosages()
                .stream()
                .filter(this::filterDosage)
                .collect(Collectors.toList());
    }

    /**
     * Each call adds a new dosage to the stored renewal quotation and copies the cleaning number
     * (only when non-null), the day number (null becomes 0) and the acid, alkaline, sanitizer and
     * second alkaline settings.
     */
    private void createCleaningDetergentDosage(QuotationModel quotationModel, Dosage parentDosage,
            Integer parentDosageAssetOrdnum) {

        Dosage dosage = quotationModel.getStoredQuotation().addDosage();

        Integer cleaningNumber = parentDosage.getCleaningNumber();
        if (cleaningNumber != null) {
            dosage.setCleaningNumber(cleaningNumber);
        }

        Integer dayNumber = parentDosage.getDayNumber();
        dosage.setDayNumber(dayNumber != null ? dayNumber.intValue() : 0);
        dosage.setAcidChecked(parentDosage.getAcidChecked());
        dosage.setAcidDosage(parentDosage.getAcidDosage());
        dosage.setAlkalineChecked(parentDosage.getAlkalineChecked());
        dosage.setAlkalineDosage(parentDosage.getAlkalineDosage());
        dosage.setSanitizerChecked(parentDosage.getSanitizerChecked());
        dosage.setSanitizerDosage(parentDosage.getSanitizerDosage());
        dosage.setSecondAlkalineDosage(parentDosage.getSecondAlkalineDosage());
        dosage.setSecondAlkalineChecked(parentDosage.getSecondAlkalineChecked());

        // A non-null renewal ordnum wins; otherwise the parent ordnum is kept, which is the
        // non-voluntary case.
        Integer assetOrdnum = parentDosageAssetOrdnum != null ? parentDosageAssetOrdnum : parentDosage.getAssetOrdnum();
        dosage.setAssetOrdnum(assetOrdnum);
        dosage.setSubsystemId(parentDosage.getSubsystemId());
    }

    /**
     * Adding new detergent to Renewal Quotation.
     *
     * @param quotationModel Renewal Quotation.
     * @param parentQuotationDetergent Parent quotation detergent.
     */
    private void createCleaningDetergent(QuotationModel quotationModel,
            QuotationDetergent parentQuotationDetergent) {
        LOGGER.debug("found detergent {}", parentQuotationDetergent);

        // addDetergent(null) adds an empty entry to the stored renewal quotation, which is then
        // filled field by field.
        QuotationDetergent detergentModel = quotationModel.getStoredQuotation().addDetergent(null);

        Long detergentId = parentQuotationDetergent.getDetergentId();
        // The detergent and its id are copied only when the id is set.
        if (detergentId != null) {
            detergentModel.setDetergentId(detergentId);

            Detergent detergent = parentQuotationDetergent.getDetergent();
            detergentModel.setDetergent(detergent);
        }

        Long applicationMethodId = parentQuotationDetergent.getApplicationMethodId();
        // The application method is rebuilt as a new QuotationDetergentApplicationMethod around
        // the parent's Appmethod, so the parent's application method must be non-null whenever its
        // id is set.
        if (applicationMethodId != null) {
            Appmethod appmethod = parentQuotationDetergent.getApplicationMethod().getApplicationMethod();

            QuotationDetergentApplicationMethod quotationDetergentAppMethod = new QuotationDetergentApplicationMethod(
                    appmethod);
            detergentModel.setApplicationMethod(quotationDetergentAppMethod);
            detergentModel.setApplicationMethodId(applicationMethodId);
        }

        Integer ordnum = parentQuotationDetergent.getOrdnum();
        // A null parent ordnum becomes 0.
        detergentModel.setOrdnum(ordnum != null ? ordnum.intValue() : 0);
        detergentModel.setConsumptionPerCow(parentQuotationDetergent.getConsumptionPerCow());
        detergentModel.setConsumableQuantity(parentQuotationDetergent.getConsumableQuantity());
        detergentModel.setCleaningVolume(parentQuotationDetergent.getCleaningVolume());
        detergentModel.setOverrideSchedule(parentQuotationDetergent.isOverrideSchedule());
        detergentModel.setDrumsDeliveredPerYear(parentQuotationDetergent.getDrumsDeliveredPerYear());

        Long userMeasurementUnitId = parentQuotationDetergent.getUserMeasurementUnitId();

        // Without a user unit id, the entry gets an empty unit object and no id.
        if (userMeasurementUnitId != null) {
            detergentModel.setUserMeasurementUnit(parentQuotationDetergent.getUserMeasurementUnit());
            detergentModel.setUserMeasurementUnitId(parentQuotationDetergent.getUserMeasurementUnitId());
        } else {
            detergentModel.setUserMeasurementUnit(createEmptyMeasurementUnit());
        }

        // Usage months and usage type are copied only when set; otherwise the new entry keeps its
        // defaults.
        Integer usageStartMonth = parentQuotationDetergent.getUsageStartMonth();
        if (usageStartMonth != null) {
            detergentModel.setUsageStartMonth(usageStartMonth);
        }

        Integer usageEndMonth = parentQuotationDetergent.getUsageEndMonth();
        if (usageEndMonth != null) {
            detergentModel.setUsageEndMonth(usageEndMonth);
        }

        DetergentUsageTypeEnum detergentUsageTypeEnum = parentQuotationDetergent.getUsageTypeCode();
        if (detergentUsageTypeEnum != null) {
            detergentModel.setUsageTypeCode(detergentUsageTypeEnum);
        }

        // First-year-only is set to false for every copied detergent, whatever the parent had.
        detergentModel.setFirstYearOnly(false);

        detergentModel.setDilutionRateId(parentQuotationDetergent.getDilutionRateId());
        Long dilutionRateId = parentQuotationDetergent.getDilutionRateId();
        if (dilutionRateId != null) {
            detergentModel.setDilutionRateId(dilutionRateId);
            detergentModel.setDilutionRate(parentQuotationDetergent.getDilutionRate());
        }
    }

    /**
     * Fill part of Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillSystemParametersPart(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {

        milkingQuotation.setStyle(parentMilkingQuotation.getStyle());
        milkingQuotation.setType(parentMilkingQuotation.getType());
        milkingQuotation.setModel(parentMilkingQuotation.getModel());
    }

    /**
     * Fill part of Consumable Type Delivered for Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillConsumableTypeDelivered(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {
        // Consumable Type Delivered
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver tubes", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver oil", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver filters", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver detergents", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver liners", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver teatdips", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver towels", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Seasonal Milking deliver cartridges", milkingQuotation);
    }

    /**
     * Fill part of Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillPlantParametersPart(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {
        // Each call copies one named parameter value from parent to renewal, null included.
        setParameterValue(parentMilkingQuotation, "Param Number Of Milking Units", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number Of Milking Cows", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number Of Cows Milked In Hour", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number Of Milking Sessions", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number Of Cows Milked At 3rd or 4th Session",
                milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number of Daily Cleaning Sessions", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Length Of One Cleaning Cycle (hours)", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Cleaning Water volume", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Number Of Cleaning Sessions", milkingQuotation);
        setParameterValue(parentMilkingQuotation, "Param Water Hardness", milkingQuotation);
        milkingQuotation.setYieldPerCow(parentMilkingQuotation.getYieldPerCow());

        // Running-hours and cleaning-routine parameters are copied only for voluntary parents.
        if (parentMilkingQuotation.isVoluntary()) {
            setParameterValue(parentMilkingQuotation, "Param VMS Pump running hours per day", milkingQuotation);
            setParameterValue(parentMilkingQuotation, "Param VMS Compressor running hours per year", milkingQuotation);
            setParameterValue(parentMilkingQuotation, "Param Number of Daily Cleaning Sessions", milkingQuotation);
            setParameterValue(parentMilkingQuotation, "Param Apply cleaning routine to all VMS", milkingQuotation);
        }
    }

    /**
     * Fill part of Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillMaintenancePlanningPart(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {
        // The last known service date is the last visit's actual service date, otherwise its
        // planned date, or null when there is no last visit.
        milkingQuotation.setLastKnownServiceDate(getParentLastKnownServiceDate(parentMilkingQuotation));

        // The parent plan's heavy-load flag chooses between fixed intervals and copying the
        // parent's intervals.
        boolean heavyLoaded = parentMilkingQuotation.getMilkingMaintenancePlan().isHeavyLoaded();

        LocalDate agreedFirstServiceDate;
        // Read before either branch; the non-heavy branch compares it, so it must be non-null
        // there.
        BigDecimal parentDeliveryInterval = parentMilkingQuotation.getParameterValue("Param Frequency Of Visits every ... hours");

        if (!heavyLoaded) {
            // A parent value of exactly 6 gives 1000 hours and 183 days; any other value gives
            // 2000 hours and 365 days.
            boolean isSixMonthDeliveryInterval = parentDeliveryInterval.compareTo(new BigDecimal(6)) == 0;

            BigDecimal deliveryIntervalInHours = new BigDecimal(isSixMonthDeliveryInterval ? 1000 : 2000);
            milkingQuotation.setParameterValue("Param Frequency Of Visits every ... hours", deliveryIntervalInHours);

            BigDecimal deliveryIntervalInDays = new BigDecimal(isSixMonthDeliveryInterval ? 183 : 365);
            milkingQuotation.setParameterValue("Param Agreed Service Interval every ... days", deliveryIntervalInDays);

            // The date is the last known service date plus the parent hours parameter's integer
            // value in months, so a value of 6 gives six months.
            agreedFirstServiceDate = getAgreedFirstServiceDate(parentMilkingQuotation,
                    "Param Frequency Of Visits every ... hours");
        } else {
            // Heavily loaded parents keep both of their visit parameters.
            setParameterValue(parentMilkingQuotation, "Param Frequency Of Visits every ... hours", milkingQuotation);
            setParameterValue(parentMilkingQuotation, "Param Agreed Service Interval every ... days", milkingQuotation);

            // Uses the parent's agreed interval in days when present; otherwise it uses the hours
            // value converted to months.
            agreedFirstServiceDate = getMilkingAgreedFirstServiceDate(parentMilkingQuotation,
                    parentDeliveryInterval);
        }

        // Clamps the date into the renewal contract: a date before the start becomes the start,
        // and one after the end becomes the end. It needs a non-null date, so the parent must have
        // a last visit.
        agreedFirstServiceDate = agreedFirstServiceDate.isBefore(milkingQuotation.getContractStartDate())
                ? milkingQuotation.getContractStartDate()
                : agreedFirstServiceDate.isAfter(milkingQuotation.getContractEndDate())
                        ? milkingQuotation.getContractEndDate() : agreedFirstServiceDate;
        milkingQuotation.setAgreedFirstServiceDate(agreedFirstServiceDate);

        milkingQuotation.setSupportContractType(parentMilkingQuotation.getSupportContractType());
    }

    /**
     * Fill part of Renewal Milking Quotation.
     *
     * @param milkingQuotation       Milking Quotation.
     * @param parentMilkingQuotation Parent Milking Quotation.
     */
    private void fillSeasonalMilkingPart(MilkingQuotation milkingQuotation,
            MilkingQuotation parentMilkingQuotation) {

        // The four downtime dates are copied unchanged, null included.
        LocalDate downtimeFromDate = parentMilkingQuotation.getDowntimeFromDate();
        milkingQuotation.setDowntimeFromDate(downtimeFromDate);

        LocalDate downtimeToDate = parentMilkingQuotation.getDowntimeToDate();
        milkingQuotation.setDowntimeToDate(downtimeToDate);

        LocalDate downtimeMaintenanceDate = parentMilkingQuotation.getDowntimeMaintenanceDate();
        milkingQuotation.setDowntimeMaintenanceDate(downtimeMaintenanceDate);

        LocalDate downtimeConsumableDeliveryDate = parentMilkingQuotation
                .getDowntimeConsumableDeliveryDate();
        milkingQuotation.setDowntimeConsumableDeliveryDate(downtimeConsumableDeliveryDate);
    }

    /**
     * Fill VmsInstance for Renewal Quotation.
     *
     * @param milkingQuotation          Milking Quotation.
     * @param parentVmsInstance         Parent VmsInstance.
     * @param visitTypeIds              Typical Quotation VisitTypeIds.
     * @param parentLastVisit           Parent Last Visit Object.
     * @param renewalContractInterval   Renewal Contract Interval.
     * @param downgradeContractType Downgrade Support Contract Type.
     * @param upgradeIsaiPlus If Upgrade to ISAI Plus.
     */
    private void fillVmsInstance(Quotation milkingQuotation, VmsInstance parentVmsInstance,
            List<Long> visitTypeIds, VisitModel parentLastVisit, int renewalContractInterval,
            VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        // The new instance's ordnum is the list size minus one, so it is 0 for the first renewed
        // instance. The parent ordnum is kept as parentOrdnum and recorded in the shared map for
        // the later asset, dosage and routine lookups.
        VmsInstance instance = milkingQuotation.addVmsInstance();

        // VmsInstance object:
        instance.setOrdnum(milkingQuotation.getVmsInstanceList().size() - 1);
        instance.setParentOrdnum(parentVmsInstance.getOrdnum());
        vmsInstanceOrdnums.put(parentVmsInstance.getOrdnum(), instance.getOrdnum());
        instance.setComponentName(parentVmsInstance.getComponentName());
        instance.setSerialNumber(parentVmsInstance.getSerialNumber());
        instance.setMilkingCowsCount(parentVmsInstance.getMilkingCowsCount());
        instance.setMilkingSessionsCountPerCow(parentVmsInstance.getMilkingSessionsCountPerCow());
        instance.setCleaningSessionsCount(parentVmsInstance.getCleaningSessionsCount());

        // Initial running hours are the parent's last actual reading (or the estimated one) plus
        // the daily rate times the days to the parent contract end.
        instance.setInitialPumpRunningHours(getEstimatedPumpRunningHours(parentLastVisit));
        instance.setInitialCompressorRunningHours(getEstimatedCompressorRunningHours(parentLastVisit));

        instance.setOnlineCellCounter(parentVmsInstance.getOnlineCellCounter());
        instance.setMilkSampler(parentVmsInstance.getMilkSampler());
        instance.setHerdNavigator(parentVmsInstance.getHerdNavigator());
        instance.setSteamBackFlush(parentVmsInstance.getSteamBackFlush());
        instance.setSandBedding(parentVmsInstance.getSandBedding());
        instance.setHn500Separate(parentVmsInstance.getHn500Separate());
        instance.setSamplerIntake(parentVmsInstance.isSamplerIntake());
        instance.setPlasticGripper(parentVmsInstance.isPlasticGripper());
        instance.setBatchMilking(parentVmsInstance.isBatchMilking());
        instance.setVmsHwFrm2025(parentVmsInstance.isVmsHwFrm2025());
        instance.setMilkCellAnalysis(parentVmsInstance.isMilkCellAnalysis());
        instance.setLiquidDispenser(parentVmsInstance.isLiquidDispenser());
        instance.setYearlySupportFee(parentVmsInstance.getYearlySupportFee());
        instance.setPublicNotes(parentVmsInstance.getPublicNotes());
        instance.setPersonalNotes(parentVmsInstance.getPersonalNotes());
        instance.setUseSponges(parentVmsInstance.getUseSponges());
        instance.setUseHydraulicOil(parentVmsInstance.getUseHydraulicOil());
        // Still holds the parent routine ordnum here; initVmsCleaningRoutineOrdnum translates it
        // once all instances exist.
        instance.setCleaningRoutineOrdnum(parentVmsInstance.getCleaningRoutineOrdnum());
        instance.setTeatCleaningAdditive(parentVmsInstance.getTeatCleaningAdditive());

        // Completed visits use the actual service date and others the planned date; a null
        // completion flag counts as not completed.
        LocalDate selectedServiceDate = isVisitCompleted(parentLastVisit) ? parentLastVisit.getActualServiceDate()
                : parentLastVisit.getVisitDate();

        instance.setLastKnownServiceDate(TemporalUtils.asDate(selectedServiceDate));

        // The agreed first service is four months after the selected service date.
        instance.setAgreedFirstServiceDate(getAgreedFirstServiceDate(selectedServiceDate));
        // The next visit type is an id above the parent's last visit type in the sorted milking
        // VMS visit type list, wrapping to the first id.
        instance.setAgreedFirstVisitTypeId(getNextVisitTypeId(visitTypeIds, parentLastVisit.getVisitType().getTypeId()));

        // For an ISAI Plus upgrade the contract starts today, and its end is counted
        // renewalContractInterval months from the parent's start. Otherwise it starts the day
        // after the parent's end, and an interval of 12 ends 12 months after that start.
        Date contractStartDate = upgradeIsaiPlus ? TemporalUtils.asDate(LocalDate.now())
                : DateUtils.addDays(parentVmsInstance.getContractEndDate(), 1);
        instance.setContractStartDate(contractStartDate);

        Date currentStartDate = upgradeIsaiPlus ? parentVmsInstance.getContractStartDate()
                : instance.getContractStartDate();
        instance.setContractEndDate(DateUtils.addMonths(currentStartDate, renewalContractInterval));

        Long supportContractTypeId = parentVmsInstance.getSupportContractTypeId();

        // An upgrade forces the premium contract type. Otherwise a premium parent moves to
        // downgradeContractType when one is given, and all other instances keep the parent's type.
        if (upgradeIsaiPlus) {
            supportContractTypeId = Utils.getInstanceId("VMS Support Contract Type Premium");
        } else if (VmsUtils.isVmsInstancePremium(parentVmsInstance) && downgradeContractType != null) {
            supportContractTypeId = downgradeContractType.getId();
        }

        instance.setSupportContractTypeId(supportContractTypeId);

        // Each test date falls back to the last visit's actual service date, then to its planned
        // date.
        LocalDate reducedTestDate = getTestDate(parentLastVisit, parentLastVisit.getReducedTestDate());
        instance.setParentReducedTestDate(TemporalUtils.asDate(reducedTestDate));

        LocalDate fullTestDate = getTestDate(parentLastVisit, parentLastVisit.getFullTestDate());
        instance.setParentFullTestDate(TemporalUtils.asDate(fullTestDate));
        instance.setHerdNavigatorInstallationDate(parentVmsInstance.getHerdNavigatorInstallationDate());
        instance.setDeviceId(parentVmsInstance.getDeviceId());
        instance.setSkippedFirstHydraulicOilVisit(parentVmsInstance.isSkippedFirstHydraulicOilVisit());

        instance.setTransferIncompleteTasks(parentVmsInstance.isTransferIncompleteTasks());
    }

    /**
     * An actual reading of 5000, a compressor rate of 2.0 hours a day and 100 days to the contract
     * end give 5200; without an actual reading the estimated one is the base.
     */
    private Integer getEstimatedCompressorRunningHours(VisitModel parentLastVisit) {
        Integer actualCompressorRunningHours = parentLastVisit.getActualCompressorRunningHours();
        Integer lastEstimate = actualCompressorRunningHours != null ? actualCompressorRunningHours
                : parentLastVisit.getEstimatedCompressorRunningHours();

        // The visit's quotation must be a MilkingQuotation for this cast.
        BigDecimal runningHoursDay = getMilkingMaintenancePlan((MilkingQuotation) parentLastVisit.getQuotation())
                .getLengthOfCompressorRunningHoursDay();

        return calcEstimate(parentLastVisit, runningHoursDay, lastEstimate);
    }

    /**
     * Same rule, using the pump reading and the plan's daily pump hours.
     */
    private Integer getEstimatedPumpRunningHours(VisitModel parentLastVisit) {
        Integer actualPumpRunningHours = parentLastVisit.getActualPumpRunningHours();
        Integer lastEstimate = actualPumpRunningHours != null ? actualPumpRunningHours
                : parentLastVisit.getEstimatedPumpRunningHours();

        BigDecimal runningHoursDay = getMilkingMaintenancePlan((MilkingQuotation) parentLastVisit.getQuotation())
                .getLengthOfPumpRunningHoursDay();

        return calcEstimate(parentLastVisit, runningHoursDay, lastEstimate);
    }

    private MilkingMaintenancePlan getMilkingMaintenancePlan(MilkingQuotation milkingQuotation) {
        return milkingQuotation.getMilkingMaintenancePlan();
    }

    /**
     * Get List of Parent Quotation VisitTypeIds.
     *
     * @param parentQuotation Parent Quotation.
     * @return List of VisitTypeIds.
     */
    @Override
    public List<Long> getVisitTypeIds(QuotationModel parentQuotation) {
        // Returns the distinct visit type ids across all VMS instance visits in ascending order;
        // every visit must have a type.
        return parentQuotation.getVmsInstances()
                .stream()
                .map(VmsInstanceModel::getVisits)
                .flatMap(Collection::stream)
                .map(visitModel -> visitModel.getVisitType().getTypeId())
                .distinct()
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.toList());
    }

    /**
     * Picks an id greater than the current one, or the first id when none is greater, so the last
     * type wraps to the first: [1, 2, 3] with 3 gives 1. The list must be non-empty even when a
     * greater id exists, because the orElse argument is evaluated first.
     */
    @Override
    public Long getNextVisitTypeId(List<Long> visitTypeIds, Long currentVisitTypeId) {
        return visitTypeIds.stream()
                .filter(visitId -> visitId > currentVisitTypeId)
                .findAny()
                .orElse(visitTypeIds.get(0));
    }

    /**
     * Get Delivery Date.
     * @param beginDate Begin date.
     * @param endDate End date.
     * @param deliveryIntervalInHours Delivery Interval In Hours.
     * @return Delivery Date.
     */
    @Override
    public LocalDate getDeliveryDateByHours(LocalDate beginDate, LocalDate endDate, int deliveryIntervalInHours) {
        long daysBetween = ChronoUnit.DAYS.between(beginDate, endDate);

        long hoursBetween = daysBetween * AsqConstants.HOURS_PER_DAY;
        // Rounds the hour span up to the next multiple of the interval, always adding at least one
        // step, then converts back to whole days with truncation; 2500 hours with a 1000-hour
        // interval becomes 3000 hours. A zero interval throws ArithmeticException.
        long daysBeforeNextService = (hoursBetween + deliveryIntervalInHours
                - hoursBetween % deliveryIntervalInHours) / AsqConstants.HOURS_PER_DAY;

        return beginDate.plusDays(daysBeforeNextService);
    }

    /**
     * Get First Delivery Date By Days.
     * @param beginDate Begin date.
     * @param endDate End date.
     * @param deliveryIntervalInDays Delivery Interval In Days.
     * @return First Delivery Date By Days.
     */
    @Override
    public LocalDate getFirstDeliveryDateByDays(LocalDate beginDate, LocalDate endDate, int deliveryIntervalInDays) {
        long daysBetween = ChronoUnit.DAYS.between(beginDate, endDate);

        // Moves the begin date by the smallest multiple of the interval that is strictly greater
        // than the day span: 100 days with a 30-day interval gives begin plus 120, and so do 90
        // days. A zero interval throws ArithmeticException.
        return beginDate.plusDays(daysBetween + deliveryIntervalInDays
                - daysBetween % deliveryIntervalInDays);
    }

    /**
     * Get First Delivery Date By Months.
     * @param beginDate Begin date.
     * @param endDate End date.
     * @param deliveryIntervalInMonths Delivery Interval In Months.
     * @return First Delivery Date By Months.
     */
    @Override
    public LocalDate getFirstDeliveryDateByMonths(LocalDate beginDate, LocalDate endDate,
            int deliveryIntervalInMonths) {
        long monthsBetween = ChronoUnit.MONTHS.between(beginDate, endDate);

        // Same rounding on whole months: 11 months with a 3-month interval gives begin plus 12
        // months, and 12 months gives 15.
        return beginDate.plusMonths(monthsBetween + deliveryIntervalInMonths
                - monthsBetween % deliveryIntervalInMonths);
    }

    @Override
    public LocalDate getVmsContractStartDate(List<VmsInstanceModel> vmsInstances) {
        // Returns the earliest non-null contract start date, or null for an empty list or when no
        // instance has one; a leading null is replaced by the next instance's date.
        LocalDate contractStartDate = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (contractStartDate == null) {
                contractStartDate = vmsInstance.getContractStartDate();
            }

            LocalDate currentContractStartDate = vmsInstance.getContractStartDate();
            if (currentContractStartDate != null && contractStartDate.isAfter(currentContractStartDate)) {
                contractStartDate = vmsInstance.getContractStartDate();
            }
        }

        return contractStartDate;
    }

    @Override
    public void initSkippedFirstHydraulicOilVisit(QuotationModel renewalQuotationModel,
            QuotationModel parentQuotationModel) {
        // Examines only renewal instances that use hydraulic oil, have support contract available,
        // are not already flagged, and have an SFC part matching the fixed article number.
        renewalQuotationModel.getVmsInstances().stream()
                .filter(this::isUseHydraulicOilForSupportContractAvailable)
                .forEach(renewalVmsInstanceModel -> {
                    // The renewal ordnum indexes the selected parent ordnum list, so renewal
                    // instance n is paired with the n-th selected ordnum; that pairing holds when
                    // the selection is in parent list order, which is the order renewal ordnums
                    // follow. The parent ordnum found then indexes the parent's VMS instances.
                    VmsInstanceModel parentVmsInstance = parentQuotationModel.getVmsInstances().get(
                            renewalVmsInstanceOrdnums.get(renewalVmsInstanceModel.getOrdnum()));

                    // The parent instance's first part-bearing SFC with the fixed article number
                    // supplies the schedule.
                    Optional<VmsSfc> vmsSfcOptional = getVmsSfcHasPartStream(parentVmsInstance)
                            .filter(vmsSfcHydraulicOilPredicate())
                            .findFirst();

                    if (vmsSfcOptional.isPresent()) {
                        VmsSfc vmsSfc = vmsSfcOptional.get();

                        List<Integer> visitSchedules = VmsUtils.getVisitOrdnumSchedule(vmsSfc);
                        List<VisitModel> parentVisits = parentVmsInstance.getVisits();
                        if (!visitSchedules.isEmpty()) {
                            // Reads the first parent visit, so the parent instance must have at
                            // least one visit whenever a schedule exists.
                            Integer firstVisitOrdnum = parentVisits.get(0).getVisitType().getOrdnum();

                            // Flagged when the first scheduled ordnum is at or below the first
                            // visit's type ordnum and that ordnum is under 12, or when any of the
                            // first 12 visits has the first scheduled ordnum. A schedule starting
                            // at 3 with a first visit ordnum of 5 gives true.
                            boolean skippedFirstHydraulicOilVisit = ((visitSchedules.get(0) <= firstVisitOrdnum)
                                    && firstVisitOrdnum < 12)
                                    || IntStream.range(0, parentVisits.size())
                                            .anyMatch(index -> isSkippedVisitTask(index, visitSchedules, parentVisits));

                            renewalVmsInstanceModel.setSkippedFirstHydraulicOilVisit(skippedFirstHydraulicOilVisit);
                        }
                    }
                });
    }

    /**
     * Only indices below 12 count.
     */
    private boolean isSkippedVisitTask(int index, List<Integer> visitSchedules, List<VisitModel> parentVisits) {
        return index < 12
                && (visitSchedules.get(0).equals(parentVisits.get(index).getVisitType().getOrdnum()));
    }

    /**
     * All four conditions must hold, and because && short-circuits, the SFC scan runs only when
     * the flags pass.
     */
    private boolean isUseHydraulicOilForSupportContractAvailable(VmsInstanceModel vmsInstanceModel) {
        return vmsInstanceModel.isUseHydraulicOil()
                && TemporalUtils.nullSafetyBoolean(vmsInstanceModel.getComponent().getSupportContractAvailable())
                && !vmsInstanceModel.isSkippedFirstHydraulicOilVisit()
                && getVmsSfcHasPartStream(vmsInstanceModel)
                        .anyMatch(vmsSfcHydraulicOilPredicate());
    }

    /**
     * Matches SFC models whose part article number equals the fixed string; comparing from the
     * literal side means a null article number fails the match, but the part itself must be
     * non-null.
     */
    private Predicate<VmsSfc> vmsSfcHydraulicOilPredicate() {
        return vmsSfc -> "95662030".equals(vmsSfc.getPart().getPartArticleNumber());
    }

    /**
     * Every SFC model of the instance's VMS asset is cast to VmsSfc, so all must be VmsSfc or the
     * cast throws; models without a part are dropped.
     */
    private Stream<VmsSfc> getVmsSfcHasPartStream(VmsInstanceModel parentVmsInstance) {
        return parentVmsInstance.getVmsAsset().getSfcModels().stream()
                .map(VmsSfc.class::cast)
                .filter(AbstractSfcModel::hasPart);
    }

    /**
     * Converts to Date and adds four months; DateUtils.addMonths returns a new Date and throws
     * IllegalArgumentException on null.
     */
    private Date getAgreedFirstServiceDate(LocalDate parentAgreedFirstServiceDate) {
        return DateUtils.addMonths(TemporalUtils.asDate(parentAgreedFirstServiceDate), 4);
    }

    /**
     * Indexes the parent model's VMS instances by the stored instance's ordnum, so ordnums must
     * match list positions; fillVmsInstance needs the returned last visit to be non-null.
     */
    private VisitModel getParentLastVisitType(MilkingQuotation parentMilkingQuotation,
            VmsInstance parentVmsInstance) {

        return parentMilkingQuotation.getVmsInstances().get(parentVmsInstance.getOrdnum()).getMaintenancePlan().getLastVisit();
    }

    /**
     * Fill part of Renewal Quotation.
     *
     * @param quotationModel           Quotation Model.
     * @param parentQuotationModel     Parent Quotation Model.
     * @param deliveryIntervalInMonths Delivery Interval In Months parameter key.
     */
    private void fillConsumablesDeliveryPart(QuotationModel quotationModel,
            QuotationModel parentQuotationModel, String deliveryIntervalInMonths) {
        // The interval parameter key differs by system; it is copied first and then used to work
        // out the first delivery date.
        setParameterValue(parentQuotationModel, deliveryIntervalInMonths, quotationModel);

        LocalDate firstDeliveryDate = getFirstDeliveryDate(parentQuotationModel, deliveryIntervalInMonths);
        // If the parent lacks a first delivery date or an interval, the renewal keeps its existing
        // first delivery date.
        if (firstDeliveryDate != null) {
            quotationModel.setFirstDeliveryDate(firstDeliveryDate);
        }
    }

    /**
     * Create first Delivery Date.
     * Computed from the parent delivery date if the Delivery Interval is not 0,
     * otherwise the day after the parent contract end date.
     *
     * @param parentAdditionalArticle Parent Quotation Additional Articles.
     * @param parentContractEndDate   Parent Contract End Date.
     * @return Delivery Date.
     */
    private Date getDeliveryDate(final AdditionalArticle parentAdditionalArticle,
            LocalDate parentContractEndDate) {

        Long frequencyUnitId = parentAdditionalArticle.getFrequencyUnitId();

        LocalDate parentDeliveryDate = TemporalUtils.asLocalDate(parentAdditionalArticle.getDeliveryDate());
        int deliveryInterval = parentAdditionalArticle.getDeliveryInterval().intValue();

        // The default is the day after the parent contract end. It stays when the interval is
        // zero, when the parent has no delivery date, or when the frequency unit matches none of
        // the cases below.
        LocalDate deliveryDate = parentContractEndDate.plusDays(1);

        if (deliveryInterval != 0 && parentDeliveryDate != null) {
            // Consumables with no frequency unit are treated as day-based.
            boolean entityTypeNameConsumable = parentAdditionalArticle.getEntityType().getType().equals("Consumable")
                    && parentAdditionalArticle.getFrequencyUnitId() == null;

            // Hour-based intervals are converted to months, so 2000 hours becomes 12 months.
            if (Utils.isInstanceKeyFound("Frequency Unit Hours", frequencyUnitId)) {
                deliveryDate = getFirstDeliveryDateByHours(parentDeliveryDate, parentContractEndDate,
                        deliveryInterval);
            } else if (Utils.isInstanceKeyFound("Frequency Unit Days", frequencyUnitId)
                    || entityTypeNameConsumable) {
                deliveryDate = getFirstDeliveryDateByDays(parentDeliveryDate, parentContractEndDate, deliveryInterval);
            } else if (Utils.isInstanceKeyFound("Frequency Unit Months", frequencyUnitId)) {
                deliveryDate = getFirstDeliveryDateByMonths(parentDeliveryDate, parentContractEndDate, deliveryInterval);

            }
        }

        return TemporalUtils.asDate(deliveryDate);
    }

    /**
     * Values under 1000 pass through unchanged; larger values count each whole 1000 as six months,
     * so 1000 gives 6 and 2500 gives 12.
     */
    private int getDeliveryIntervalInMonths(int deliveryInterval) {
        return (deliveryInterval < 1000) ? deliveryInterval : (deliveryInterval / 1000) * 6;
    }

    /**
     * Set first delivery date and calculate change.
     *
     * @param asset       Renewal Asset Model.
     * @param parentAsset Parent Asset Model.
     */
    private void setFirstDeliveryDate(Asset asset, AssetModel parentAsset) {
        LocalDate parentAssetFirstDeliveryDate = parentAsset.getFirstDeliveryDate();

        // Nothing is set when the parent asset has no first delivery date.
        if (parentAssetFirstDeliveryDate != null) {
            LocalDate parentContractStartDate = getParentContractStartDate(parentAsset.getQuotation());

            boolean firstDeliveryBeforeContractStartDate = parentAssetFirstDeliveryDate
                    .isBefore(parentContractStartDate);
            // When the parent's first delivery falls before the parent contract start, the renewal
            // delivers first on its own contract start date.
            if (firstDeliveryBeforeContractStartDate) {
                asset.setFirstDeliveryDate(asset.getParentQuotation().getQuotationContractStartDate());
            } else {
                // With an exchange interval, the replacement interval in days from Utils steps the
                // parent date past the parent contract end; without one, the date is left unset.
                if (asset.getAssetExchangeInterval() != null) {
                    int replacementIntervalInDays = Utils.getReplacementIntervalByExchangeInterval(
                            asset.getAssetConsumable(), asset.getAssetExchangeInterval());

                    LocalDate parentContractEndDate = getParentContractEndDate(parentAsset.getQuotation());
                    LocalDate assetFirstDeliveryDate = getFirstDeliveryDateByDays(parentAssetFirstDeliveryDate,
                            parentContractEndDate, replacementIntervalInDays);
                    asset.setFirstDeliveryDate(TemporalUtils.asDate(assetFirstDeliveryDate));
                }
            }
        }
    }

    /**
     * Builds a unit whose measurement system and unit type are empty objects rather than null.
     */
    private MeasurementUnit createEmptyMeasurementUnit() {
        MeasurementUnit measurementUnit = new MeasurementUnit();
        measurementUnit.setMeasurementSystem(new MeasurementSystem());
        measurementUnit.setMeasurementUnitType(new MeasurementUnitType());
        return measurementUnit;
    }

    /**
     * Returns null when the parent plan has no last visit.
     */
    private LocalDate getParentLastKnownServiceDate(QuotationModel parentQuotationModel) {
        VisitModel lastVisit = parentQuotationModel.getMaintenancePlan().getLastVisit();

        return lastVisit != null
                ? lastVisit.getActualServiceDate() != null ? lastVisit.getActualServiceDate()
                        : lastVisit.getVisitDate()
                : null;
    }

    /**
     * The last known service date must be non-null here; parentDeliveryInterval is needed only
     * when the days parameter is missing.
     */
    private LocalDate getMilkingAgreedFirstServiceDate(MilkingQuotation parentMilkingQuotation,
            BigDecimal parentDeliveryInterval) {
        LocalDate parentLastKnownServiceDate = getParentLastKnownServiceDate(parentMilkingQuotation);

        BigDecimal agreedFirstServiceInterval = parentMilkingQuotation.getParameterValue("Param Agreed Service Interval every ... days");
        if (agreedFirstServiceInterval != null) {
            return parentLastKnownServiceDate.plusDays(agreedFirstServiceInterval.longValue());
        } else {
            return parentLastKnownServiceDate.plusMonths(getDeliveryIntervalInMonths(parentDeliveryInterval.intValue()));
        }
    }

    /**
     * Returns null when there is no last visit; otherwise the parameter must be non-null, because
     * its integer value is the month count.
     */
    private LocalDate getAgreedFirstServiceDate(QuotationModel parentQuotationModel, String parameterValueKey) {
        LocalDate parentLastKnownServiceDate = getParentLastKnownServiceDate(parentQuotationModel);
        BigDecimal agreedFirstServiceInterval = parentQuotationModel.getParameterValue(parameterValueKey);

        return parentLastKnownServiceDate != null
                ? parentLastKnownServiceDate.plusMonths(agreedFirstServiceInterval.intValue()) : null;
    }

    /**
     * Steps the parent's first delivery date by whole delivery intervals in months past the parent
     * contract end; a zero interval throws ArithmeticException.
     */
    private LocalDate getFirstDeliveryDate(QuotationModel parentQuotationModel, String deliveryInterval) {
        LocalDate parentFirstDeliveryDate = parentQuotationModel.getFirstDeliveryDate();
        BigDecimal parentDeliveryIntervalInMonths = parentQuotationModel.getParameterValue(deliveryInterval);

        if (parentFirstDeliveryDate != null && parentDeliveryIntervalInMonths != null) {
            int deliveryIntervalInMonths = parentDeliveryIntervalInMonths.intValue();

            return getFirstDeliveryDateByMonths(parentFirstDeliveryDate, getParentContractEndDate(parentQuotationModel),
                    deliveryIntervalInMonths);
        }

        return null;
    }

    /**
     * Months are used whenever the converted value is positive, so 1000 hours steps by 6 months.
     */
    private LocalDate getFirstDeliveryDateByHours(LocalDate beginDate, LocalDate endDate,
            int deliveryIntervalInHours) {

        int deliveryIntervalInMonths = getDeliveryIntervalInMonths(deliveryIntervalInHours);

        return deliveryIntervalInMonths > 0
                ? getFirstDeliveryDateByMonths(beginDate, endDate, deliveryIntervalInMonths)
                : getDeliveryDateByHours(beginDate, endDate, deliveryIntervalInHours);
    }

    /**
     * The plan's calculateNextVisitFrequency receives the last visit type's frequency; the result
     * is null when the parent has no last visit, no visit type or no frequency.
     */
    private BigDecimal getNextVisitFrequency(QuotationModel parentQuotation) {
        Integer lastParentVisitFrequency = getLastParentVisitFrequency(parentQuotation);

        if (lastParentVisitFrequency != null) {
            int nextVisitFrequency = parentQuotation.getMaintenancePlan()
                    .calculateNextVisitFrequency(lastParentVisitFrequency);
            return new BigDecimal(nextVisitFrequency);
        }

        return null;
    }

    private Integer getLastParentVisitFrequency(QuotationModel parentQuotationModel) {
        VisitModel lastParentVisit = getLastParentVisit(parentQuotationModel);

        return lastParentVisit != null && lastParentVisit.getVisitType() != null
                ? lastParentVisit.getVisitType().getVisitFrequency()
                : null;
    }

    private VisitModel getLastParentVisit(QuotationModel parentQuotationModel) {
        return parentQuotationModel.getMaintenancePlan().getLastVisit();
    }

    /**
     * Copies one parameter by key, null values included.
     */
    private void setParameterValue(QuotationModel parentQuotation, String key, QuotationModel quotation) {
        quotation.setParameterValue(key, parentQuotation.getParameterValue(key));
    }

    /**
     * The entity type and its type name must be non-null.
     */
    private boolean checkEqualEntityType(EntityType entityType, String entityTypeName) {
        return entityType.getType().equals(entityTypeName);
    }

    /**
     * This system is Milking.
     *
     * @param system Quotation system.
     * @return Result.
     */
    private boolean isMilkingSystem(QuotationSystem system) {
        return Utils.isInstanceKeyFound("System Milking", system.getSystemId());
    }

    /**
     * This system is Cooling.
     *
     * @param system Quotation system.
     * @return Result.
     */
    private boolean isCoolingSystem(QuotationSystem system) {
        return Utils.isInstanceKeyFound("System Cooling", system.getSystemId());
    }

    /**
     * This system is Feeding.
     *
     * @param system Quotation system.
     * @return Result.
     */
    private boolean isFeedingSystem(QuotationSystem system) {
        return Utils.isInstanceKeyFound("System Feeding", system.getSystemId());
    }

    /**
     * Get Parent Quotation Contract End Date.
     *
     * @param parentQuotationModel Parent Quotation Model.
     * @return Contract End Date.
     */
    private LocalDate getParentContractEndDate(QuotationModel parentQuotationModel) {
        // For voluntary parents, Utils derives the end date from the VMS instance models.
        return parentQuotationModel.isVoluntary() ? Utils.getVmsContractEndDate(parentQuotationModel.getVmsInstances())
                : parentQuotationModel.getContractEndDate();
    }

    /**
     * Get Parent Quotation Contract Start Date.
     *
     * @param parentQuotation Parent Quotation.
     * @return Contract Start Date.
     */
    private LocalDate getParentContractStartDate(QuotationModel parentQuotation) {
        // Voluntary parents use the earliest VMS instance start date from getVmsContractStartDate.
        return parentQuotation.isVoluntary() ? getVmsContractStartDate(parentQuotation.getVmsInstances())
                : parentQuotation.getContractStartDate();
    }

    /**
     * Because && binds tighter than ||, this is true for any VMS Options group, or for the VMS
     * group together with the VMS subsystem.
     */
    private boolean isVmsSubSystem(Long groupId, Long subsystemId) {
        return Utils.isInstanceKeyFound("Grouping VMS Options", groupId)
                || Utils.isInstanceKeyFound("Grouping VMS", groupId)
                && Utils.isInstanceKeyFound("Subsystem VMS", subsystemId);
    }

    private boolean isVisitCompleted(VisitModel parentLastVisit) {
        // A null completion flag counts as not completed.
        return parentLastVisit.isVisitCompleted() != null && parentLastVisit.isVisitCompleted();
    }

    /**
     * Parts and custom advisory technical services count as one-time deliveries.
     */
    private boolean isParentAdditionalArticleDeliveredOneTime(AdditionalArticle parentAdditionalArticle) {
        return checkEqualEntityType(parentAdditionalArticle.getEntityType(), "Part")
                || isCustomAdvisoryService(parentAdditionalArticle);
    }

    /**
     * An advisory technical service is custom when its short name is none of PASS, DDA, DCA or
     * FRM; a null short name counts as custom.
     */
    private boolean isCustomAdvisoryService(AdditionalArticle parentAdditionalArticle) {
        String shortName = parentAdditionalArticle.getShortName();

        return checkEqualEntityType(parentAdditionalArticle.getEntityType(), "AdvisoryTechnicalService")
                && !ADVISORY_TECHNICAL_SERVICE_PASS.equals(shortName)
                && !ADVISORY_TECHNICAL_SERVICE_DDA.equals(shortName)
                && !ADVISORY_TECHNICAL_SERVICE_DCA.equals(shortName)
                && !ADVISORY_TECHNICAL_SERVICE_FRM.equals(shortName);
    }

    /**
     * Init Quotation {@link VisitType} Labor Time. For Labor Cost.
     *
     * @param quotationModel       New Quotation Model.
     * @param parentQuotationModel Parent Quotation Model.
     */
    private void initLaborVisitTimes(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        quotationModel.setLaborTravelCost(parentQuotationModel.getLaborTravelCost());
        quotationModel.setLaborTravelDistance(parentQuotationModel.getLaborTravelDistance());
        // The map is rebuilt from the parent on every renewal, which discards values set by an
        // earlier setLaborTimeForVisit(Map).
        if (!laborVisitTimes.isEmpty()) {
            laborVisitTimes.clear();
        }

        if (parentQuotationModel.isVoluntary()) {
            parentQuotationModel.getVmsInstances().forEach(this::initLaborVisitTimes);
        } else {
            parentQuotationModel.getVisits().forEach(this::initLaborVisitTimes);
        }
    }

    private void initLaborVisitTimes(VmsInstanceModel vmsInstanceModel) {
        vmsInstanceModel.getVisits().forEach(this::initLaborVisitTimes);
    }

    private void initLaborVisitTimes(VisitModel visitModel) {
        if (visitModel != null && visitModel.getVisitType() != null) {
            Long visitTypeId = visitModel.getVisitType().getTypeId();
            BigDecimal visitLaborTime = visitModel.getVisitLaborTime();

            // The first non-null labour time seen for a visit type wins; later visits of the same
            // type do not overwrite it.
            if (visitLaborTime != null && !laborVisitTimes.containsKey(visitTypeId)) {
                laborVisitTimes.put(visitTypeId, visitLaborTime);
            }
        }
    }

    /**
     * Fetches the milking VMS visit types from the QuotationService bean on each call and returns
     * their ids in ascending order, keeping duplicates.
     */
    private List<Long> getVisitTypeIds() {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);

        Long systemId = Utils.getInstanceId("System Milking");
        Long modelId = Utils.getInstanceId("Model VMS");

        List<VisitType> visitTypes = quotationService.getVisitTypes(systemId, modelId);

        return visitTypes.stream()
                .map(VisitType::getTypeId)
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.toList());
    }

    /**
     * Init Milking {@link QuotationModel} Running Hours from last {@link VisitModel}.
     *
     * @param quotationModel       New Quotation Model.
     * @param parentQuotationModel Parent Quotation Model.
     */
    private void setRunningHours(QuotationModel quotationModel, QuotationModel parentQuotationModel) {
        VisitModel lastParentVisit = getLastParentVisit(parentQuotationModel);

        // Only non-voluntary parents with a last visit get running hours set.
        if (!parentQuotationModel.isVoluntary() && lastParentVisit != null) {
            Integer lastParentVisitTime = lastParentVisit.getVisitTime();

            if (isMilkingSystem(parentQuotationModel.getSystem())) {
                MilkingMaintenancePlan milkingMaintenancePlan = (MilkingMaintenancePlan) parentQuotationModel
                        .getMaintenancePlan();

                boolean useMonthsInterval = milkingMaintenancePlan.isUseMonthsInterval();

                // Month-based milking plans have their visit time converted to hours; the visit
                // time is unboxed there, so it must be non-null.
                Integer visitTime = useMonthsInterval
                        ? convertVisitTimeFromMonthToHour(lastParentVisitTime)
                        : lastParentVisitTime;

                quotationModel.setRunningHours(visitTime);
            } else {
                quotationModel.setRunningHours(lastParentVisitTime);
            }
        }
    }

    /**
     * Convert visit time frequency from months to hours.
     *
     * @param visitTime visit time frequency in months.
     * @return visit time frequency in hours.
     */
    private int convertVisitTimeFromMonthToHour(final int visitTime) {
        // Integer arithmetic: 6 months gives 1000, 12 gives 2000, and 1 gives 166 because the
        // fraction is dropped.
        return visitTime * 1000 / 6;
    }

    /**
     * Get default Contract Start Date for {@link QuotationAdvisoryContractParameter}.
     *
     * @param quotation the {@link QuotationModel}.
     *
     * @return the default Contract Start Date.
     */
    private Date getDefaultStartDate(QuotationModel quotation) {
        return quotation.isVoluntary() ? Utils.getStoredVmsContractStartDate(quotation.getStoredQuotation().getVmsInstanceList())
                : quotation.getStoredQuotation().getQuotationContractStartDate();
    }

    /**
     * Get default Contract End Date for {@link QuotationAdvisoryContractParameter}.
     *
     * @param quotation the {@link QuotationModel}.
     *
     * @return the default Contract End Date.
     */
    private Date getDefaultEndDate(QuotationModel quotation) {
        return quotation.isVoluntary() ? Utils.getStoredVmsContractEndDate(quotation.getStoredQuotation().getVmsInstanceList())
                : quotation.getStoredQuotation().getQuotationContractEndDate();
    }
}
