/*
 * Component is a serializable catalog entry that carries its translation key and name through
 * AbstractTranslatableEntity and serves as an AssetItem. Most members are plain accessors, but
 * getName(AsqLocale) resolves a localized name and getActive and isActive derive activity from the
 * status code. setAndSaveFavorite changes local state and then persists it through a
 * QuotationService bean taken from ApplicationContext. Equality and hashing depend only on
 * componentId, and the two transient fields are not written during Java serialization.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Lombok builds equals and hashCode from componentId alone and does not call the superclass, so
 * two instances with the same id are equal even if every other field differs. Two instances that
 * both have a null id are also equal, which matters when unsaved components go into sets or map
 * keys.
 */
@EqualsAndHashCode(of = { "componentId" })
public class Component extends AbstractTranslatableEntity implements Serializable,
                                                                     AssetItem {

	private static final long serialVersionUID = -2881370108795586148L;

	// Transient working list with no entries until a caller adds some. getIncObj hands out this
	// same instance, so callers fill and read it directly.
	private final transient List<Object> incObj = new ArrayList<>();

	private Long componentId;

	/** 1 is active */
	private Integer componentStatus;

	private Long subsystemId;

	private String articleNumber;

	// Starts as false so getIncompatible returns a non-null value until a caller sets it.
	private Boolean incompatible = false;
	
	// Starts at 0. setFavorite changes only memory, while setAndSaveFavorite also persists the
	// value.
	private Integer favorite = 0;

	private Boolean excludeEmergencyServiceCountry = false;

	private Integer componentCapacity;

	private BigDecimal componentConsumption;

	private Subsystem subsystem;

	private Boolean installationDateEditable;

	private Boolean countEditable;

	private String defaultCountFormula;

	private Boolean supplementaryCountEditable;

	private String supplementaryDefaultCountFormula;

	private Picture picture;

	private Integer defaultCleaningVolume;

	private Integer defaultDisinfectionVolume;

	private Boolean supportContractAvailable;

	private boolean pulsatorIncluded;

	private boolean acrIncluded;

	private String modelKey;

	// Transient flag, so it is not written during Java serialization. Neither constructor sets it,
	// so it stays false until setUseCartridges is called.
	private transient boolean useCartridges = false;

	/**
	 * Default constructor
	 */
	public Component() {
	}

	// Fills only the listed fields. favorite, incompatible, excludeEmergencyServiceCountry and
	// useCartridges keep their initial values, and subsystem, picture, the two default volumes and
	// modelKey stay null until their setters are called.
	public Component(Long id,
			Long translationKeyId,
			Long subsystemId,
			String articleNumber,
			Integer componentStatus,
			Integer componentCapacity,
			BigDecimal componentConsumption,
			Boolean installationDateEditable,
			Boolean countEditable,
			String defaultCountFormula,
			Boolean supplementaryCountEditable,
			String supplementaryDefaultCountFormula,
			Boolean supportContractAvailable,
			boolean pulsatorIncluded,
			boolean acrIncluded) {
		this.componentId = id;
		this.subsystemId = subsystemId;
		// The translation key belongs to the superclass, so it is set through the inherited setter
		// rather than a field of this class.
		setTranslationKeyId(translationKeyId);
		this.articleNumber = articleNumber;
		this.componentStatus = componentStatus;
		this.componentCapacity = componentCapacity;
		this.componentConsumption = componentConsumption;
		this.installationDateEditable = installationDateEditable;
		this.countEditable = countEditable;
		this.defaultCountFormula = defaultCountFormula;
		this.supplementaryCountEditable = supplementaryCountEditable;
		this.supplementaryDefaultCountFormula = supplementaryDefaultCountFormula;
		this.supportContractAvailable = supportContractAvailable;
		this.pulsatorIncluded = pulsatorIncluded;
		this.acrIncluded = acrIncluded;
	}

	// Returns the same value as getComponentId, so code that only knows the AssetItem interface
	// still sees the database id.
	@Override
	public final Long getId() {
		return componentId;
	}

	/**
	 * @return the subsystemId
	 */
	public final Long getSubsystemId() {
		return subsystemId;
	}

	/**
	 * @param subsystemId the subsystemId to set
	 */
	public final void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

	/**
	 * @return the componentConsumption
	 */
	public final BigDecimal getComponentConsumption() {
		return componentConsumption;
	}

	/**
	 * @param componentConsumption the componentConsumption to set
	 */
	public final void setComponentConsumption(BigDecimal componentConsumption) {
		this.componentConsumption = componentConsumption;
	}

	/**
	 * @return the componentStatus
	 */
	public final Integer getComponentStatus() {
		return componentStatus;
	}

	/**
	 * @param componentStatus the componentStatus to set
	 */
	public final void setComponentStatus(Integer componentStatus) {
		this.componentStatus = componentStatus;
	}

	/**
	 * @return the favorite
	 */
	@Override
	public final Integer getFavorite() {
		return favorite;
	}

	/**
	 * @param favorite the favorite to set
	 */
	@Override
	public final void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	public Boolean getExcludeEmergencyServiceCountry() {
		return excludeEmergencyServiceCountry;
	}

	public void setExcludeEmergencyServiceCountry(Boolean excludeEmergencyServiceCountry) {
		this.excludeEmergencyServiceCountry = excludeEmergencyServiceCountry;
	}

	@Override
	public final void setAndSaveFavorite(Integer favorite) {
		this.favorite = favorite;
		// The favorite field is already updated before the service is looked up. A
		// ServiceException is swallowed, so a failed save leaves the new value in memory without
		// telling the caller.
		try {
			QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
			quotationService.saveFavorite(this);
		} catch (ServiceException e) {
			//ignore
		}
	}

	/**
	 * @return the id
	 */
	public final Long getComponentId() {
		return componentId;
	}

	/**
	 * sets the id
	 *
	 * @param componentId id of the row
	 */
	public final void setComponentId(Long componentId) {
		this.componentId = componentId;
	}

	/**
	 * @return the articleNumber
	 */
	public final String getArticleNumber() {
		return articleNumber;
	}

	/**
	 * @param articleNumber the articleNumber to set
	 */
	public final void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	@Override
	public final Boolean getActive() {
		// A null status counts as inactive instead of failing. Any value that is not equal to
		// AsqConstants.STATUS_ACTIVE gives false. isActive applies the same test but returns a
		// primitive.
		return componentStatus != null && componentStatus.equals(AsqConstants.STATUS_ACTIVE);
	}

	@Override
	public final String getName(AsqLocale locale) {
		// Looks up a localized text for the translation key. If none is found (null), it falls
		// back to the plain name held by the superclass, so the result never depends only on the
		// translation table.
		String translation = Utils.translate(getTranslationKeyId(), locale);
		return translation != null ? translation : getName();
	}

	/**
	 * @return the capacity
	 */
	public final Integer getComponentCapacity() {
		return componentCapacity;
	}

	/**
	 * @param capacity the capacity to set
	 */
	public final void setComponentCapacity(Integer capacity) {
		this.componentCapacity = capacity;
	}

	@Override
	public final Boolean getIncompatible() {
		return incompatible;
	}

	@Override
	public final void setIncompatible(Boolean incompatible) {
		this.incompatible = incompatible;
	}

	public final Boolean getInstallationDateEditable() {
		return this.installationDateEditable;
	}

	public final void setInstallationDateEditable(Boolean installationDateEditable) {
		this.installationDateEditable = installationDateEditable;
	}

	public final Boolean getCountEditable() {
		return this.countEditable;
	}

	public final void setCountEditable(Boolean countEditable) {
		this.countEditable = countEditable;
	}

	public final String getDefaultCountFormula() {
		return this.defaultCountFormula;
	}

	public final void setDefaultCountFormula(String countFormula) {
		this.defaultCountFormula = countFormula;
	}

	public final Boolean getSupplementaryCountEditable() {
		return this.supplementaryCountEditable;
	}

	public final void setSupplementaryCountEditable(Boolean supplementaryCountEditable) {
		this.supplementaryCountEditable = supplementaryCountEditable;
	}

	public String getSupplementaryDefaultCountFormula() {
		return supplementaryDefaultCountFormula;
	}

	public void setSupplementaryDefaultCountFormula(String supplementaryDefaultCountFormula) {
		this.supplementaryDefaultCountFormula = supplementaryDefaultCountFormula;
	}

	/**
	 * @return the supportContractAvailable
	 */
	public final Boolean getSupportContractAvailable() {
		return supportContractAvailable;
	}

	/**
	 * @param supportContractAvailable the supportContractAvailable to set
	 */
	public final void setSupportContractAvailable(Boolean supportContractAvailable) {
		this.supportContractAvailable = supportContractAvailable;
	}

	/**
	 * @return the subsystem
	 */
	public final Subsystem getSubsystem() {
		return subsystem;
	}

	/**
	 * @param subsystem the subsystem to set
	 */
	public final void setSubsystem(Subsystem subsystem) {
		this.subsystem = subsystem;
	}

	/**
	 * @return the picture
	 */
	public final Picture getPicture() {
		return picture;
	}

	/**
	 * @param picture the picture to set
	 */
	public final void setPicture(Picture picture) {
		this.picture = picture;
	}

	/**
	 * @return the defaultCleaningVolume
	 */
	public final Integer getDefaultCleaningVolume() {
		return defaultCleaningVolume;
	}

	/**
	 * @param defaultCleaningVolume the defaultCleaningVolume to set
	 */
	public final void setDefaultCleaningVolume(Integer defaultCleaningVolume) {
		this.defaultCleaningVolume = defaultCleaningVolume;
	}

	/**
	 * @return the defaultDisinfectionVolume
	 */
	public final Integer getDefaultDisinfectionVolume() {
		return defaultDisinfectionVolume;
	}

	/**
	 * @param defaultDisinfectionVolume the defaultDisinfectionVolume to set
	 */
	public final void setDefaultDisinfectionVolume(Integer defaultDisinfectionVolume) {
		this.defaultDisinfectionVolume = defaultDisinfectionVolume;
	}

	public boolean isPulsatorIncluded() {
		return pulsatorIncluded;
	}

	public void setPulsatorIncluded(boolean pulsatorIncluded) {
		this.pulsatorIncluded = pulsatorIncluded;
	}

	public boolean isAcrIncluded() {
		return acrIncluded;
	}

	public void setAcrIncluded(boolean acrIncluded) {
		this.acrIncluded = acrIncluded;
	}

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	/**
	 * @return true if this component's cleaning and disinfection quantities are based on the usage of cartridges or tanks.
	 */
	public final boolean isUseCartridges() {
		return useCartridges;
	}

	/**
	 * @param  useCartridges true if this component's cleaning and disinfection quantities are based on the usage of cartridges or tanks.
	 */
	public final void setUseCartridges(boolean useCartridges) {
		this.useCartridges = useCartridges;
	}

	// Returns the live list rather than a copy, so changes made by the caller show up in every
	// later call.
	public final List<Object> getIncObj() {
		return incObj;
	}

	/**
	 * @return true if the component status is 1
	 */
	public final boolean isActive() {
		// Uses the same test as getActive: a null status gives false, and only a value equal to
		// AsqConstants.STATUS_ACTIVE gives true.
		return this.componentStatus != null && this.componentStatus.equals(AsqConstants.STATUS_ACTIVE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// name and translationKeyId come from the superclass fields. subsystem, picture, favorite,
		// incompatible, excludeEmergencyServiceCountry and incObj are left out of the text.
		return "Component{" + "componentId=" + componentId + ", name=" + name + ", subsystemId=" + subsystemId + ", translationKeyId=" + translationKeyId
				+ ", articleNumber=" + articleNumber + ", componentStatus=" + componentStatus + ", componentCapacity=" + componentCapacity + ", componentConsumption="
				+ componentConsumption + ", installationDateEditable=" + installationDateEditable + ", countEditable=" + countEditable + ", defaultCountFormula="
				+ defaultCountFormula + ", supplementaryCountEditable=" + supplementaryCountEditable + ", supplementaryDefaultCountFormula="
				+ supplementaryDefaultCountFormula + ", defaultCleaningVolume=" + defaultCleaningVolume + ", defaultDisinfectionVolume="
				+ defaultDisinfectionVolume + ", supportContractAvailable=" + supportContractAvailable + ", pulsatorIncluded="
				+ pulsatorIncluded + ", acrIncluded=" + acrIncluded + ", useCartridges=" + useCartridges + ", modelKey=" + modelKey + "}";
	}

}
