package com.bralador.asq.rest.model.user;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 *
 * The REST model for the advisory contract parameters of a quotation.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class QuotationAdvisoryContractParameterRestModel implements Serializable {

	/**
	 * Equality and hash code use only id, so two instances with a null id compare equal, and
	 * instances with the same id compare equal even when dates, fees or version differ. Keep
	 * serialVersionUID fixed across field changes, or previously serialized instances will fail to
	 * deserialize.
	 */
	@Serial
	private static final long serialVersionUID = 1496307724988511274L;

	/** The primary key. */
	@EqualsAndHashCode.Include
	protected Integer id;

	/** The quotation, the parameter belongs to. */
	protected Integer quotationId;

	/** The travel cost per distance. */
	protected BigDecimal travelCostDistance;

	/** The distance. */
	protected BigDecimal distance;

	/** The travel cost per time. */
	protected BigDecimal travelCostTime;

	/** The travel time. */
	protected BigDecimal travelTime;

	/** The number of advisory service visits. */
	protected Integer advisoryServiceVisit;

	/** The start date of the advisory service. */
	protected LocalDate advisoryServiceStartDate;

	/** The end date of the advisory service. */
	protected LocalDate advisoryServiceEndDate;

	/** The fixed visit fee. */
	protected BigDecimal fixedVisitFee;

	/** Specifies if the contract details should be included in the summary or not. */
	protected boolean includeInSummary;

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
