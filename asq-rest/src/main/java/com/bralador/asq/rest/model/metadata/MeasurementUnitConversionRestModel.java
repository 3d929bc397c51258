/*
 * Holds one factor for converting from one measurement unit to another.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MeasurementUnitConversionRestModel implements Serializable {
	private static final long serialVersionUID = 7556673027743509378L;
	
	protected Double conversionValue;
	
	protected Integer measurementUnitFromId;
	
	protected Integer measurementUnitToId;
}
