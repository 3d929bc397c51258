/*
 * Describes one mobile component and its nested service tasks as a Lombok-generated bean, with
 * equality decided by id alone.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"id"})
public class MobileComponentRestModel implements Serializable{
	
	private static final long serialVersionUID = 2136884255923667056L;

	private Integer id;
	private String  componentName;
	private String  componentModel;
	private Integer ordnum;
	// Lombok's equals ignores this list because equality is keyed on id.
	private List<MobileServiceTaskRestModel> serviceTasks;
	

}
