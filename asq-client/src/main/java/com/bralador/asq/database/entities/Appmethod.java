/*
 * Represents an application method with its own id and an appmethodPrePost string, and inherits
 * the translation key and name from AbstractTranslatableEntity. It exposes appmethodId as the
 * GenericEntity primary key and makes the locale-aware name lookup final.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.Utils;

import java.io.Serializable;

public class Appmethod extends AbstractTranslatableEntity implements Serializable, GenericEntity {

	private static final long serialVersionUID = -626384353378499841L;

	private Long appmethodId;
	
	private String appmethodPrePost;

	public Appmethod() {

	}

	/**
	 * Sets the translation key through the inherited final setter but leaves name unset. Until
	 * setName is called, getName returns null, and so does getName(AsqLocale) whenever no
	 * translation is found.
	 */
	public Appmethod(Long appmethodId, Long translationKeyId, String appmethodPrePost) {

		this.appmethodId = appmethodId;
		this.setTranslationKeyId(translationKeyId);
		this.appmethodPrePost = appmethodPrePost;

	}

	public final Long getAppmethodId() {
		return appmethodId;
	}

	public final void setAppmethodId(Long appmethodId) {
		this.appmethodId = appmethodId;
	}
	
	@Override
	public final String getName(AsqLocale locale) {
		String result = Utils.translate(this.getTranslationKeyId(), locale);
		return result != null ? result : this.getName();
	}

	public final String getAppmethodPrePost() {
		return appmethodPrePost;
	}

	public final void setAppmethodPrePost(String appmethodPrePost) {
		this.appmethodPrePost = appmethodPrePost;
	}
	
	@Override
	public final Object getPrimaryKey() {
		return appmethodId;
	}

	@Override
	public final String toString() {
		return "Appmethod{" +
				"appmethodId=" + appmethodId +
				", getName()=" + getName() +
				", getTranslationKeyId()=" + getTranslationKeyId() +
				", appmethodPrePost=" + appmethodPrePost +
				'}';
	}
}
