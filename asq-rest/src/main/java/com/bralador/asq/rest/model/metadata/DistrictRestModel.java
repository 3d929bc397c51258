/*
 * Describes a district tied to a region and a status by id; Jackson exchanges the ids, translation
 * key and description, while it ignores the region and status objects, the language and the
 * translation.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class DistrictRestModel implements Serializable {

	private static final long serialVersionUID = -3648516182845109029L;

	protected Integer id;

	protected Integer regionId;

	protected Integer translationKeyId;

	protected String description;

	protected Integer statusId;

	@JsonIgnore
	protected RegionRestModel region;

	@JsonIgnore
	protected Integer languageId;

	@JsonIgnore
	protected String translation;

	@JsonIgnore
	protected ActivityStatusRestModel status;


	@Override
	public String toString() {
		return "DistrictRestModel(id=" + id + ", regionId=" + regionId + ", translationKeyId=" + translationKeyId
				+ ", description=" + description + ", statusId=" + statusId + ", languageId=" + languageId
				+ ", translation=" + translation + ")";
	}
}
