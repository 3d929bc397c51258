/*
 * Holds one row of a delivery overview report: a quotation's delivery entry with its date, amount,
 * article data, units and subsystem. Lombok generates the accessors, both constructors and a
 * builder. Equality, hashing and the string form are written by hand and use only objectId,
 * ordnum, consumableType and additionalPart, so rows differing only in date or amount count as
 * equal, for example in a HashSet.
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Tolerate;

@AllArgsConstructor
@Data
@Builder
@NoArgsConstructor
public class DeliveryOverviewReportModel {

	private QuotationModel quotation;

	private Long objectId;
	private Integer ordnum;
	private ConsumableType consumableType;
	private LocalDate deliveryDate;
	private Integer deliveryAmount;
	private String articleNumber;
	private String name;
	private MeasurementUnit measurementUnit;
	private MeasurementUnit quantityMeasurementUnit;
	private Boolean additionalPart;
	private String subsystemName;

	/**
	 * Replaces Lombok's getter for this field and returns the stored quotation typed as
	 * AbstractQuotationModel, while the setter and builder still take a QuotationModel.
	 */
	public AbstractQuotationModel getQuotation() {
		return (AbstractQuotationModel) quotation;
	}

	public static class DeliveryOverviewReportModelBuilder {
		/**
		 * Tolerate lets this Long overload sit beside Lombok's generated deliveryAmount(Integer);
		 * null stays null, and intValue keeps only the low 32 bits, so 4294967297L becomes 1.
		 */
		@Tolerate
		public DeliveryOverviewReportModelBuilder deliveryAmount(Long deliveryAmount) {
			return deliveryAmount(deliveryAmount == null ? null : deliveryAmount.intValue());
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps equal rows in the same
		// hash bucket; a null field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((additionalPart == null) ? 0 : additionalPart.hashCode());
		result = prime * result + ((consumableType == null) ? 0 : consumableType.hashCode());
		result = prime * result + ((objectId == null) ? 0 : objectId.hashCode());
		result = prime * result + ((ordnum == null) ? 0 : ordnum.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing getClass means an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}

		DeliveryOverviewReportModel other = (DeliveryOverviewReportModel) obj;
		// Each of the four fields is compared null-safely: two nulls match, but null against a
		// value does not.
		if (additionalPart == null) {
			if (other.additionalPart != null) {
				return false;
			}
		} else if (!additionalPart.equals(other.additionalPart)) {
			return false;
		}
		if (consumableType == null) {
			if (other.consumableType != null) {
				return false;
			}
		} else if (!consumableType.equals(other.consumableType)) {
			return false;
		}
		if (objectId == null) {
			if (other.objectId != null) {
				return false;
			}
		} else if (!objectId.equals(other.objectId)) {
			return false;
		}
		if (ordnum == null) {
			if (other.ordnum != null) {
				return false;
			}
		} else if (!ordnum.equals(other.ordnum)) {
			return false;
		}
		return true;
	}

	/**
	 * Lists only the four identity fields, not the delivery date or amount.
	 */
	@Override
	public String toString() {
		return "DeliveryOverviewReportModel ["
				+ "objectId=" + objectId + ", "
				+ "ordnum=" + ordnum + ", "
				+ "consumableType=" + consumableType + ", "
				+ "additionalPart=" + additionalPart + "]";
	}

}
