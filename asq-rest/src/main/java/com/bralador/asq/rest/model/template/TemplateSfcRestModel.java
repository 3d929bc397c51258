/*
 * Holds one template entry's identifier, interval, schedule and option values as a mutable
 * serializable bean. Lombok generates accessors, toString, a no-arg constructor and an all-args
 * constructor taking fields in declaration order.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TemplateSfcRestModel implements Serializable
{
	/**
	 * Only id takes part in equals and hashCode, so two instances with equal or both-null ids are
	 * equal whatever their other fields hold.
	 */
	@EqualsAndHashCode.Include
	protected Integer            id;
	
	protected Integer            countryTemplateId;
	protected Integer            objectId;
	protected Integer            templateId;
	
	protected Integer            sfcId;
	protected Integer            groupId;
	protected Integer            assetOrdnum;
	
	protected Integer            requestedServiceInterval;
	protected Integer            frequencyUnitId;
	
	protected String             requestedFixedSchedule;
	
	protected Integer            partId;
	
	protected Integer            componentId;
	
	protected Integer            serviceTaskId;
	
	protected boolean            requestedOneTime = false;
	
	protected Integer            requestedMaxInterval;
	
	protected boolean            requestedOptional = false;

	  private static final long serialVersionUID = 7759031170457503042L;
	  
}
