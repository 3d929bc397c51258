/*
 * Holds a style with its owning system id, its status and its translated name, plus an ordered
 * list of Sty2typ child records that it creates and owns. Identity, hashing and ordering all rest
 * on styleId alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class QuotationStyle extends AbstractTranslatableEntity implements Serializable, Comparable<QuotationStyle> {

	private static final long serialVersionUID = -2842451476200627961L;

	private Long styleId;
	private Long styleSystemId;
	private Integer styleStatus;
	/**
	 * Final and handed out as is by getSty2typList, so callers edit this same list. New children
	 * should come from addSty2typ so that their parent link is set.
	 */
	private final List<Sty2typ> sty2typList = new ArrayList<>();

	public QuotationStyle() {
	}

	public QuotationStyle(Long id, Long systemId, Long translationKeyId, Integer styleStatus) {
		this.styleId = id;
		this.styleSystemId = systemId;
		this.translationKeyId = translationKeyId;
		this.styleStatus = styleStatus;
	}

	public Long getStyleId() {
		return styleId;
	}

	public void setStyleId(Long styleId) {
		this.styleId = styleId;
	}

	public Long getStyleSystemId() {
		return styleSystemId;
	}

	public void setStyleSystemId(Long styleSystemId) {
		this.styleSystemId = styleSystemId;
	}

	public Integer getStyleStatus() {
		return styleStatus;
	}

	public void setStyleStatus(Integer styleStatus) {
		this.styleStatus = styleStatus;
	}

	public List<Sty2typ> getSty2typList() {
		return sty2typList;
	}

	/**
	 * Returns null, not an exception, when the list is empty.
	 */
	public Sty2typ getFirstSty2typ() {
		if (sty2typList.isEmpty()) {
			return null;
		}
		return sty2typList.get(0);
	}

	/**
	 * Removes the first element that Sty2typ.equals matches, and does nothing if no element
	 * matches.
	 */
	public void removeSty2typ(Sty2typ rec) {
		sty2typList.remove(rec);
	}

	public Sty2typ addSty2typ() {
		Sty2typ sty2Typ = new Sty2typ();
		sty2Typ.setParentStyle(this);
		sty2typList.add(sty2Typ);
		return sty2Typ;
	}

	/**
	 * Joins the child toString values with a newline plus nine spaces, and shows null entries as
	 * #NULL#. Children A and B yield a heading line, then A, then a new line indented nine spaces
	 * with B. An empty list yields only the heading.
	 */
	protected String sty2typListString() {
		String separator = "\n         ";
		var result = new StringBuilder();
		Iterator<Sty2typ> it = getSty2typList().iterator();
		while (it.hasNext()) {
			final Sty2typ o = it.next();
			result.append(o != null ? o.toString() : "#NULL#");
			if (it.hasNext()) {
				result.append(separator);
			}
		}
		return "\nSty2typs:" + result.toString();
	}

	@Override
	public String toString() {
		return "QuotationStyle{" + "styleId=" + styleId + ", styleStatus=" + styleStatus + ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.styleId);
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
		final QuotationStyle other = (QuotationStyle) obj;
		return Objects.equals(this.styleId, other.styleId);
	}

	/**
	 * Returns 0 for equal styles and otherwise the order of styleId. It also returns 0 when the
	 * ids match but the classes differ. A null argument, or a null styleId on unequal styles,
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(QuotationStyle o) {
		int equal = 0;
		if (this.equals(o)) {
			return equal;
		}
		int comparison;
		comparison = this.styleId.compareTo(o.styleId);
		if (comparison != 0) {
			return comparison;
		}
		return equal;
	}

}
