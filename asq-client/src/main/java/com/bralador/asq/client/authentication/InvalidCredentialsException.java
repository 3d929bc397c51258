package com.bralador.asq.client.authentication;

/**
 * Thrown when authentication failed due to invalid credentials.
 * 
 *
 */
public class InvalidCredentialsException extends AsqException {

  private static final long serialVersionUID = 7384231497461874979L;

  /**
   * Default constructor.
   */
  public InvalidCredentialsException() {}

  /**
   * Constructor with message.
   * 
   * @param msg The exception message.
   */
  public InvalidCredentialsException(String msg) {
    // As a subtype of AsqException, it is caught by handlers for AsqException; it has no
    // constructor taking a cause.
    super(msg);
  }
}
