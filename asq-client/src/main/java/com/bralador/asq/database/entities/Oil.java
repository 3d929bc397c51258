/*
 * An Oil is a Consumable that carries its own oilId; its two-argument constructor also sets the
 * inherited consumableId.
 */
package com.bralador.asq.database.entities;

/**
 * Oil
 */
@SuppressWarnings("PMD.DataClass")
public class Oil extends Consumable
{
	private static final long serialVersionUID = -5419564653114966961L;
	private Long oilId;

	/**
	 * Constructor
	 */
	public Oil()
	{
	}

	/**
	 * Constructor
	 */
	public Oil(Long oilId, Long consumableId)
	{
		this.oilId = oilId;
		this.consumableId = consumableId;
	}

	public Long getOilId()
	{
		return oilId;
	}

	/**
	 * @param oilId
	 */
	public void setOilId(Long oilId)
	{
		this.oilId = oilId;
	}
}
