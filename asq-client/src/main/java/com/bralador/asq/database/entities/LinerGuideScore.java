/*
 * Holds the score of one liner guide parameter as a BigDecimal, linked both by the parameter id
 * and by an optional LinerGuideParameter object. The two links are separate fields, so setting one
 * does not update the other. The constructor does not set the object, and toString does not print
 * it.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The score of one liner guide parameter.
 */
public class LinerGuideScore implements Serializable {

	private static final long serialVersionUID = -3729075151581067973L;

	private Long id;
	private Long linerGuideParameterId;
	/**
	 * BigDecimal keeps the exact decimal value; the score is stored as given, with no range check,
	 * and null is allowed.
	 */
	private BigDecimal score;
	private LinerGuideParameter linerGuideParameter;

	public LinerGuideScore() {
	}

	public LinerGuideScore(Long id, Long linerGuideParameterId, BigDecimal score) {
		this.id = id;
		this.linerGuideParameterId = linerGuideParameterId;
		this.score = score;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getLinerGuideParameterId() {
		return linerGuideParameterId;
	}

	public void setLinerGuideParameterId(Long linerGuideParameterId) {
		this.linerGuideParameterId = linerGuideParameterId;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public LinerGuideParameter getLinerGuideParameter() {
		return linerGuideParameter;
	}

	public void setLinerGuideParameter(LinerGuideParameter linerGuideParameter) {
		this.linerGuideParameter = linerGuideParameter;
	}

	@Override
	public String toString() {
		return "LinerGuideScore{" + "id=" + id + ", linerGuideParameterId=" + linerGuideParameterId
				+ ", score=" + score + '}';
	}

}
