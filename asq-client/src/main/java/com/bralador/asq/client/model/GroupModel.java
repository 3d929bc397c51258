/*
 * Holds one grouping of a quotation in memory: identity and translation data copied from a
 * Grouping, a tree of subsystems, a list of group-level consumable asset models, and the group's
 * money sums. Both data constructors copy the grouping's fields and then build the consumable list
 * by matching the given assets against consumable types chosen from the group id and from the
 * group's linked consumable types. The part, consumable and digital services sums are stored
 * values. The additional part and consumable sums are computed lazily through the owning quotation
 * and cached until calculateSubsystemSum clears them, while discount sums are recomputed on every
 * call. The quotation must be set before any additional or discount sum is read.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Equality and hash code use only groupId, so two models of the same grouping are equal whatever
 * their sums, notes or quotation; two no-arg instances, both with a null id, are equal to each
 * other.
 */
@EqualsAndHashCode(of = "groupId")
public class GroupModel implements TranslatableEntity, Serializable {

    private static final long serialVersionUID = 8094168483638726494L;

    private final Long groupId;
    private final Long translationKeyId;
    private final String name;
    @Getter
    private final Integer groupingType;
    @Getter
    private final SubsystemTree subsystemTree = new SubsystemTree(this);
    @Getter
    private final List<AssetModel> consumables = new ArrayList<>();
    @Getter
    private final Map<Long, Set<Long>> subsystemDefaultCountDependencies = new HashMap<>();
    @Getter
    private BigDecimal partSum;
    @Getter
    private BigDecimal consumableSum;

    /**
     * Null means not yet computed: getAdditionalPartSum fills it on first read and
     * calculateSubsystemSum resets it to null.
     */
    private BigDecimal additionalPartSum;
    private BigDecimal additionalConsumableSum;
    /**
     * Shared accumulator that each discount getter zeroes and refills; a field is used because the
     * lambdas cannot reassign a local variable.
     */
    private BigDecimal additionalDiscountSum;
    @Getter
    private BigDecimal digitalServicesSum;
    @Getter
    @Setter
    private String publicNotes;
    @Getter
    @Setter
    private String personalNotes;
    @Getter
    @Setter
    private boolean forceRequestedInterval;
    /**
     * Read and written only through TemporalUtils.safeCopyOfTimestamp.
     */
    private Timestamp updated;
    @Setter
    @Getter
    private QuotationModel quotation;

    /**
     * Leaves identity fields, sums and notes null and the consumable list empty, with no service
     * lookups.
     */
    public GroupModel() {
        groupId = null;
        translationKeyId = null;
        name = null;
        groupingType = null;
    }

    /**
     * Restores the saved sums, notes, interval flag and timestamp from the quotation group; any of
     * the saved sums may be null.
     */
    public GroupModel(final QuotationGroup quotationGroup, final List<Asset> assets) {
        final Grouping grouping = quotationGroup.getGrouping();
        groupId = grouping.getGroupingId();
        translationKeyId = grouping.getTranslationKeyId();
        name = grouping.getName();
        groupingType = grouping.getGroupingType();
        partSum = quotationGroup.getQuo2groPartSum();
        consumableSum = quotationGroup.getQuo2groConsumableSum();
        digitalServicesSum = quotationGroup.getQuo2groDigitalServicesSum();
        publicNotes = quotationGroup.getQuo2groNotes();
        personalNotes = quotationGroup.getPersonalNotes();
        forceRequestedInterval = quotationGroup.isForceRequestedInterval();
        updated = quotationGroup.getUpdated();
        loadConsumables(assets);
    }

    /**
     * Starts all three stored sums at zero so later additions, such as calculateConsumableSum,
     * have a value to add to; notes and updated stay null and forceRequestedInterval stays false.
     */
    public GroupModel(final Grouping grouping, final List<Asset> assets) {
        groupId = grouping.getGroupingId();
        translationKeyId = grouping.getTranslationKeyId();
        name = grouping.getName();
        groupingType = grouping.getGroupingType();
        partSum = BigDecimal.ZERO;
        consumableSum = BigDecimal.ZERO;
        digitalServicesSum = BigDecimal.ZERO;
        loadConsumables(assets);
    }


    public final Long getId() {
        return groupId;
    }

    @Override
    public final Long getTranslationKeyId() {
        return translationKeyId;
    }

    /**
     * Identity fields are final, so every call fails with UnsupportedOperationException.
     */
    @Override
    public void setTranslationKeyId(final Long translationKeyId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Uses the translation for the key in the given locale and falls back to the stored name only
     * when the lookup returns null.
     */
    @Override
    public String getName(final AsqLocale locale) {
        final String translation = Utils.translate(translationKeyId, locale);
        return (translation != null) ? translation : name;
    }

    public final List<SubsystemTreeSection> getSubsystemTreeSections() {
        return subsystemTree.getSections();
    }

    public final void setPublicNotes(final String notes) {
        publicNotes = notes;
    }

    public final void setPartSum(final BigDecimal partSum) {
        this.partSum = partSum;
    }

    public final void setConsumableSum(final BigDecimal consumableSum) {
        this.consumableSum = consumableSum;
    }

    /**
     * On first read, walks the additional part articles of this group through the quotation, fills
     * a missing delivery date where possible, recalculates each article's quantity and adds its
     * total with interest; later reads return the cached value.
     */
    public BigDecimal getAdditionalPartSum() {
        if (additionalPartSum == null) {
            additionalPartSum = BigDecimal.ZERO;
            quotation.runForAdditionalParts(article -> {
                boolean dateNotSet;
                // Delivery visits are comma-separated integers; a visit of 0 with no delivery date
                // counts as an unset date. For example "0,12" with a null date gives true and
                // "6,12" gives false; an item that is not an integer, such as " 12", makes
                // parseInt throw NumberFormatException.
                if (StringUtils.isNotBlank(article.getDeliveryVisits())) {
                    List<Integer> visitIntervals = new ArrayList<>();
                    for (String selectedVisit : article.getDeliveryVisits().split(",")) {
                        visitIntervals.add(Integer.parseInt(selectedVisit));
                    }
                    // A string of only commas splits into no items, leaving the list empty, and
                    // that case counts as a date that is set.
                    if (!visitIntervals.isEmpty()) {
                        dateNotSet = visitIntervals.contains(0) && article.getDeliveryDate() == null;
                    } else {
                        dateNotSet = false;
                    }
                } else {
                    // Without visits only a delivery interval of exactly 0 counts; a null interval
                    // compares unequal to the boxed 0L and gives false.
                    dateNotSet = ((Long) 0L).equals(article.getDeliveryInterval()) && article.getDeliveryDate() == null;
                }
                if (dateNotSet) {
                    // Only milking quotations get a date filled in; for any other quotation the
                    // date stays missing, but the article's sum is still added.
                    if (quotation instanceof MilkingQuotation) {
                        MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
                        LocalDate startDate = null;
                        // Voluntary quotations take the earliest contract start date across the
                        // VMS instances, seeded from the first non-null instance; for example
                        // starts of 1 March and 1 February give 1 February. If there are no
                        // instances, the delivery date is set to null.
                        if (milkingQuotation.isVoluntary()) {
                            for (VmsInstanceModel vmsInstance : milkingQuotation.getVmsInstances()) {
                                if (vmsInstance != null) {
                                    if (startDate == null) {
                                        startDate = vmsInstance.getContractStartDate();
                                    }
                                    if (vmsInstance.getContractStartDate() != null && startDate.isAfter(vmsInstance.getContractStartDate())) {
                                        startDate = vmsInstance.getContractStartDate();
                                    }
                                }
                            }
                            article.setDeliveryDate(startDate);
                        } else {
                            article.setDeliveryDate(milkingQuotation.getContractStartDate());
                        }
                    }
                }
                // Quantity is recalculated after the date is filled, so the total reflects the
                // delivery date just set.
                article.calculateTotalQuantity();
                // DECIMAL64 rounds each addition to 16 significant digits.
                additionalPartSum = additionalPartSum.add(article.getTotalSumWithInterest(), MathContext.DECIMAL64);
            }, this);

        }
        return additionalPartSum;
    }

    /**
     * Setting null forces a recomputation on the next read; any other value is returned as is
     * until calculateSubsystemSum clears it.
     */
    public void setAdditionalPartSum(BigDecimal additionalPartSum) {
        this.additionalPartSum = additionalPartSum;
    }

    /**
     * Same lazy caching as the part sum, but without delivery-date handling.
     */
    public BigDecimal getAdditionalConsumableSum() {
        if (additionalConsumableSum == null) {
            additionalConsumableSum = BigDecimal.ZERO;
            quotation.runForAdditionalConsumables(article -> {
                article.calculateTotalQuantity();
                additionalConsumableSum = additionalConsumableSum.add(article.getTotalSumWithInterest(), MathContext.DECIMAL64);
            }, this);
        }
        return additionalConsumableSum;
    }

    public void setAdditionalConsumableSum(BigDecimal additionalConsumableSum) {
        this.additionalConsumableSum = additionalConsumableSum;
    }

    /**
     * Recomputed on every call, never cached. Requires a non-null groupingType: when it equals 4
     * the quotation's overload without a group argument is used, otherwise this group is passed as
     * the second argument.
     */
    public BigDecimal getAdditionalConsumablesDiscountSum() {
        additionalDiscountSum = BigDecimal.ZERO;

        if (groupingType.equals(4)) {
            quotation.runForAdditionalConsumables(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            });

        } else {
            quotation.runForAdditionalConsumables(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            }, this);
        }
        return additionalDiscountSum;
    }

    /**
     * Same branching on groupingType as the consumable discount, applied to additional parts.
     */
    public BigDecimal getAdditionalPartsDiscountSum() {
        additionalDiscountSum = BigDecimal.ZERO;
        if (groupingType.equals(4)) {
            quotation.runForAdditionalParts(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            });
        } else {
            quotation.runForAdditionalParts(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            }, this);
        }

        return additionalDiscountSum;
    }

    /**
     * Adds part discounts and then consumable discounts into one accumulator; for example part
     * discounts totalling 10 and consumable discounts totalling 4 give 14.
     */
    public BigDecimal getAdditionalDiscountSum() {
        additionalDiscountSum = BigDecimal.ZERO;
        if (groupingType.equals(4)) {
            quotation.runForAdditionalParts(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            });
            quotation.runForAdditionalConsumables(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            });
        } else {
            quotation.runForAdditionalParts(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            }, this);
            quotation.runForAdditionalConsumables(article -> {
                additionalDiscountSum = additionalDiscountSum.add(article.getDiscountSum(), MathContext.DECIMAL64);
            }, this);
        }

        return additionalDiscountSum;
    }

    /**
     * Any value set here is overwritten by the next call to any of the three discount getters.
     */
    public void setAdditionalDiscountSum(BigDecimal additionalDiscountSum) {
        this.additionalDiscountSum = additionalDiscountSum;
    }

    public final void setDigitalServicesSum(final BigDecimal digitalServicesSum) {
        this.digitalServicesSum = digitalServicesSum;
    }

    /**
     * Returns null for a service-technician-only user whatever the sums are. Otherwise null stored
     * sums are skipped rather than treated as zero: partSum 100, consumableSum null and digital
     * services 20 give 120, and including additional parts of 30 and additional consumables of 5
     * gives 155. Requires an active user, and requires a set quotation when additional articles
     * are included.
     */
    public final BigDecimal getTotalSum(final boolean includeAdditionalArticles) {
        BigDecimal total = null;
        final User activeUser = UserSession.getInstance().getActiveUser();
        if (!activeUser.isServiceTechnicianOnly()) {
            if (partSum != null && consumableSum != null) {
                total = partSum.add(consumableSum, MathContext.DECIMAL64);
            } else if (partSum != null) {
                total = partSum;
            } else if (consumableSum != null) {
                total = consumableSum;
            }
            if (digitalServicesSum != null) {
                if (total != null) {
                    total = total.add(digitalServicesSum, MathContext.DECIMAL64);
                } else {
                    total = digitalServicesSum;
                }
            }
            if (includeAdditionalArticles) {
                if (total != null) {
                    total = total.add(getAdditionalPartSum(), MathContext.DECIMAL64);
                } else {
                    total = getAdditionalPartSum();
                }
                if (total != null) {
                    total = total.add(getAdditionalConsumableSum(), MathContext.DECIMAL64);
                } else {
                    total = getAdditionalConsumableSum();
                }
            }
        }
        return total;
    }

    /**
     * Recomputes every subsystem total, depth-first from each section root, then clears both
     * additional-sum caches so the next read picks up the current data; partSum itself is not
     * changed here.
     */
    public final void calculateSubsystemSum(final QuotationCalculator calculator) {
        for (final SubsystemTreeSection section : getSubsystemTreeSections()) {
            calculateSubsystem(section.getRoot(), calculator);
        }
        additionalPartSum = null;
        additionalConsumableSum = null;
    }

    /**
     * Each node is calculated before its children, which gives a pre-order walk.
     */
    private void calculateSubsystem(final SubsystemTreeNode subsystemTreeNode, final QuotationCalculator calculator) {
        subsystemTreeNode.getSubsystem().calculateTotalSum(calculator);
        calculateChildrenSubsystems(subsystemTreeNode, calculator);
    }

    private void calculateChildrenSubsystems(final SubsystemTreeNode subsystemTreeNode, final QuotationCalculator calculator) {
        for (final SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            calculateSubsystem(childSubsystemTreeNode, calculator);
        }
    }

    /**
     * Adds onto whatever consumableSum already holds instead of resetting it: starting from 0 with
     * consumables costing 5 and 7 gives 12, and a second call without a reset gives 24. Entries
     * lacking a consumable or a consumable type are skipped.
     */
    public final void calculateConsumableSum(final QuotationCalculator calculator) {
        for (final AssetModel asset : consumables) {
            if (asset.getConsumable() != null && asset.getConsumableType() != null) {
                consumableSum = consumableSum.add(calculator.calculateConsumable(asset), MathContext.DECIMAL64);
            }
        }
    }

    /**
     * Builds a debug text made of this group's toString, each section's details (or #NULL# for a
     * null section) and, only when the list is not empty, the consumables' details; the
     * consumables header follows the last section's text without a separator.
     */
    public final String getFullDetails() {
        final String separator = "\n-- ";
        final StringBuilder sb = new StringBuilder(256);
        sb.append(separator).append(this).append(separator).append("SubsystemTree:");
        final Iterator<SubsystemTreeSection> sectionIterator = subsystemTree.getSections().iterator();
        while (sectionIterator.hasNext()) {
            final SubsystemTreeSection section = sectionIterator.next();
            sb.append((section != null) ? section.getFullDetails() : "#NULL#");
        }
        if (!consumables.isEmpty()) {
            sb.append("Installed consumables:");
            final Iterator<AssetModel> consumableIterator = consumables.iterator();
            while (consumableIterator.hasNext()) {
                final AssetModel consumable = consumableIterator.next();
                sb.append((consumable != null) ? consumable.getFullDetails() : "#NULL#");
            }
        }
        return sb.toString();
    }

    /**
     * Both accessors route the timestamp through TemporalUtils.safeCopyOfTimestamp.
     */
    public final Timestamp getUpdated() {
        return TemporalUtils.safeCopyOfTimestamp(updated);
    }

    public final void setUpdated(final Timestamp updated) {
        this.updated = TemporalUtils.safeCopyOfTimestamp(updated);
    }

    /**
     * With an asset, the model is built from that asset and the type and flag arguments are not
     * passed on; without one, a placeholder is built from the type and flags. The model is always
     * appended, without any duplicate check, and returned so the caller can keep editing it.
     */
    public final AssetModel addConsumable(final Asset asset, final ConsumableType consumableType, final Boolean additional,
                                          final Boolean dynamicallyAdded, final Boolean replacementKit) {
        final AssetModel assetModel;
        if (asset != null) {
            assetModel = new AssetModel(this, asset);
        } else {
            assetModel = new AssetModel(this, consumableType, additional, dynamicallyAdded, replacementKit);
        }
        consumables.add(assetModel);
        return assetModel;
    }

    /**
     * Picks the standard consumable types from the first instance key that matches groupId;
     * because the checks are chained else-ifs, at most one branch runs. Linked group consumable
     * types are then added on top with dynamicallyAdded true. The list is appended to rather than
     * cleared, so reloadConsumables clears it first.
     */
    private void loadConsumables(final List<Asset> assets) {
        final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);

        if (Utils.isInstanceKeyFound("Grouping Vacuum System", groupId) || Utils.isInstanceKeyFound("Grouping VMS Vacuum System", groupId)) {
            final ConsumableType consumableType = consumableService.getVacuumPumpOilType();
            fillConsumable(assets, consumableType, false, false, false);
        } else if (Utils.isInstanceKeyFound("Grouping Cluster", groupId)) {
            ConsumableType consumableType = consumableService.getLinerType();
            fillConsumable(assets, consumableType, false, false, false);

            // The cartridge type is filled twice, because fillConsumable matches on the
            // replacementKit flag: assets without the flag go to the first call and replacement
            // kits to the second.
            consumableType = consumableService.getCartridgeType();
            fillConsumable(assets, consumableType, false, false, false);
            // Add the replacement kits
            fillConsumable(assets, consumableType, false, false, true);

            // Each tube type is marked additional only when it matches the Additional Tube
            // instance key.
            final List<ConsumableType> consumableTypes = consumableService.getTypesByConsumableTypeEntity("tube");
            for (final ConsumableType ct : consumableTypes) {
                if (Utils.isInstanceKeyFound("Consumable Type Additional Tube", ct.getConsumableTypeId())) {
                    fillConsumable(assets, ct, true, false, false);
                } else {
                    fillConsumable(assets, ct, false, false, false);
                }
            }
        } else if (Utils.isInstanceKeyFound("Grouping VMS Cluster", groupId)) {
            ConsumableType consumableType = consumableService.getLinerType();
            fillConsumable(assets, consumableType, false, false, false);

            // The VMS cluster uses named lookups for its tube types, and only the Additional Tube
            // type is marked additional.
            consumableType = consumableService.getConsumableType("Consumable Type Short Milk Tube");
            fillConsumable(assets, consumableType, false, false, false);

            consumableType = consumableService.getConsumableType("Consumable Type Additional Tube");
            fillConsumable(assets, consumableType, true, false, false);
        } else if (Utils.isInstanceKeyFound("Grouping Delivery Line", groupId)) {
            final ConsumableType consumableType = consumableService.getConsumableType("Consumable Type Milk Filter");
            fillConsumable(assets, consumableType, false, false, false);
        } else if (Utils.isInstanceKeyFound("Grouping UDDER Hygiene", groupId)) {
            final ConsumableType consumableType = consumableService.getConsumableType("Consumable Type Udder Towel");
            fillConsumable(assets, consumableType, false, false, false);
        }

        final GroupConsumableTypeService groupConsumableTypeService = ApplicationContext.getBean(GroupConsumableTypeService.class);
        final List<GroupConsumableType> linkedConsumableTypes = groupConsumableTypeService.getGroupConsumableTypes(groupId);
        // Each linked type is marked additional only if it equals the Additional Tube type.
        // Because dynamicallyAdded is true here, only assets whose dynamicallyAdded flag equals
        // true under ObjectUtils.isEqual match.
        for (final GroupConsumableType linkedConsumableType : linkedConsumableTypes) {
            final ConsumableType consumableType = consumableService.getConsumableType(linkedConsumableType.getConsumableTypeId());
            ConsumableType additionalTube = consumableService.getConsumableType("Consumable Type Additional Tube");
            fillConsumable(assets, consumableType, additionalTube.equals(consumableType), true, false);
        }
    }

    /**
     * Adds a model for every asset in this group whose consumable type id, dynamicallyAdded flag
     * and replacementKit flag all match. If none match, it adds one placeholder with the given
     * flags: two liner assets give two models and no placeholder, and none give one placeholder.
     * Null assets and assets without a type are skipped, and groupId must be non-null for the
     * group comparison.
     */
    private void fillConsumable(final List<Asset> assets, final ConsumableType consumableType,
                                final Boolean additional, final Boolean dynamicallyAdded, final Boolean replacementKit) {
        boolean found = false;
        for (final Asset asset : assets) {
            if (asset != null && asset.getAssetConsumableType() != null) {
                if (asset.getGroupId().compareTo(groupId) == 0) {
                    if (asset.getAssetConsumableType().getConsumableTypeId().compareTo(consumableType.getConsumableTypeId()) == 0
                            && ObjectUtils.isEqual(asset.getDynamicallyAdded(), dynamicallyAdded)
                            && ObjectUtils.isEqual(asset.getReplacementKit(), replacementKit)) {

                        addConsumable(asset, consumableType, additional, asset.getDynamicallyAdded(), replacementKit);
                        found = true;
                    }
                }
            }
        }
        if (!found) {
            addConsumable(null, consumableType, additional, dynamicallyAdded, replacementKit);
        }
    }

    /**
     * Checks the subsystem tree first, then the installed group-level consumables, where a
     * compatible flag or request interval flag equal to 2 counts as a problem; uninstalled
     * consumables are ignored. It stops at the first problem found and returns true or false.
     */
    public final Boolean hasProblems() {
        for (final SubsystemTreeSection section : subsystemTree.getSections()) {
            if (hasProblems(section.getRoot())) {
                return true;
            }
        }

        for (final AssetModel asset : consumables) {
            // Is the consumable installed?
            if (asset.isConsumableInstalled()) {
                if (asset.getCompatibleFlag().equals(2)) {
                    return true;
                }
                if (asset.getRequestIntervalFlag().equals(2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An installed asset is a problem if its subsystem is incompatible or, in a compatible
     * subsystem, if its compatible flag equals 2. Children are searched only when no asset of this
     * node has a problem.
     */
    private Boolean hasProblems(final SubsystemTreeNode subsystemTreeNode) {
        final SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
        for (final AssetModel asset : subsystem.getAssets()) {
            // Is the component installed?
            if (asset.isComponentInstalled()) {
                if (subsystem.isCompatible()) {
                    // Is the asset compatible?
                    if (asset.getCompatibleFlag().equals(2)) {
                        return true;
                    }
                } else {
                    // An incompatible subsystem is a problem for every installed asset in it
                    return true;
                }
                // SFC models are only checked for installed assets in a compatible subsystem whose
                // compatible flag is not 2.
                for (final SfcModel sfc : asset.getSfcModels()) {
                    if (sfc.hasProblems()) {
                        return true;
                    }
                }
            }
        }
        for (final SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            if (hasProblems(childSubsystemTreeNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing first keeps reloaded entries from doubling up; entries added earlier through
     * addConsumable are dropped too.
     */
    public final void reloadConsumables(final List<Asset> assetList) {
        consumables.clear();
        loadConsumables(assetList);
    }

    /**
     * List.remove(Object) removes only the first entry equal to the model.
     */
    public final void removeConsumable(final AssetModel assetModel) {
        consumables.remove(assetModel);
    }

    /**
     * Visits every subsystem in pre-order, section roots included.
     */
    public void runForSubsystems(final InvocableMethod<SubsystemModel> action) {
        getSubsystemTreeSections().forEach(section -> runForSubsystems(section.getRoot(), action));
    }

    private void runForSubsystems(final SubsystemTreeNode subsystemTreeNode, final InvocableMethod<SubsystemModel> action) {
        final SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
        action.invoke(subsystem);
        subsystemTreeNode.getChildren().forEach(childSubsystemTreeNode -> runForSubsystems(childSubsystemTreeNode, action));
    }

    /**
     * Leaves the choice of which assets count as installed to each subsystem's own
     * runForInstalledAssets.
     */
    public void runForInstalledAssets(final InvocableMethod<AssetModel> action) {
        getSubsystemTreeSections().forEach(section -> runForInstalledAssets(section.getRoot(), action));
    }

    private void runForInstalledAssets(final SubsystemTreeNode subsystemTreeNode, final InvocableMethod<AssetModel> action) {
        final SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
        subsystem.runForInstalledAssets(action);
        subsystemTreeNode.getChildren().forEach(childSubsystemTreeNode -> runForInstalledAssets(childSubsystemTreeNode, action));
    }

    /**
     * First visits the consumables held by subsystems across the whole tree, then the group-level
     * consumables; group-level entries without a consumable or a consumable type are skipped.
     */
    public void runForInstalledConsumables(final InvocableMethod<AssetModel> action) {
        getSubsystemTreeSections().forEach(section -> runForInstalledConsumables(section.getRoot(), action));
        for (final AssetModel asset : consumables) {
            if ((asset.getConsumable() != null) && (asset.getConsumableType() != null)) {
                action.invoke(asset);
            }
        }
    }

    /**
     * Invoked on installed consumables of the given consumable type.
     */
    public void runForInstalledConsumables(final InvocableMethod<AssetModel> action, final ConsumableType consumableType) {
        // Unlike the one-argument overload, this scans only the group-level list and not the
        // subsystem tree, and it compares the type with equals.
        for (final AssetModel asset : consumables) {
            if ((asset.getConsumable() != null) && (asset.getConsumableType() != null) && asset.getConsumableType().equals(consumableType)) {
                action.invoke(asset);
            }
        }
    }

    private void runForInstalledConsumables(final SubsystemTreeNode subsystemTreeNode, final InvocableMethod<AssetModel> action) {
        final SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
        subsystem.runForInstalledConsumables(action);
        subsystemTreeNode.getChildren().forEach(childSubsystemTreeNode -> runForInstalledConsumables(childSubsystemTreeNode, action));
    }

    @Override
    public String toString() {
        // Prints the quotation by id only, and leaves out personal notes and the consumable list.
        return "GroupModel{" + "groupId=" + groupId + ", quotationId=" + (quotation != null ? quotation.getId() : "#NULL#")
                + ", translationKeyId=" + translationKeyId + ", name=" + name + ", groupingType=" + groupingType + ", subsystemTree=" + subsystemTree
                + ", partSum=" + partSum + ", consumableSum=" + consumableSum + ", digitalServicesSumSum=" + digitalServicesSum + ", publicNotes=" + publicNotes
                + ", updated=" + updated + '}';
    }

}
