/*
 * Holds one template asset's identifiers, quantities and usage settings as a serializable data
 * carrier. Lombok generates the accessors, both constructors, toString, and equality based solely
 * on id.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString
public class TemplateAssetRestModel implements Serializable {

	@Serial
	private static final long serialVersionUID = -5343744818793698943L;

	protected Integer id;

	protected Integer countryTemplateId;

	protected Integer objectId;

	protected Integer templateId;

	protected Integer componentId;

	protected Integer ordnum;

	protected Integer parentOrdnum;

	protected Integer groupingId;

	protected Integer assetType;

	protected Integer consumableId;

	protected Integer consumableTypeId;

	protected Integer measurementUnitId;

	protected BigDecimal quantity;

	protected BigDecimal consumableQuantity;

	protected BigDecimal supplementaryQuantity;

	protected Integer subsystemId;

	protected Integer compatibleFlag;

	protected Integer entityId;

	protected Boolean isAdditional;

	protected BigDecimal cleaningVolume;

	protected BigDecimal disinfectionVolume;

	protected Integer cleaningIntervalChoice;

	protected Integer cleaningInterval;

	protected Boolean dynamicallyAdded;

	protected Integer usageStartMonth;

	protected Integer usageEndMonth;

	protected Boolean firstYearOnly;

	protected Integer usesPerTowel;

	protected Integer requestedMilkingsNumber;

	protected BigDecimal consumptionMultiplier;

	protected Integer requestedMaxInterval;
}
