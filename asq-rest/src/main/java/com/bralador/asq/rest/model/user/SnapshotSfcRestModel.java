/*
 * Serializable data holder tying a snapshot to an sfc entry, with Lombok accessors and
 * constructors and equality on id alone.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotSfcRestModel implements Serializable {

    private static final long serialVersionUID = -3370732066401285295L;

    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer snapshotId;

    protected Integer sfcId;

    protected Integer groupId;

    protected Integer frequencyUnitId;

    protected Integer requestedServiceInterval;

    /**
     * The no-argument constructor leaves these primitive fields at 0 and false, while the Integer
     * fields start as null.
     */
    protected int assetOrdnum;

    protected boolean requestedOneTime;

    protected int requestedMaxInterval;

}
