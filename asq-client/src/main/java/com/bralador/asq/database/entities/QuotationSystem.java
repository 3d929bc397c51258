/*
 * Holds a system with its status and translated name, and a set of Param records indexed by their
 * param id. Equality and hashing use systemId only.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class QuotationSystem extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 6429613810835852672L;

	private Long systemId;
	private Integer systemStatus;
	/**
	 * Keyed by Param.getParamId, so addParam replaces any earlier param with the same id. HashMap
	 * gives no fixed iteration order.
	 */
	private final Map<Long, Param> params = new HashMap<>();

	public QuotationSystem() {
	}

	public QuotationSystem(Long id, Long translationKeyId, Integer systemStatus) {
		this.systemId = id;
		this.translationKeyId = translationKeyId;
		this.systemStatus = systemStatus;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public Integer getSystemStatus() {
		return systemStatus;
	}

	public void setSystemStatus(Integer systemStatus) {
		this.systemStatus = systemStatus;
	}

	public void removeParam(Long paramId) {
		params.remove(paramId);
	}

	/**
	 * Returns null when no param has that id.
	 */
	public Param getParam(Long paramId) {
		return params.get(paramId);
	}

	public void addParam(Param param) {
		params.put(param.getParamId(), param);
	}

	/**
	 * Returns the map's live values view, so removals made through it change this entity.
	 */
	public Collection<Param> getParams() {
		return params.values();
	}

	@Override
	public String toString() {
		return "QuotationSystem{" + "systemId=" + systemId + ", systemStatus=" + systemStatus + ", name=" + name + '}';
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + Objects.hashCode(this.systemId);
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
		final QuotationSystem other = (QuotationSystem) obj;
		return Objects.equals(this.systemId, other.systemId);
	}

	/**
	 * Lists the params in map order, one per line, each indented by nine spaces. Null entries
	 * print as #NULL#.
	 */
	public String paramString() {
		String separator = "\n         ";
		var result = new StringBuilder();
		Iterator<Param> it = getParams().iterator();
		while (it.hasNext()) {
			final Param o = it.next();
			result.append(o != null ? o.toString() : "#NULL#");
			if (it.hasNext()) {
				result.append(separator);
			}
		}
		return "         " + result.toString();
	}
}
