/*
 * Holds one maintenance visit of a snapshot as a serializable data object, with Lombok generating
 * accessors, toString, a no-argument constructor and an all-field constructor. The visit's tasks
 * are nested in it as a list.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SnapshotMaintenanceVisitRestModel implements Serializable {

	private static final long serialVersionUID = -6942106066182924161L;
	
	/**
	 * Equality and hash code use only id, so two unsaved visits whose ids are both null compare
	 * equal.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer snapshotId;
	protected Integer subsystemId;
	protected int assetOrdnum;
	protected Integer visitTypeId;
	protected boolean visitCompleted;
	protected LocalDate visitDate;
	protected BigDecimal visitLaborTime;
	protected Integer visitCompletedFrequency;
	protected Integer actualPumpRunningHours;
	protected Integer actualCompressorRunningHours;
	protected boolean reducedTest;
	protected LocalDate reducedTestDate;
	protected boolean fullTest;
	protected LocalDate fullTestDate;
	protected boolean downtime;
	protected LocalDate actualServiceDate;
	protected boolean transferIncompleteTasks;
	/**
	 * Starts empty when built with the no-argument constructor, but the all-field constructor
	 * stores whatever list is passed, including null.
	 */
	protected List<SnapshotVisitTaskRestModel> visitTasks = new ArrayList<>();
}
