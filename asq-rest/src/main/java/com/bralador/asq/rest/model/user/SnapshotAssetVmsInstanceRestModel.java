/*
 * Pairs an asset ordnum with a VMS instance ordnum within a snapshot and subsystem, as a
 * serializable REST data carrier whose accessors, constructors and id-only equality Lombok
 * generates.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotAssetVmsInstanceRestModel implements Serializable {

	private static final long serialVersionUID = -1813408220940290386L;

	protected Integer id;
	protected Integer snapshotId;
	protected Integer subsystemId;
	protected int assetOrdnum;
	protected int vmsInstanceOrdnum;
	protected boolean excludeSubsystem;
}
