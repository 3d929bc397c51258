/*
 * Serializable data carrier of seven Integer fields, with Lombok generating accessors, both
 * constructors and toString.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serial;
import java.io.Serializable;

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
public class TemplateAssetVmsInstanceRestModel implements Serializable {

	@Serial
	private static final long serialVersionUID = 1061935219262623105L;

	protected Integer id;

	protected Integer countryTemplateId;

	protected Integer objectId;

	protected Integer templateId;

	protected Integer subsystemId;

	protected Integer assetOrdnum;

	protected Integer vmsInstanceOrdnum;
}
