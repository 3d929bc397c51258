package com.bralador.asq.client.authentication;

/**
 * Raised when something went wrong during the authentication process.
 *
 */
public class AuthenticationFailedException extends AsqException {

  private static final long serialVersionUID = -3559105010704586129L;

  /**
   * Default constructor.
   */
  public AuthenticationFailedException() {}

  /**
   * Constructor with message.
   * 
   * @param msg The exception message.
   */
  public AuthenticationFailedException(String msg) {
    // As a subtype of AsqException, it is caught by any handler for AsqException.
    super(msg);
   }
}
