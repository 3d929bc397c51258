package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.formula.FormulaCalculator;
import com.bralador.asq.client.formula.FormulaTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.PartPartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.ui.controller.cooling.CleaningIntervalChoiceEnum;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Models an installed asset (component) or a consumable row, with:
 * <ul>
 * <li>subsystem: the subsystem this asset belongs to (<code>null</code> for consumable rows)</li>
 * <li>assetOrdnum: identifies the installation position</li>
 * <li>component: the selected component</li>
 * <li>quantity: the installed quantity</li>
 * <li>compatibleFlag: one of {@link #FLAG_UNKNOWN_VALUE}, {@link #FLAG_OK_VALUE}, {@link #FLAG_PROBLEM_VALUE}</li>
 * <li>consumable: the selected consumable</li>
 * <li>consumableType: the consumable type of this row</li>
 * </ul>
 */
public class AssetModel implements Cloneable, Serializable {

    @Generated
    private static final Logger log = LoggerFactory.getLogger(AssetModel.class);

    public static final int FLAG_UNKNOWN_VALUE = 0;
    public static final int FLAG_OK_VALUE = 1;
    public static final int FLAG_PROBLEM_VALUE = 2;

    public static final int COMPONENT_TYPE = 1;
    public static final int CONSUMABLE_TYPE = 2;

    private static final long serialVersionUID = -6202680379112938052L;

    private final SubsystemModel subsystem;

    private final Integer assetType;

    private final List<SfcModel> sfcModels = new ArrayList<>();

    private final List<VmsInstanceModel> vmsInstances = new ArrayList<>();

    private GroupModel group;

    private Integer assetOrdnum;

    private Integer parentAssetOrdnum;

    /** compatible components or compatible consumables. */
    private CompatibleAssetItemList assetItemList;

    private Consumable consumable;

    private ConsumableType consumableType;

    /** compatible linked consumables. */
    private LinkedCompatibleAssetItemList linkedConsumableItemList;

    private Component component;

    private LocalDate installationDate;

    private BigDecimal quantity;

    private BigDecimal supplementaryQuantity;

    private BigDecimal consumableQuantity;

    private Integer exchangeInterval;

    private MeasurementUnit measurementUnit;

    /** <ul>
     * <li>{@link #FLAG_UNKNOWN_VALUE} undetermined</li>
     * <li>{@link #FLAG_OK_VALUE} OK: the item is compatible</li>
     * <li>{@link #FLAG_PROBLEM_VALUE} not OK: the item is <i>not</i> compatible</li>
     * </ul> */
    private Integer compatibleFlag;

    private Integer requestIntervalFlag;

    /**
     *  Valid values: <code>null</code>, <code>false</code>, <code>true</code>;
     *  <code>true</code> marks an additionally added item.
     */
    private Boolean additional;

    private Integer requestedMilkingsNumber;

    private LocalDate firstDeliveryDate;

    /** When set, used in calculations instead of the first delivery date. */
    private transient LocalDate calculationFirstDeliveryDate;

    private BigDecimal cleaningVolume;

    private BigDecimal disinfectionVolume;

    private CleaningIntervalChoiceEnum cleaningIntervalChoice;

    private Integer cleaningInterval;

    private Boolean sfcLoaded = false;

    private String componentName;

    private Boolean dynamicallyAdded;

    private BigDecimal consumptionMultiplier;

    private ConsumptionUnitEnum consumptionIntervalUnit;

    private MeasurementUnit consumptionMeasuremenUnit;

    private Integer usageStartMonth;

    private Integer usageEndMonth;

    private Boolean firstYearOnly;

    private Integer usesPerTowel;

    /**
     * The replacement kit flag is used to mark added assets modelling a so-called replacement kit.
     */
    private Boolean replacementKit;

    /**
     * A transient flag indicating whether quantity can be set by user.
     */
    private transient boolean quantityEditable = true;

    private Boolean excludeSubSystemCheckBox;

    private Integer requestedMaxInterval;

    /** Instantiates an empty asset without group, subsystem and asset type. */
    public AssetModel() {
        this.group = null;
        this.subsystem = null;
        this.assetType = null;
    }

    /**
     * Instantiate an empty component asset for an installation position of the subsystem.
     * The user must select the component to be installed.
     *
     * <ul>
     * <li>parentAssetOrdnum: -1</li>
     * <li>consumableType: `null`</li>
     * <li>compatibleFlag: {@link #FLAG_UNKNOWN_VALUE}</li>
     * <li>requestIntervalFlag: {@link #FLAG_UNKNOWN_VALUE}</li>
     * <li>additional: false</li>
     * </ul>
     */
    public AssetModel(SubsystemModel subsystem, Integer assetOrdnum) {
        this.subsystem = subsystem;
        this.group = subsystem.getGroup();
        this.assetOrdnum = assetOrdnum;
        this.parentAssetOrdnum = -1;
        this.component = null;
        this.assetType = Asset.ASSET_TYPE_COMPONENT;
        this.consumable = null;
        this.consumableType = null;
        this.compatibleFlag = FLAG_UNKNOWN_VALUE;
        this.requestIntervalFlag = FLAG_UNKNOWN_VALUE;
        this.additional = false;
        this.cleaningIntervalChoice = CleaningIntervalChoiceEnum.USE_INTERVAL_IN_DAYS_BETWEEN_CLEANINGS;
        this.dynamicallyAdded = false;
        this.replacementKit = false;
    }

    /**
     * Instantiate an empty component asset for an installation position with a parent installation position.
     *
     * <ul>
     * <li>consumableType: `null`</li>
     * <li>compatibleFlag: {@link #FLAG_UNKNOWN_VALUE}</li>
     * <li>requestIntervalFlag: {@link #FLAG_UNKNOWN_VALUE}</li>
     * <li>additional: false</li>
     * </ul>
     */
    public AssetModel(SubsystemModel subsystem, Integer assetOrdnum, Integer parentOrdnum) {
        this.subsystem = subsystem;
        this.group = subsystem.getGroup();
        this.assetOrdnum = assetOrdnum;
        this.parentAssetOrdnum = parentOrdnum;
        this.component = null;
        this.assetType = Asset.ASSET_TYPE_COMPONENT;
        this.consumable = null;
        this.consumableType = null;
        this.compatibleFlag = FLAG_UNKNOWN_VALUE;
        this.requestIntervalFlag = FLAG_UNKNOWN_VALUE;
        this.additional = false;
        this.cleaningIntervalChoice = CleaningIntervalChoiceEnum.USE_INTERVAL_IN_DAYS_BETWEEN_CLEANINGS;
        this.dynamicallyAdded = false;
        this.replacementKit = false;
    }

    /**
     * Instantiate an asset model for an asset entity object from the database to display on the component tab.
     *
     * @param assetEntity is an instance of an asset entity from the database, to be mapped to the asset model.
     */
    public AssetModel(SubsystemModel subsystem, Asset assetEntity) {
        this.subsystem = subsystem;
        this.group = subsystem.getGroup();
        this.assetOrdnum = assetEntity.getAssetOrdnum();
        this.parentAssetOrdnum = assetEntity.getParentAssetOrdnum();
        this.assetType = Asset.ASSET_TYPE_COMPONENT;
        this.component = assetEntity.getAssetComponent();
        this.consumable = assetEntity.getAssetConsumable();
        this.consumableType = assetEntity.getAssetConsumableType();
        this.installationDate = TemporalUtils.asLocalDate(assetEntity.getAssetInstallationDate());
        this.quantity = assetEntity.getAssetQuantity();
        this.supplementaryQuantity = assetEntity.getAssetSupplementaryQuantity();
        this.consumableQuantity = assetEntity.getAssetConsumableQuantity();
        this.exchangeInterval = assetEntity.getAssetExchangeInterval();
        this.compatibleFlag = assetEntity.getAssetCompatibleFlag();
        this.requestIntervalFlag = assetEntity.getAssetRequestIntervalFlag();
        this.additional = assetEntity.isAdditional();
        this.requestedMilkingsNumber = assetEntity.getRequestedMilkingsNumber();
        this.firstDeliveryDate = TemporalUtils.asLocalDate(assetEntity.getFirstDeliveryDate());
        this.cleaningVolume = assetEntity.getCleaningVolume();
        this.disinfectionVolume = assetEntity.getDisinfectionVolume();
        this.cleaningIntervalChoice = CleaningIntervalChoiceEnum.get(assetEntity.getCleaningIntervalChoice());
        this.cleaningInterval = assetEntity.getCleaningInterval();
        this.componentName = assetEntity.getComponentName();
        this.measurementUnit = assetEntity.getAssetConsumable() == null ? assetEntity.getAssetMeasurementUnit() : assetEntity.getAssetConsumable().getMeasurementUnit();
        this.consumptionMultiplier = assetEntity.getConsumptionMultiplier();
        this.dynamicallyAdded = false;
        this.usageStartMonth = assetEntity.getUsageStartMonth();
        this.usageEndMonth = assetEntity.getUsageEndMonth();
        this.usesPerTowel = assetEntity.getUsesPerTowel();
        this.requestedMaxInterval = assetEntity.getRequestedMaxInterval();
        this.firstYearOnly = assetEntity.getFirstYearOnly();
        this.replacementKit = false;
    }

    /**
     * Instantiate an empty consumable asset row of the given consumable type.
     * The user will select which consumables to be installed.
     *
     * @param consumableType the consumable type of this row
     */
    public AssetModel(GroupModel group, ConsumableType consumableType, Boolean additional, Boolean dynamicallyAdded, Boolean replacementKit) {
        this.group = group;
        this.subsystem = null;
        this.assetOrdnum = 0;
        this.assetType = Asset.ASSET_TYPE_CONSUMABLE;
        this.consumable = null;
        this.consumableType = consumableType;
        this.component = null;
        this.compatibleFlag = FLAG_UNKNOWN_VALUE;
        this.requestIntervalFlag = FLAG_UNKNOWN_VALUE;
        this.additional = additional;
        this.dynamicallyAdded = dynamicallyAdded;
        this.replacementKit = replacementKit;
    }

    /**
     * Instantiate a consumable asset model for an asset entity object from the database.
     *
     * @param assetEntity is an instance of an asset entity from the database, to be mapped to the asset model.
     */
    public AssetModel(GroupModel group, Asset assetEntity) {
        this.group = group;
        this.subsystem = null;
        this.assetOrdnum = assetEntity.getAssetOrdnum() == null ? 0 : assetEntity.getAssetOrdnum();
        this.assetType = Asset.ASSET_TYPE_CONSUMABLE;
        this.consumable = assetEntity.getAssetConsumable();
        this.consumableType = assetEntity.getAssetConsumableType();
        this.component = assetEntity.getAssetComponent();
        this.installationDate = TemporalUtils.asLocalDate(assetEntity.getAssetInstallationDate());
        this.quantity = assetEntity.getAssetQuantity();
        this.supplementaryQuantity = assetEntity.getAssetSupplementaryQuantity();
        this.consumableQuantity = assetEntity.getAssetConsumableQuantity();
        this.exchangeInterval = assetEntity.getAssetExchangeInterval();
        this.compatibleFlag = assetEntity.getAssetCompatibleFlag();
        this.requestIntervalFlag = assetEntity.getAssetRequestIntervalFlag();
        this.additional = assetEntity.isAdditional();
        this.requestedMilkingsNumber = assetEntity.getRequestedMilkingsNumber();
        this.firstDeliveryDate = TemporalUtils.asLocalDate(assetEntity.getFirstDeliveryDate());
        this.componentName = assetEntity.getComponentName();
        this.measurementUnit = assetEntity.getAssetMeasurementUnit();
        this.consumptionMultiplier = assetEntity.getConsumptionMultiplier();
        this.dynamicallyAdded = assetEntity.getDynamicallyAdded();
        this.usageStartMonth = assetEntity.getUsageStartMonth();
        this.usageEndMonth = assetEntity.getUsageEndMonth();
        this.usesPerTowel = assetEntity.getUsesPerTowel();
        this.requestedMaxInterval = assetEntity.getRequestedMaxInterval();
        this.firstYearOnly = assetEntity.getFirstYearOnly();
        this.replacementKit = assetEntity.getReplacementKit();
    }

    /** Tells if a component is installed at this position or not. */
    public boolean isComponentInstalled() {
        return this.component != null;
    }

    /** Tells if a consumable is installed at this position or not. */
    public boolean isConsumableInstalled() {
        return this.consumable != null;
    }

    /** Getter for the subsystem this asset belongs to. */
    public SubsystemModel getSubsystem() {
        return this.subsystem;
    }

    /** Getter for the list of compatible components or compatible consumables. */
    public CompatibleAssetItemList getAssetItemList() {
        return this.assetItemList;
    }

    /** Getter for the quotation. */
    public QuotationModel getQuotation() {
        return this.subsystem != null ? this.subsystem.getGroup().getQuotation() : this.group.getQuotation();
    }

    /** Creates the compatible component list. */
    public void prepareComponentCompatibleList(List<Component> componentList) {
        this.assetItemList = new CompatibleAssetItemList(CollectionUtils.castCollection(componentList, AssetItem.class), this);
        this.assetItemList.setFiltered(true);
    }

    /** Creates the compatible consumable list. */
    public void prepareConsumableCompatibleList(List<Consumable> consumableList) {
        this.assetItemList = new CompatibleAssetItemList(CollectionUtils.castCollection(consumableList, AssetItem.class), this);
        this.assetItemList.setFiltered(true);
    }

    // TODO ??? the subsystem should decide whether to filter: `breedType`, `robotCombination` and `vmsInstances`.
    /** Loads the compatible component list. */
    public void loadCompatibleComponents() {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        List<Component> components = quotationService.getComponents(this);
        prepareComponentCompatibleList(components);
    }

    // TODO ??? the subsystem should decide whether to filter: `breedType`, `robotCombination` and `vmsInstances`.
    /** Loads all compatible consumables of the consumable type. */
    public void loadCompatibleConsumables() {
        ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
        QuotationModel quotation = this.group.getQuotation();
        List<Consumable> consumables;
        switch (consumableType.getEntityTypeName()) {
            case "oil":
                // oils do not require any filtering
                consumables = consumableService.getOils();
                break;
            case "liner":
                consumables = CollectionUtils.castCollection(consumableService.getLinersByConsumableType(consumableType, quotation), Consumable.class);
                break;
            case "tube":
                consumables = CollectionUtils.castCollection(consumableService.getTubesByConsumableType(consumableType, quotation), Consumable.class);
                break;
            case "filter":
                consumables = CollectionUtils.castCollection(consumableService.getFiltersByConsumableType(consumableType, quotation), Consumable.class);
                break;
            default:
                consumables = new ArrayList<>();
        }
        prepareConsumableCompatibleList(consumables);
    }

    /** Creates the linked compatible consumable list. */
    public void prepareLinkedConsumableCompatibleList(List<Consumable> consumableList) {
        this.linkedConsumableItemList = new LinkedCompatibleAssetItemList(CollectionUtils.castCollection(consumableList, AssetItem.class), this);
        this.linkedConsumableItemList.setFiltered(true);
    }

    // TODO ??? the subsystem should decide whether to filter: `breedType`, `robotCombination` and `vmsInstances`.
    /** Loads all linked compatible consumables of the consumable type. */
    public void loadLinkedCompatibleConsumables() {
        ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
        List<Consumable> consumables;
        switch (consumableType.getEntityTypeName()) {
            case "oil":
                // oils do not require any filtering
                consumables = consumableService.getOils();
                break;
            case "liner":
                consumables = CollectionUtils.castCollection(consumableService.getLinkedLinersByConsumableType(consumableType, this), Consumable.class);
                break;
            case "tube":
                consumables = CollectionUtils.castCollection(consumableService.getLinkedTubesByConsumableType(consumableType, this), Consumable.class);
                break;
            case "filter":
                consumables = CollectionUtils.castCollection(consumableService.getLinkedFiltersByConsumableType(consumableType, this), Consumable.class);
                break;
            default:
                consumables = new ArrayList<>();
        }
        prepareLinkedConsumableCompatibleList(consumables);
    }

    /**
     * Removes the installed component or consumable and resets all associated data,
     * including the visit tasks of this asset.
     */
    public void removeAssetItem() {
        QuotationModel quotation = getQuotation();
        quotation.removeVisitTasksForAsset(this); // TODO ??? conditionally delete centrally only if the corresponding "service plan" checkbox is checked
        sfcLoaded = false;
        sfcModels.clear();
        this.component = null;
        this.consumable = null;
        this.measurementUnit = null;
        this.compatibleFlag = FLAG_UNKNOWN_VALUE;
        this.requestIntervalFlag = FLAG_UNKNOWN_VALUE;
        this.quantity = null;
        this.consumableQuantity = null;
        this.supplementaryQuantity = null;
        this.exchangeInterval = null;
        this.additional = false;
        this.componentName = null;
        this.usageStartMonth = null;
        this.usageEndMonth = null;
        this.usesPerTowel = null;
        this.firstYearOnly = null;
        this.vmsInstances.clear();
    }

    /** Remove changes from the assets made by the vms option. */
    public void removeVmsOption() {
        sfcLoaded = false;
        sfcModels.clear();
        this.component = null;
        this.componentName = null;
        this.quantity = BigDecimal.ZERO;
    }

    /**
     * Calculates and returns the number of components required, using the default count formula of the component.
     * A negative result is set to zero.
     *
     * @param component is the component to be installed, amount to be calculated.
     */
    public BigDecimal calculateDefaultCount(Component component) {
        FormulaCalculator defaultCountCalculator = new FormulaCalculator(component.getDefaultCountFormula(), FormulaTypeEnum.COMPONENT_DEFAULT_COUNT);
        defaultCountCalculator.setQuotation(this.subsystem.getGroup().getQuotation());
        defaultCountCalculator.setSubsystem(this.subsystem);
        defaultCountCalculator.setGroup(this.group);
        BigDecimal defaultCount = defaultCountCalculator.calculateBigDecimal(this.assetOrdnum);
        if ((defaultCount != null) && (BigDecimal.ZERO.compareTo(defaultCount) > 0)) {
            log.warn("Warning in FormulaCalculator:\ndefaultCount = {}, set to zero!\nFormula: {}\nAsset: {}",
                    defaultCount, component.getDefaultCountFormula(), this);
            defaultCount = BigDecimal.ZERO;
        }
        return defaultCount;
    }

    /**
     * Calculates and returns the supplementary number of components required, using the supplementary default count
     * formula of the component. A negative result is set to zero.
     *
     * @param component is the component to be installed, amount to be calculated.
     */
    public BigDecimal calculateSupplemantaryDefaultCount(Component component) {
        FormulaCalculator defaultCountCalculator = new FormulaCalculator(component.getSupplementaryDefaultCountFormula(), FormulaTypeEnum.COMPONENT_DEFAULT_COUNT);
        defaultCountCalculator.setQuotation(this.subsystem.getGroup().getQuotation());
        defaultCountCalculator.setSubsystem(this.subsystem);
        defaultCountCalculator.setGroup(this.group);
        BigDecimal defaultCount = defaultCountCalculator.calculateBigDecimal(this.assetOrdnum);
        if ((defaultCount != null) && (BigDecimal.ZERO.compareTo(defaultCount) > 0)) {
            log.warn("Warning in FormulaCalculator:\ndefaultCount = {}, set to zero!\nFormula: {}\nAsset: {}",
                    defaultCount, component.getSupplementaryDefaultCountFormula(), this);
            defaultCount = BigDecimal.ZERO;
        }
        return defaultCount;
    }

    public final Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    public final void setAssetOrdnum(Integer assetOrdnum) {
        getQuotation().updateVisitTasksForAsset(this, assetOrdnum); // TODO refactor this to make more robust
        this.assetOrdnum = assetOrdnum;
    }

    public Integer getParentAssetOrdnum() {
        return parentAssetOrdnum;
    }

    /**
     * Sets the parent number to the assets.
     */
    public void setParentAssetOrdnum(Integer parentAssetOrdnum) {
        this.parentAssetOrdnum = parentAssetOrdnum;
    }

    /**
     * Calculates the sum of the spare parts prices of this asset and prepares the visit tasks of its service tasks.
     *
     * @param calculator is the associated quotation calculator for intermediate calculation results.
     *
     * @return the calculated sum if a component is installed, or zero otherwise.
     */
    public BigDecimal calculatePartSum(QuotationCalculator calculator) {
        BigDecimal totalSum = BigDecimal.ZERO;
        if (component != null) {
            log.debug("Installed asset component = {}", component);
            log.debug("Installed asset quantity = {}", quantity);
            // calculate now the individual prices of the spare parts
            getSfcModels();
            QuotationModel quotation = getQuotation();
            for (SfcModel sfc : sfcModels) {
                if (sfc.hasPart()) {
                    Part part = sfc.getPart();
                    log.debug("Replacement part = {}", part.getName());
                    BigDecimal partQuantity = getPartQuantity(quotation, calculator, sfc);
                    Price price = calculator.getPartPrice(part.getPartId());
                    if (price != null) {
                        log.debug("Part price = {} {}", price.getPriceValue(), price.getCurrency());
                        BigDecimal unitPrice = (price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO);
                        BigDecimal totalPartSum = partQuantity.multiply(unitPrice, MathContext.DECIMAL64);
                        totalSum = totalSum.add(totalPartSum, MathContext.DECIMAL64);
                        log.debug("Total Price for Part = {}", totalSum);
                    }
                }
                /* prepare the visit tasks associated with this sfc */
                calculator.prepareVisitTasks(sfc);
            }
        }
        return totalSum;
    }

    /**
     * Calculates the sum for the linked consumable of this asset.
     *
     * @param calculator is the associated quotation calculator for intermediate calculation results.
     *
     * @return sum for the consumable installed in this asset, or zero if none is installed.
     */
    public BigDecimal calculateConsumableSum(QuotationCalculator calculator) {
        BigDecimal totalSum = BigDecimal.ZERO;
        if (consumable != null) {
            log.debug("Linked asset consumable = {}", consumable);

            totalSum = calculator.calculateLinkedConsumable(this);
        }
        return totalSum;
    }

    /** Getter for the asset type. */
    public final Integer getAssetType() {
        return assetType;
    }

    /** Getter for the consumable. */
    public final Consumable getConsumable() {
        return consumable;
    }

    /** Setter for the consumable. */
    public final void setConsumable(Consumable consumable) {
        this.consumable = consumable;
    }

    /** Getter for the component. */
    public final Component getComponent() {
        return component;
    }

    /** Setter for the component. */
    public final void setComponent(Component component) {
        sfcLoaded = false;
        this.component = component;
    }

    /** Getter for the installation date. */
    public final LocalDate getInstallationDate() {
        return installationDate;
    }

    /** Setter for the installation date. */
    public final void setInstallationDate(LocalDate installationDate) {
        this.installationDate = installationDate;
    }

    /** gets the basic amount of installed parts. */
    public final BigDecimal getQuantity() {
        return quantity;
    }

    /** Setter for the basic amount of installed parts. */
    public final void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /** gets the supplementary amount of parts. */
    public final BigDecimal getSupplementaryQuantity() {
        return supplementaryQuantity;
    }

    /** Setter for the supplementary amount of parts. */
    public final void setSupplementaryQuantity(BigDecimal supplementaryQuantity) {
        this.supplementaryQuantity = supplementaryQuantity;
    }

    /** gets the consumable quantity. */
    public final BigDecimal getConsumableQuantity() {
        return consumableQuantity;
    }

    /** Setter for the consumable quantity. */
    public final void setConsumableQuantity(BigDecimal consumableQuantity) {
        this.consumableQuantity = consumableQuantity;
    }

    /** Getter for the replacement interval. */
    public final Integer getExchangeInterval() {
        return exchangeInterval;
    }

    /** Setter for the replacement interval. */
    public final void setExchangeInterval(Integer exchangeInterval) {
        this.exchangeInterval = exchangeInterval;
    }

    /** Getter for the measurement unit. */
    public final MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }

    /** Setter for the measurement unit. */
    public final void setMeasurementUnit(MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    /** Getter for the compatible flag. */
    public final Integer getCompatibleFlag() {
        return compatibleFlag;
    }

    /** Setter for the compatible flag. */
    public final void setCompatibleFlag(Integer compatibleFlag) {
        this.compatibleFlag = compatibleFlag;
    }

    public final Integer getRequestIntervalFlag() {
        return requestIntervalFlag;
    }

    public final void setRequestIntervalFlag(Integer requestIntervalFlag) {
        this.requestIntervalFlag = requestIntervalFlag;
    }

    public final Boolean isAdditional() {
        return additional;
    }

    public final void setAdditional(Boolean additional) {
        this.additional = additional;
    }

    /** Gets the service tasks (service plan positions) in this asset according to the component selected by the user. */
    public List<SfcModel> getSfcModels() {
        if (!sfcLoaded) {
            // fills the SFC table
            loadSfcModels();
        }
        return getSfcModelsWithoutExcludedHerdNavigatorHn100Part();
    }

    /**
     * Sets the service tasks (service plan positions) in this asset according to the component selected by the user.
     *
     * @param sfcs is the list of service tasks installed for this asset.
     */
    public void setSfcModels(List<Sfc> sfcs) {
        sfcLoaded = true;
        PartPartService partPartService = ApplicationContext.getBean(PartPartService.class);
        sfcModels.clear();
        for (Sfc sfc: sfcs) {
            // loads the child parts of the spare part
            if (sfc.hasPart()) {
                try {
                    sfc.getPart().setChildren(partPartService.getChildren(sfc.getPart().getPartId()));
                }
                catch (ServiceException exception) {
                    log.error(exception.getMessage(), exception);
                }
            }
            SfcModel sfcModel = SfcBuilder.newSfcModel(this).withSfc(sfc).build();
            sfcModels.add(sfcModel);
            // applies the matching modified sfcs of the quotation
            for (SfcModel modifiedSfc : getQuotation().getModifiedSfcs()) {
                if (modifiedSfc.getGroupId().compareTo(group.getId()) == 0 &&
                        modifiedSfc.getSubsystemId().compareTo(subsystem.getId()) == 0 &&
                        modifiedSfc.getComponent().getComponentId().compareTo(component.getComponentId()) == 0 &&
                        ((modifiedSfc.hasPart() && sfc.hasPart() && modifiedSfc.getPart().getPartId().compareTo(sfc.getPart().getPartId()) == 0) ||
                                (!modifiedSfc.hasPart() && !sfc.hasPart())) &&
                        modifiedSfc.getServiceTaskId().compareTo(Integer.valueOf(sfc.getServiceTaskId().intValue())) == 0 &&
                        modifiedSfc.getAssetOrdnum().compareTo(assetOrdnum) == 0) {
                    sfcModel.setRequestedServiceInterval(modifiedSfc.getRequestedServiceInterval());

                    sfcModel.setRequestedFixedSchedule(modifiedSfc.getRequestedFixedSchedule());
                    sfcModel.setRequestedFrequencyUnit(modifiedSfc.getRequestedFrequencyUnit());
                    sfcModel.setRequestedOneTime(modifiedSfc.isRequestedOneTime());
                    sfcModel.setRequestedMaxInterval(modifiedSfc.getRequestedMaxInterval());

                    sfcModel.setRequestedOptional(modifiedSfc.isRequestedOptional());

                    sfcModel.setDiscountPrice(modifiedSfc.getDiscountPrice());
                }
            }
        }
    }

    /**
     * Retrieves sfcModels sorted by ascending task priority value.
     *
     * @return the sfc models of this asset, ordered by task priority.
     */
    public List<SfcModel> getSfcModelsWithTaskPriorityOrdered() {
        return sortSfcModelsByPriority(getSfcModels());
    }

    /*
     * Null task priority values are forbidden.
     */
    private List<SfcModel> sortSfcModelsByPriority(final List<SfcModel> sfcModels) {
        if (sfcModels.stream().anyMatch(item -> item.getSfc().getTaskPriority() == null)) {
            throw new IllegalArgumentException("Sfc task priority has an invalid null value");
        }

        return sfcModels.stream()
            .sorted(Comparator.comparing(sfc -> sfc.getSfc().getTaskPriority()))
            .collect(Collectors.toList());
    }

    public String getComponentName() {
        return this.componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /** Fills the list of service tasks that will be used from the component selected by the user. */
    private void loadSfcModels() {
        if (this.component != null) {
            SfcService sfcService = ApplicationContext.getBean(SfcService.class);
            List<Sfc> sfcs = sfcService.getSfcs(this);
            setSfcModels(sfcs);

        }
    }

    /**
     * Retrieves a description of the selected component or consumable, depending on the asset type.
     *
     * @return the description, or an empty string for an unknown asset type.
     */
    public String getAssetItemName() {
        switch (assetType) {
        case COMPONENT_TYPE: return "Component " + component;
        case CONSUMABLE_TYPE: return "Consumable " + consumable;
        default: return "";
        }
    } /* end of method "getAssetItemName" */

    /**
     * Renders all details of this asset model.
     *
     * @return a string giving details on this asset model and its sfc models.
     */
    public String getFullDetails() {
        String separator = "\n-------- ";
        StringBuilder sb = new StringBuilder();
        sb.append(separator).append(this);
        Iterator<SfcModel> it = sfcModels.iterator();
        if (it.hasNext()) {
            sb.append(separator).append("SFC:");
            sb.append(separator);
        }
        while (it.hasNext()) {
            SfcModel sfc = it.next();
            sb.append(sfc != null ? sfc.getFullDetails() : "#NULL#");
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        sb.append("\n         ");
        return sb.toString();
    } /* end of method "getFullDetails" */

    public final Integer getRequestedMilkingsNumber() {
        return requestedMilkingsNumber;
    }

    public final void setRequestedMilkingsNumber(Integer requestedMilkingsNumber) {
        this.requestedMilkingsNumber = requestedMilkingsNumber;
    }

    /** Getter for the consumable type. */
    public final ConsumableType getConsumableType() {
        return consumableType;
    }

    /** Setter for the consumable type. */
    public final void setConsumableType(ConsumableType consumableType) {
        this.consumableType = consumableType;
    }

    public Long getConsumableTypeId() {
        Long consumableTypeId = null;
        if (this.consumableType != null) {
            consumableTypeId = this.consumableType.getConsumableTypeId();
        }
        return consumableTypeId;
    }

    public String getConsumableTypeEntityTypeName() {
        String consumableTypeEntityTypeName = null;
        if (this.consumableType != null) {
            consumableTypeEntityTypeName = this.consumableType.getEntityTypeName();
        }
        return consumableTypeEntityTypeName;
    }

    /** Getter for the group. */
    public final GroupModel getGroup() {
        return this.group;
    }

    /** Setter for the group. */
    public void setGroup(GroupModel group) {
        this.group = group;
    }

    public final LocalDate getFirstDeliveryDate() {
        return firstDeliveryDate;
    }

    public final void setFirstDeliveryDate(LocalDate firstDeliveryDate) {
        this.firstDeliveryDate = firstDeliveryDate;
    }

    public final BigDecimal getCleaningVolume() {
        return cleaningVolume;
    }

    public final void setCleaningVolume(BigDecimal cleaningVolume) {
        this.cleaningVolume = cleaningVolume;
    }

    public final BigDecimal getDisinfectionVolume() {
        return disinfectionVolume;
    }

    public final void setDisinfectionVolume(BigDecimal disinfectionVolume) {
        this.disinfectionVolume = disinfectionVolume;
    }

    /** Getter for the chosen cleaning interval display format. */
    public final CleaningIntervalChoiceEnum getCleaningIntervalChoice() {
        return cleaningIntervalChoice;
    }

    /** Setter for the chosen cleaning interval display format. */
    public final void setCleaningIntervalChoice(CleaningIntervalChoiceEnum cleaningIntervalChoice) {
        this.cleaningIntervalChoice = cleaningIntervalChoice;
    }

    /** Getter for the cleaning interval. */
    public final Integer getCleaningInterval() {
        return cleaningInterval;
    }

    /** Setter for the cleaning interval. */
    public final void setCleaningInterval(Integer cleaningInterval) {
        this.cleaningInterval = cleaningInterval;
    }

    /** Getter for the VMS instances. */
    public final List<VmsInstanceModel> getVmsInstances() {
        return vmsInstances;
    }

    /** Adds a VMS instance. */
    public final void addVmsInstance(VmsInstanceModel instance) {
        vmsInstances.add(instance);
    }

    /** Removes a VMS instance. */
    public final void removeVmsInstance(VmsInstanceModel instance) {
        instance.removeVisitTasksForAsset(this); // TODO ??? conditionally delete centrally only if the corresponding "service plan" checkbox is checked
        vmsInstances.remove(instance);
    }

    public CompatibleAssetItemList getLinkedConsumableItemList() {
        return this.linkedConsumableItemList;
    }

    public Boolean getDynamicallyAdded() {
        return dynamicallyAdded;
    }

    public void setDynamicallyAdded(Boolean dynamicallyAdded) {
        this.dynamicallyAdded = dynamicallyAdded;
    }

    public BigDecimal getConsumptionMultiplier() {
        return consumptionMultiplier;
    }

    public void setConsumptionMultiplier(BigDecimal consumptionMultiplier) {
        this.consumptionMultiplier = consumptionMultiplier;
    }

    public ConsumptionUnitEnum getConsumptionIntervalUnit() {
        return consumptionIntervalUnit;
    }

    public void setConsumptionIntervalUnit(ConsumptionUnitEnum consumptionIntervalUnit) {
        this.consumptionIntervalUnit = consumptionIntervalUnit;
    }

    public MeasurementUnit getConsumptionMeasuremenUnit() {
        return consumptionMeasuremenUnit;
    }

    public void setConsumptionMeasuremenUnit(MeasurementUnit consumptionMeasuremenUnit) {
        this.consumptionMeasuremenUnit = consumptionMeasuremenUnit;
    }

    public Integer getUsageStartMonth() {
        return usageStartMonth;
    }

    public void setUsageStartMonth(Integer usageStartMonth) {
        this.usageStartMonth = usageStartMonth;
    }

    public Integer getUsageEndMonth() {
        return usageEndMonth;
    }

    public void setUsageEndMonth(Integer usageEndMonth) {
        this.usageEndMonth = usageEndMonth;
    }

    public Boolean getFirstYearOnly() {
        return firstYearOnly;
    }

    public void setFirstYearOnly(Boolean firstYearOnly) {
        this.firstYearOnly = firstYearOnly;
    }

    public Integer getUsesPerTowel() {
        return usesPerTowel;
    }

    public void setUsesPerTowel(Integer usesPerTowel) {
        this.usesPerTowel = usesPerTowel;
    }

    public boolean isQuantityEditable() {
        return quantityEditable;
    }

    public void setQuantityEditable(boolean quantityEditable) {
        this.quantityEditable = quantityEditable;
    }

    public final LocalDate getCalculationFirstDeliveryDate() {
        return calculationFirstDeliveryDate == null ? firstDeliveryDate : calculationFirstDeliveryDate;
    }

    public final void setCalculationFirstDeliveryDate(LocalDate calculationFirstDeliveryDate) {
        this.calculationFirstDeliveryDate = calculationFirstDeliveryDate;
    }

    public Boolean getReplacementKit() {
        return replacementKit;
    }

    public void setReplacementKit(Boolean replacementKit) {
        this.replacementKit = replacementKit;
    }

    public Boolean getExcludeSubSystemCheckBox() {
        return excludeSubSystemCheckBox;
    }

    public void setExcludeSubSystemCheckBox(Boolean excludeSubSystemCheckBox) {
        this.excludeSubSystemCheckBox = excludeSubSystemCheckBox;
    }

    public Integer getRequestedMaxInterval() {
        return requestedMaxInterval;
    }

    public void setRequestedMaxInterval(Integer requestedMaxInterval) {
        this.requestedMaxInterval = requestedMaxInterval;
    }

    /**
     * Retrieves vmsInstanceModel (VMS contract) which has min contract start date.
     *
     * @return vmsInstanceModel with min contract start date if such exists or null otherwise
     */
    public VmsInstanceModel getVmsInstanceWithEarliestContract() {
        VmsInstanceModel vmsInstance = null;
        final List<VmsInstanceModel> vmsInstanceModels = getQuotation().getVmsInstances();
        if (!vmsInstanceModels.isEmpty()) {
            // find vmsInstance with min contract start date
            LocalDate earliestDate = null;
            for (VmsInstanceModel instance: vmsInstanceModels) {
                if (earliestDate == null || (instance.getContractStartDate() != null && instance.getContractStartDate().isBefore(earliestDate))) {
                    earliestDate = instance.getContractStartDate();
                    vmsInstance = instance;
                }
            }
        }

        return vmsInstance;
    }

    public BigDecimal getPartQuantity(QuotationModel quotation, QuotationCalculator calculator, SfcModel sfc) {
        // for a voluntary quotation with VMS instances and a fixed schedule sfc
        // the part quantity is calculated for the VMS instance with the earliest contract date
        // otherwise we rely on spare part quantity product logic
        List<VmsInstanceModel> vmsInstanceModes = quotation.getVmsInstances();
        boolean fixedSchedule = quotation.isVoluntary() && !vmsInstanceModes.isEmpty() && sfc.getSfc().isFixedSchedule();
        return fixedSchedule
                ? getPartQuantity((VmsCalculator) calculator, (VmsSfc) sfc, getVmsInstanceForCalculation(vmsInstanceModes))
                : calculator.calculatePartQuantity(sfc);
    }

    private BigDecimal getPartQuantity(VmsCalculator calculator, VmsSfc sfc, VmsInstanceModel vmsInstanceModel) {
        return Utils.isInstanceKeyFound("Subsystem Herd Navigator", subsystem.getId())
            ? calculator.calculateHerdNavigatorQuantity(sfc, vmsInstanceModel)
            : calculator.calculatePartQuantity(sfc, vmsInstanceModel);
    }

    private VmsInstanceModel getVmsInstanceForCalculation(List<VmsInstanceModel> vmsInstanceModes) {
        VmsInstanceModel vmsInstanceWithEarliestContract = getVmsInstanceWithEarliestContract();
        return (vmsInstanceModes.size() > 1 && vmsInstanceWithEarliestContract != null)
                ? vmsInstanceWithEarliestContract : vmsInstanceModes.get(0);
    }

    /**
     * Tells if this asset model has a valid result.
     * A valid result is present if, for all SfcModels with a part and `quantityFormula` not <code>null</code>,
     * the result of the calculation of `oneVisitQuantity=formula.calculateBigDecimal` is not <code>null</code>
     * and `oneVisitQuantity &gt;= 0`.
     *
     * @return <code>true</code> for a valid result and <code>false</code> for an invalid result.
     */
    public boolean hasValidResult() {
        if (isComponentInstalled()) {
            for (SfcModel sfc : getSfcModels()) {
                if (sfc.hasPart() && (sfc.getQuantityFormula() != null)) {
                    try {
                        FormulaCalculator formulaCalculator = new FormulaCalculator(sfc.getQuantityFormula(), FormulaTypeEnum.SFC_REQUIRED_PART_COUNT);
                        formulaCalculator.setQuotation(getQuotation());
                        formulaCalculator.setSfc(sfc);
                        formulaCalculator.setGroup(this.group);
                        BigDecimal oneVisitQuantity = formulaCalculator.calculateBigDecimal(this.assetOrdnum);
                        if (oneVisitQuantity == null) {
                            log.error("Error in FormulaCalculator:\nError: {}\nFormula: {}\nAsset: {}\nProduct quantity: {}",
                                    "oneVisitQuantity == null", sfc.getQuantityFormula(), this, sfc.getQuantityProduct());
                            return false;
                        }
                        if (BigDecimal.ZERO.compareTo(oneVisitQuantity) > 0) {
                            log.warn("Warning in FormulaCalculator:\noneVisitQuantity = {}, set to zero!\nFormula: {}\nAsset: {}\nProduct quantity: {}",
                                    oneVisitQuantity, sfc.getQuantityFormula(), this, sfc.getQuantityProduct());
                            return false;
                        }
                    }
                    catch (Exception ex) {
                        String cause;
                        if (ex.getCause() != null)
                            cause = ex.getCause().getMessage();
                        else
                            cause = ex.getMessage();
                        log.error("Exception in FormulaCalculator:\nException: {}\nFormula: {}\nAsset: {}\nProduct quantity: {}",
                                cause, sfc.getQuantityFormula(), this, sfc.getQuantityProduct());
                        log.debug(cause, ex);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private List<SfcModel> getSfcModelsWithoutExcludedHerdNavigatorHn100Part() {
        if (isHerdNavigatorHn100Installed()) {
            String excludedHn100PartArticleNumber = VmsUtils.getExcludedHn100PartArticleNumber(group.getQuotation().getVmsInstances(), assetOrdnum);
            return sfcModels.stream()
                .filter(sfc -> withoutExcludedSfc(sfc, excludedHn100PartArticleNumber))
                .toList();
        } else {
            return sfcModels;
        }
    }

    private boolean isHerdNavigatorHn100Installed() {
        return isComponentInstalled() && component.getId().equals(Utils.getInstanceId("Component HN100"));
    }

    private boolean withoutExcludedSfc(SfcModel sfcModel, String excludedHn100PartArticleNumber) {
        return !sfcModel.hasPart() || !sfcModel.getPart().getPartArticleNumber().equals(excludedHn100PartArticleNumber);
    }

    /** Returns a shallow copy of this asset model. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Returns a diagnostic representation of this asset model. */
    @Override
    public String toString() {
        return "AssetModel{assetOrdnum=" + assetOrdnum + ", parentAssetOrdnum=" + parentAssetOrdnum + ", assetType=" + assetType
                + ", component=" + component + ", consumable=" + consumable + ", consumableType=" + consumableType
                + ", groupId=" + (this.group != null ? this.group.getId() : "#NULL#")
                + ", subsystemId=" + (this.subsystem != null ? this.subsystem.getId() : "#NULL#")
                + ", installationDate=" + installationDate
                + ", quantity=" + quantity + ", supplementaryQuantity=" + supplementaryQuantity + ", consumableQuantity=" + consumableQuantity
                + ", compatibleFlag=" + compatibleFlag + ", requestIntervalFlag=" + requestIntervalFlag
                + ", additional=" + additional + ", requestedMilkingsNumber=" + requestedMilkingsNumber + ", firstDeliveryDate=" + firstDeliveryDate
                + ", cleaningVolume=" + cleaningVolume + ", disinfectionVolume=" + disinfectionVolume
                + ", cleaningIntervalChoice=" + cleaningIntervalChoice + ", cleaningInterval=" + cleaningInterval + ", sfcLoaded=" + sfcLoaded + ", componentName=" + componentName
                + ", measurementUnit=" + measurementUnit
                + ", dynamicallyAdded=" + dynamicallyAdded
                + ", usageStartMonth=" + usageStartMonth + ", usageEndMonth=" + usageEndMonth + ", firstYearOnly=" + firstYearOnly
                + ", usesPerTowel=" + usesPerTowel + ", consumptionMultiplier=" + consumptionMultiplier
                + ", replacementKit=" + replacementKit
                + ", requestedMaxInterval=" + requestedMaxInterval
                + "}";
    }

} /* end of class "AssetModel" */
