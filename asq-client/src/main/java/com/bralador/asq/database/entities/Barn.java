package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

/**
 * A Site with a name, a location detail and an owning farm. Equality and hashing use only the id.
 */
public class Barn extends Site implements Serializable
{
	private static final long serialVersionUID = 5700243916826539753L;
	
	private Long transferId;
	
	private String barnName;
	private String barnLocation; //TODO: rename to barnLocationDetail

	private Long farmId;

	private Farm farm;

	public Barn()
	{
	}

	/**
	 * The farm is stored through the setter and farmId stays null. getFarmId then resolves the id
	 * through the farm.
	 */
	public Barn(Address barnAddress, Farm farm)
	{
		super(barnAddress);

		this.setFarm(farm);
	}
	
	public Long getTransferId() {
		return transferId;
	}

	public void setTransferId(Long transferId) {
		this.transferId = transferId;
	}

	public final String getBarnName()
	{
		return barnName;
	}

	public final void setBarnName(String barnName)
	{
		this.barnName = barnName;
	}

	public final String getBarnLocation()
	{
		return barnLocation;
	}

	public final void setBarnLocation(String barnLocation)
	{
		this.barnLocation = barnLocation;
	}

	/**
	 * Returns the farmId member from farm. If the farm object is null, the farmId member
	 * is returned instead. 
	 */
	public final Long getFarmId()
	{
		return this.farm == null ? this.farmId : this.farm.getId();
	}

	/**
	 * Set the farm Id
	 */
	public final void setFarmId(Long farmId)
	{
		this.farmId = farmId;
	}

	public final Farm getFarm()
	{
		return this.farm;
	}

	public final void setFarm(Farm farm)
	{
		this.farm = farm;
	}

	/**
	 * A printout which shows the first level of the object and the list of contacts. No actions will be performed on the contacts.
	 * Returns a new line between each contact.
	 * @return the printout.
	 */
	public String getFullDetails() {
		// Each contact after the first goes on a new, indented line. The first follows directly
		// after "Contacts:". An empty list yields just "Contacts:".
		String separator = "\n" + "         ";
		StringBuilder result = new StringBuilder();
		for (Iterator<Contact> it = this.getContactList().iterator(); it.hasNext(); )
		{
			Contact o = it.next();
			// Null entries print as #NULL# instead of throwing.
			result.append(o != null ? o.toString() : "#NULL#");
			if (it.hasNext()) {
				result.append(separator);	
			}	
		}
		String contactString = "\nContacts:" + result.toString();

		return "Barn{" +
				"id=" + id +
				", transferId=" + transferId +
				", barnName=" + barnName +
				", barnLocation=" + barnLocation +
				", farmId=" + this.getFarmId() +
				", addressId=" + this.getAddressId() +
				", siteLatitude=" + siteLatitude +
				", siteLongitude=" + siteLongitude +
				", active=" + active + contactString +
				'}';
	}

	/**
	 * Based on id alone, to match equals. The hash changes once an id is assigned, so a barn
	 * placed in a hash set before it is saved is lost there afterwards.
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// This uses getClass rather than instanceof, so a subclass instance never equals a plain
		// Barn. Two barns with null ids compare equal.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Barn other = (Barn) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public final String toString()
	{
		// Unlike getFullDetails, this omits transferId and the contacts.
		return "Barn{" +
				"id=" + id +
				", barnName=" + barnName +
				", barnLocation=" + barnLocation +
				", farmId=" + this.getFarmId() +
				", addressId=" + this.getAddressId() +
				", siteLatitude=" + siteLatitude +
				", siteLongitude=" + siteLongitude +
				", active=" + active +
				'}';
	}
}
