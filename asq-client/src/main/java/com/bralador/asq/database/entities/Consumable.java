/*
 * Holds one consumable record for quotations: identifiers, article and code strings, package
 * quantity, status, country, and the optional ConsumableType and MeasurementUnit objects behind
 * its type and unit IDs. The AssetItem methods expose it through a shared item interface. That
 * interface maps getId to consumableId, derives getActive from consumableStatus and keeps the
 * favorite and incompatible flags. Identity rests on consumableId alone, so equals and hashCode
 * agree even when every other field differs. setAndSaveFavorite is the one method that reaches
 * outside the object, looking up QuotationService in ApplicationContext to save the favorite
 * value.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Consumable entity.
 *
 */
public class Consumable extends AbstractTranslatableEntity implements Serializable, AssetItem {

    private static final long serialVersionUID = 5180051847179269738L;
    
    /**
     * Protected rather than private; getConsumableId, getId, equals and hashCode all read it, so
     * changing it while the object sits in a hash set or map strands it under its old hash.
     */
    protected Long consumableId;
    
    private Long consumableTypeId;
    private Long measurementUnitId;
    private String consumableArticleNumber;
    private String consumableGrospCode;
    private BigDecimal consumableQuantityInPackage;
    private Country country;
    private Integer consumableStatus;
    /**
     * Neither constructor sets this or favorite, so a new instance reports false and 0 until a
     * setter runs.
     */
    private Boolean incompatible = false;
    // Default to unfavorite
    private Integer favorite = 0;
    
    /**
     * Set apart from consumableTypeId: setConsumableType leaves the ID as it was, and the two
     * entity-type accessors at the end return null or an empty string while this is null.
     */
    private ConsumableType consumableType;
    /**
     * Kept in step with measurementUnitId only by setMeasurementUnit; setMeasurementUnitId alone
     * leaves this object unchanged.
     */
    private MeasurementUnit measurementUnit;
    
    
    // --------------------------------------------
    // CONSTRUCTORS 
    // --------------------------------------------
    
    /**
     * Default constructor.
     */
    public Consumable() {
        // Nothing to do
    }

    /**
     * General-purpose constructor.
     * 
     * @param consumableId
     * @param translationKeyId
     * @param consumableTypeId
     * @param measurementUnitId
     * @param consumableArticleNumber
     * @param consumableGrospCode
     * @param consumableQuantityInPackage
     * @param consumableStatus
     */
    public Consumable(Long consumableId, Long translationKeyId, Long consumableTypeId,
			Long measurementUnitId, String consumableArticleNumber,
			String consumableGrospCode, BigDecimal consumableQuantityInPackage,
			Integer consumableStatus) {
		// Country, consumableType and measurementUnit stay null here, so getConsumableCountryId
		// returns null until setCountry runs.
		super();
		this.consumableId = consumableId;
		this.consumableTypeId = consumableTypeId;
		this.measurementUnitId = measurementUnitId;
		this.consumableArticleNumber = consumableArticleNumber;
		this.consumableGrospCode = consumableGrospCode;
		this.consumableQuantityInPackage = consumableQuantityInPackage;
		this.consumableStatus = consumableStatus;
		this.translationKeyId = translationKeyId;
	}
    
    
	// --------------------------------------------
	// GETTERS / SETTERS 
	// --------------------------------------------
	
    /**
	 * @return the consumableId
	 */
	public final Long getConsumableId() {
		return consumableId;
	}

	/**
	 * @param consumableId the consumableId to set
	 */
	public final void setConsumableId(Long consumableId) {
		this.consumableId = consumableId;
	}

	/**
	 * @return the measurementUnitId
	 */
	public final Long getMeasurementUnitId() {
		return measurementUnitId;
	}

	/**
	 * @param measurementUnitId the measurementUnitId to set
	 */
	public final void setMeasurementUnitId(Long measurementUnitId) {
		this.measurementUnitId = measurementUnitId;
	}

	/**
	 * @return the consumableTypeId
	 */
	public final Long getConsumableTypeId() {
		return consumableTypeId;
	}

	/**
	 * @param consumableTypeId the consumableTypeId to set
	 */
	public final void setConsumableTypeId(Long consumableTypeId) {
		this.consumableTypeId = consumableTypeId;
	}

	/**
	 * @return the consumableStatus
	 */
	public final Integer getConsumableStatus() {
		return consumableStatus;
	}

	/**
	 * @param consumableStatus the consumableStatus to set
	 */
	public final void setConsumableStatus(Integer consumableStatus) {
		this.consumableStatus = consumableStatus;
	}

	/**
	 * @return the consumableType
	 */
	public final ConsumableType getConsumableType() {
		return consumableType;
	}

	/**
	 * @param consumableType the consumableType to set
	 */
	public final void setConsumableType(ConsumableType consumableType) {
		this.consumableType = consumableType;
	}
	
	/**
	 * @return the consumableArticleNumber
	 */
	public final String getConsumableArticleNumber() {
		return consumableArticleNumber;
	}

	/**
	 * @param consumableArticleNumber the consumableArticleNumber to set
	 */
	public final void setConsumableArticleNumber(String consumableArticleNumber) {
		this.consumableArticleNumber = consumableArticleNumber;
	}

	/**
	 * @return the consumableGrospCode
	 */
	public final String getConsumableGrospCode() {
		return consumableGrospCode;
	}

	/**
	 * @param consumableGrospCode the consumableGrospCode to set
	 */
	public final void setConsumableGrospCode(String consumableGrospCode) {
		this.consumableGrospCode = consumableGrospCode;
	}

	/**
	 * @return the consumableQuantityInPackage
	 */
	public final BigDecimal getConsumableQuantityInPackage() {
		return consumableQuantityInPackage;
	}

	/**
	 * @param consumableQuantityInPackage the consumableQuantityInPackage to set
	 */
	public final void setConsumableQuantityInPackage(BigDecimal consumableQuantityInPackage) {
		this.consumableQuantityInPackage = consumableQuantityInPackage;
	}

	/**
	 * Return optional Measurement Unit.
	 * @return the measurementUnit
	 */
	public final MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	/**
	 * Populate Measurement Unit; set the measurement unit ID as well.
	 * @param measurementUnit the measurementUnit to set
	 */
	public final void setMeasurementUnit(MeasurementUnit measurementUnit) {
		this.measurementUnit = measurementUnit;
		// Passing null clears both the object and the ID in one call.
		this.measurementUnitId =
				measurementUnit != null ?
				measurementUnit.getMeasurementUnitId() :
				null;
	}

	/**
	 * Helper method
	 * @return the consumableCountryId
	 */
	public final Long getConsumableCountryId() {
		// Read from the Country object on each call rather than stored; null while no country is
		// set.
		return country == null ? null : country.getCountryId();
	}

	/**
	 * @return the country
	 */
	public final Country getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public final void setCountry(Country country) {
		this.country = country;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// name and translationKeyId come from AbstractTranslatableEntity; country, favorite and
		// incompatible are left out.
		return "Consumable{" +
                "consumableId=" + getConsumableId() +
                ", name=" + name +
                ", consumableTypeId=" + consumableTypeId +
                ", measurementUnitId=" + measurementUnitId +
                ", consumableArticleNumber=" + consumableArticleNumber +
                ", consumableGrospCode=" + consumableGrospCode +
                ", consumableQuantityInPackage=" + consumableQuantityInPackage +
                ", consumableStatus=" + consumableStatus +
                ", translationKeyId=" + translationKeyId +
                '}';
	}

	// --------------------------------------------
    // METHODS INHERITED FROM
    // com.bralador.asq.client.model.AssetItem
    // --------------------------------------------
	
	/* (non-Javadoc)
	 * @see com.bralador.asq.client.model.AssetItem#getFavorite()
	 */
	@Override
	public final Integer getFavorite() {
		return this.favorite;
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.model.AssetItem#setFavorite(java.lang.Integer)
	 */
	@Override
	public final void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void setAndSaveFavorite(Integer favorite) {
		// Assigned before the save, so the in-memory favorite changes even when saving fails.
		this.favorite = favorite;
		try {
			// Looked up on every call, so the entity holds no service reference; only
			// ServiceException is caught and discarded, which leaves callers no sign that saving
			// failed.
			QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
			 quotationService.saveFavorite(this);
		} catch (ServiceException e) {
			// Do nothing: no worries
		}

	}
	
	/**
	 * Same value as getConsumableId, so code written against AssetItem sees the consumable's own
	 * ID.
	 */
	@Override
	public final Long getId() {
		return this.consumableId;
	}

	@Override
	public final Boolean getIncompatible() {
		return this.incompatible;
	}

	@Override
	public final void setIncompatible(Boolean incompatible) {
		this.incompatible = incompatible;
	}

    @Override
    public final Boolean getActive() {
        // A null status yields false instead of throwing; otherwise the result is true only when
        // Integer.equals matches AsqConstants.STATUS_ACTIVE, and any other status gives false.
        return (consumableStatus != null && consumableStatus.equals(AsqConstants.STATUS_ACTIVE)) ? true : false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Consumable)) return false;

        Consumable that = (Consumable) o;

        // Uses instanceof rather than getClass, so a subclass instance with the same ID compares
        // equal; two instances whose IDs are both null are also equal.
        return getConsumableId() != null ? getConsumableId().equals(that.getConsumableId()) : that.getConsumableId() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, giving 0 for a null ID, so equal
        // objects hash alike.
        return getConsumableId() != null ? getConsumableId().hashCode() : 0;
    }
    
    
    public final ConsumableEntityType getConsumableEntityType() {
    	// Returns null both when no type is loaded and when the loaded type has no entity type.
    	if (consumableType != null && consumableType.getConsumableEntityType() != null) {
    		return consumableType.getConsumableEntityType();
    	} 
    	return null;
    }
    
    public final String getConsumableEntityTypeName() {
        // Unlike ConsumableType.getEntityTypeName, which returns null, this yields an empty string
        // when the type or its entity type is missing, so callers can print it without a null
        // check.
        StringBuilder sb = new StringBuilder();
        if (consumableType != null && consumableType.getConsumableEntityType() != null) {
            sb.append(consumableType.getConsumableEntityType().getTypeName());
        }
        return sb.toString();
    }

}
