/*
 * Wraps one VMS instance for a report by pairing an instance info element with a maintenance plan
 * table built from the given service types. The constructor creates both children and hands them
 * to initReportElements, then pushes the instance and its quotation into them, so the children
 * must exist before setVmsInstance runs. getLast tells the report whether this instance is the
 * final one of its quotation.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.database.entities.ServiceType;

import java.util.List;

/**
 * Contains details of VMS instances
 */
public class VmsSummary extends ReportElement {

    // quotation to which VMS instance belongs to
    private QuotationModel quotation;

    // VMS instance
    private VmsInstanceModel vmsInstance;

    // maintenance plan
    private final VmsMaintenancePlanTable planTable;

    private final VmsInstanceInfo info;

    /**
     * The constructor
     *
     * @param vmsInstance VMS instance
     * @param serviceTypeList service types for the maintenance plan
     */
    public VmsSummary(VmsInstanceModel vmsInstance, List<ServiceType> serviceTypeList) {
        super();
        this.info = new VmsInstanceInfo();
        this.planTable = new VmsMaintenancePlanTable(serviceTypeList);
        initReportElements(info, planTable);
        setVmsInstance(vmsInstance);
    }

    /**
     * Keeps the instance and its quotation for getLast and passes the same instance to both child
     * elements.
     */
    private void setVmsInstance(VmsInstanceModel vmsInstance) {
        this.vmsInstance = vmsInstance;
        this.quotation = vmsInstance.getQuotation();
        info.setVmsInstance(vmsInstance);
        planTable.setVmsInstance(vmsInstance);
    }

    public final VmsMaintenancePlanTable getPlanTable() {
        return planTable;
    }

    /**
     * Compares the instance's ordnum via equals with the quotation's instance count minus one.
     * With three instances it compares against 2, which treats ordnums as zero-based positions.
     */
    public Boolean getLast() {
        return vmsInstance.getOrdnum().equals(quotation.getVmsInstances().size() - 1);
    }

    public final VmsInstanceInfo getInfo() {
        return info;
    }

}
