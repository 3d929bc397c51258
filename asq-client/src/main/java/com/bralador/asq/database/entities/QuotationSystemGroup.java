/*
 * Holds a customer's named group of quotations along with a transfer id. Identity rests on id
 * alone, so equals and hashCode agree with each other and ignore the name, the customer and the
 * transfer id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named group of quotations (systems) of one customer.
 */
public class QuotationSystemGroup implements Serializable {

	private static final long serialVersionUID = 4399678165830519618L;

	private Long id;
	private Long transferId;
	private String groupName;
	private Long customerId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTransferId() {
		return transferId;
	}

	public void setTransferId(Long transferId) {
		this.transferId = transferId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// With id 5 the hash is 31 * 7 + 5 = 222. A null id gives 217, and two groups that both
		// have null ids are equal to each other.
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals an instance of this class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final QuotationSystemGroup other = (QuotationSystemGroup) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "QuotationSystemGroup{" + "id=" + id + ", transferId=" + transferId
				+ ", groupName=" + groupName + ", customerId=" + customerId + '}';
	}

}
