/*
 * Holds one snapshot asset as a serializable data carrier for the REST layer, with accessors,
 * toString, constructors and equality generated by Lombok.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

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
public class SnapshotAssetRestModel implements Serializable {

	private static final long serialVersionUID = -3320843931659565896L;

	protected Integer id;
	protected Integer snapshotId;
	protected Integer groupId;
	protected Integer subsystemId;
	protected Integer componentId;
	protected Integer consumableId;
	protected Integer consumableTypeId;
	protected Integer measurementUnitId;
	/**
	 * Primitive int and boolean fields default to 0 and false and can never be null, unlike the
	 * Integer fields.
	 */
	protected int assetOrdnum;
	protected int assetType;
	protected LocalDate assetInstallationDate;
	protected BigDecimal assetQuantity;
	protected BigDecimal assetSupplementaryQuantity;
	protected BigDecimal assetConsumableQuantity;
	protected int assetCompatibleFlag;
	protected Integer assetEntityId;
	protected int assetRequestIntervalFlag;
	protected int assetExchangeInterval;
	protected boolean isAdditional;
	protected Integer requestedMilkingsNumber;
	protected LocalDate firstDeliveryDate;
	protected int cleaningIntervalChoice;
	protected Integer cleaningInterval;
	protected BigDecimal cleaningVolume;
	protected BigDecimal disinfectionVolume;
	protected String componentName;
	protected BigDecimal consumptionMultiplier;
	protected boolean dynamicallyAdded;
	protected Integer usageStartMonth;
	protected Integer usageEndMonth;
	protected boolean firstYearOnly;
	protected Integer usesPerTowel;
	protected int requestedMaxInterval;
	protected int parentAssetOrdnum;
	protected Date created;
}
