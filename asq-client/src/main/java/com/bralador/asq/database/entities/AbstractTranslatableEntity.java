/*
 * Stores a translation key id and a fallback name for entities whose display name can be
 * localized. Of these accessors, only the locale-aware getName can be overridden.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.Utils;

public abstract class AbstractTranslatableEntity implements TranslatableEntity {
	
	protected Long translationKeyId;
	
	protected String name;
	
	@Override
	public final Long getTranslationKeyId() {
		return translationKeyId;
	}
	
	@Override
	public final void setTranslationKeyId(Long translationKeyId) {
		this.translationKeyId = translationKeyId;
	}

	@Override
	public final String getName() {
		return name;
	}
	
	/**
	 * A missing translation falls back to the raw name, so the result is null only when both are
	 * absent.
	 */
	@Override
	public String getName(AsqLocale locale) {
		String result = Utils.translate(translationKeyId, locale);
		return result != null ? result : name;
	}
	
	@Override
	public final void setName(String name) {
		this.name = name;
	}

}
