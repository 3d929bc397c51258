/*
 * Serializable set of advisory contract cost inputs tied to a template id: distance-based and
 * time-based travel figures, a fixed visit fee and a visit count. The no-arg constructor starts
 * every figure at zero. The second constructor copies the figures from a quotation's parameter
 * object and leaves id null. equals and hashCode are not overridden, so two instances are equal
 * only if they are the same object.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

public class TemplateAdvisoryContractParameter implements Serializable {
	private static final long serialVersionUID = -1589412419615107157L;

	/**
	 * Neither constructor sets this, so it stays null until setId is called.
	 */
	private Long id;
	
	private Long templateId;

	/**
	 * Both the distance pair and the time pair are stored exactly as given. No scale, rounding or
	 * sign check is applied here.
	 */
	private BigDecimal travelCostDistance;
	private BigDecimal distance;

	private BigDecimal travelCostTime;
	private BigDecimal travelTime;

	private BigDecimal fixedVisitFee;
	private Integer advisoryServiceVisit;

	// ======================================
	// =             Constructors           =
	// ======================================

	public TemplateAdvisoryContractParameter() {
		// Starts every number at zero so a fresh instance has no null figures. BigDecimal.ZERO is
		// an immutable shared constant.
		travelCostDistance = BigDecimal.ZERO;
    	distance = BigDecimal.ZERO;
    	travelCostTime = BigDecimal.ZERO;
    	travelTime = BigDecimal.ZERO;
    	fixedVisitFee = BigDecimal.ZERO;
    	advisoryServiceVisit = 0;
	}

	public TemplateAdvisoryContractParameter(QuotationAdvisoryContractParameter advisoryContractParameter, Long templateId) {
		// Calls Object's constructor rather than this(), so the zero defaults are not applied
		// here. Any null figure in the source stays null in the copy.
		super();
		
		this.templateId = templateId;
		// Throws NullPointerException if advisoryContractParameter is null. Each value the source
		// getter returns is assigned as-is.
		this.travelCostDistance = advisoryContractParameter.getTravelCostDistance();
		this.distance = advisoryContractParameter.getDistance();
		this.travelCostTime = advisoryContractParameter.getTravelCostTime();
		this.travelTime = advisoryContractParameter.getTravelTime();
		this.fixedVisitFee = advisoryContractParameter.getFixedVisitFee();
		// Copied as an Integer, so a null visit count in the source stays null here.
		this.advisoryServiceVisit = advisoryContractParameter.getAdvisoryServiceVisit();
	}
	
	// ======================================
	// =         Getters & Setters          =
	// ======================================

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public BigDecimal getTravelCostDistance() {
		return travelCostDistance;
	}

	public void setTravelCostDistance(BigDecimal travelCostDistance) {
		this.travelCostDistance = travelCostDistance;
	}

	public BigDecimal getDistance() {
		return distance;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	public BigDecimal getTravelCostTime() {
		return travelCostTime;
	}

	public void setTravelCostTime(BigDecimal travelCostTime) {
		this.travelCostTime = travelCostTime;
	}

	public BigDecimal getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(BigDecimal travelTime) {
		this.travelTime = travelTime;
	}

	public BigDecimal getFixedVisitFee() {
		return fixedVisitFee;
	}

	public void setFixedVisitFee(BigDecimal fixedVisitFee) {
		this.fixedVisitFee = fixedVisitFee;
	}

	public Integer getAdvisoryServiceVisit() {
		return advisoryServiceVisit;
	}

	public void setAdvisoryServiceVisit(Integer advisoryServiceVisit) {
		this.advisoryServiceVisit = advisoryServiceVisit;
	}

	// ======================================
	// =         Object overrides           =
	// ======================================

	@Override
    public final String toString() {
        // Final, so subclasses cannot change this output. It prints id and templateId followed by
        // the six cost figures.
        return "TemplateAdvisoryContractParameter{" +
        		"id=" +id+
        		"templateId=" +templateId+
        		", travelCostDistance=" +travelCostDistance+
        		", distance="+distance+
        		", travelCostTime="+travelCostTime+
        		", travelTime="+travelTime+
        		", fixedVisitFee="+fixedVisitFee+
        		", advisoryServiceVisit="+advisoryServiceVisit+
        		'}';
    }
	
}
