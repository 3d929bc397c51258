/*
 * Holds a service type identified by serviceTypeId, with a display order and a translated name.
 * Equality and hashing use the id alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class ServiceType extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -6056089720808566625L;

	private Long serviceTypeId;
	/**
	 * Not part of equals or hashCode, so changing the order keeps an instance's identity in sets
	 * and maps.
	 */
	private Integer serviceTypeOrder;

	public ServiceType() {
	}

	public ServiceType(Long id, Long translationKeyId, Integer serviceTypeOrder) {
		this.serviceTypeId = id;
		this.translationKeyId = translationKeyId;
		this.serviceTypeOrder = serviceTypeOrder;
	}

	public Long getServiceTypeId() {
		return serviceTypeId;
	}

	public void setServiceTypeId(Long serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

	public Integer getServiceTypeOrder() {
		return serviceTypeOrder;
	}

	public void setServiceTypeOrder(Integer serviceTypeOrder) {
		this.serviceTypeOrder = serviceTypeOrder;
	}

	/**
	 * Example: id 3 gives 45 * 70 + 3 = 3153, and a null id gives 3150.
	 */
	@Override
	public int hashCode() {
		int hash = 70;
		hash = 45 * hash + Objects.hashCode(this.serviceTypeId);
		return hash;
	}

	/**
	 * Two instances with null ids are equal. A subclass instance never equals a plain ServiceType,
	 * because the classes must match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ServiceType other = (ServiceType) obj;
		return Objects.equals(this.serviceTypeId, other.serviceTypeId);
	}

	@Override
	public String toString() {
		return "ServiceType{" + "serviceTypeId=" + serviceTypeId + ", translationKeyId=" + translationKeyId + ", serviceTypeOrder=" + serviceTypeOrder + ", name=" + name + '}';
	}

}
