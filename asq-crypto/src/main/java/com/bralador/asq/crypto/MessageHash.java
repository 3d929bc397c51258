package com.bralador.asq.crypto;

/**
 * Interface for creating a hash from a byte[].
 * 
 */
public interface MessageHash {
	
	/**
	 * toString gives the name MessageDigest.getInstance expects, e.g. SHA_256 gives "SHA-256".
	 */
	static enum Algorithm {
		SHA_256("SHA-256");
		
		private String algorithmName;

		Algorithm(String algorithmName){
			this.algorithmName = algorithmName;
		}

		@Override
		public String toString() {
			return algorithmName;
		}
	}

	/**
	 * Create a MessageHash.
	 * 
	 * @param message Data to hash
	 * @return Calculated MessageHash
	 */
	byte[] digest(byte[] message);
	
}
