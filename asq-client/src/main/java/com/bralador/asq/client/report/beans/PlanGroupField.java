/*
 * A named group of subsystem rows in a maintenance plan, which reports itself empty when none of
 * its subsystems has a defined task state.
 */
package com.bralador.asq.client.report.beans;

import java.util.ArrayList;
import java.util.List;

public class PlanGroupField {

	private Long groupId;

	private String groupName;

	/**
	 * The list is final and returned directly, so callers add subsystems through getSubsystems.
	 */
	private final List<PlanSubsystemField> subsystems = new ArrayList<>();

	public final String getGroupName() {
		return groupName;
	}

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public final Long getGroupId() {
		return groupId;
	}

	public final void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public final List<PlanSubsystemField> getSubsystems() {
		return subsystems;
	}

	/**
	 * Returns true for an empty list, or when every subsystem is empty, and stops at the first
	 * subsystem that is not empty.
	 */
	public boolean isEmpty() {
		boolean result = true;
		for (PlanSubsystemField subsystem : this.subsystems) {
			if (!subsystem.isEmpty()) {
				result = false;
				break;
			}
		}
		return result;
	}

}
