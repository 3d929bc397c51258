/*
 * Links a parent Model to a Grouping at an ordinal position, holding both ids and, optionally, the
 * loaded objects. Model.addMod2gro creates instances with only the parentModel object set, so the
 * ids stay null until they are set separately. Equality and hashing use the groupingId and
 * parentModelId pair; the ordinal and the object references are ignored.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mod2gro
 */
@SuppressWarnings("PMD.DataClass")
public class Mod2gro implements Serializable
{
	private static final long serialVersionUID = -6019003613826956260L;

	private Long parentModelId;
	private Long groupingId;
	private Integer mod2groOrdnum;

	/**
	 * These objects are not kept in step with parentModelId or groupingId; setting one side does
	 * not update the other.
	 */
	private Model parentModel;
	private Grouping grouping;

	/**
	 * Constructor.
	 */
	public Mod2gro()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param parentModelId
	 * @param groupingId
	 * @param mod2groOrdnum
	 */
	public Mod2gro(Long parentModelId, Long groupingId, Integer mod2groOrdnum)
	{
		this.parentModelId = parentModelId;
		this.groupingId = groupingId;
		this.mod2groOrdnum = mod2groOrdnum;
	}

	/**
	 * @return the parent model id
	 */
	public Long getParentModelId()
	{
		return parentModelId;
	}

	/**
	 * @param parentModelId
	 */
	public void setParentModelId(Long parentModelId)
	{
		this.parentModelId = parentModelId;
	}

	/**
	 * @return the grouping id
	 */
	public Long getGroupingId()
	{
		return groupingId;
	}

	/**
	 * @param groupingId
	 */
	public void setGroupingId(Long groupingId)
	{
		this.groupingId = groupingId;
	}

	public Integer getMod2groOrdnum()
	{
		return mod2groOrdnum;
	}

	/**
	 * @param mod2groOrdnum
	 */
	public void setMod2groOrdnum(Integer mod2groOrdnum)
	{
		this.mod2groOrdnum = mod2groOrdnum;
	}

	/**
	 * @return the parent model
	 */
	public Model getParentModel()
	{
		return parentModel;
	}

	/**
	 * @param parentModel
	 */
	public void setParentModel(Model parentModel)
	{
		this.parentModel = parentModel;
	}

	/**
	 * @return the related Grouping
	 */
	public Grouping getGrouping()
	{
		return grouping;
	}

	/**
	 * @param grouping
	 */
	public void setGrouping(Grouping grouping)
	{
		this.grouping = grouping;
	}

	@Override
	public int hashCode()
	{
		int hash = 23;
		// groupingId goes in first, so swapping the two ids changes the hash: grouping 1 and model
		// 2 gives 10 * (10 * 23 + 1) + 2 = 2312, and the reverse gives 2321.
		hash = 10 * hash + Objects.hashCode(this.groupingId);
		hash = 10 * hash + Objects.hashCode(this.parentModelId);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final Mod2gro other = (Mod2gro) obj;
		// Records fresh from Model.addMod2gro have both ids null, so they all equal one another
		// until their ids are set. Model.removeMod2gro removes by equals, so it takes out the
		// first such record in the list.
		if (!Objects.equals(this.groupingId, other.groupingId))
		{
			return false;
		}
		return Objects.equals(this.parentModelId, other.parentModelId);
	}

	@Override
	public String toString()
	{
		return "Mod2gro{" + "parentModelId=" + parentModelId + ", groupingId=" + groupingId + ", mod2groOrdnum="
				+ mod2groOrdnum + '}';
	}
}
