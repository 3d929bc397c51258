package com.bralador.asq.database.entities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Model
 */
@SuppressWarnings("PMD.DataClass")
public class Model extends AbstractTranslatableEntity implements Serializable, Comparable<Model>
{
	private static final long serialVersionUID = 7789437696392855883L;

	private Long modelId;
	private Integer modelStatus;
	/**
	 * The ordinal defaults to 0, not null, so callers can compare it without a null check.
	 */
	private Integer ordnum = 0;

	/**
	 * This list is transient, so Java serialization leaves it out and a deserialized Model does
	 * not carry its Mod2gro records.
	 */
	private transient List<Mod2gro> mod2groList = new ArrayList<>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		mod2groList = new ArrayList<>();
	}

	/**
	 * Constructor.
	 */
	public Model()
	{
	}

	/**
	 * Construct a new Model object.
	 * 
	 * @param id
	 * @param translationKeyId
	 * @param modelStatus
	 */
	public Model(Long id, Long translationKeyId, Integer modelStatus)
	{
		this.modelId = id;
		this.translationKeyId = translationKeyId;
		this.modelStatus = modelStatus;
	}

	/**
	 * @return the model identification of the new Model object.
	 */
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

	/**
	 * @return the model status of the new Model object.
	 */
	public Integer getModelStatus()
	{
		return modelStatus;
	}

	/**
	 * @param modelStatus
	 */
	public void setModelStatus(Integer modelStatus)
	{
		this.modelStatus = modelStatus;
	}

	/**
	 * @return the ordinal number
	 */
	public Integer getOrdnum()
	{
		return ordnum;
	}

	/**
	 * @param ordnum
	 */
	public void setOrdnum(Integer ordnum)
	{
		this.ordnum = ordnum;
	}

	/**
	 * Retrieve the reference to the mod2gro list. The returned
	 * {@code java.util.List<Mod2gro>} object can be modified directly.
	 * 
	 * @return the reference to the mod2gro list. The contents of the returned
	 *         list can be manipulated.
	 */
	public List<Mod2gro> getMod2groList()
	{
		// This is the live list, and changes made through it change this Model.
		return mod2groList;
	}

	/**
	 * Get the first Mod2gro.
	 *
	 * @return a Mod2gro.
	 */
	public Mod2gro getFirstMod2gro()
	{
		// Returns null rather than throwing when the list is empty.
		if (mod2groList.isEmpty())
		{
			return null;
		}
		return mod2groList.get(0);
	}

	/**
	 * Remove a Mod2gro.
	 * 
	 * @param rec the Mod2gro to remove.
	 */
	public void removeMod2gro(Mod2gro rec)
	{
		// List.remove() drops the first element that is equal by (groupingId, parentModelId). With
		// unset ids that can be a different record than the one passed in.
		mod2groList.remove(rec);
	}

	/**
	 * Add a new Mod2gro record.
	 * 
	 * @return the added Mod2gro.
	 */
	public Mod2gro addMod2gro()
	{
		Mod2gro mod2gro = new Mod2gro();
		// Only the back-reference is set. parentModelId and groupingId stay null until the caller
		// fills them.
		mod2gro.setParentModel(this);
		mod2groList.add(mod2gro);
		return mod2gro;
	}

	/**
	 * An helper method to provide a String listing every Mod2gro.
	 * 
	 * @return the concatenated labels.
	 */
	protected String mod2groListString()
	{
		// The newline plus indent lines each record up under the "Mod2gros:" heading.
		final String separator = "\n         ";
		StringBuilder result = new StringBuilder();
		for (Iterator<Mod2gro> it = getMod2groList().iterator(); it.hasNext();)
		{
			Mod2gro o = it.next();
			// Null entries are shown as "#NULL#" instead of throwing.
			result.append((o != null ? o.toString() : "#NULL#"));
			if (it.hasNext())
			{
				result.append(separator);
			}
		}
		// An empty list yields just the heading.
		return "\nMod2gros:" + result.toString();
	}

	@Override
	public String toString()
	{
		return "Model{" + "modelId=" + modelId + ", modelStatus=" + modelStatus + ", translationKeyId="
				+ translationKeyId + ", name=" + name + ", ordnum=" + ordnum + '}';
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 79 * hash + Objects.hashCode(this.modelId);
		return hash;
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
		final Model other = (Model) obj;
		return Objects.equals(this.modelId, other.modelId);
	}

	/**
	 * Compares this Model with the specified Model by model id. Returns a
	 * negative integer, zero, or a positive integer as this object is less than,
	 * equal to, or greater than the specified object.
	 *
	 * @param o the Model to be compared
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object
	 * @throws NullPointerException if the specified object is null
	 */
	@Override
	public int compareTo(final Model o)
	{
		int equal = 0;
		// The equals() check first lets two models with null ids compare as 0.
		if (equals(o))
		{
			return equal;
		}
		// Models are ordered by modelId. A null o, or a null modelId on either side when the ids
		// differ, throws NullPointerException.
		int comparison = modelId.compareTo(o.modelId);
		if (comparison != equal)
		{
			return comparison;
		}
		return equal;
	}
}
