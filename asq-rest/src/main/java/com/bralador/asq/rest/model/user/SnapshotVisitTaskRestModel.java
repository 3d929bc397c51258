/*
 * Holds one task record of a snapshot maintenance visit as a serializable data object; Lombok
 * generates its accessors, toString, both constructors, and equality and hashing on id alone.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotVisitTaskRestModel implements Serializable {

    private static final long serialVersionUID = 6191490286254869589L;

    protected  Integer id;
    protected  Integer snapshotId;
    protected  Integer maintenanceVisitId;
    protected  Integer groupId;
    protected  Integer subsystemId;
    protected  Integer componentId;
    protected  Integer serviceTaskId;
    protected  Integer partId;
    protected  Integer partCurrencyId;
    protected  Integer recommendedFrequencyUnitId;
    protected  Integer agreedFrequencyUnitId;

    /**
     * Primitive fields default to 0 or false with the no-argument constructor, while the Integer
     * and object fields default to null.
     */
    protected  int assetOrdnum;
    protected  int groupOrdnum;
    protected  int subsystemOrdnum;
    protected  int partQuantity;
    protected  BigDecimal partPrice;
    protected  int recommendedInterval;
    protected  int agreedInterval;

    protected  Integer refTaskId;
    protected  int taskPriority;
    protected  String taskModule;
    protected  String taskStatus;
    protected  boolean done;
    protected  boolean transferred;
    protected  String transferredComments;
    protected  Date updated;
}
