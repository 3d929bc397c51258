package com.bralador.asq.client.authentication;

/**
 * Raised when something went wrong when handling cipher operations - encryption and decryption.
 *
 */
public class CipherException extends Exception {

  /**
   * Extends Exception directly, not AsqException, so handlers for AsqException do not catch it.
   */
  private static final long serialVersionUID = 5613574451276801719L;

  /**
   * Default constructor.
   */
  public CipherException() {}

  /**
   * Constructor with message.
   * 
   * @param msg The exception message.
   */
  public CipherException(String msg) {
    super(msg);
  }

  /**
   * Constructor with message and throwable.
   * 
   * @param msg The exception message.
   * @param t The exception cause.
   */
  public CipherException(String msg, Throwable t) {
    // Keeps the cause for the stack trace.
    super(msg, t);
  } 
}
