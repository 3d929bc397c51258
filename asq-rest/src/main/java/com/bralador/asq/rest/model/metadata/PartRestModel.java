/*
 * Lombok bean for a part. Its JSON form carries the article number, short name, service and export
 * flags, activity status id and child part links. The translation text, language id and activity
 * status object are ignored, and equality uses only the id.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PartRestModel implements Serializable {
	
	private static final long serialVersionUID = -6773891159493968710L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	@JsonIgnore
	protected String translation;
	
	@JsonIgnore
    protected Integer languageId;
	
	protected Integer translationKeyId;
	
	protected String articleNumber;
	
	protected String shortName;
	
	/**
	 * These flags are primitive booleans, so they are false when JSON input leaves them out.
	 */
	protected boolean serviceKit;
	
	protected boolean advisoryTechnicalService;
	
	protected boolean advisoryContractService;
	
	protected boolean digitalService;
	
	protected boolean exportFlag;
	
	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;
	
	protected Integer activityStatusId;
	
	/**
	 * The no-args constructor starts this as an empty list, but the all-args constructor stores
	 * whatever is passed, even null.
	 */
	protected List<PartPartRestModel> childPartList = new ArrayList<>();
}
