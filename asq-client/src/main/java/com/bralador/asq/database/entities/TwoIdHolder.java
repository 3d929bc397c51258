/*
 * Plain holder of two Long ids with accessors. It has no equals or hashCode override, so two
 * holders with the same ids are still distinct keys in sets and maps.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A pair of ids read from one row.
 */
public class TwoIdHolder implements Serializable {

	private static final long serialVersionUID = 1863713025873925885L;

	private Long idOne;
	private Long idTwo;

	public Long getIdOne() {
		return idOne;
	}

	public void setIdOne(Long idOne) {
		this.idOne = idOne;
	}

	public Long getIdTwo() {
		return idTwo;
	}

	public void setIdTwo(Long idTwo) {
		this.idTwo = idTwo;
	}

	@Override
	public String toString() {
		return "TwoIdHolder{" + "idOne=" + idOne + ", idTwo=" + idTwo + '}';
	}

}
