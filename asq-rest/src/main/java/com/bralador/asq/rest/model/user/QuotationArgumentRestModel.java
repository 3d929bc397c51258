package com.bralador.asq.rest.model.user;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 *
 * The REST model for {@link com.bralador.asq.webapp.dataaccess.persistence.user.entity.QuotationArgument}
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class QuotationArgumentRestModel implements Serializable {

	/**
	 * Only id takes part in equality and hash code. Changes to argumentDatum, the audit fields or
	 * version leave two instances equal, and unsaved instances with a null id all compare equal.
	 * Changing serialVersionUID breaks reading previously serialized instances.
	 */
	@Serial
	private static final long serialVersionUID = -3670611030366995400L;

	/** The primary key. */
	@EqualsAndHashCode.Include
	protected Integer id;

	/** The quotation this argument is related to. */
	protected Integer quotationId;

	/** The system-parameter on which this argument is called for the Quotation calculation. */
	protected Integer systemParameterId;

	/** The measurement-unit of the argument. */
	protected Integer measurementUnitId;

	/** The value (datum) for this argument used to calculate the Quotation. */
	protected BigDecimal argumentDatum;

	/** The creation time-stamp. */
	protected Date created;

	/** The user reference of the creator. */
	protected Integer createdBy;

	/** The update time-stamp. */
	protected Date updated;

	/** The user reference of the updater. */
	protected Integer updatedBy;

	/** The version of the concurrent process. */
	protected int version;
}
