/*
 * A task row holding one integer state per visit column, where each state is one of the SERVICE_*
 * values. Once a column has been set to SERVICE_HAS_ADJUSTINGS it can't be changed again through
 * setVisitStateCol. isEmpty reports whether every column is still SERVICE_NOT_DEFINED.
 */
package com.bralador.asq.client.report.beans;

public class PlanTaskField {

	public static final int SERVICE_NOT_DEFINED = 0;
	public static final int SERVICE_OK = 1;
	public static final int SERVICE_HAS_ADJUSTINGS = 2;

	/**
	 * VISIT_TASK_0 through VISIT_TASK_7 hold the values 0 to 7, the same range as the eight
	 * default column indexes.
	 */
	public static final int VISIT_TASK_0 = 0;
	public static final int VISIT_TASK_1 = 1;
	public static final int VISIT_TASK_2 = 2;
	public static final int VISIT_TASK_3 = 3;
	public static final int VISIT_TASK_4 = 4;
	public static final int VISIT_TASK_5 = 5;
	public static final int VISIT_TASK_6 = 6;
	public static final int VISIT_TASK_7 = 7;

	protected Long taskId;

	protected String taskName;

	protected int[] visitStates;

	/**
	 * Every column starts as SERVICE_NOT_DEFINED.
	 */
	public PlanTaskField(int length) {
		visitStates = new int[length];
		for (int i = 0; i < length; i++) {
			visitStates[i] = SERVICE_NOT_DEFINED;
		}
	}

	public PlanTaskField() {
		this(MaintenancePlanTable.DEFAULT_COUNT);
	}

	public final int getVisitStateCol(int colNumber) {
		return visitStates[colNumber];
	}

	/**
	 * Once a column holds SERVICE_HAS_ADJUSTINGS, later writes to it are ignored. For example,
	 * writing OK, then HAS_ADJUSTINGS, then OK leaves the state at 2. A bad column index throws
	 * ArrayIndexOutOfBoundsException even when the write would have been ignored.
	 */
	public final void setVisitStateCol(int colNumber, int newValue) {
		if (visitStates[colNumber] != SERVICE_HAS_ADJUSTINGS) {
			visitStates[colNumber] = newValue;
		}
	}

	/**
	 * The numbered getters read fixed indexes 0 to 7, so on an instance with fewer columns the
	 * higher getters throw ArrayIndexOutOfBoundsException.
	 */
	public final int getVisitStateCol1() {
		return visitStates[0];
	}

	public final int getVisitStateCol2() {
		return visitStates[1];
	}

	public final int getVisitStateCol3() {
		return visitStates[2];
	}

	public final int getVisitStateCol4() {
		return visitStates[3];
	}

	public final int getVisitStateCol5() {
		return visitStates[4];
	}

	public final int getVisitStateCol6() {
		return visitStates[5];
	}

	public final int getVisitStateCol7() {
		return visitStates[6];
	}

	public final int getVisitStateCol8() {
		return visitStates[7];
	}

	public final Long getTaskId() {
		return taskId;
	}

	public final void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public final String getTaskName() {
		return taskName;
	}

	public final void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Returns true when the row has no columns at all, or when every column is
	 * SERVICE_NOT_DEFINED.
	 */
	public boolean isEmpty() {
		boolean result = true;
		for (int i = 0; i < visitStates.length; i++) {
			if (visitStates[i] != SERVICE_NOT_DEFINED) {
				result = false;
				break;
			}
		}
		return result;
	}

}
