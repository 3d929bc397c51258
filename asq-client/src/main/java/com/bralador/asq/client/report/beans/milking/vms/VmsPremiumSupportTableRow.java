/*
 * One row of the premium support table. While fillDetails runs, instances are gathered in
 * includedInstances and excludedInstances. prepareIncludedRow and prepareExcludedRow then derive
 * output rows whose instances list is one of those two lists.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import java.util.ArrayList;
import java.util.List;

/**
 * The row item of the premium support table.
 *
 */
public class VmsPremiumSupportTableRow {

    /**
     * Ordering number handed to the row comparator.
     */
    private int ordnum;
    private String optionOrSubsystemName;
    /**
     * Stays null for rows made with the public constructor until setIncluded is called; prepared
     * rows get true or false.
     */
    private Boolean included;
    private Boolean showList;
    /**
     * The instances shown for a prepared row; the prepare methods set it to the source row's
     * included or excluded list object itself, not a copy.
     */
    private List<VmsPremiumSupportInstanceField> instances = new ArrayList<>();
    /**
     * Marked transient, like excludedInstances, so serialization skips these working lists.
     */
    private final transient List<VmsPremiumSupportInstanceField> includedInstances = new ArrayList<>();
    private final transient List<VmsPremiumSupportInstanceField> excludedInstances = new ArrayList<>();

    @SuppressWarnings("unused")
    private VmsPremiumSupportTableRow() {
    }

    /**
     * Sets showList to false; used by prepareExcludedRow and by prepareIncludedRow when showList
     * is null.
     */
    private VmsPremiumSupportTableRow(String optionOrSubsystemName, int ordnum, boolean included, List<VmsPremiumSupportInstanceField> instances) {
        this.optionOrSubsystemName = optionOrSubsystemName;
        this.ordnum = ordnum;
        this.showList = false;
        this.included = included;
        this.instances = instances;
    }


    private VmsPremiumSupportTableRow(String optionOrSubsystemName, int ordnum, boolean included, boolean showList, List<VmsPremiumSupportInstanceField> instances) {
        this.optionOrSubsystemName = optionOrSubsystemName;
        this.ordnum = ordnum;
        this.showList = showList;
        this.included = included;
        this.instances = instances;
    }

    /**
     * The row fillDetails works with, with showList false and included left null.
     */
    public VmsPremiumSupportTableRow(String optionOrSubsystemName, int ordnum) {
        this.optionOrSubsystemName = optionOrSubsystemName;
        this.ordnum = ordnum;
        this.showList = false;
    }

    public final String getOptionOrSubsystemName() {
        return optionOrSubsystemName;
    }

    public final void setOptionOrSubsystemName(String optionOrSubsystemName) {
        this.optionOrSubsystemName = optionOrSubsystemName;
    }

    public final Boolean getShowList() {
        return showList;
    }

    public final void setShowList(Boolean showList) {
        this.showList = showList;
    }

    public final List<VmsPremiumSupportInstanceField> getInstances() {
        return instances;
    }

    public final Boolean getIncluded() {
        return included;
    }

    public final void setIncluded(Boolean included) {
        this.included = included;
    }

    public final List<VmsPremiumSupportInstanceField> getIncludedInstances() {
        return includedInstances;
    }

    public final List<VmsPremiumSupportInstanceField> getExcludedInstances() {
        return excludedInstances;
    }

    /**
     * A null showList falls back to false; otherwise the source row's showList is carried over.
     * Example: a subsystem row whose showList became true gives an included row with showList
     * true.
     */
    public VmsPremiumSupportTableRow prepareIncludedRow() {
        final VmsPremiumSupportTableRow result;
        if (showList == null) {
            result = new VmsPremiumSupportTableRow(optionOrSubsystemName, ordnum, true, includedInstances);
        } else {
            result = new VmsPremiumSupportTableRow(optionOrSubsystemName, ordnum, true, showList, includedInstances);
        }
        return result;
    }

    /**
     * The excluded row starts with showList false; prepareRows sets it to true afterwards.
     */
    public VmsPremiumSupportTableRow prepareExcludedRow() {
        return new VmsPremiumSupportTableRow(optionOrSubsystemName, ordnum, false, excludedInstances);
    }

    public int getOrdnum() {
        return ordnum;
    }

    public void setOrdnum(int ordnum) {
        this.ordnum = ordnum;
    }
}
