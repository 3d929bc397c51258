/*
 * Holds one template entry's counts, amounts, notes and feature flags as a serializable Lombok
 * bean. The all-args constructor takes every instance field in declaration order, so adding or
 * reordering fields changes its signature.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TemplateVmsParameterRestModel implements Serializable
{
    /**
     * Only id decides equals and hashCode; the other fields never affect equality.
     */
    @EqualsAndHashCode.Include
	protected Integer    id;
	
    protected Integer    countryTemplateId;
	protected Integer    objectId;
	
	protected Integer    templateId;
	protected Integer    ordnum;
	protected Integer    milkingCowsCount;
	
	protected BigDecimal milkingSessionsCountPerCow;
	protected Integer    cleaningSessionsCount;
	
	protected boolean    onlineCellCounter = false;
	
	protected boolean    milkSampler = false;
	protected boolean    herdNavigator = false;
	protected boolean    steamBackFlush = false;
	protected boolean    sandBedding = false;
	protected BigDecimal yearlySupportFee;
	
	protected String     publicNotes;
	protected boolean    useSponges = false;
	protected boolean    useHydraulicOil = false;
	
	protected Integer    cleaningRoutineOrdnum;
	
	/**
	 * Boxed unlike the other flags, so it stays null until set and can tell unset apart from
	 * false.
	 */
	protected Boolean    hn500Separate;
	
	protected boolean    teatCleaningAdditive = false;
	protected boolean    samplerIntake = false;
	protected boolean    plasticGripper = false;
	protected boolean	 batchMilking = false;
	
	protected boolean    vmsHwFrm2025 = false;
	/**
	 * Without an initializer this primitive still starts false.
	 */
	protected boolean    milkCellAnalysis;
	protected boolean    transferIncompleteTasks;
	protected boolean    liquidDispenser = false;

	  private static final long serialVersionUID = 2863980384207327406L;
}
