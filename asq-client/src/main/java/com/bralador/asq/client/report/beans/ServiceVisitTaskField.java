/*
 * Carries one task row of a service-visit report as plain strings and flags, with accessors
 * generated by Lombok. The nested asset field contributes only its subsystem and component names
 * to `toString`. No `equals` or `hashCode` is declared, so instances compare by identity.
 */
package com.bralador.asq.client.report.beans;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ServiceVisitTaskField {

    private String groupName;
    private String subsystemName;
    private ServiceVisitAssetField asset;
    private String taskName;
    private String serviceTypeName;
    private String partName;
    private String recommendedInterval;
    private String agreedInterval;
    private String articleNumber;
    private String quantity;
    private String taskId;
    private String taskModule;
    private String taskStatus;

    /**
     * The `Boolean` wrappers here may be null when never set, so callers unboxing them must allow
     * for that.
     */
    private Boolean done;
    private String taskComments;
    private String sfcQrCode;

    private Boolean withSfcQrCode;

    @Override
    public String toString() {
        // The asset is rendered through its own `toString`, which shows only its subsystem and
        // component names.
        return "ServiceVisitTaskField [groupName=" + groupName
            + ", subsystemName=" + subsystemName
            + ", asset=" + asset
            + ", taskName=" + taskName
            + ", serviceTypeName=" + serviceTypeName
            + ", partName=" + partName
            + ", recommendedInterval=" + recommendedInterval
            + ", agreedInterval=" + agreedInterval
            + ", articleNumber=" + articleNumber
            + ", quantity=" + quantity
            + ", taskId=" + taskId
            + ", taskModule=" + taskModule
            + ", taskStatus=" + taskStatus
            + ", done=" + done
            + ", taskComments=" + taskComments
            + ", sfcQrCode=" + sfcQrCode
            + ", withSfcQrCode=" + withSfcQrCode + "]";
    }

}
