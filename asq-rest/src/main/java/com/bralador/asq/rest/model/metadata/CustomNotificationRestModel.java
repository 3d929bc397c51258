/*
 * Serializable notification data exchanged as JSON. Lombok supplies the accessors, toString and an
 * all-arguments constructor taking fields in declaration order, and equality compares only id.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class CustomNotificationRestModel implements Serializable{

	private static final long serialVersionUID = 7237607858499073094L;
	
		
	@EqualsAndHashCode.Include
	protected Integer id;
	
	protected String header;
	
	protected String text;
	
	protected Date activeFrom;
	
	protected Date activeTo;
	
	protected String activeFromStr;
	
	protected String activeForStr;
	
	protected Integer activeFor;
	
	protected String created;
	
	/**
	 * The flags are Boolean wrappers rather than primitives, so a flag missing from input stays
	 * null instead of becoming false.
	 */
	protected Boolean hideable;
	
	protected Boolean oneLogInFlag;
	
	protected Date updated;
	
	protected Boolean publish;
	
	protected Boolean active;
	
	protected String countries;
	
}
