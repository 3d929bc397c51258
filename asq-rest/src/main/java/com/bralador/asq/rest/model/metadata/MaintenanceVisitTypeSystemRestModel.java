/*
 * Pairs a system id with a maintenance visit type id as a serializable Lombok bean.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MaintenanceVisitTypeSystemRestModel implements Serializable {
	private static final long serialVersionUID = 3313760310759766863L;
	
	protected Integer systemId;
	
	protected Integer maintenanceVisitTypeId;
	
	@EqualsAndHashCode.Exclude
	protected Integer modelId;
}
