/*
 * A template record holding the system it belongs to, its name, description and comments, two kind
 * flags, and owner and object ids. It can be cloned to start a variant. Its toString is just the
 * name, and without an equals override two templates compare by identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A named template of a system, from which new quotations are filled. A template is a country template,
 * a technician template or one of the user's own.
 */
public class Template implements Serializable, Cloneable {

	private static final long serialVersionUID = 2357891973651683473L;

	private Long id;
	private Long systemId;
	private String templateName;
	private String templateDescription;
	private String templateComments;
	/**
	 * The two kind flags are independent and both default to false. Nothing in this class ties
	 * them to each other or to ownerId.
	 */
	private boolean countryTemplate;
	private boolean technicianTemplate;
	/**
	 * ownerId and objectId are Integer while id and systemId are Long. Comparing one of them with
	 * a Long through equals is therefore always false, even when the numbers match.
	 */
	private Integer ownerId;
	private Integer objectId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateDescription() {
		return templateDescription;
	}

	public void setTemplateDescription(String templateDescription) {
		this.templateDescription = templateDescription;
	}

	public String getTemplateComments() {
		return templateComments;
	}

	public void setTemplateComments(String templateComments) {
		this.templateComments = templateComments;
	}

	public boolean isCountryTemplate() {
		return countryTemplate;
	}

	public void setCountryTemplate(boolean countryTemplate) {
		this.countryTemplate = countryTemplate;
	}

	public boolean isTechnicianTemplate() {
		return technicianTemplate;
	}

	public void setTechnicianTemplate(boolean technicianTemplate) {
		this.technicianTemplate = technicianTemplate;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	/**
	 * A shallow copy; all fields are values or immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// This works only because the class implements Cloneable; without that, Object.clone
		// throws CloneNotSupportedException. The copy keeps the same id, so callers must change it
		// before storing the copy as a separate template.
		return super.clone();
	}

	/**
	 * The template name, as shown in the template combo box.
	 */
	@Override
	public String toString() {
		// Returns null when no name has been set.
		return templateName;
	}

}
