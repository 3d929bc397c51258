/*
 * Holds one serializable record with Lombok accessors, constructors, toString and equality based
 * only on id.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
@AllArgsConstructor
public class QuotationAssetVmsInstanceRestModel implements Serializable {

    private static final long serialVersionUID = -3240001370905477386L;

    // ---- Keys ----
    @Getter @Setter protected Integer id;
    @Getter @Setter protected Integer quotationId;
    @Getter @Setter protected Integer subsystemId;

    // ---- Core fields ----
    @Getter @Setter protected int assetOrdnum;
    @Getter @Setter protected int vmsInstanceOrdnum;
    // The generated getter is isExcludeSubsystem().
    @Getter @Setter protected boolean excludeSubsystem;

    // ---- Audit ----
    @Getter @Setter protected Date created;
    @Getter @Setter protected Integer createdBy;
    @Getter @Setter protected Date updated;
    @Getter @Setter protected Integer updatedBy;
    @Getter @Setter protected int version;
}
