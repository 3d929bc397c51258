/*
 * Holds one link between a quotation and an animal type as a serializable Lombok data bean; equals
 * and hashCode use both ids together, so two instances with the same pair are equal.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 *
 * The REST model for {@link com.bralador.asq.webapp.dataaccess.persistence.user.entity.QuotationAnimalType}
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class QuotationAnimalTypeRestModel implements Serializable {

	/**
	 * Pins the serialization identity, so changing this value makes previously serialized
	 * instances fail to deserialize.
	 */
	@Serial
	private static final long serialVersionUID = -7686804884261308480L;

	/** The quotation reference. */
	@EqualsAndHashCode.Include
	protected Integer quotationId;

	/** The animal-type reference. */
	@EqualsAndHashCode.Include
	protected Integer animalTypeId;
}
