/*
 * Holds one customer's id, name and installation id together with the user and team ids it is to
 * move to, as a plain serializable bean with getters, setters and a toString. It overrides neither
 * equals nor hashCode, so two instances are equal only when they are the same object.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A customer that is to be handed over to another user or team.
 */
public class CustomerMigration implements Serializable {

	private static final long serialVersionUID = -3177350287968276499L;

	/**
	 * Every field is a boxed type and stays null until its setter is called; toString prints such
	 * a field as "null".
	 */
	private Long customerId;
	private String customerName;
	private String installationId;
	private Long userId;
	private Long teamId;

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getTeamId() {
		return teamId;
	}

	public void setTeamId(Long teamId) {
		this.teamId = teamId;
	}

	@Override
	public String toString() {
		return "CustomerMigration{" + "customerId=" + customerId + ", customerName=" + customerName
				+ ", installationId=" + installationId + ", userId=" + userId + ", teamId=" + teamId
				+ '}';
	}

}
