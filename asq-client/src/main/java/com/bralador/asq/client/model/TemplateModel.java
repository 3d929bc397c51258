/*
 * Read-only adapter over a Template entity. Every getter delegates to the wrapped entity, so
 * values always reflect its current state. A null entity makes every getter except getEntity throw
 * NullPointerException.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.Template;

/**
 * A template as shown in a row of the template list. The texts are read from the template entity
 * it wraps.
 */
public class TemplateModel {

	private final Template entity;

	public TemplateModel(final Template entity) {
		this.entity = entity;
	}

	public Template getEntity() {
		return entity;
	}

	public String getTemplateName() {
		return entity.getTemplateName();
	}

	public String getTemplateDescription() {
		return entity.getTemplateDescription();
	}

	public String getTemplateComments() {
		return entity.getTemplateComments();
	}

	public boolean isCountryTemplate() {
		return entity.isCountryTemplate();
	}
}
