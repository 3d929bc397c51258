/*
 * Builds the rows of a maintenance plan report. fillDetails runs the superclass step first, then
 * fillCaption and then fillTable. The base fillCaption and fillTable only clear planCaptions and
 * groupFields, so each run starts from empty lists. addSubsystemField appends one subsystem row,
 * with one task per service type, to a given group.
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.database.entities.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class MaintenancePlanTable extends ReportElement {

	/**
	 * Eight matches the eight numbered date and visit-state accessors in PlanCaptionField and
	 * PlanTaskField.
	 */
	public static final int DEFAULT_COUNT = 8;

	protected final int columnCount;

	protected final MaintenancePlanHeader header;

	protected final List<PlanCaptionField> planCaptions = new ArrayList<>();

	protected final List<PlanGroupField> groupFields = new ArrayList<>();

	protected final List<ServiceType> serviceTypeList;

	/**
	 * The header gets the same column count as the table, so both share one column indexing.
	 */
	public MaintenancePlanTable(int columnCount, List<ServiceType> serviceTypeList) {
		header = new MaintenancePlanHeader(columnCount);
		this.columnCount = columnCount;
		this.serviceTypeList = serviceTypeList;
	}

	public MaintenancePlanTable(List<ServiceType> serviceTypeList) {
		this(DEFAULT_COUNT, serviceTypeList);
	}

	protected void fillCaption() {
		planCaptions.clear();
	}

	public final int getColumnCount() {
		return columnCount;
	}

	public final MaintenancePlanHeader getHeader() {
		return header;
	}

	@Override
	public void fillDetails() {
		super.fillDetails();

		fillCaption();
		fillTable();
	}

	protected void fillTable() {
		groupFields.clear();
	}

	public final List<PlanCaptionField> getPlanCaptions() {
		return planCaptions;
	}

	public final List<PlanGroupField> getGroupFields() {
		return groupFields;
	}

	public Boolean isPlanNotComplyWithRecommendations() {
		return false;
	}

	/**
	 * The subsystem and task names use the locale field inherited from ReportElement. For three
	 * service types, gf gains one subsystem holding three tasks in list order. Each task is built
	 * with the no-argument constructor, so it has DEFAULT_COUNT visit slots whatever this table's
	 * columnCount is.
	 */
	protected void addSubsystemField(final SubsystemModel subsystem, final PlanGroupField gf) {
		PlanSubsystemField sf = new PlanSubsystemField();
		sf.setSubsystemId(subsystem.getId());
		sf.setSubsystemName(subsystem.getName(locale));
		for (ServiceType serviceType : serviceTypeList) {
			PlanTaskField tf = new PlanTaskField();
			tf.setTaskId(serviceType.getServiceTypeId());
			tf.setTaskName(serviceType.getName(locale));
			sf.getTasks().add(tf);
		}
		gf.getSubsystems().add(sf);
	}
}
