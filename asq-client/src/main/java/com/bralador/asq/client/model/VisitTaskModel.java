/*
 * Holds one maintenance visit task for the client: its visit, component, service task, part or
 * additional article, group and subsystem, plus quantities, prices, intervals, ordinal numbers and
 * status flags. Lombok generates most accessors. The update time is kept as a Long of milliseconds
 * and exposed as a Timestamp through the hand-written getter and setter. copyFrom overwrites the
 * task content from another instance, compareTo decides whether two tasks describe the same task,
 * and clone gives a shallow copy.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.SfcPicture;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VisitTaskModel implements Cloneable, Serializable {

	private static final long serialVersionUID = 5439244979845155607L;

	private Long taskId;

	private VisitModel visit;

	private Component component;

	private ServiceTask serviceTask;

	private Part part;

	private GroupModel group;

	private SubsystemModel subsystem;

	/**
	 * Amount of parts used for the task
	 */
	private Integer partQuantity;

	/**
	 * Part price
	 */
	private BigDecimal partPrice;

	/**
	 * Currency in which part price is defined
	 */
	private Currency partCurrency;

	/**
	 * Recommended frequency
	 */
	private Integer recommendedInterval;

	/**
	 * Frequency unit id for recommendedInterval
	 */
	private Long recommendedFrequencyUnitId;

	/**
	 * Agreed frequency
	 */
	private Integer agreedInterval;

	/**
	 * Frequency unit id for agreedInterval
	 */
	private Long agreedFrequencyUnitId;

	/**
	 * Group ordinal number
	 */
	private Integer groupOrdnum;

	/**
	 * Subsystem ordinal number
	 */
	private Integer subsystemOrdnum;

	/**
	 * Asset ordinal number
	 */
	private Integer assetOrdnum;

	/**
	 * reference to parent (task) if any
	 */
	private Integer refTaskId;

	private Integer taskPriority;

	private String taskModule;

	private String taskStatus;

	private boolean done;

	private String comments;

	private boolean transferred;

	private String transferredComments;

	/**
	 * Time in millis when the task was last updated
	 */
	private Long taskUpdated;

	/**
	 * Setting it through setAdditionalPart also overwrites assetOrdnum with the article's index.
	 */
	private AdditionalArticleModel additionalPart;

	private boolean obsolete;

	private boolean transfer;

	private String transferComments;

	private SfcPicture sfcPicture;

	/**
	 * Copies the task data from the given task; id, visit, obsolete and transfer
	 * fields are kept.
	 * 
	 * @param task
	 */
	public void copyFrom(VisitTaskModel task) {
		// Only references are assigned, so both tasks then share the same component, part, group
		// and other mutable objects; transferred, transferredComments and transferComments are
		// also left as they were.
		this.component = task.getComponent();
		this.serviceTask = task.getServiceTask();
		this.part = task.getPart();
		this.group = task.getGroup();
		this.subsystem = task.getSubsystem();
		this.partQuantity = task.getPartQuantity();
		this.partPrice = task.getPartPrice();
		this.partCurrency = task.getPartCurrency();
		this.recommendedInterval = task.getRecommendedInterval();
		this.recommendedFrequencyUnitId = task.getRecommendedFrequencyUnitId();
		this.agreedInterval = task.getAgreedInterval();
		this.agreedFrequencyUnitId = task.getAgreedFrequencyUnitId();
		this.groupOrdnum = task.getGroupOrdnum();
		this.subsystemOrdnum = task.getSubsystemOrdnum();
		this.assetOrdnum = task.getAssetOrdnum();
		this.refTaskId = task.getRefTaskId();
		this.taskPriority = task.getTaskPriority();
		this.taskModule = task.getTaskModule();
		this.taskStatus = task.getTaskStatus();
		this.done = task.isDone();
		this.comments = task.getComments();
		// The getter builds a Timestamp, so it is turned back into millis here; a null source time
		// clears this task's time.
		this.taskUpdated = task.getTaskUpdated() != null ? task.getTaskUpdated().getTime() : null;
		// Assigned directly rather than through setAdditionalPart, so the assetOrdnum copied above
		// is not overwritten and a null article is accepted.
		this.additionalPart = task.getAdditionalPart();
		this.sfcPicture = task.getSfcPicture();
	}

	public boolean hasPart() {
		// A part object without an id counts as no part.
		return part != null && part.getPartId() != null;
	}

	public Timestamp getTaskUpdated() {
		// A new Timestamp is built on every call, so changing the returned object never alters the
		// stored millis.
		return taskUpdated == null ? null : new Timestamp(taskUpdated);
	}

	public void setTaskUpdated(Timestamp taskUpdated) {
		this.taskUpdated = taskUpdated == null ? null : taskUpdated.getTime();
	}

	public void setAdditionalPart(AdditionalArticleModel additionalPart) {
		this.additionalPart = additionalPart;
		// The article's index becomes the asset ordinal that compareTo matches on; the argument
		// must not be null, or getIndex throws a NullPointerException.
		this.assetOrdnum = additionalPart.getIndex();
	}

	public boolean hasAdditionalPart() {
		return this.additionalPart != null;
	}

	/**
	 * Returns true when both tasks identify the same task rather than ordering them. serviceTask,
	 * group and assetOrdnum must be non-null on both tasks. The branch is picked only by whether
	 * this task has an additional article.
	 */
	public boolean compareTo(VisitTaskModel otherTask) {
		// A null reference counts as 0, so a task with null and one with 0 match: both become 0,
		// and 0 equals 0.
		Integer thisRefTaskId = this.refTaskId != null ? this.refTaskId : 0;
		Integer otherRefTaskId = otherTask.refTaskId != null ? otherTask.refTaskId : 0;

		// Additional articles are matched on their own id, and the subsystem and component checks
		// are skipped.
		if (this.hasAdditionalPart()) {
			Long thisPartId = this.additionalPart != null ? this.additionalPart.getId() : null;
			Long otherPartId = otherTask.additionalPart != null ? otherTask.additionalPart.getId() : null;

			return this.serviceTask.getId().equals(otherTask.serviceTask.getId())
					&& Objects.equals(thisPartId, otherPartId) && this.assetOrdnum.equals(otherTask.assetOrdnum)
					&& this.group.getId().equals(otherTask.group.getId())
					&& Objects.equals(thisRefTaskId, otherRefTaskId);

		} else {
			// Objects.equals lets two tasks with no part, or with parts lacking ids, match on this
			// term.
			Long thisPartId = this.part != null ? this.part.getPartId() : null;
			Long otherPartId = otherTask.part != null ? otherTask.part.getPartId() : null;

			// Subsystem and component must also be non-null on both tasks in this branch.
			return this.serviceTask.getId().equals(otherTask.serviceTask.getId())
					&& Objects.equals(thisPartId, otherPartId)
					&& this.assetOrdnum.equals(otherTask.assetOrdnum) // Component asset
																		// ordinal
					&& this.group.getId().equals(otherTask.group.getId())
					&& this.subsystem.getId().equals(otherTask.subsystem.getId())
					&& this.component.getId().equals(otherTask.component.getId()) // Visit component
					&& Objects.equals(thisRefTaskId, otherRefTaskId);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is shallow and shares every referenced object; implementing Cloneable keeps
		// Object.clone from throwing.
		return super.clone();
	}

	@Override
	public String toString() {
		// taskUpdated is printed as raw milliseconds, not as a Timestamp.
		return "VisitTaskModel [taskId=" + taskId + ", visit=" + visit + ", component=" + component
				+ ", serviceTask=" + serviceTask + ", part=" + part + ", group=" + group + ", subsystem=" + subsystem
				+ ", partQuantity=" + partQuantity + ", partPrice=" + partPrice + ", partCurrency=" + partCurrency
				+ ", recommendedInterval=" + recommendedInterval + ", recommendedFrequencyUnitId="
				+ recommendedFrequencyUnitId + ", agreedInterval=" + agreedInterval + ", agreedFrequencyUnitId="
				+ agreedFrequencyUnitId + ", groupOrdnum=" + groupOrdnum + ", subsystemOrdnum=" + subsystemOrdnum
				+ ", assetOrdnum=" + assetOrdnum + ", refTaskId=" + refTaskId + ", taskPriority=" + taskPriority
				+ ", taskModule=" + taskModule + ", taskStatus=" + taskStatus + ", done=" + done + ", comments="
				+ comments + ", transferred=" + transferred + ", transferredComments=" + transferredComments
				+ ", taskUpdated=" + taskUpdated + ", additionalPart=" + additionalPart + ", obsolete=" + obsolete
				+ ", sfcPicture=" + sfcPicture + "]";
	}

}
