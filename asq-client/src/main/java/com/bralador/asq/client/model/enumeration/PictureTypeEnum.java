package com.bralador.asq.client.model.enumeration;

/**
 * The component picture types AttributEnum -
 * <p>
 * <b>Component Picture - 1</b>
 * <p>
 * <b>Component QR Code - 2</b>
 * 
 */
public enum PictureTypeEnum {

	/**
	 * Stored codes 1 and 2. A null argument to equalsCode gives false.
	 */
	COMPONENT_PICTURE(1), COMPONENT_QR_CODE(2);

	private final Integer pictureType;

	private PictureTypeEnum(final Integer pictureType) {
		this.pictureType = pictureType;
	}

	public boolean equalsCode(Integer other) {
		return other == null ? false : pictureType.equals(other);
	}

	public Integer getPictureType() {
		return pictureType;
	}

}
