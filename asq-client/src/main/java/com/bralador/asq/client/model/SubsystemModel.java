/*
 * Builds the client-side view of one subsystem within a group: the constructor copies identity and
 * name from the stored subsystem, then loadAssets picks the stored assets belonging to this group
 * and subsystem, orders them, pads gaps with empty assets and registers both this model and its
 * asset list with the group's quotation. Later calls grow or shrink that same list through
 * addAsset, getAsset and removeAsset. Asset numbers above Constants.BASIC_ASSET_ORDNUM that carry
 * a parent number mark child assets of a multi-selection section. calculateTotalSum adds the
 * installed assets' part and consumable sums onto the group's running totals, and equality covers
 * only id and group.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.Constants;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;

/**
 * Subsystem contains name, compatibility flag and a list of assets.
 */
@EqualsAndHashCode(of = {"id", "group"})
public class SubsystemModel implements Comparable<SubsystemModel>, TranslatableEntity, Serializable {

    private static final long serialVersionUID = 7339380494974979007L;

    // Leaves every field null and the asset list empty; unlike the other constructor it loads no
    // assets and registers nothing with a quotation.
    public SubsystemModel() {
        this.id = null;
        this.translationKeyId = null;
        this.name = null;
        this.group = null;
        this.compatible = null;
        this.additionalInformation = null;
    }

    // group must be non-null and reach a quotation, because loadAssets reads it and registers this
    // model there as the last step of construction; null entries in assets are skipped.
    public SubsystemModel(GroupModel group, Subsystem subsystem, List<Asset> assets, Boolean compatible) {
        this.id = subsystem.getSubsystemId();
        this.translationKeyId = subsystem.getTranslationKeyId();
        this.name = subsystem.getName();
        this.group = group;
        this.compatible = compatible;
        this.additionalInformation = subsystem.getAdditionalInformation();
        loadAssets(assets);
    }

    public final Long getId() {
        return id;
    }

    // Together with group, the only state that equals and hashCode use, so two models with the
    // same id in different groups are distinct.
    private final Long id;

    public final GroupModel getGroup() {
        return group;
    }

    final private GroupModel group;

    @Override
    public final Long getTranslationKeyId() {
        return translationKeyId;
    }

    private final Long translationKeyId;

    @Override
    public void setTranslationKeyId(Long translationKeyId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getName() {
        return name;
    }

    private final String name;

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getAdditionalInformation() {
	return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
	this.additionalInformation = additionalInformation;
    }
    
    private String additionalInformation;

    public void setCompatible(Boolean compatible) {
        this.compatible = compatible;
    }

    // Nullable; stays null after the no-argument constructor.
    private Boolean compatible;

    @Override
    public String getName(AsqLocale asqLocale) {
        // Falls back to the stored name when no translation exists for the key and locale.
        final String uiName = Utils.translate(translationKeyId, asqLocale);
        return uiName != null ? uiName : name;
    }

    public final List<AssetModel> getAssets() {
        return assets;
    }

    // The same list object is put into the quotation's asset map by loadAssets and returned by
    // getAssets, so any change made through this model is seen there too.
    private final List<AssetModel> assets = new ArrayList<>();

    // A null asset yields an empty entry built with the current list size as its number argument,
    // so an empty entry appended at index n is passed n.
    public final AssetModel addAsset(Asset asset) {
        AssetModel assetModel;
        if (asset != null) {
            assetModel = new AssetModel(this, asset);
        } else {
            assetModel = new AssetModel(this, assets.size());
        }
        assets.add(assetModel);
        return assetModel;
    }
    
     // Adds a child asset only when Utils reports this subsystem's id as a multi-selection child
     // section; otherwise nothing is added and null is returned. The number is BASIC_ASSET_ORDNUM
     // plus the count of existing child assets plus one, so with two children already present the
     // new one gets BASIC_ASSET_ORDNUM + 3.
     public final AssetModel addAsset(int parentAssetOrdnum) {
        AssetModel assetModel = null;
        if (Utils.isEmptyChildAssetSectionForMultiSelection(this.id)) {
            Integer assetOrdnum = Constants.BASIC_ASSET_ORDNUM + getAssetsWithParentAssetOrdnum().size() + 1;
             assetModel = new AssetModel(this, assetOrdnum, parentAssetOrdnum);
             assets.add(assetModel);
        }
        return assetModel;
    }

    // Keeps only non-null assets with a subsystem id whose group and subsystem ids both match this
    // model, then sorts them by asset number.
    private void loadAssets(List<Asset> storedAssets) {
        QuotationModel quotation = getGroup().getQuotation();
        final List<Asset> subsystemAssets = new ArrayList<>();
        for (Asset asset : storedAssets) {
            if (asset != null && asset.getSubsystemId() != null) {
                if (asset.getGroupId().compareTo(group.getId()) == 0
                        && asset.getSubsystemId().compareTo(id) == 0) {
                    subsystemAssets.add(asset);
                }
            }
        }

        Collections.sort(subsystemAssets, Comparator.comparing(Asset::getAssetOrdnum));
        // Example: sorted numbers 2 and 4, both below BASIC_ASSET_ORDNUM, give empty entries at
        // sizes 0 and 1, then asset 2, an empty entry at size 3, then asset 4, so each asset lands
        // at the list index equal to its number. Numbers at or above the basic one are appended
        // without padding.
        for (Asset asset : subsystemAssets) {
            Integer assetOrdnum = asset.getAssetOrdnum();
            // fill gaps below the basic ordnum with empty assets
            while (assetOrdnum < Constants.BASIC_ASSET_ORDNUM && assets.size() < assetOrdnum) {
                addAsset((Asset) null);
            }
            addAsset(asset);
        }
        // Ensures at least one entry, so a subsystem with no stored assets still has one empty
        // row.
        if (assets.isEmpty()) {
            addAsset((Asset) null);
        }

        // Registration happens only after the list is complete; the map key pairs the group id
        // with the subsystem id.
        quotation.getSubsystemsMap().put(new GroupSubsystemLink(group.getId(), id), this);
        quotation.getAssets().put(this, assets);
    }

    // Runs the action on each asset whose component is installed, in list order.
    public void runForInstalledAssets(InvocableMethod<AssetModel> action) {
        for (AssetModel asset : assets) {
            if (asset.isComponentInstalled()) {
                action.invoke(asset);
            }
        }
    }

    // Narrows runForInstalledAssets further: only assets that also have a consumable installed
    // reach the action.
    public void runForInstalledConsumables(InvocableMethod<AssetModel> action) {
        runForInstalledAssets(asset -> {
            if (asset.isConsumableInstalled()) {
                action.invoke(asset);
            }
        });
    }

    // Starts from the group's current part and consumable sums and writes the totals back, so each
    // call adds to whatever the group already holds and a fresh total needs the group sums reset
    // first. Consumables count only for assets whose component is installed too; each addition
    // rounds to 16 significant digits (DECIMAL64).
    public void calculateTotalSum(QuotationCalculator calculator) {
        BigDecimal partSum = group.getPartSum();
        BigDecimal consumableSum = group.getConsumableSum();
        for (AssetModel asset : assets) {
            if (asset.isComponentInstalled()) {
                partSum = partSum.add(asset.calculatePartSum(calculator), MathContext.DECIMAL64);
                if (asset.isConsumableInstalled()) {
                    consumableSum = consumableSum.add(asset.calculateConsumableSum(calculator), MathContext.DECIMAL64);
                }
            }
        }
        group.setPartSum(partSum);
        group.setConsumableSum(consumableSum);
    }

    // Never returns null: an unknown number creates and appends a new asset.
    public AssetModel getAsset(Integer assetOrdNum) {
        return this.getAsset(assetOrdNum, null, false);
    }
    
    // Looks up by asset number first; if none matches and check is true, returns the asset whose
    // number equals parentAssetOrdNum. Otherwise appends a new asset, given a parent number only
    // when parentAssetOrdNum is non-null.
    public AssetModel getAsset(Integer assetOrdNum, Integer parentAssetOrdNum, Boolean check) {
        for (AssetModel asset : assets) {
            if (asset.getAssetOrdnum().equals(assetOrdNum)) {
                return asset;
            }
        }
        
        if (check) {
            for (AssetModel asset : assets) {
                if (asset.getAssetOrdnum().equals(parentAssetOrdNum)) {
                    return asset;
                }
            }             
        }
        AssetModel asset = parentAssetOrdNum == null ? new AssetModel(this, assetOrdNum) : new AssetModel(this, assetOrdNum, parentAssetOrdNum);
        assets.add(asset);
        return asset;
    }

    public List<AssetModel> getAssetsByParentAssetOrdnum(Integer parentAssetOrdNum) {
        return this.getAssetsByParentAssetOrdnum(parentAssetOrdNum, false);
    }
    
    // withParent also includes the parent asset itself, identified by its number and a parent
    // number of -1.
    public List<AssetModel> getAssetsByParentAssetOrdnum(Integer parentAssetOrdNum, boolean withParent) {
        return assets.stream()
                .filter((assetModel) ->  filterParentAssetOrdnum(assetModel, parentAssetOrdNum, withParent))
                .collect(Collectors.toList());
    }
    
    // Child assets: number above BASIC_ASSET_ORDNUM and a parent number of zero or more.
    public List<AssetModel> getAssetsWithParentAssetOrdnum() {
        return assets.stream()
                .filter(this::filterParentAssetOrdnum)
                .collect(Collectors.toList());
    }
    
    // The second clause requires a non-null parent number, so assets without one never match it.
    private boolean filterParentAssetOrdnum(AssetModel assetModel, Integer parentAssetOrdNum, boolean withParent) {
        return (withParent && assetModel.getAssetOrdnum().equals(parentAssetOrdNum) && assetModel.getParentAssetOrdnum() == -1)
                    || (assetModel.getAssetOrdnum() > Constants.BASIC_ASSET_ORDNUM 
                    && assetModel.getParentAssetOrdnum() != null 
                    && assetModel.getParentAssetOrdnum().equals(parentAssetOrdNum)) ;
    }
    
    private boolean filterParentAssetOrdnum(AssetModel assetModel) {
        return (assetModel.getAssetOrdnum() > Constants.BASIC_ASSET_ORDNUM 
                    && assetModel.getParentAssetOrdnum() >=0) ;
    }
    
    
    // Removes every asset with the given number, asking the quotation to drop that asset's visit
    // tasks before each removal; removing through the iterator keeps the loop going. Numbers of
    // the remaining assets are not shifted here.
    public void removeAsset(Integer assetOrdNum) {

        Iterator<AssetModel> iterator = this.assets.iterator();
        AssetModel asset;
        QuotationModel quotation;
        while ( iterator.hasNext()){
            asset = iterator.next();
            if (asset.getAssetOrdnum().equals(assetOrdNum)) {
                quotation = this.getGroup().getQuotation();
                quotation.removeVisitTasksForAsset(asset);
                iterator.remove();
            }
        }
    }

    // Debug dump: this model's toString followed by each asset's details, with null entries shown
    // as #NULL#.
    protected String getFullDetails() {
        final String separator = "\n------ ";
        final StringBuilder sb = new StringBuilder(256);
        sb.append(this).append(separator).append("Installed assets:");
        for (AssetModel asset : assets) {
            sb.append(asset != null ? asset.getFullDetails() : "#NULL#");
        }
        return sb.toString();
    }

    // Consistent with equals: equal models return 0 early, otherwise group id decides, then
    // subsystem id.
    @Override
    public int compareTo(SubsystemModel obj) {
        int comparison = 0;
        if (this.equals(obj)) {
            return 0;
        }
        comparison = this.group.getId().compareTo(obj.group.getId());
        if (comparison != 0) {
            return comparison;
        }
        comparison = this.id.compareTo(obj.id);
        if (comparison != 0) {
            return comparison;
        }
        return 0;
    }

    public final Boolean isCompatible() {
        return this.compatible;
    }

    // True as soon as one installed asset has a component whose translation Utils does not report
    // as empty; an installed asset without such a translation does not count.
    public final boolean isComponentInstalled() {
        for (AssetModel asset : assets) {
            if (asset.isComponentInstalled()) {
                Component component = asset.getComponent();
                if (!Utils.isTranslationEmpty(component)) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "SubsystemModel{"
                + "id=" + id
                + ", translationKeyId=" + translationKeyId
                + ", name=" + name
                + ", groupId=" + (group != null ? group.getId() : "#NULL#")
                + ", compatible=" + compatible
                + '}';
    }
}
