/*
 * A subsystem row holding its task rows; it counts as empty unless at least one task has a visit
 * state other than SERVICE_NOT_DEFINED.
 */
package com.bralador.asq.client.report.beans;

import java.util.ArrayList;
import java.util.List;

public class PlanSubsystemField {

	private Long subsystemId;

	private String subsystemName;

	/**
	 * The list is final and returned directly; MaintenancePlanTable.addSubsystemField fills it
	 * through getTasks.
	 */
	private final List<PlanTaskField> tasks = new ArrayList<>();

	public final Long getSubsystemId() {
		return subsystemId;
	}

	public final void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

	public final String getSubsystemName() {
		return subsystemName;
	}

	public final void setSubsystemName(String subsystemName) {
		this.subsystemName = subsystemName;
	}

	public final List<PlanTaskField> getTasks() {
		return tasks;
	}

	/**
	 * Returns true when there are no tasks or all of them are empty, and stops at the first task
	 * that is not empty.
	 */
	public boolean isEmpty() {
		boolean result = true;
		for (PlanTaskField task : this.tasks) {
			if (!task.isEmpty()) {
				result = false;
				break;
			}
		}
		return result;
	}

}
