/*
 * A support contract type built on AbstractSupportContractType; its constructor sets the inherited
 * id, translationKeyId and defaultContractType fields directly. Equality and hashing use id and
 * defaultContractType only, so translationKeyId is ignored. toString shows the name unless it is
 * empty.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("PMD.DataClass")
public class MilkingSupportContractType extends AbstractSupportContractType implements Serializable
{
	private static final long serialVersionUID = -2567085097040828552L;

	/**
	 * Constructor.
	 */
	public MilkingSupportContractType()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 * @param translationKeyId
	 * @param defaultContractType
	 */
	public MilkingSupportContractType(Long id, Long translationKeyId, Boolean defaultContractType)
	{
		this.id = id;
		this.translationKeyId = translationKeyId;
		this.defaultContractType = defaultContractType;
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		// Uses instanceof with a pattern binding, so a subclass instance can be equal to this
		// class, unlike the exact-class checks in the other entities here.
		if (!(object instanceof MilkingSupportContractType that))
		{
			return false;
		}
		return Objects.equals(id, that.id) && Objects.equals(defaultContractType, that.defaultContractType);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, defaultContractType);
	}

	@Override
	public String toString()
	{
		return StringUtils.isEmpty(getName())
				? "MilkingSupportContractType{id=" + id + ", translationKeyId="
						+ translationKeyId + '}'
				: getName();
	}
}
