/*
 * Holds a type with its status, display order number and translated name, plus an ordered list of
 * Typ2mod children that it creates and owns. Equality, hashing and compareTo use typeId only.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class QuotationType extends AbstractTranslatableEntity implements Serializable, Comparable<QuotationType> {

	private static final long serialVersionUID = -8112652243679238646L;

	private Long typeId;
	private Integer typeStatus;
	/**
	 * Defaults to 0. It is left out of equals and compareTo, so two types that differ only in
	 * ordnum are equal and sort together.
	 */
	private Integer ordnum = 0;
	private final List<Typ2mod> typ2modList = new ArrayList<>();

	public QuotationType() {
	}

	public QuotationType(Long id, Long translationKeyId, Integer typeStatus) {
		this.typeId = id;
		this.translationKeyId = translationKeyId;
		this.typeStatus = typeStatus;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Integer getTypeStatus() {
		return typeStatus;
	}

	public void setTypeStatus(Integer typeStatus) {
		this.typeStatus = typeStatus;
	}

	public Integer getOrdnum() {
		return ordnum;
	}

	public void setOrdnum(Integer ordnum) {
		this.ordnum = ordnum;
	}

	/**
	 * The live list. Add children through addTyp2mod so that each one gets its parent type set.
	 */
	public List<Typ2mod> getTyp2modList() {
		return typ2modList;
	}

	/**
	 * Returns null when the list is empty.
	 */
	public Typ2mod getFirstTyp2mod() {
		if (typ2modList.isEmpty()) {
			return null;
		}
		return typ2modList.get(0);
	}

	public void removeTyp2mod(Typ2mod rec) {
		typ2modList.remove(rec);
	}

	public Typ2mod addTyp2mod() {
		Typ2mod typ2mod = new Typ2mod();
		typ2mod.setParentType(this);
		typ2modList.add(typ2mod);
		return typ2mod;
	}

	/**
	 * Writes a heading line, then the children joined by a newline plus nine spaces. Null entries
	 * print as #NULL#, and an empty list yields only the heading.
	 */
	protected String typ2modListString() {
		String separator = "\n         ";
		var result = new StringBuilder();
		Iterator<Typ2mod> it = getTyp2modList().iterator();
		while (it.hasNext()) {
			final Typ2mod o = it.next();
			result.append(o != null ? o.toString() : "#NULL#");
			if (it.hasNext()) {
				result.append(separator);
			}
		}
		return "\nTyp2mods:" + result.toString();
	}

	@Override
	public String toString() {
		return "QuotationType{" + "typeId=" + typeId + ", typeStatus=" + typeStatus + ", translationKeyId=" + translationKeyId + ", name=" + name + ", ordnum=" + ordnum + '}';
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + Objects.hashCode(this.typeId);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final QuotationType other = (QuotationType) obj;
		return Objects.equals(this.typeId, other.typeId);
	}

	/**
	 * Returns 0 for equal types and otherwise the order of typeId. It also returns 0 when the ids
	 * match but the classes differ. A null argument, or a null typeId on unequal types, throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(QuotationType o) {
		int equal = 0;
		if (this.equals(o)) {
			return equal;
		}
		int comparison;
		comparison = this.typeId.compareTo(o.typeId);
		if (comparison != 0) {
			return comparison;
		}
		return equal;
	}

}
