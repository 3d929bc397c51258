/*
 * Serializable Lombok data holder for a named dealer group, carrying a country id and its region,
 * district and dealer models, with generated accessors, equality and both constructors.
 */
package com.bralador.asq.rest.model.dashboard;

import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@Data
@NoArgsConstructor
@ToString
public class DashboardDealerGroupRestModel implements Serializable {

	private static final long serialVersionUID = -3898733060401410417L;

	private String groupName;

	/**
	 * Boxed, so it can be null when unset, unlike a primitive int.
	 */
	private Integer countryId;

	/**
	 * All three lists start empty only through the no-args constructor; the all-args constructor
	 * may leave them null.
	 */
	private List<RegionRestModel> regions = new ArrayList<>();

	private List<DistrictRestModel> districts = new ArrayList<>();

	private List<DashboardDealerRestModel> dealers = new ArrayList<>();

}
