package com.bralador.asq.client.authentication;

/**
 * Generic ASQ checked exception.
 *
 */
public class AsqException extends Exception {

  private static final long serialVersionUID = -975323248750964364L;

  /**
   * Default constructor.
   */
  public AsqException() {}

  /**
   * Constructor with message.
   * 
   * @param msg The exception message.
   */
  public AsqException(String msg) {
    super(msg);
  }

  /**
   * Constructor with message and throwable. 
   * 
   * @param msg The exception message.
   * @param t The exception cause.
   */
  public AsqException(String msg, Throwable t) {
    // Keeps the cause, so the underlying failure appears in the stack trace.
    super(msg, t);
  }
}
