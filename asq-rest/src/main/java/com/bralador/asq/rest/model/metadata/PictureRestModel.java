package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality is by id only, so the picture bytes are never compared.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PictureRestModel implements Serializable {

	private static final long serialVersionUID = -5327594567688835787L;
	
	@EqualsAndHashCode.Include
	protected Integer id;
	
	protected int componentId;
	
	/** The byte Array of the data */
	protected byte[] picture;
	
	/** The complete name of the file i.e. blah.jpg */
	protected String fileName;
	
	/** The type of the file i.e. image/jpg */
	protected String contentType;
	
	/**
	 * Held apart from the picture array; nothing here keeps the two in step.
	 */
	protected long pictureSize;

	protected Integer pictureType;
	
	protected Integer pictureActive;
}
