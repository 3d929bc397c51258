/*
 * Holds a service person identified by servicePersonId, with a translated name. Equals and
 * hashCode use that id alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class ServicePerson extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -4551362268133545906L;

	private Long servicePersonId;

	public ServicePerson() {
	}

	public ServicePerson(Long id, Long translationKeyId) {
		this.servicePersonId = id;
		this.translationKeyId = translationKeyId;
	}

	public Long getServicePersonId() {
		return servicePersonId;
	}

	public void setServicePersonId(Long servicePersonId) {
		this.servicePersonId = servicePersonId;
	}

	/**
	 * Example: id 10 gives 5 * 33 + 10 = 175, and a null id gives 165.
	 */
	@Override
	public int hashCode() {
		int hash = 33;
		hash = 5 * hash + Objects.hashCode(this.servicePersonId);
		return hash;
	}

	/**
	 * Two instances with null ids compare equal, since Objects.equals treats two nulls as equal. A
	 * subclass instance never matches, because the classes must be the same.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ServicePerson other = (ServicePerson) obj;
		return Objects.equals(this.servicePersonId, other.servicePersonId);
	}

	@Override
	public String toString() {
		return "ServicePerson{" + "servicePersonId=" + servicePersonId + ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
