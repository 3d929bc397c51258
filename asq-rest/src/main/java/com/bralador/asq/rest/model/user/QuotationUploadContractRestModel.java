/*
 * Carries an uploaded contract file's name and raw bytes for a quotation, built via a Lombok
 * builder or constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality compares id and quotationId only, not the file name or bytes.
 */
@ToString
@EqualsAndHashCode(of = { "id", "quotationId" })
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class QuotationUploadContractRestModel implements Serializable {

	private static final long serialVersionUID = -4703449344444822898L;

	@Getter
	@Setter
	protected Integer id;

	@Getter
	@Setter
	protected Integer quotationId;

	@Getter
	@Setter
	protected String fileName;

	@Getter
	@Setter
	protected byte[] content;

}
