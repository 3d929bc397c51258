/*
 * Pairs a model id with an animal type id and holds no loaded objects. Both ids together form its
 * identity for equals and hashCode.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class ModelAnimalType implements Serializable
{
	private static final long serialVersionUID = -1360110032840349294L;
	private Long modelId;
	private Long animalTypeId;

	/**
	 * Constructor.
	 */
	public ModelAnimalType()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param modelId
	 * @param animalTypeId
	 */
	public ModelAnimalType(Long modelId, Long animalTypeId)
	{
		this.modelId = modelId;
		this.animalTypeId = animalTypeId;
	}

	public Long getModelId()
	{
		return modelId;
	}

	/**
	 * @param modelId
	 */
	public void setModelId(Long modelId)
	{
		this.modelId = modelId;
	}

	public Long getAnimalTypeId()
	{
		return animalTypeId;
	}

	/**
	 * @param animalTypeId
	 */
	public void setAnimalTypeId(Long animalTypeId)
	{
		this.animalTypeId = animalTypeId;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-multiplier hash: model 1 with animal type 2 gives 31 * (31 * 1 + 1) +
		// 2 = 994, and a null id adds 0.
		result = prime * result + (modelId == null ? 0 : modelId.hashCode());
		result = prime * result + (animalTypeId == null ? 0 : animalTypeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ModelAnimalType other = (ModelAnimalType) obj;
		// Both ids must match, and a null id matches only another null id.
		return Objects.equals(modelId, other.modelId) && Objects.equals(animalTypeId, other.animalTypeId);
	}

	@Override
	public String toString()
	{
		return "ModelAnimalType [modelId=" + modelId + ", animalTypeId=" + animalTypeId + "]";
	}
}
