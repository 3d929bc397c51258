package com.bralador.asq.crypto.data;

import java.util.Arrays;

/**
 * Data obj which is encrypted. This class is immutable.
 *
 */
public final class EncryptedData {

	private final byte[] data;
	
	/**
	 * The array is copied on the way in and out, so no caller can change stored bytes.
	 */
	private EncryptedData(byte[] data) {
		this.data = Arrays.copyOf(data, data.length);
	}
	
	public static EncryptedData create(byte[] data) {
		return new EncryptedData(data);
	}

	public byte[] getData() {
		return Arrays.copyOf(data, data.length);
	}
}
