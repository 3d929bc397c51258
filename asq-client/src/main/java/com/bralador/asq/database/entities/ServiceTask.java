/*
 * Holds a service task that links a service type and a service person by id, with a status and a
 * translated name. Lombok generates the accessors and an equals and hashCode based only on id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Because of callSuper = false and the single Include, inherited fields such as the name have no
 * effect on equality. Only id counts.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
public class ServiceTask extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -5788782907659178545L;

	@EqualsAndHashCode.Include
	private Long id;
	private Long serviceTypeId;
	private Long servicePersonId;
	private Integer serviceTaskStatus;
	private ServiceType serviceType;
	private ServicePerson servicePerson;

	public ServiceTask() {
	}

	public ServiceTask(Long id, Long serviceTypeId, Long servicePersonId, Long translationKeyId, Integer serviceTaskStatus) {
		this.id = id;
		this.serviceTypeId = serviceTypeId;
		this.servicePersonId = servicePersonId;
		this.translationKeyId = translationKeyId;
		this.serviceTaskStatus = serviceTaskStatus;
	}

	/**
	 * Prints the linked ids but not the serviceType or servicePerson objects.
	 */
	@Override
	public String toString() {
		return "ServiceTask{" + "id=" + id + ", serviceTypeId=" + serviceTypeId + ", servicePersonId=" + servicePersonId + ", serviceTaskStatus=" + serviceTaskStatus + ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
