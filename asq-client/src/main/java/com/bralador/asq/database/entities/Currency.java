/*
 * Holds a currency's symbol and two ISO codes, with the translation key and display name from
 * AbstractTranslatableEntity. Equality and hashing use only currencyId.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A currency with its symbol and ISO codes. The name comes from the translation key.
 */
public class Currency extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 2346556671218249412L;

	private Long currencyId;
	private String currencySymbol;
	private String isoCode;
	private String isoCodeAlpha;

	public Currency() {
	}

	/**
	 * The translation key is the second argument, ahead of the symbol and codes; keep this order
	 * when calling.
	 */
	public Currency(Long currencyId, Long translationKeyId, String currencySymbol, String isoCode, String isoCodeAlpha) {
		this.currencyId = currencyId;
		this.translationKeyId = translationKeyId;
		this.currencySymbol = currencySymbol;
		this.isoCode = isoCode;
		// Nothing checks isoCode or isoCodeAlpha against each other, so any text is kept as given.
		this.isoCodeAlpha = isoCodeAlpha;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getIsoCode() {
		return isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public String getIsoCodeAlpha() {
		return isoCodeAlpha;
	}

	public void setIsoCodeAlpha(String isoCodeAlpha) {
		this.isoCodeAlpha = isoCodeAlpha;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Only currencyId feeds the hash, matching equals; currencies with the same id but
		// different symbols count as one.
		hash = 31 * hash + Objects.hashCode(this.currencyId);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Currency other = (Currency) obj;
		// Two currencies with null ids compare equal.
		return Objects.equals(this.currencyId, other.currencyId);
	}

	@Override
	public String toString() {
		return "Currency{" + "currencyId=" + currencyId + ", currencySymbol=" + currencySymbol
				+ ", isoCode=" + isoCode + ", isoCodeAlpha=" + isoCodeAlpha
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
