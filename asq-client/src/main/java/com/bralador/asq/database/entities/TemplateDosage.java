package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable holder for one dosage entry of a template. Equality and hashing rest on id and
 * templateId only.
 */
@SuppressWarnings( { "boxing", "unused" } )
public class TemplateDosage implements Serializable {

	// Fixed to keep earlier serialized instances readable. Changing it breaks deserializing them.
	private static final long serialVersionUID = -2822940924699220540L;

	private Long id;
	private Long templateId;
	private Long cleaningNumber;
	private Long dayNumber;
	// Each dosage amount (alkaline, secondAlkaline, acid, sanitizer) has a matching Boolean
	// "Checked" flag below. The flags are boxed and may be null.
	private BigDecimal alkaline;
	
	private BigDecimal secondAlkaline;
	private BigDecimal acid;
	private BigDecimal sanitizer;
	private Boolean alkalineChecked;
		
	private Boolean secondAlkalineChecked;
	private Boolean acidChecked;
	private Boolean sanitizerChecked;

	// Ordinal number of the asset used by the dosage
	private Integer assetOrdnum;
	
	// Subsystem used by the dosage
	private Long subsystemId;
	
	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId( Long id ) {
		this.id = id;
	}

	/**
	 * @return the templateId
	 */
	public Long getTemplateId() {
		return this.templateId;
	}

	/**
	 * @param templateId the templateId to set
	 */
	public void setTemplateId( Long templateId ) {
		this.templateId = templateId;
	}

	/**
	 * @return the cleaningNumber
	 */
	public Long getCleaningNumber() {
		return this.cleaningNumber;
	}

	/**
	 * @param cleaningNumber the cleaningNumber to set
	 */
	public void setCleaningNumber( Long cleaningNumber ) {
		this.cleaningNumber = cleaningNumber;
	}

	/**
	 * @return the dayNumber
	 */
	public Long getDayNumber() {
		return this.dayNumber;
	}

	/**
	 * @param dayNumber the dayNumber to set
	 */
	public void setDayNumber( Long dayNumber ) {
		this.dayNumber = dayNumber;
	}

	/**
	 * @return the alkaline
	 */
	public BigDecimal getAlkaline() {
		return this.alkaline;
	}

	/**
	 * @param alkaline the alkaline to set
	 */
	public void setAlkaline( BigDecimal alkaline ) {
		this.alkaline = alkaline;
	}

	/**
	 * @return the acid
	 */
	public BigDecimal getAcid() {
		return this.acid;
	}

	/**
	 * @param acid the acid to set
	 */
	public void setAcid( BigDecimal acid ) {
		this.acid = acid;
	}

	/**
	 * @return the sanitizer
	 */
	public BigDecimal getSanitizer() {
		return this.sanitizer;
	}

	/**
	 * @param sanitizer the sanitizer to set
	 */
	public void setSanitizer( BigDecimal sanitizer ) {
		this.sanitizer = sanitizer;
	}

	/**
	 * @return the alkalineChecked
	 */
	public Boolean getAlkalineChecked() {
		return this.alkalineChecked;
	}

	/**
	 * @param alkalineChecked the alkalineChecked to set
	 */
	public void setAlkalineChecked( Boolean alkalineChecked ) {
		this.alkalineChecked = alkalineChecked;
	}

	/**
	 * @return the acidChecked
	 */
	public Boolean getAcidChecked() {
		return this.acidChecked;
	}

	/**
	 * @param acidChecked the acidChecked to set
	 */
	public void setAcidChecked( Boolean acidChecked ) {
		this.acidChecked = acidChecked;
	}

	/**
	 * @return the sanitizerChecked
	 */
	public Boolean getSanitizerChecked() {
		return this.sanitizerChecked;
	}

	/**
	 * @param sanitizerChecked the sanitizerChecked to set
	 */
	public void setSanitizerChecked( Boolean sanitizerChecked ) {
		this.sanitizerChecked = sanitizerChecked;
	}

	// Same key fields as equals. Mutating id or templateId while stored in a HashSet or HashMap
	// loses the entry.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( this.id == null ) ? 0 : this.id.hashCode() );
		result = prime * result + ( ( this.templateId == null ) ? 0 : this.templateId.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( !( obj instanceof TemplateDosage ) )
			return false;
		TemplateDosage other = (TemplateDosage)obj;
		// Null-safe: unsaved dosages with null ids in the same template compare equal.
		if ( this.id == null ) {
			if ( other.id != null )
				return false;
		} else if ( !this.id.equals( other.id ) )
			return false;
		if ( this.templateId == null ) {
			if ( other.templateId != null )
				return false;
		} else if ( !this.templateId.equals( other.templateId ) )
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Includes every field, including subsystemId and assetOrdnum.
		return "TemplateDosage [id=" + this.id + ", templateId=" + this.templateId + ", cleaningNumber=" + this.cleaningNumber + ", dayNumber="
				+ this.dayNumber + ", alkaline=" + this.alkaline + ", secondAlkaline=" + this.secondAlkaline + ", acid=" + this.acid
				+ ", sanitizer=" + this.sanitizer + ", alkalineChecked=" + this.alkalineChecked
				+ ", secondAlkalineChecked=" + this.secondAlkalineChecked + ", acidChecked="
				+ this.acidChecked + ", sanitizerChecked=" + this.sanitizerChecked+ ", subsystemId=" + this.subsystemId + ", assetOrdnum=" + this.assetOrdnum
				+ "]";
	}

	public BigDecimal getSecondAlkaline() {
		return this.secondAlkaline;
	}

	public void setSecondAlkaline( BigDecimal secondAlkaline ) {
		this.secondAlkaline = secondAlkaline;
	}

	public Boolean getSecondAlkalineChecked() {
		return this.secondAlkalineChecked;
	}

	public void setSecondAlkalineChecked( Boolean secondAlkalineChecked ) {
		this.secondAlkalineChecked = secondAlkalineChecked;
	}

	public Integer getAssetOrdnum() {
		return this.assetOrdnum;
	}

	public void setAssetOrdnum( Integer assetOrdnum ) {
		this.assetOrdnum = assetOrdnum;
	}

	public Long getSubsystemId() {
		return this.subsystemId;
	}

	public void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

}
